// Stand-in for the maker's core kit (not served): its logger, writing to android.util.Log.
package com.taptap.sdk.kit.internal

import android.util.Log

object TapLogger {
    fun logi(tag: String, message: String) {
        Log.i(tag, message)
    }

    fun loge(tag: String, message: String? = null, throwable: Throwable? = null) {
        Log.e(tag, message ?: throwable?.message.orEmpty(), throwable)
    }
}
