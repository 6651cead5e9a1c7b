/*
 * Handles one store app by package name: install check, icon, label, launch and a licence query
 * over its bound billing service. connect first drops any earlier binding, then binds by action
 * and package; once bound it sends one transaction and passes the yes or no answer to the
 * callback. The binding is held in connection until destroy unbinds it, so an instance never holds
 * more than one at a time. CNIabService and GlobalIabService only fix which package is used.
 */
package com.taptap.sdk.license.billingservice

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.drawable.Drawable
import android.os.IBinder
import android.os.Parcel
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

/**
 * One store app on the phone. Its billing service answers whether a game's package is licensed:
 * transaction [TRANSACTION_CHECK_LICENSE] takes the package name and replies 1 when licensed, else 0.
 */
abstract class AbsIabService(protected val activity: Activity) {
    abstract val packageName: String

    private var connection: ServiceConnection? = null

    /**
     * getPackageInfo throws NameNotFoundException for a missing package, so a successful call
     * means installed.
     */
    val hasInstalled: Boolean
        get() = runCatching { activity.packageManager.getPackageInfo(packageName, 0) }.isSuccess

    /**
     * A missing app gives null here instead of an exception.
     */
    val drawable: Drawable?
        get() = runCatching { activity.packageManager.getApplicationIcon(packageName) }.getOrNull()

    /**
     * The label needs the ApplicationInfo first; either lookup failing gives null.
     */
    val label: CharSequence?
        get() = runCatching {
            activity.packageManager.let { it.getApplicationLabel(it.getApplicationInfo(packageName, 0)) }
        }.getOrNull()

    fun connect(callback: TapTapCallback<Boolean>) {
        // Unbinding the earlier connection first means a second connect does not leave the first
        // binding open.
        destroy()
        val serviceConnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                // Both parcels come from a pool and go back in finally, even when transact throws.
                val data = Parcel.obtain()
                val reply = Parcel.obtain()
                try {
                    // The game's own package is sent, not the store app's packageName.
                    data.writeString(activity.packageName)
                    // Flags 0 makes this a blocking call that waits for the reply; a null binder
                    // throws here and ends in onFail.
                    service!!.transact(TRANSACTION_CHECK_LICENSE, data, reply, 0)
                    // Any reply other than 1, such as 0, counts as not licensed rather than as a
                    // failure.
                    callback.onSuccess(reply.readInt() == 1)
                } catch (e: Exception) {
                    callback.onFail(TapTapException("license query failed: ${e.message}"))
                } finally {
                    data.recycle()
                    reply.recycle()
                }
            }

            override fun onServiceDisconnected(name: ComponentName?) = Unit
        }
        // setPackage makes the intent explicit, which bindService requires on current Android.
        val intent = Intent(BILLING_SERVICE_ACTION).setPackage(packageName)
        // false means no matching service; connection stays null, so destroy has nothing to
        // unbind.
        if (activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            connection = serviceConnection
        } else {
            callback.onFail(TapTapException("billing service of $packageName not found"))
        }
    }

    fun openTapTap() {
        // Without a launch intent, such as when the app is missing, nothing is started.
        activity.packageManager.getLaunchIntentForPackage(packageName)?.let { activity.startActivity(it) }
    }

    fun destroy() {
        // unbindService throws IllegalArgumentException for a connection that is not bound;
        // runCatching swallows it.
        connection?.let { runCatching { activity.unbindService(it) } }
        connection = null
    }

    companion object {
        const val BILLING_SERVICE_ACTION = "com.play.taptap.billing.InAppBillingService.BIND"
        /**
         * Must match the code the billing service handles; it equals
         * IBinder.FIRST_CALL_TRANSACTION.
         */
        const val TRANSACTION_CHECK_LICENSE = 1
    }
}

class CNIabService(activity: Activity) : AbsIabService(activity) {
    override val packageName = "com.taptap"
}

class GlobalIabService(activity: Activity) : AbsIabService(activity) {
    override val packageName = "com.taptap.global"
}
