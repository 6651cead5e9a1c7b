/*
 * Robolectric runner that builds ExampleGameActivity, optionally with a store app installed, lets
 * the check finish, lets the store answer its request, and then prints the dialog message and
 * whether success was called.
 */
package com.taptap.sdk.example

import android.widget.TextView
import com.play.taptap.billing.StoreAppStandIn
import com.taptap.sdk.license.R
import com.taptap.sdk.license.settle
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** Runs the example game under Robolectric and prints what the player sees. Not one of the tests. */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    private fun play(title: String, store: StoreAppStandIn? = null) {
        // Only installed when a store is given; without one the phone has no store app.
        store?.install(RuntimeEnvironment.getApplication())
        // setup() drives the activity through onCreate, which starts the licence check.
        val game = Robolectric.buildActivity(ExampleGameActivity::class.java).setup().get()
        // Runs the background check and the main-thread posts it queues before anything is read.
        settle()
        store?.let { println("$title: the store app opens ${it.answer(game).action} and answers") }
        // takeIf drops a dialog that was already dismissed, so it prints as none.
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        val message = dialog?.findViewById<TextView>(R.id.dialog_install_message)?.text
        println("$title: dialog: ${message ?: "none"}; onLicenseSuccess: ${if (game.licensed) "called" else "not called"}")
    }

    @Test
    fun withoutStoreApp() = play("No store app")

    @Test
    fun withStoreAppUnlicensed() = play("Store app, not licensed", StoreAppStandIn.cn())
}
