/*
 * Helpers and Robolectric tests for the licence check. settle drains the shared background thread
 * and the main looper, latestDialog, text and shows read what the newest dialog displays, and
 * StoreAppStandIn instances play the CN and global store apps. Each test registers a counting
 * success callback, installs none, one or both stores, sets whether each reports a licence, calls
 * check and asserts the success count, the dialog shown and the stored LicenseSettings values.
 * Pause and resume through the controller, and a broadcast, start further checks.
 */
package com.taptap.sdk.license

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.play.taptap.billing.StoreAppStandIn
import com.taptap.sdk.license.api.LicenseService
import com.taptap.sdk.license.extensions.licenseExecutor
import com.taptap.sdk.license.internal.LicenseServiceImpl
import com.taptap.sdk.license.utils.LicenseSettings
import com.taptap.sdk.servicemanager.ServiceManager
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Lets the library's background check and the main thread's posts run to the end. */
fun settle() {
    // Work can hop from the background thread to main and back; each round drains both, so chains
    // of up to three such hand-offs finish.
    repeat(3) {
        // get() blocks until the empty task runs, which on a single thread is after everything
        // submitted before it.
        licenseExecutor.submit {}.get()
        // Runs every task posted to the main looper that is due now.
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/**
 * Throws if no dialog has been created yet, because getLatestDialog then returns null.
 */
fun latestDialog(): View = ShadowDialog.getLatestDialog().window!!.decorView

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

/**
 * isShown is false once the dialog is dismissed, because its decor view is no longer attached.
 */
fun View.shows(id: Int) = isShown && findViewById<View>(id).visibility == View.VISIBLE

@RunWith(RobolectricTestRunner::class)
class LicenseCheckTest {
    /**
     * Kept to drive pause and resume later.
     */
    private lateinit var controller: ActivityController<Activity>
    private lateinit var activity: Activity
    private lateinit var service: LicenseService
    private val cn = StoreAppStandIn.cn()
    private val global = StoreAppStandIn.global()
    /**
     * Counts onLicenseSuccess calls; each test asserts the exact number.
     */
    private var successes = 0

    @Before
    fun setUp() {
        controller = Robolectric.buildActivity(Activity::class.java).setup()
        activity = controller.get()
        service = ServiceManager.getService(LicenseService::class.java)!!
        service.registerLicenseCallback(object : TapTapLicenseCallback {
            override fun onLicenseSuccess() {
                successes++
            }
        })
    }

    /**
     * Most tests force the check; only the five-day test passes false.
     */
    private fun check(forceCheck: Boolean = true) {
        service.checkLicense(activity, forceCheck)
        settle()
    }

    /**
     * Shared start: the CN store answers while not licensed, the no-licence dialog shows, its
     * button launches the store app and turns the dialog to loading, then the store becomes
     * licensed so the next check can pass.
     */
    private fun reachNoLicenceDialog() {
        cn.install(activity.application)
        check()
        cn.answer(activity)
        assertTrue(latestDialog().shows(R.id.dialog_install_container))
        latestDialog().findViewById<View>(R.id.dialog_install_button).performClick()
        assertTrue(latestDialog().shows(R.id.dialog_loading_container))
        assertEquals("com.taptap", shadowOf(activity).nextStartedActivity.`package`)
        cn.licensed = true
    }

    @Test
    fun serviceManagerHandsOutTheFactorysImplementation() {
        // Also proves getService returns one shared instance.
        assertTrue(service is LicenseServiceImpl)
        assertTrue(service === ServiceManager.getService(LicenseService::class.java))
    }

    @Test
    fun withoutStoreAppTheDownloadDialogOpensTheDownloadPage() {
        // No store app installed.
        check()
        val dialog = latestDialog()
        assertEquals(activity.getString(R.string.license_alert_download_taptap), dialog.text(R.id.dialog_install_message))
        dialog.findViewById<View>(R.id.dialog_install_button).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://www.taptap.com/mobile", opened.dataString)
        assertEquals(0, successes)
    }

    @Test
    fun storeAppSayingLicensedSucceedsWithoutCheckLicenseAct() {
        // Licensed before install, so the billing service answers 1 straight away.
        cn.licensed = true
        cn.install(activity.application)
        check()
        assertEquals(1, successes)
        // No activity was started for a result, so the service answer alone decided.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        // That path saves no licensed date and leaves no fragment behind under its tag.
        assertEquals(0L, LicenseSettings.getLicensedDate())
        assertNull(activity.fragmentManager.findFragmentByTag("LICENSE_FRAGMENT_TAG"))
    }

    @Test
    fun checkLicenseActAnswers() {
        global.install(activity.application)
        check()
        // A cancelled answer from the check activity gives the no-licence message.
        global.answer(activity, Activity.RESULT_CANCELED)
        assertTrue(latestDialog().shows(R.id.dialog_install_container))
        assertEquals(activity.getString(R.string.license_alert_license_no), latestDialog().text(R.id.dialog_install_message))

        check()
        global.licensed = true
        // Second check while licensed: the request carries the CHECK_LICENSE action, and settling
        // delivers the success.
        assertEquals(StoreAppStandIn.CHECK_LICENSE, global.answer(activity).action)
        settle()
        assertEquals(1, successes)
        // A licence verified this way saves the first date but not yet the five-day value, so
        // licensed stays false.
        assertTrue(LicenseSettings.getLicensedDate() > 0)
        assertFalse(LicenseSettings.licensed)
    }

    @Test
    fun bothStoreAppsLetThePlayerChooseWhenCnIsNotLicensed() {
        cn.install(activity.application)
        global.install(activity.application)
        // CN installed but not licensed, global licensed: a chooser shows each store's label and
        // icon.
        global.licensed = true
        check()
        val chooser = latestDialog()
        assertTrue(chooser.shows(R.id.dialog_choose_container))
        assertEquals("Store CN", chooser.text(R.id.dialog_choose_cn_tv))
        assertEquals("Store Global", chooser.text(R.id.dialog_choose_global_tv))
        assertTrue(chooser.findViewById<ImageView>(R.id.dialog_choose_cn_iv).drawable is ColorDrawable)
        // Choosing global checks through that store; success follows and the chooser closes.
        chooser.findViewById<View>(R.id.dialog_open_global_button).performClick()
        settle()
        assertEquals(1, successes)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun bothStoreAppsSucceedWhenCnIsLicensed() {
        cn.install(activity.application)
        global.install(activity.application)
        cn.licensed = true
        check()
        assertEquals(1, successes)
        // CN licensed wins without creating any dialog at all.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun licenceBroadcastChecksAgain() {
        reachNoLicenceDialog()
        // The broadcast makes the library check again; now licensed, it succeeds and closes the
        // loading dialog.
        activity.sendBroadcast(Intent("com.play.taptap.billing.LICENSE_CHANGED"))
        settle()
        assertEquals(1, successes)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun gameResumingChecksAgain() {
        reachNoLicenceDialog()
        // Resumes reach the library through TapActivityLifecycleTracker, which launch attached to
        // the application; the first resume here brings no success, only the second does.
        controller.pause().resume()
        settle()
        assertEquals(0, successes)
        controller.pause().resume()
        settle()
        assertEquals(1, successes)
    }

    @Test
    fun aSecondLicenceFiveDaysAfterTheFirstLicensesWithoutTheStoreApp() {
        cn.install(activity.application)
        // Needed so that launch sets TapLicenseInternal.context, which LicenseSettings reads.
        check(forceCheck = false)
        LicenseSettings.saveLicensedDate()
        // Called right after saving the date, the gap is under five days, so nothing is stored.
        LicenseSettings.saveLicenseAfterFiveDays()
        assertFalse(LicenseSettings.licensed)
        // Backdates the first licence by exactly five days, which still passes because the
        // comparison uses >=.
        activity.getSharedPreferences("tap_license", 0).edit()
            .putLong("licensed_date", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(5)).commit()
        LicenseSettings.saveLicenseAfterFiveDays()
        assertTrue(LicenseSettings.licensed)
        // With licensed stored and forceCheck false, success arrives at once, with no settle and
        // no store answer.
        service.checkLicense(activity, false)
        assertEquals(1, successes)
    }
}
