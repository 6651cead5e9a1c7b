/*
 * Returns an open-log instance obtained from the review tracker's open-log service with fixed
 * labels.
 */
package com.taptap.sdk.review.internal

import com.taptap.sdk.kit.internal.openlog.ITapOpenlog

internal object ReviewTrackerLoggerHelperInit : () -> ITapOpenlog {
    override fun invoke(): ITapOpenlog {
        return ReviewTracker.openLogService.obtainOpenlog("TapReview", "4.9.3")
    }
}
