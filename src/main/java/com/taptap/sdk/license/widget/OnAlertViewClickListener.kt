/*
 * Button events raised by TapLicenseAlertView and forwarded by TapLicenseAlertDialog.
 */
package com.taptap.sdk.license.widget

interface OnAlertViewClickListener {
    fun onCancel()

    fun onOpenTapTapCN()

    fun onOpenTapTapGlobal()

    fun onDownloadTapTap()

    fun onNoLicense()
}
