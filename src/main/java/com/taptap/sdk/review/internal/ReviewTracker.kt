/*
 * Exposes the shared openlog service object to the review module.
 */
package com.taptap.sdk.review.internal

import com.taptap.sdk.kit.internal.openlog.TapOpenlogService

internal object ReviewTracker {
    val openLogService = TapOpenlogService
}
