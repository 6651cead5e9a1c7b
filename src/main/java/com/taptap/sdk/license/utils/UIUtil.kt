/*
 * Shows the licence dialogs, one per situation, by choosing a TapLicenseAlertView type; all go
 * through show, which returns null and shows nothing for a null or finishing activity, so callers
 * must cope with a null dialog.
 */
package com.taptap.sdk.license.utils

import android.app.Activity
import com.taptap.sdk.license.widget.OnDialogClickListener
import com.taptap.sdk.license.widget.TapIconTitle
import com.taptap.sdk.license.widget.TapLicenseAlertDialog
import com.taptap.sdk.license.widget.TapLicenseAlertView

internal object UIUtil {
    fun showNotInstalledDialog(activity: Activity?, listener: OnDialogClickListener) {
        show(activity, TapLicenseAlertView.DOWNLOAD_TAPTAP, listener)
    }

    fun showNotLicensedDialog(activity: Activity?, listener: OnDialogClickListener) {
        show(activity, TapLicenseAlertView.NO_LICENSE, listener)
    }

    fun showLicenseChooserDialog(
        activity: Activity?,
        listener: OnDialogClickListener,
        cn: TapIconTitle,
        global: TapIconTitle
    ) {
        show(activity, TapLicenseAlertView.COMMON_CHOOSE, listener, cn, global)
    }

    /**
     * No listener: only a cancel from the view does anything, and it dismisses.
     */
    fun showLicenseCheckingDialog(activity: Activity?): TapLicenseAlertDialog? =
        show(activity, TapLicenseAlertView.LOADING, null)

    private fun show(
        activity: Activity?,
        type: Int,
        listener: OnDialogClickListener?,
        cn: TapIconTitle? = null,
        global: TapIconTitle? = null
    ): TapLicenseAlertDialog? {
        // Avoids attaching a window to an activity that is going away.
        if (activity == null || activity.isFinishing) return null
        // cn and global stay null for every type but COMMON_CHOOSE.
        return TapLicenseAlertDialog(activity, type, listener, cn, global).apply { show() }
    }
}
