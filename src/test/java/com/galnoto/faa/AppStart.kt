/*
 * Drives the app's real start-up under Robolectric. It resolves the package's launcher intent,
 * starts that activity, then steps the main looper until the splash shows a dialog or starts
 * another activity. With no dialog, it builds the started activity and takes the intent that
 * activity starts next. With a dialog, it prints the title and message, presses the positive
 * button and takes the splash's next started intent. The test asserts nothing and only prints what
 * it reached.
 */
package com.galnoto.faa

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Starts the app (see the README): launches the manifest's launcher activity and follows it to the browser. */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent): Activity {
        println("starting ${intent.component!!.className}")
        // setup() runs the activity through create, start and resume with the same intent, so it
        // sees that intent's data and extras.
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
            .setup().get()
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val splash = open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        runUntil { ShadowDialog.getLatestDialog() != null || nextStarted() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog?
        val browser = if (dialog == null) shadowOf(open(nextStarted()!!)).nextStartedActivity else {
            val text = listOf(androidx.appcompat.R.id.alertTitle, android.R.id.message)
                .map { dialog.findViewById<TextView>(it)!!.text }
            println("dialog: ${text.joinToString(": ")}")
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(splash).nextStartedActivity
        }
        println("browser asked to open ${browser.data}")
    }
}
