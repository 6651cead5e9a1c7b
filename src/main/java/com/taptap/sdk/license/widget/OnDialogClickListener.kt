/*
 * Actions a caller handles for a licence dialog; each gets the dialog to dismiss or keep.
 */
package com.taptap.sdk.license.widget

interface OnDialogClickListener {
    fun onOpenTapTapCN(dialog: TapLicenseAlertDialog)

    fun onOpenTapTapGlobal(dialog: TapLicenseAlertDialog)

    fun onNoLicense(dialog: TapLicenseAlertDialog)

    fun onDownloadTapTap(dialog: TapLicenseAlertDialog)
}
