/*
 * Keeps licence state in the private tap_license preferences, reached through
 * TapLicenseInternal.context, so setCurrentActivity must have run before any member is used.
 * saveLicensedDate records the first verified time, saveLicenseAfterFiveDays measures from it, and
 * licensed reads only the second stored value.
 */
package com.taptap.sdk.license.utils

import android.content.Context
import com.taptap.sdk.license.internal.TapLicenseInternal
import java.util.concurrent.TimeUnit

/**
 * The first verified licence is kept with its time; a second one counts only when it comes at least
 * five days later, and from then on the game is licensed without asking the store app.
 */
internal object LicenseSettings {
    private const val LICENSED_DATE = "licensed_date"
    private const val LICENSE_AFTER_FIVE_DAYS = "license_after_five_days"
    private const val PURCHASE_DATA = "purchase_data"
    /**
     * 5 × 86,400,000 = 432,000,000 ms.
     */
    private val FIVE_DAYS = TimeUnit.DAYS.toMillis(5)

    /**
     * A getter, so the preferences are looked up through the current context on each access.
     */
    private val preferences
        get() = TapLicenseInternal.context.getSharedPreferences("tap_license", Context.MODE_PRIVATE)

    val licensed: Boolean
        get() = getLicenseAfterFiveDays() != 0L

    fun savePurchaseData(purchaseData: String) {
        preferences.edit().putString(PURCHASE_DATA, purchaseData).apply()
    }

    fun getLicensedDate(): Long = preferences.getLong(LICENSED_DATE, 0L)

    fun saveLicensedDate() {
        // Overwrites any earlier date, so calling it again restarts the five days.
        preferences.edit().putLong(LICENSED_DATE, System.currentTimeMillis()).apply()
    }

    fun getLicenseAfterFiveDays(): Long = preferences.getLong(LICENSE_AFTER_FIVE_DAYS, 0L)

    fun saveLicenseAfterFiveDays() {
        val now = System.currentTimeMillis()
        // Example: a date saved at day 0 and a call at exactly day 5 gives a gap equal to
        // FIVE_DAYS, which passes; one millisecond earlier nothing is stored.
        if (now - getLicensedDate() >= FIVE_DAYS) {
            // Stores the time of this call, and licensed is true from then on.
            preferences.edit().putLong(LICENSE_AFTER_FIVE_DAYS, now).apply()
        }
    }
}
