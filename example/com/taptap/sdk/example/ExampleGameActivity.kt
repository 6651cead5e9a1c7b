/*
 * Game activity that gets the licence service in onCreate, registers a callback setting licensed
 * to true on success, and then starts a forced licence check with itself as the host activity.
 */
package com.taptap.sdk.example

import android.app.Activity
import android.os.Bundle
import com.taptap.sdk.license.TapTapLicenseCallback
import com.taptap.sdk.license.api.LicenseService
import com.taptap.sdk.servicemanager.ServiceManager

/** The game's part: get the licence service, listen for success and ask for a licence check. */
class ExampleGameActivity : Activity() {
    var licensed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val licenseService = ServiceManager.getService(LicenseService::class.java)!!
        // Registered before checkLicense, because a success is only delivered to callbacks already
        // in the set when it is reported.
        licenseService.registerLicenseCallback(object : TapTapLicenseCallback {
            override fun onLicenseSuccess() {
                licensed = true
            }
        })
        licenseService.checkLicense(this, forceCheck = true)
    }
}
