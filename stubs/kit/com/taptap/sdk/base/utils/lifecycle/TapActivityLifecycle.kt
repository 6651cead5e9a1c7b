// Stand-in for the maker's core kit (not served): activity lifecycle events of the Application,
// handed on to the callbacks registered here.
package com.taptap.sdk.base.utils.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArraySet

interface TapActivityLifecycleCallbacks {
    fun onActivityResumed(activity: Activity)

    fun onActivityDestroyed(activity: Activity)
}

object TapActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {
    private val callbacks = CopyOnWriteArraySet<TapActivityLifecycleCallbacks>()
    private var application: Application? = null

    fun init(application: Application) {
        if (this.application === application) return
        this.application?.unregisterActivityLifecycleCallbacks(this)
        callbacks.clear()
        this.application = application
        application.registerActivityLifecycleCallbacks(this)
    }

    fun registerActivityLifecycleCallbacks(callback: TapActivityLifecycleCallbacks) {
        callbacks.add(callback)
    }

    fun unregisterActivityLifecycleCallbacks(callback: TapActivityLifecycleCallbacks) {
        callbacks.remove(callback)
    }

    override fun onActivityResumed(activity: Activity) = callbacks.forEach { it.onActivityResumed(activity) }

    override fun onActivityDestroyed(activity: Activity) = callbacks.forEach { it.onActivityDestroyed(activity) }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
}
