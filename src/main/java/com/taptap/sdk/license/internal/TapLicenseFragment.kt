/*
 * Runs a store-app license check and DLC queries and purchases from a headless fragment attached
 * to the game's activity. checkLicense picks the installed billing service and connects on a
 * background thread. When both services are installed it tries the CN one first and shows a
 * chooser dialog if that does not confirm. The answer goes through notifyLicenseResult, which
 * either finishes the check or opens the store's check-license screen for a result. DLC requests
 * open the billing activity for a result, and onActivityResult uses the random request code to
 * choose the handler that fills the shared DLC inventory. The flags isCheckingLicense,
 * isCheckingDLC and activityResultStatus keep the resume hook and the license-changed broadcast
 * from starting overlapping checks.
 */
package com.taptap.sdk.license.internal

import android.app.Activity
import android.app.ActivityManager
import android.app.Fragment
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleCallbacks
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleTracker
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.license.TapTapDLCCallback
import com.taptap.sdk.license.TapTapLicenseCallback
import com.taptap.sdk.license.billingservice.AbsIabService
import com.taptap.sdk.license.billingservice.CNIabService
import com.taptap.sdk.license.billingservice.GlobalIabService
import com.taptap.sdk.license.extensions.runAsync
import com.taptap.sdk.license.extensions.runOnMain
import com.taptap.sdk.license.utils.LicenseSettings
import com.taptap.sdk.license.utils.UIUtil
import com.taptap.sdk.license.widget.OnDialogClickListener
import com.taptap.sdk.license.widget.TapIconTitle
import com.taptap.sdk.license.widget.TapLicenseAlertDialog
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlin.random.Random
import kotlinx.serialization.decodeFromString
import org.json.JSONObject

class TapLicenseFragment : Fragment(), TapTapLicenseCallback, TapTapDLCCallback {
    companion object {

        private const val TAG = "LICENSE_FRAGMENT_TAG"
        private const val LICENSE_CHANGED_ACTION = "com.play.taptap.billing.LICENSE_CHANGED"

        /**
         * Reuses the fragment already added under TAG, so repeated calls share one instance and
         * its state. Otherwise it adds a new one with commitNowAllowingStateLoss, which attaches
         * it synchronously so `activity` is usable as soon as this returns, even after state was
         * saved.
         */
        fun launch(activity: Activity): TapLicenseFragment {
            val fragmentManager = activity.fragmentManager
            return fragmentManager.findFragmentByTag(TAG) as? TapLicenseFragment
                ?: TapLicenseFragment().apply {
                    fragmentManager.beginTransaction().add(this, TAG).commitNowAllowingStateLoss()
                }
        }
    }

    /**
     * 权限检查界面状态 0-未启动，1-进行中，2-已返回
     */
    private var activityResultStatus: Int = 0
    /**
     * Keeps licenseReceiver from being registered twice; finishLicenseCheck resets it after
     * unregistering.
     */
    private var hasReceiverRegistered = false
    /**
     * Set before a check starts from the receiver or resume hook, and cleared by the first answer
     * in checkLicenseInternalCallback, so only one such check runs at a time.
     */
    private var isCheckingLicense = false

    /**
     * Set while a DLC query or purchase is in flight, so the resume that follows the billing
     * screen's return does not start a license check; cleared when the DLC result is notified.
     */
    private var isCheckingDLC = false
    /**
     * Built lazily from `activity`, so the first access must happen while the fragment is
     * attached.
     */
    private val cnIabService by lazy {
        CNIabService(activity)
    }

    private var licenseCheckingDialog: TapLicenseAlertDialog? = null
    private val globalIabService by lazy {
        GlobalIabService(activity)
    }

    private val receiverFilter by lazy {
        createReceiverFilter()
    }

    private val dialogClickListener = object : OnDialogClickListener {
        override fun onOpenTapTapCN(dialog: TapLicenseAlertDialog) {
            dialog.dismiss()
            // Runs on the caller's thread, unlike checkLicense, which moves the connect to
            // runAsync.
            checkLicenseInternal(cnIabService)
        }

        override fun onOpenTapTapGlobal(dialog: TapLicenseAlertDialog) {
            dialog.dismiss()
            checkLicenseInternal(globalIabService)
        }

        override fun onNoLicense(dialog: TapLicenseAlertDialog) {
            dialog.dismiss()
            // Showing the checking dialog also registers licenseReceiver, so a license-changed
            // broadcast can restart the check after the store app opens.
            showLicenseCheckingDialog()
            // Reopens the store app of the region checked last, as recorded by
            // checkLicenseInternal.
            if (isCheckingCNLicense) {
                cnIabService.openTapTap()
                return
            }
            globalIabService.openTapTap()
        }

        override fun onDownloadTapTap(dialog: TapLicenseAlertDialog) {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse("https://www.taptap.com/mobile")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // NEW_TASK opens the viewer outside the game's task; `activity!!` throws if the
            // fragment has been detached.
            activity!!.startActivity(intent)
        }
    }

    private val licenseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Drops broadcasts that arrive while a check is already running.
            if (isCheckingLicense) {
                return
            }
            isCheckingLicense = true
            runAsync {
                // Moves the check off the main thread because connect is started from here.
                checkLicenseFromReceiver(this@TapLicenseFragment)
            }
        }
    }

    private val activityLifecycleCallback = object : TapActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            // Only reacts to the tracked current activity, never while the check-license screen is
            // open (status 1), and never during another license or DLC check.
            if (
                activity == TapLicenseInternal.getCurrentActivity() &&
                activityResultStatus != 1 &&
                !isCheckingLicense &&
                !isCheckingDLC
            ) {
                // Status 2 means onCheckLicenseActivityResult already handled this return, so this
                // one resume is skipped and the status is reset. For example, after the check
                // screen returns: status goes 1 → 2 → resume skips → 0, and the next resume checks
                // again.
                if (activityResultStatus == 2) {
                    activityResultStatus = 0
                    return
                }
                isCheckingLicense = true
                runAsync {
                    checkLicenseFromResume(this@TapLicenseFragment)
                }
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            // Tears down only after a successful license, so a failed check keeps its hooks alive
            // for the next resume.
            if (hasLicensed.get()) {
                finishLicenseCheck(activity)
            }
        }
    }

    /**
     * Atomic because notifyLicenseResult can run on a background thread while the destroy callback
     * reads it on the main thread.
     */
    private val hasLicensed = AtomicBoolean(false)

    /**
     * 生成随机的权限检查请求码
     */
    private var licenseRandomRequestCode = -1
    /**
     * Shared by the start, success and fail tracking events of one checkLicense call; each call
     * generates a new one.
     */
    private var currentLicenseSessionId: String = ""

    // dlc对象
    private val dlcSkuList = ArrayList<String>()

    // DLC请求码
    private var dlcRandomRequestCode = -1

    // 当前DLC命令 0-查询，1-购买
    private var currentDlcCmd = -1

    // 购买指定商品
    private var purchasingSkuId: String = ""

    /**
     * Links the purchaseDLC tracking start with its success or fail event in
     * notifyPurchaseDLCResult.
     */
    private var currentPurchaseSessionId: String = ""

    /**
     * Set in checkLicenseInternal. It selects the service for receiver- and resume-triggered
     * retries, the target package of the check-license intent and the app opened by onNoLicense.
     */
    private var isCheckingCNLicense = false

    /**
     * Registers the license callback and the lifecycle hook before anything else, so later retries
     * are covered even when the first path only shows a dialog.
     */
    fun checkLicense(forceCheck: Boolean) {
        currentLicenseSessionId = generateSessionId()
        LicenseTracker.trackStart(
            "checkLicense",
            currentLicenseSessionId,
            mapOf("license_type" to if (forceCheck) "tap_license" else "local_license")
        )
        TapLicenseInternal.registerLicenseCallback(this)
        TapActivityLifecycleTracker.registerActivityLifecycleCallbacks(activityLifecycleCallback)
        // With neither store app installed, only the install dialog is shown and no check runs.
        if (!cnIabService.hasInstalled && !globalIabService.hasInstalled) {
            UIUtil.showNotInstalledDialog(activity, dialogClickListener)
            return
        }

        // A license cached in settings is accepted unless forceCheck is true. For example,
        // forceCheck=false with a cached license notifies success and ends without any service
        // connection.
        if (!forceCheck && LicenseSettings.licensed) {
            TapLicenseInternal.notifyLicenseSuccess("settings licensed")
            LicenseTracker.trackSuccess(
                "checkLicense",
                currentLicenseSessionId,
                mapOf("license_type" to "local_license")
            )
            return
        }

        // Both installed: CN is checked silently first; a false result or a failure opens the
        // chooser instead of the not-licensed flow.
        if (cnIabService.hasInstalled && globalIabService.hasInstalled) {
            // 组合验证
            checkLicenseBothRegion()
        } else if (cnIabService.hasInstalled) {
            // 国内验证
            runAsync {
                checkLicenseInternal(cnIabService)
            }
        } else if (globalIabService.hasInstalled) {
            // 国际验证
            runAsync {
                checkLicenseInternal(globalIabService)
            }
        }
    }

    /**
     * 查询DLC信息
     */
    @Synchronized
    fun queryDLC(skuList: List<String>) {
        // Synchronized so that concurrent calls do not mix their SKU lists or flags.
        isCheckingDLC = true
        TapLicenseInternal.registerDLCCallback(this)
        // Keeps a copy of the requested SKUs; getCurrentSkuList builds the query answer from them
        // after the billing screen returns.
        dlcSkuList.clear()
        dlcSkuList.addAll(skuList)
        runOnMain {
            val intent = Intent()
            intent.action = "com.play.taptap.billing.InAppBillingAct"
            intent.putExtra("cmd", "query")
            intent.putExtra("pkg", activity!!.packageName)
            var isResolveVersionBillingService2 = false
            try {
                // Only activities from installed billing packages are accepted, so another app
                // that declares the same action is ignored.
                val billingPackages = listOf(cnIabService, globalIabService)
                    .filter { it.hasInstalled }
                    .map { it.packageName }
                val resolveInfo = activity!!.packageManager.queryIntentActivities(intent, 0)
                    .firstOrNull { it.activityInfo?.packageName in billingPackages }
                if (resolveInfo != null) {
                    intent.setPackage(resolveInfo.activityInfo.packageName)
                    isResolveVersionBillingService2 = true
                    // Picks a request code in 0 until 1000; onActivityResult matches it to route
                    // the result to the DLC handler.
                    dlcRandomRequestCode = Random.nextInt(0, 1000)
                    currentDlcCmd = 0
                    startActivityForResult(
                        intent,
                        dlcRandomRequestCode
                    )
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            // Reached when no accepted activity resolves or the lookup threw; the install dialog
            // is shown instead.
            if (!isResolveVersionBillingService2) {
                UIUtil.showNotInstalledDialog(activity, dialogClickListener)
            }
        }
    }

    /**
     * 请求购买指定DLC
     */
    @Synchronized
    fun purchaseDLC(skuId: String) {
        isCheckingDLC = true
        // A purchase does not read dlcSkuList, so it is emptied.
        dlcSkuList.clear()
        purchasingSkuId = skuId
        currentPurchaseSessionId = generateSessionId()
        LicenseTracker.trackStart(
            "purchaseDLC",
            currentPurchaseSessionId,
            mapOf("sku_id" to skuId)
        )
        runOnMain {
            // The DLC callback is registered inside purchaseDlcOnMain on the main thread, not
            // here.
            purchaseDlcOnMain(skuId, this)
        }
    }

    /**
     * Null or empty data leaves the inventory untouched.
     */
    private fun initInventory(purchaseData: String?) {
        if (!purchaseData.isNullOrEmpty()) {
            try {
                val listData = JSONObject(purchaseData).optJSONArray("list")
                // The inventory is cleared only after the JSON parses, so a missing "list" array
                // leaves it empty.
                TapLicenseInternal.getDLCInventory().clear()
                listData?.takeIf {
                    it.length() > 0
                }?.also { array ->
                    for (i in 0 until array.length()) {
                        val data = array.optJSONObject(i).toString()
                        val purchase = if (data.isNotEmpty()) {
                            try {
                                // Entries that fail to decode are logged and passed on as null.
                                TapJson.json.decodeFromString<PurchaseInfo>(data)
                            } catch (e: Exception) {
                                TapLogger.loge("TapJson", throwable = e)
                                null
                            }
                        } else {
                            null
                        }
                        TapLicenseInternal.getDLCInventory().addPurchaseInfo(purchase)
                    }
                }
            } catch (e: Throwable) {
                // Malformed top-level JSON is swallowed, so the inventory keeps its earlier
                // contents.
                e.printStackTrace()
            }
        }
    }

    /**
     * Maps every requested SKU to 1 if purchased and 0 if not. For example, ["a","b"] with only
     * "a" owned gives {a=1, b=0}; a duplicated SKU appears once.
     */
    private fun getCurrentSkuList(): HashMap<String, Int> {
        return HashMap<String, Int>().also { map ->
            dlcSkuList.forEach { key ->
                map[key] = if (TapLicenseInternal.getDLCInventory().hasPurchased(key)) 1 else 0
            }
        }
    }

    private fun createReceiverFilter() = IntentFilter(LICENSE_CHANGED_ACTION)

    /**
     * Defaults to the global service until a CN check has run.
     */
    private fun licenseServiceInUse() = if (isCheckingCNLicense) cnIabService else globalIabService

    /**
     * The service comes from this instance and the check runs on `fragment`; the shown callers
     * pass this same instance.
     */
    internal fun checkLicenseFromReceiver(fragment: TapLicenseFragment) {
        fragment.checkLicenseInternal(licenseServiceInUse())
    }

    internal fun checkLicenseFromResume(fragment: TapLicenseFragment) {
        fragment.checkLicenseInternal(licenseServiceInUse())
    }

    /** Both store apps: licensed on CN is a success, anything else lets the player choose. */
    internal fun bothRegionCallback(fragment: TapLicenseFragment) = object : TapTapCallback<Boolean> {
        override fun onSuccess(result: Boolean) {
            if (result) fragment.notifyLicenseResult(true, true) else fragment.showLicenseChooserDialog()
        }

        override fun onFail(exception: TapTapException) {
            fragment.showLicenseChooserDialog()
        }
    }

    /** Hands on the first answer of the store app's billing service; later ones are dropped. */
    internal fun checkLicenseInternalCallback(
        service: AbsIabService,
        connectionTime: Ref.BooleanRef,
        callback: TapTapCallback<Boolean>?,
        silence: Boolean,
        fragment: TapLicenseFragment
    ) = object : TapTapCallback<Boolean> {
        // connectionTime is created fresh for each checkLicenseInternal call, so this first-answer
        // guard applies to one attempt only.
        override fun onSuccess(result: Boolean) {
            if (connectionTime.element) return
            connectionTime.element = true
            // Clears the flag on the enclosing instance so the receiver and resume hook can start
            // a new check.
            isCheckingLicense = false
            TapLogger.logi("TapLicense", "checkLicenseInternal: service=$service, licensed=$result")
            // Silent mode hands the raw result to the caller's callback, as the both-region path
            // needs; otherwise it goes to notifyLicenseResult with the user notified.
            if (silence) callback?.onSuccess(result) else fragment.notifyLicenseResult(result, true)
        }

        override fun onFail(exception: TapTapException) {
            if (connectionTime.element) return
            connectionTime.element = true
            isCheckingLicense = false
            TapLogger.loge("TapLicense", exception.message, exception)
            if (silence) callback?.onFail(exception) else fragment.notifyLicenseResult(false, true)
        }
    }

    /**
     * Resolves the billing activity the same way queryDLC does, but also passes the SKU and sets
     * command 1 so the result is read as a purchase.
     */
    internal fun purchaseDlcOnMain(skuId: String, fragment: TapLicenseFragment) {
        TapLicenseInternal.registerDLCCallback(fragment)
        val intent = Intent("com.play.taptap.billing.InAppBillingAct")
            .putExtra("cmd", "purchase")
            .putExtra("pkg", activity!!.packageName)
            .putExtra("sku", skuId)
        val billingPackages = listOf(cnIabService, globalIabService).filter { it.hasInstalled }.map { it.packageName }
        val billingPackage = activity!!.packageManager.queryIntentActivities(intent, 0)
            .map { it.activityInfo?.packageName }.firstOrNull { it in billingPackages }
        // With no accepted resolver, only the install dialog is shown and no result is ever
        // notified.
        if (billingPackage == null) {
            UIUtil.showNotInstalledDialog(activity, dialogClickListener)
            return
        }
        intent.setPackage(billingPackage)
        dlcRandomRequestCode = Random.nextInt(0, 1000)
        currentDlcCmd = 1
        startActivityForResult(intent, dlcRandomRequestCode)
    }

    private fun checkLicenseBothRegion() {
        // Runs the silent CN check off the main thread; bothRegionCallback then either reports
        // success or opens the chooser.
        runAsync {
            this.checkLicenseInternal(
                this.cnIabService,
                true,
                bothRegionCallback(this)
            )
        }
    }

    /**
     * 两个都有可以权限校验服务
     * 选择使用哪个服务进行权限校验
     */
    internal fun showLicenseChooserDialog() {
        // Posted to the main thread because the callbacks may call it from a background thread.
        runOnMain {
            val iconTitleCN = TapIconTitle(
                cnIabService.drawable,
                cnIabService.label
            )
            val iconTitleGlobal = TapIconTitle(
                globalIabService.drawable,
                globalIabService.label
            )
            UIUtil.showLicenseChooserDialog(activity, dialogClickListener, iconTitleCN, iconTitleGlobal)
        }
    }

    /**
     * If the service is not installed, nothing happens and the callback is never called.
     */
    internal fun checkLicenseInternal(
        abstractIabService: AbsIabService,
        silence: Boolean = false,
        callback: TapTapCallback<Boolean>? = null
    ) {
        if (abstractIabService.hasInstalled) {
            TapLogger.logi(
                "TapLicense",
                "start checkLicenseInternal: service=$abstractIabService, silence=$silence"
            )
            // Records the region before connecting, so retries, the check intent and onNoLicense
            // target the same store app.
            isCheckingCNLicense = abstractIabService is CNIabService
            val connectionTime = Ref.BooleanRef()
            runCatching {
                abstractIabService.connect(
                    checkLicenseInternalCallback(
                        abstractIabService,
                        connectionTime,
                        callback,
                        silence,
                        this
                    )
                )
            }.onFailure {
                // A throw from connect is reported to a silent caller's callback, where the
                // both-region path opens the chooser, and tracked as a failed check.
                callback?.onFail(
                    TapTapException("checkLicenseInternal failed: cause=${it.message}")
                )
                TapLogger.loge(
                    "TapLicense", "checkLicenseInternal failed: cause=${it.message}", it
                )
                LicenseTracker.trackFail(
                    "checkLicense",
                    currentLicenseSessionId,
                    mapOf("license_type" to "tap_license"),
                    -1,
                    it.message
                )
            }
        }
    }

    /**
     * Resets activityResultStatus so the next resume is not skipped.
     */
    internal fun notifyLicenseResult(isSuccess: Boolean, needNotifyUser: Boolean) {
        activityResultStatus = 0
        hasLicensed.set(isSuccess)
        if (isSuccess) {
            // needNotifyUser false skips tracking and the success notice but still tidies up and
            // brings the game to the front.
            if (needNotifyUser) {
                LicenseTracker.trackSuccess(
                    "checkLicense",
                    currentLicenseSessionId,
                    mapOf("license_type" to "tap_license")
                )
                TapLicenseInternal.notifyLicenseSuccess("license success")
            }
            runOnMain {
                hideLicenseCheckingDialog()
                moveGameToFront()
                // The current `activity` is passed, so teardown happens only if it is still the
                // tracked current activity.
                finishLicenseCheck(activity)
            }
        } else {
            runOnMain {
                // On failure, the store's check-license screen is opened if something can handle
                // the intent; otherwise the not-licensed dialog is shown.
                val licenseCheckIntent = getLicenseCheckIntent()
                val resolveInfos =
                    activity?.packageManager?.queryIntentActivities(licenseCheckIntent, 0)
                if (!resolveInfos.isNullOrEmpty()) {
                    // 拉起taptap进行权限检查
                    checkLicenseWithIntent(licenseCheckIntent)
                } else {
                    UIUtil.showNotLicensedDialog(
                        activity,
                        dialogClickListener
                    )
                }
            }
        }
    }

    private fun notifyQueryDLCResult(resultCode: Int, resultList: HashMap<String, Int>?) {
        isCheckingDLC = false
        TapLicenseInternal.notifyQueryDLCResult(resultCode, resultList)
    }

    internal fun notifyPurchaseDLCResult(skuId: String, status: Int) {
        // Clears the flag before notifying, so a resume caused by the listener's reaction can run
        // a license check.
        isCheckingDLC = false
        TapLicenseInternal.notifyPurchaseDLCResult(skuId, status)
        // Only status 1 is tracked as success; 0 (not owned) and -1 (billing failed) are both
        // tracked as failures.
        if (status == 1) {
            LicenseTracker.trackSuccess(
                "purchaseDLC",
                currentPurchaseSessionId,
                mapOf("sku_id" to skuId)
            )
        } else {
            LicenseTracker.trackFail(
                "purchaseDLC",
                currentPurchaseSessionId,
                mapOf("sku_id" to skuId),
                -1,
                "purchase dlc failed"
            )
        }
    }

    /**
     * 拉起taptap进行验证，跳转checklicense界面
     */
    private fun checkLicenseWithIntent(licenseCheckIntent: Intent) {
        // Status 1 keeps the resume hook quiet while the check screen is in front; if the launch
        // throws, it goes back to 0 so a later resume can retry.
        activityResultStatus = 1
        // 生成随机请求码
        licenseRandomRequestCode = Random.nextInt(0, 1000)
        runCatching {
            this.startActivityForResult(licenseCheckIntent, licenseRandomRequestCode)
        }.onFailure {
            it.printStackTrace()
            activityResultStatus = 0
        }
    }

    /**
     * The extras are fixed values for the check-license screen.
     */
    private fun getLicenseCheckIntent(): Intent {
        val licenseCheckIntent = Intent()
        licenseCheckIntent.action = "com.play.taptap.billing.CheckLicenseAct"
        licenseCheckIntent.putExtra("apiVersion", 3)
        licenseCheckIntent.putExtra("packageName", activity?.packageName)
        licenseCheckIntent.putExtra("wakeUp", 0)
        // Targets the CN package after a CN check. Otherwise it targets the global package if
        // installed, and if neither applies the intent stays implicit.
        if (isCheckingCNLicense) {
            licenseCheckIntent.setPackage(cnIabService.packageName)
        } else if (globalIabService.hasInstalled) {
            licenseCheckIntent.setPackage(globalIabService.packageName)
        }
        return licenseCheckIntent
    }

    private fun moveGameToFront() {
        activity?.let {
            val activityManager =
                it.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Brings the game's own task back in front of the store app that ran the check.
            activityManager.moveTaskToFront(it.taskId, ActivityManager.MOVE_TASK_WITH_HOME)
        }
    }

    internal fun showLicenseCheckingDialog() {
        licenseCheckingDialog = UIUtil.showLicenseCheckingDialog(activity)
        if (!hasReceiverRegistered) {
            // From API 33 the flag overload is used. RECEIVER_EXPORTED lets the broadcast from the
            // store app, which is a separate package, reach the receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity?.registerReceiver(
                    licenseReceiver,
                    receiverFilter,
                    Context.RECEIVER_EXPORTED,
                )
            } else {
                activity?.registerReceiver(licenseReceiver, receiverFilter)
            }
            hasReceiverRegistered = true
        }
    }

    private fun hideLicenseCheckingDialog() {
        licenseCheckingDialog?.dismiss()
        licenseCheckingDialog = null
    }

    /**
     * Falls back to the activity's manager when the fragment's own manager is already null.
     */
    private fun removeSelf() {
        runOnMain {
            (this.fragmentManager ?: this.activity?.fragmentManager)?.beginTransaction()
                ?.remove(this)?.commitNowAllowingStateLoss()
        }
    }

    /**
     * As the registered license callback, the fragment removes itself once success is reported.
     */
    override fun onLicenseSuccess() {
        removeSelf()
    }

    /**
     * The result itself is handled by other callbacks; here the fragment only removes itself and
     * stops listening.
     */
    override fun onQueryResult(resultCode: Int, resultList: HashMap<String, Int>?) {
        removeSelf()
        TapLicenseInternal.unregisterDLCCallback(this)
    }

    override fun onPurchaseResult(skuId: String, status: Int) {
        removeSelf()
        TapLicenseInternal.unregisterDLCCallback(this)
    }

    /**
     * Acts only on the tracked current activity, so destroying some other activity leaves the
     * hooks in place.
     */
    internal fun finishLicenseCheck(activity: Activity?) {
        if (activity != null && activity == TapLicenseInternal.getCurrentActivity()) {
            TapLicenseInternal.unregisterLicenseCallback(this)
            TapActivityLifecycleTracker.unregisterActivityLifecycleCallbacks(activityLifecycleCallback)
            cnIabService.destroy()
            globalIabService.destroy()
            if (hasReceiverRegistered) {
                // Wrapped because unregisterReceiver throws if the receiver is no longer
                // registered.
                runCatching { activity.unregisterReceiver(licenseReceiver) }
                    .onFailure { it.printStackTrace() }
                hasReceiverRegistered = false
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The license code is compared first; both codes come from the same 0 until 1000 range.
        if (requestCode == licenseRandomRequestCode) {
            onCheckLicenseActivityResult(resultCode, data)
        } else if (requestCode == dlcRandomRequestCode) {
            onDlcActivityResult(resultCode, data)
        }
    }

    private fun onDlcActivityResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            // A missing extra falls back to the default, which is not 0, so it counts as a
            // failure.
            val responseCode = data?.getIntExtra("RESPONSE_CODE", 6)
            val purchaseData = data?.getStringExtra("INAPP_PURCHASE_DATA")
            if (purchaseData != null) {
                // Purchase data is saved whenever present, even if the response code reports a
                // failure.
                LicenseSettings.savePurchaseData(purchaseData)
            }
            if (responseCode != null && responseCode == 0) {
                initInventory(purchaseData)
                // currentDlcCmd -1 means no DLC request was made, so nothing is notified.
                if (currentDlcCmd == 0) {
                    // 设置查询的商品状态
                    notifyQueryDLCResult(0, getCurrentSkuList())
                } else if (currentDlcCmd == 1) {
                    // The purchase status is read from the refreshed inventory. For example, if
                    // the returned list holds purchasingSkuId, the status is 1; if not, it is 0.
                    val isPurchase = if (
                        TapLicenseInternal.getDLCInventory().hasPurchased(purchasingSkuId)
                    ) 1 else 0
                    notifyPurchaseDLCResult(purchasingSkuId, isPurchase)
                }
            } else {
                if (currentDlcCmd == 0) {
                    // Query failures report code 2 with no map; purchase failures report status
                    // -1.
                    notifyQueryDLCResult(2, null)
                } else if (currentDlcCmd == 1) {
                    notifyPurchaseDLCResult(purchasingSkuId, -1)
                }
            }
        } else {
            if (currentDlcCmd == 0) {
                notifyQueryDLCResult(2, null)
            } else if (currentDlcCmd == 1) {
                notifyPurchaseDLCResult(purchasingSkuId, -1)
            }
        }
    }

    private fun onCheckLicenseActivityResult(resultCode: Int, data: Intent?) {
        // Status 2 makes the resume that follows this return skip its own check.
        activityResultStatus = 2
        hideLicenseCheckingDialog()
        if (resultCode == Activity.RESULT_OK) {
            val responseCode = data?.getIntExtra("RESPONSE_CODE", 6)
            if (responseCode != null && responseCode == 0) {
                // The first success saves the licensed date. A later one, with the date already
                // set, saves the after-five-days value once. Any further success changes neither.
                if (LicenseSettings.getLicensedDate() == 0L) {
                    LicenseSettings.saveLicensedDate()
                } else if (LicenseSettings.getLicenseAfterFiveDays() == 0L) {
                    LicenseSettings.saveLicenseAfterFiveDays()
                }
                notifyLicenseResult(true, true)
            } else {
                UIUtil.showNotLicensedDialog(activity, dialogClickListener)
            }
        } else {
            UIUtil.showNotLicensedDialog(activity, dialogClickListener)
        }
    }
}
