/*
 * Robolectric tests of DLC query and purchase through the public service. One registered callback
 * appends every result, query and purchase alike, to results as a pair, so the whole list at the
 * end checks both values and order. After each call the store app answers the request it received;
 * RESULT_CANCELED makes that answer a failure. Without a store app both calls show the download
 * dialog and report nothing.
 */
package com.taptap.sdk.license

import android.app.Activity
import android.view.View
import com.play.taptap.billing.StoreAppStandIn
import com.taptap.sdk.license.api.LicenseService
import com.taptap.sdk.servicemanager.ServiceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DlcTest {
    private lateinit var activity: Activity
    private lateinit var service: LicenseService
    private val store = StoreAppStandIn.cn()
    private val results = mutableListOf<Any?>()

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        service = ServiceManager.getService(LicenseService::class.java)!!
        service.registerDLCCallback(object : TapTapDLCCallback {
            override fun onQueryResult(resultCode: Int, resultList: HashMap<String, Int>?) {
                results += resultCode to resultList
            }

            override fun onPurchaseResult(skuId: String, status: Int) {
                results += skuId to status
            }
        })
    }

    @Test
    fun queryReportsOwnedSkusOrFailure() {
        store.install(activity.application)
        // owned holds the skus the store reports as bought.
        store.owned += "sword"
        service.queryDLC(activity, listOf("sword", "shield"))
        // answer returns the request intent the store got; its cmd extra names the operation.
        assertEquals("query", store.answer(activity).getStringExtra("cmd"))
        service.queryDLC(activity, listOf("sword"))
        // A cancelled answer makes the query fail with resultCode 2 and a null list.
        store.answer(activity, Activity.RESULT_CANCELED)
        // Owned sword maps to 1, unowned shield to 0, then the failed query adds 2 with null.
        assertEquals(listOf(0 to hashMapOf("sword" to 1, "shield" to 0), 2 to null), results)
    }

    @Test
    fun purchaseReportsBoughtNotBoughtOrFailed() {
        store.install(activity.application)
        service.purchaseDLC(activity, "sword")
        // sword is not owned yet, so this first purchase reports 0 (not bought).
        assertEquals("sword", store.answer(activity).getStringExtra("sku"))
        store.owned += "sword"
        service.purchaseDLC(activity, "sword")
        // Now owned, so the same purchase reports 1.
        store.answer(activity)
        service.purchaseDLC(activity, "shield")
        // A cancelled purchase reports -1.
        store.answer(activity, Activity.RESULT_CANCELED)
        assertEquals(listOf("sword" to 0, "sword" to 1, "shield" to -1), results)
    }

    @Test
    fun withoutStoreAppQueryAndPurchaseShowTheDownloadDialog() {
        // No install call, so there is no store app and the download dialog appears.
        service.queryDLC(activity, listOf("sword"))
        assertTrue(latestDialog().shows(R.id.dialog_install_container))
        // After the click, the next purchase still shows the download dialog.
        latestDialog().findViewById<View>(R.id.dialog_install_button).performClick()
        service.purchaseDLC(activity, "sword")
        assertTrue(latestDialog().shows(R.id.dialog_install_container))
        // Neither call reports a result while the store app is missing.
        assertEquals(emptyList<Any?>(), results)
    }
}
