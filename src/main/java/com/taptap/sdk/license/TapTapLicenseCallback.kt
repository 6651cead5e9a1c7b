/*
 * Only success is reported; a failed check calls nothing here.
 */
package com.taptap.sdk.license

interface TapTapLicenseCallback {
    fun onLicenseSuccess()
}
