/*
 * provide builds a map from the LicenseService interface to its implementation classes, containing
 * only LicenseServiceImpl.
 */
package com.taptap.sdk.services

import com.taptap.sdk.license.api.LicenseService
import com.taptap.sdk.license.internal.LicenseServiceImpl
import com.taptap.sdk.servicemanager.ServiceManager.Service

public class Sdk_tap_license_ServiceFactory {
  public fun provide(): Map<Class<out Service>, Set<Class<out Service>>> {
    val map: MutableMap<Class<out Service>, Set<Class<out Service>>> = mutableMapOf()
    val key: Class<LicenseService> = LicenseService::class.java
    // The map is freshly created, so this lookup always falls back to the empty set.
    val value: Set<Class<out Service>> = map.getOrDefault(key, setOf())
    map[key] = value.plus(LicenseServiceImpl::class.java)
    return map
  }
}
