/*
 * Puts a TapLicenseAlertView in a Dialog without a title and turns its clicks into
 * OnDialogClickListener calls carrying the dialog; only cancel is handled here, by dismissing.
 */
package com.taptap.sdk.license.widget

import android.app.Dialog
import android.content.Context
import android.view.Window

/** Shows a [TapLicenseAlertView] of one type; neither the back key nor a touch outside closes it. */
class TapLicenseAlertDialog(
    context: Context,
    type: Int,
    private val listener: OnDialogClickListener?,
    cn: TapIconTitle? = null,
    global: TapIconTitle? = null
) : Dialog(context) {
    init {
        // Must come before setContentView, or Android throws AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val alertView = TapLicenseAlertView(context)
        alertView.setType(type)
        // Both are null for every type but the chooser.
        alertView.setChooseRes(cn, global)
        alertView.setOnAlertClickListener(object : OnAlertViewClickListener {
            // Other buttons leave closing to the listener, which receives the dialog for that.
            override fun onCancel() = dismiss()

            override fun onOpenTapTapCN() {
                // With a null listener these clicks do nothing.
                listener?.onOpenTapTapCN(this@TapLicenseAlertDialog)
            }

            override fun onOpenTapTapGlobal() {
                listener?.onOpenTapTapGlobal(this@TapLicenseAlertDialog)
            }

            override fun onDownloadTapTap() {
                listener?.onDownloadTapTap(this@TapLicenseAlertDialog)
            }

            override fun onNoLicense() {
                listener?.onNoLicense(this@TapLicenseAlertDialog)
            }
        })
        setContentView(alertView)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }
}
