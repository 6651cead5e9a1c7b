/*
 * Writes licence actions to the openlog as start, success or fail events, each carrying the
 * session id so the steps of one action can be matched.
 */
package com.taptap.sdk.license.internal

import com.taptap.sdk.kit.internal.openlog.TapOpenlogService
import com.taptap.sdk.license.BuildConfig

internal object LicenseTracker {
    /**
     * lazy, so the openlog is only obtained at the first event.
     */
    private val openlog by lazy { TapOpenlogService.obtainOpenlog("TapLicense", BuildConfig.VERSION_NAME) }

    fun trackStart(action: String, sessionId: String, params: Map<String, String>) {
        track(action, "start", sessionId, params)
    }

    fun trackSuccess(action: String, sessionId: String, params: Map<String, String>) {
        track(action, "success", sessionId, params)
    }

    fun trackFail(action: String, sessionId: String, params: Map<String, String>, code: Int, message: String?) {
        // A null message becomes an empty error_msg; the added keys replace same-named params
        // because map plus keeps the right side.
        track(action, "fail", sessionId, params + mapOf("error_code" to "$code", "error_msg" to message.orEmpty()))
    }

    private fun track(action: String, event: String, sessionId: String, params: Map<String, String>) {
        // event and session_id are added last, so they override the same keys in params.
        openlog.logBusiness(action, params + mapOf("event" to event, "session_id" to sessionId))
    }
}
