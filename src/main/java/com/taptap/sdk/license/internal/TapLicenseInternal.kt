/*
 * Process-wide state of the licence module: the application context, a weak reference to the
 * activity of the latest call, the registered licence and DLC callbacks and the DLC purchases
 * known so far. LicenseServiceImpl fills the context and activity before each call; the notify
 * methods hand results to every registered callback on the caller's thread.
 */
package com.taptap.sdk.license.internal

import android.app.Activity
import android.content.Context
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.license.TapTapDLCCallback
import com.taptap.sdk.license.TapTapLicenseCallback
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

internal object TapLicenseInternal {
    /**
     * Reading it before setCurrentActivity throws UninitializedPropertyAccessException; only
     * setCurrentActivity writes it.
     */
    lateinit var context: Context
        private set
    /**
     * Weak, so a finished activity can be collected; getCurrentActivity then returns null.
     */
    private var currentActivity = WeakReference<Activity>(null)
    /**
     * As sets, registering one callback twice keeps one entry, so it is called once; copy-on-write
     * lets a callback unregister itself while being notified without a
     * ConcurrentModificationException.
     */
    private val licenseCallbacks = CopyOnWriteArraySet<TapTapLicenseCallback>()
    private val dlcCallbacks = CopyOnWriteArraySet<TapTapDLCCallback>()
    private val dlcInventory = DLCInventory()

    fun setCurrentActivity(activity: Activity) {
        context = activity.applicationContext
        currentActivity = WeakReference(activity)
    }

    fun getCurrentActivity(): Activity? = currentActivity.get()

    fun registerLicenseCallback(callback: TapTapLicenseCallback) {
        licenseCallbacks.add(callback)
    }

    fun unregisterLicenseCallback(callback: TapTapLicenseCallback) {
        licenseCallbacks.remove(callback)
    }

    fun registerDLCCallback(callback: TapTapDLCCallback) {
        dlcCallbacks.add(callback)
    }

    fun unregisterDLCCallback(callback: TapTapDLCCallback) {
        dlcCallbacks.remove(callback)
    }

    fun notifyLicenseSuccess(message: String) {
        TapLogger.logi("TapLicense", message)
        // The message goes to the log only; callbacks receive no argument.
        licenseCallbacks.forEach { it.onLicenseSuccess() }
    }

    fun notifyQueryDLCResult(resultCode: Int, resultList: HashMap<String, Int>?) {
        dlcCallbacks.forEach { it.onQueryResult(resultCode, resultList) }
    }

    fun notifyPurchaseDLCResult(skuId: String, status: Int) {
        dlcCallbacks.forEach { it.onPurchaseResult(skuId, status) }
    }

    fun getDLCInventory(): DLCInventory = dlcInventory

    class DLCInventory {
        /**
         * A list, so the same sku can be added twice; hasPurchased only asks whether any entry
         * matches.
         */
        private val purchases = CopyOnWriteArrayList<PurchaseInfo>()

        fun clear() = purchases.clear()

        fun addPurchaseInfo(purchaseInfo: PurchaseInfo?) {
            // A null purchase is ignored.
            purchaseInfo?.let { purchases.add(it) }
        }

        /**
         * An empty or cleared inventory gives false for every sku.
         */
        fun hasPurchased(skuId: String): Boolean = purchases.any { it.sku == skuId }
    }
}
