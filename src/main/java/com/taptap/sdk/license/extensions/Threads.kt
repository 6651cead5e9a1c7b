/*
 * runAsync queues work on one shared background thread, so tasks run one at a time in order;
 * runOnMain runs at once on the main thread, else posts there.
 */
package com.taptap.sdk.license.extensions

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal val licenseExecutor: ExecutorService = Executors.newSingleThreadExecutor()

internal fun runAsync(block: () -> Unit) {
    licenseExecutor.execute(block)
}

internal fun runOnMain(block: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
}
