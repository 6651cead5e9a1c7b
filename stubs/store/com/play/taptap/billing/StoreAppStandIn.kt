// Stand-in for the store app on the phone (a host, not rebuilt), installed into Robolectric by the tests
// and the example: its package, launcher, billing service, CheckLicenseAct and InAppBillingAct. It answers
// not licensed and owns no sku unless the caller sets [licensed] or adds to [owned].
package com.play.taptap.billing

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Binder
import android.os.Parcel
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

class StoreAppStandIn(val packageName: String, private val label: String, private val color: Int) {
    var licensed = false
    val owned = mutableSetOf<String>()

    private val billingService = object : Binder() {
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            data.readString()
            reply?.writeInt(if (licensed) 1 else 0)
            return true
        }
    }

    fun install(application: Application) {
        val packageManager = shadowOf(application.packageManager)
        packageManager.installPackage(PackageInfo().also {
            it.packageName = packageName
            it.applicationInfo = ApplicationInfo().apply {
                packageName = this@StoreAppStandIn.packageName
                nonLocalizedLabel = label
            }
        })
        packageManager.setApplicationIcon(packageName, ColorDrawable(color))
        val filters = mapOf(
            "MainAct" to IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) },
            "CheckLicenseAct" to IntentFilter(CHECK_LICENSE).apply { addCategory(Intent.CATEGORY_DEFAULT) },
            "InAppBillingAct" to IntentFilter(IN_APP_BILLING).apply { addCategory(Intent.CATEGORY_DEFAULT) },
        )
        filters.forEach { (name, filter) ->
            val component = ComponentName(packageName, "com.play.taptap.billing.$name")
            packageManager.addActivityIfNotPresent(component)
            packageManager.addIntentFilterForActivity(component, filter)
        }
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
            Intent("com.play.taptap.billing.InAppBillingService.BIND").setPackage(packageName),
            ComponentName(packageName, "com.play.taptap.billing.InAppBillingService"),
            billingService
        )
    }

    /**
     * Answers the activity that the game last started for a result in this store app, as the player
     * would leave it ([Activity.RESULT_CANCELED] when the player backs out). Returns its intent.
     */
    fun answer(activity: Activity, resultCode: Int = Activity.RESULT_OK): Intent {
        val started = shadowOf(activity).nextStartedActivityForResult
        val intent = started.intent
        check(intent.`package` == packageName) { "started in ${intent.`package`}, not $packageName" }
        val data = Intent()
        when (intent.action) {
            CHECK_LICENSE -> data.putExtra("RESPONSE_CODE", if (licensed) 0 else 1)
            IN_APP_BILLING -> {
                val list = JSONArray()
                owned.forEach { list.put(JSONObject().put("sku", it)) }
                data.putExtra("RESPONSE_CODE", 0)
                data.putExtra("INAPP_PURCHASE_DATA", JSONObject().put("list", list).toString())
            }
        }
        shadowOf(activity).receiveResult(intent, resultCode, data.takeIf { resultCode == Activity.RESULT_OK })
        return intent
    }

    companion object {
        const val CHECK_LICENSE = "com.play.taptap.billing.CheckLicenseAct"
        const val IN_APP_BILLING = "com.play.taptap.billing.InAppBillingAct"

        fun cn() = StoreAppStandIn("com.taptap", "Store CN", Color.BLUE)

        fun global() = StoreAppStandIn("com.taptap.global", "Store Global", Color.GREEN)
    }
}
