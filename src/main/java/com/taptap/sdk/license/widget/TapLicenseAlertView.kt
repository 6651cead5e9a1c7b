/*
 * Builds one alert view that switches between three panels, all inflated once from a single
 * layout: a region choice panel, an install or open prompt, and a loading panel. The constructor
 * inflates the layout and fills in localized titles. Callers then call setType to pick which panel
 * is visible and which buttons get click listeners. They can also call setChooseRes to replace the
 * choice icons and labels, and setOnAlertClickListener to receive taps. The chosen type is kept in
 * mType, and onClick reads it to tell apart the two uses of the shared install button.
 */
package com.taptap.sdk.license.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.taptap.sdk.kit.internal.utils.localize.TapLocalizeUtil
import com.taptap.sdk.license.R

class TapLicenseAlertView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), View.OnClickListener {

    /**
     * Receives button taps, and while it is null onClick does nothing. Setting it again replaces
     * the earlier listener.
     */
    private var mAlertClickListener: OnAlertViewClickListener? = null

    /*对话框容器*/
    private val mDialogRoot by lazy {
        // Each lazy lookup runs on first use and caches its result, so none of these may be read
        // before the layout is inflated in init.
        findViewById<FrameLayout>(R.id.dialog_root)
    }

    /*关闭按钮*/
    private val mCloseButton by lazy {
        findViewById<ImageView>(R.id.dialog_close_button)
    }

    /*<-----------------选择下载地区--------------->*/
    private val mChooseContainer by lazy {
        findViewById<LinearLayout>(R.id.dialog_choose_container)
    }

    /*打开国内版*/
    private val mOpenTapCNButton by lazy {
        findViewById<LinearLayout>(R.id.dialog_open_cn_button)
    }

    /*打开国际版*/
    private val mOpenTapGlobalButton by lazy {
        findViewById<LinearLayout>(R.id.dialog_open_global_button)
    }

    /*国内版图标*/
    private val mChooseCnIcon by lazy {
        findViewById<ImageView>(R.id.dialog_choose_cn_iv)
    }

    /*国内版标题*/
    private val mChooseCnTitle by lazy {
        findViewById<TextView>(R.id.dialog_choose_cn_tv)
    }

    /*国际版图标*/
    private val mChooseGlobalIcon by lazy {
        findViewById<ImageView>(R.id.dialog_choose_global_iv)
    }

    /*国际版标题*/
    private val mChooseGlobalTitle by lazy {
        findViewById<TextView>(R.id.dialog_choose_global_tv)
    }

    /*<------------------安装Taptap-------------->*/
    private val mInstallContainer by lazy {
        findViewById<LinearLayout>(R.id.dialog_install_container)
    }

    /*安装taptap提示*/
    private val mInstallMessage by lazy {
        findViewById<TextView>(R.id.dialog_install_message)
    }

    /*安装taptap按钮*/
    private val mInstallButton by lazy {
        findViewById<TextView>(R.id.dialog_install_button)
    }

    /*<-----------------选择版本标题------------->*/
    private val mChooseDialogTitle by lazy {
        findViewById<TextView>(R.id.license_dialog_choose_title_tv)
    }

    /*正在检查资格标题*/
    private val mCheckLicenseTitle by lazy {
        findViewById<TextView>(R.id.dialog_check_license_tv)
    }

    /*<---------------loading 正在检查资格------------->*/
    private val mLoadingContainer by lazy {
        findViewById<LinearLayout>(R.id.dialog_loading_container)
    }

    /*当前容器类型*/
    private var mType: Int = -1

    init {
        // Inflation must come first, because the lazy lookups used below would otherwise search an
        // empty view and cache that result.
        inflate(context, R.layout.layout_dialog, this)

        mChooseDialogTitle.text =
            TapLocalizeUtil.getLocalizedString(R.string.license_dialog_choose_title)
        mChooseCnTitle.text =
            TapLocalizeUtil.getLocalizedString(R.string.license_dialog_choose_tap_cn)
        mChooseGlobalTitle.text =
            TapLocalizeUtil.getLocalizedString(R.string.license_dialog_choose_tap_global)
        mCheckLicenseTitle.text =
            TapLocalizeUtil.getLocalizedString(R.string.license_checking_license)
    }

    /**
     * 设置弹窗类型
     *
     * @param type 类型
     */
    fun setType(type: Int) {
        // Stored before the panels change so that onClick can later tell a download tap from a
        // no-license tap on the same install button.
        this.mType = type
        // Each branch hides the other two containers; a value that matches no constant leaves the
        // visibility as it was and only hides the close button.
        if (mType == COMMON_CHOOSE) {
            //设置选择容器
            mDialogRoot.setBackgroundResource(R.drawable.bg_dialog_open)
            mChooseContainer.visibility = VISIBLE
            mInstallContainer.visibility = GONE
            mLoadingContainer.visibility = GONE

            //打开各个版本
            mOpenTapCNButton.setOnClickListener(this)
            mOpenTapGlobalButton.setOnClickListener(this)
        }

        if (mType == DOWNLOAD_TAPTAP) {
            //设置安装容器
            mChooseContainer.visibility = GONE
            mInstallContainer.visibility = VISIBLE
            mLoadingContainer.visibility = GONE

            //设置安装的文案
            mInstallMessage.text =
                TapLocalizeUtil.getLocalizedString(R.string.license_alert_download_taptap)
            mInstallButton.text =
                TapLocalizeUtil.getLocalizedString(R.string.license_download_taptap)
            mInstallButton.setOnClickListener(this)
        }

        // Reuses the install container from the download case and changes only its texts; for
        // example, setType(NO_LICENSE) shows the no-license message with an open button instead of
        // a download button.
        if(mType == NO_LICENSE){
            //设置安装容器
            mChooseContainer.visibility = GONE
            mInstallContainer.visibility = VISIBLE
            mLoadingContainer.visibility = GONE

            mInstallMessage.text =
                TapLocalizeUtil.getLocalizedString(R.string.license_alert_license_no)
            mInstallButton.text =
                TapLocalizeUtil.getLocalizedString(R.string.license_open_taptap)
            mInstallButton.setOnClickListener(this)
        }

        // No listeners are attached here, so the loading panel has no button that reports taps.
        if (mType == LOADING) {
            mChooseContainer.visibility = GONE
            mInstallContainer.visibility = GONE
            mLoadingContainer.visibility = VISIBLE
        }

        //隐藏关闭按钮
        mCloseButton.visibility = GONE
    }

    /**
     * A null argument leaves that side untouched, and a null or empty label keeps the localized
     * title set in init, so only the icon changes.
     */
    fun setChooseRes(cn: TapIconTitle?, global: TapIconTitle?){
        cn?.apply {
            mChooseCnIcon.setImageDrawable(this.drawable)
            label?.takeIf { it.isNotEmpty() }?.run {
                mChooseCnTitle.text = this
            }
        }

        global?.apply {
            mChooseGlobalIcon.setImageDrawable(this.drawable)
            label?.takeIf { it.isNotEmpty() }?.run {
                mChooseGlobalTitle.text = label
            }
        }
    }

    /**
     * 点击监听器
     *
     * @param listener 回调
     */
    fun setOnAlertClickListener(listener: OnAlertViewClickListener) {
        this.mAlertClickListener = listener
    }

    override fun onClick(v: View) {
        if (v == this.mCloseButton) {
            this.mAlertClickListener?.onCancel()
        } else if (v == this.mOpenTapCNButton) {
            this.mAlertClickListener?.onOpenTapTapCN()
        } else if (v == this.mOpenTapGlobalButton) {
            this.mAlertClickListener?.onOpenTapTapGlobal()
        } else if (v == this.mInstallButton) {
            // With the default mType of -1, or with LOADING or COMMON_CHOOSE, a tap on this button
            // is ignored.
            when (mType) {
                DOWNLOAD_TAPTAP -> mAlertClickListener?.onDownloadTapTap()
                NO_LICENSE -> mAlertClickListener?.onNoLicense()
                else -> {}
            }
        }
    }

    /**
     * These are the values passed to setType; they decide which container shows and how a tap on
     * the install button is reported.
     */
    companion object {
        const val COMMON_CHOOSE = 0 //选择不同地区

        const val DOWNLOAD_TAPTAP = 1 //下载taptap

        const val NO_LICENSE = 2 //没有资格

        const val LOADING = 3 //正在检查资格
    }
}
