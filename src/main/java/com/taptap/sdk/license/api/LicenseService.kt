/*
 * Public entry to licence and DLC work, obtained from ServiceManager: register callbacks first,
 * then each check, query or purchase takes the activity that hosts its dialogs.
 */
package com.taptap.sdk.license.api

import android.app.Activity
import com.taptap.sdk.license.TapTapDLCCallback
import com.taptap.sdk.license.TapTapLicenseCallback
import com.taptap.sdk.servicemanager.ServiceManager

interface LicenseService : ServiceManager.Service {
    fun registerLicenseCallback(callback: TapTapLicenseCallback)

    fun registerDLCCallback(callback: TapTapDLCCallback)

    fun checkLicense(activity: Activity, forceCheck: Boolean = false)

    fun queryDLC(activity: Activity, skuList: List<String>)

    fun purchaseDLC(activity: Activity, skuId: String)
}
