// Stand-in for the maker's core kit (not served): service lookup. Each module lists its service factory
// classes in META-INF/tapsdk-service-factories; a factory's provide() maps a service to its implementations.
package com.taptap.sdk.servicemanager

import java.util.concurrent.ConcurrentHashMap

object ServiceManager {
    interface Service

    private val instances = ConcurrentHashMap<Class<*>, Service>()

    private val registry: Map<Class<out Service>, Set<Class<out Service>>> by lazy {
        val map = HashMap<Class<out Service>, Set<Class<out Service>>>()
        val loader = ServiceManager::class.java.classLoader!!
        loader.getResources("META-INF/tapsdk-service-factories").toList()
            .flatMap { url -> url.openStream().bufferedReader().use { it.readLines() } }
            .map { it.trim() }.filter { it.isNotEmpty() }
            .forEach { name ->
                val factory = Class.forName(name, true, loader).getDeclaredConstructor().newInstance()
                @Suppress("UNCHECKED_CAST")
                val provided = factory.javaClass.getMethod("provide").invoke(factory)
                    as Map<Class<out Service>, Set<Class<out Service>>>
                provided.forEach { (key, value) -> map[key] = map[key].orEmpty() + value }
            }
        map
    }

    fun <T : Service> getService(type: Class<T>): T? {
        val impl = registry[type]?.firstOrNull() ?: return null
        return type.cast(instances.getOrPut(impl) { impl.getDeclaredConstructor().newInstance() })
    }
}
