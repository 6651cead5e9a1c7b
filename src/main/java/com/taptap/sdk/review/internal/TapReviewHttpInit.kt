/*
 * Builds an HTTP client with authorization enabled, labelled with a core module name and version.
 */
package com.taptap.sdk.review.internal

import com.taptap.sdk.kit.internal.http.TapHttp

internal object TapReviewHttpInit : () -> TapHttp {
    override fun invoke(): TapHttp {
        return TapHttp.newBuilder("TapSDKCore", "4.9.3")
            .enableAuthorization().build()
    }
}
