// Stand-in for the maker's core kit (not served): strings in the device's language, from the app's context.
package com.taptap.sdk.kit.internal.utils.localize

import android.content.Context

object TapLocalizeUtil {
    private lateinit var context: Context

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun getLocalizedString(resId: Int): String = context.getString(resId)
}
