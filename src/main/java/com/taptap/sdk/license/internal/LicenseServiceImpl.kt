/*
 * Implements LicenseService by handing callbacks to TapLicenseInternal and sending each check,
 * query or purchase through launch, which prepares shared state and returns the TapLicenseFragment
 * that does the work for that activity.
 */
package com.taptap.sdk.license.internal

import android.app.Activity
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleTracker
import com.taptap.sdk.kit.internal.utils.localize.TapLocalizeUtil
import com.taptap.sdk.license.TapTapDLCCallback
import com.taptap.sdk.license.TapTapLicenseCallback
import com.taptap.sdk.license.api.LicenseService

class LicenseServiceImpl : LicenseService {
    override fun registerLicenseCallback(callback: TapTapLicenseCallback) {
        TapLicenseInternal.registerLicenseCallback(callback)
    }

    override fun registerDLCCallback(callback: TapTapDLCCallback) {
        TapLicenseInternal.registerDLCCallback(callback)
    }

    override fun checkLicense(activity: Activity, forceCheck: Boolean) {
        launch(activity).checkLicense(forceCheck)
    }

    override fun queryDLC(activity: Activity, skuList: List<String>) {
        launch(activity).queryDLC(skuList)
    }

    override fun purchaseDLC(activity: Activity, skuId: String) {
        launch(activity).purchaseDLC(skuId)
    }

    /**
     * Order matters: TapLicenseInternal.context must be set before anything reads LicenseSettings,
     * whose preferences come from it. Every call goes through here again, so a call on another
     * activity moves the current activity to it.
     */
    private fun launch(activity: Activity): TapLicenseFragment {
        TapLocalizeUtil.init(activity)
        TapActivityLifecycleTracker.init(activity.application)
        TapLicenseInternal.setCurrentActivity(activity)
        return TapLicenseFragment.launch(activity)
    }
}
