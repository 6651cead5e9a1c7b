/*
 * Decodes an optional JSON object into a TapCrossAppCode; null input returns null without
 * decoding.
 */
package com.taptap.sdk.review.internal

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

internal object TapReviewApiFetchCrossAppCodeCall : (JsonObject?) -> TapCrossAppCode? {
    override fun invoke(jsonObject: JsonObject?): TapCrossAppCode? {
        return try {
            if (jsonObject == null) {
                null
            } else {
                TapJson.json.decodeFromJsonElement<TapCrossAppCode?>(jsonObject)
            }
        } catch (e: Exception) {
            // Any decoding exception is logged under the TapJson tag and swallowed, so callers get
            // null instead of a thrown error.
            TapLogger.loge("TapJson", throwable = e)
            null
        }
    }
}
