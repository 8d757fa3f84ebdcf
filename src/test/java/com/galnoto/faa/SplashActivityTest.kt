/*
 * Tests the splash's intro video and the update check that runs when the video ends. Each test
 * builds a fresh SplashActivity and fires the VideoView's listeners by hand. runUntil then steps
 * the main looper until an update dialog shows or another activity starts. withSettings runs the
 * settings server with the given JSON, so a test sets the minimum version code, update URL and
 * message that the check reads. Without it no server listens, and the check fails.
 */
package com.galnoto.faa

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import com.google.androidbrowserhelper.trusted.LauncherActivity
import java.nio.file.Files
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Runs the main looper, its clock about as fast as real time, until [done] or 20 s have passed. */
fun runUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!done() && System.currentTimeMillis() < end) {
        // Sleeping in real time gives work on real threads, such as the HTTPS request, time to
        // answer, while idleFor moves the looper clock just as far. If done() is already true, the
        // loop returns without idling.
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }
}

/**
 * Peeking leaves the intent queued, so the repeated calls inside runUntil and the later asserts
 * all see it; null when nothing was started.
 */
fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private fun launch() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun video(activity: SplashActivity) = activity.findViewById<VideoView>(R.id.videoPlayer)!!

    /** Runs [block] with the academy stub serving [json]; null leaves it no file, so it answers an error. */
    private fun withSettings(json: String?, block: () -> Unit) {
        val file = Files.createTempFile("settings", ".json")
        // The temp file is deleted when json is null, so the server's read fails and it answers
        // 500.
        if (json == null) Files.delete(file) else Files.writeString(file, json)
        val server = stubs.SettingsServer.start(file)
        try {
            block()
        } finally {
            // Stopping in finally frees port 443 for the next test even when block fails.
            server.stop(0)
            Files.deleteIfExists(file)
        }
    }

    /** Ends the intro, lets the update check settle and returns the dialog it shows, if any. */
    private fun completeIntro(activity: SplashActivity): AlertDialog? {
        // The test calls the completion listener directly, as if playback had ended; the player
        // argument is null.
        shadowOf(video(activity)).onCompletionListener.onCompletion(null)
        runUntil { ShadowDialog.getLatestDialog() != null || nextStarted() != null }
        return ShadowDialog.getLatestDialog() as AlertDialog?
    }

    private fun assertGoesOnToWebApp(activity: SplashActivity) {
        assertNull(completeIntro(activity))
        assertEquals(LauncherActivity::class.java.name, nextStarted()?.component?.className)
        assertTrue(activity.isFinishing)
    }

    private fun message(dialog: AlertDialog) = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun introPlaysSplashVideoAndMovesOnWhenItCompletes() {
        val activity = launch()
        assertEquals(View.VISIBLE, video(activity).visibility)
        assertEquals("android.resource://com.galnoto.faa/${R.raw.splash}", shadowOf(video(activity)).videoURIString)
        // No academy server runs here: the check fails and the app goes on.
        assertGoesOnToWebApp(activity)
    }

    @Test
    fun introSoundFollowsRingerMode() {
        // A fresh activity for each ringer mode, so the first pass leaves no state for the second.
        for (silent in listOf(false, true)) {
            val activity = launch()
            val audio = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audio.ringerMode = if (silent) AudioManager.RINGER_MODE_SILENT else AudioManager.RINGER_MODE_NORMAL
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0)
            // The player reports a fixed 360×640 size to whatever the prepared listener reads from
            // it.
            val player = object : MediaPlayer() {
                override fun getVideoWidth() = 360
                override fun getVideoHeight() = 640
            }
            shadowOf(video(activity)).onPreparedListener.onPrepared(player)
            // Runs anything the listener posted before the volume is read.
            shadowOf(Looper.getMainLooper()).idle()
            val expected = if (silent) 0f else 1f
            assertEquals(expected, shadowOf(player).leftVolume, 0.0001f)
        }
    }

    @Test
    fun webAppOpensPortalWithoutForcedUpdate() = withSettings("""{"android_min_version_code": 1}""") {
        assertGoesOnToWebApp(launch())
        // The splash's intent is handed to LauncherActivity, which takes the portal URL from its
        // manifest meta-data.
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java, nextStarted()).setup().get()
        val browser = shadowOf(launcher).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(Uri.parse("https://portal.example"), browser.data)
        assertTrue(launcher.isFinishing)
    }

    @Test
    fun forcedUpdateShowsDialogThatOpensDownloadPage() = withSettings(
        """{"android_min_version_code": 2, "android_update_url": "download/app", "android_update_message": "Go"}"""
    ) {
        val activity = launch()
        val dialog = completeIntro(activity)!!
        assertNull(nextStarted())
        // Not cancelable, so the dialog can't be dismissed without pressing its button.
        assertFalse(shadowOf(dialog).isCancelable)
        assertEquals("Go", message(dialog))
        val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        button.performClick()
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // The relative "download/app" is resolved against the academy base URL.
        assertEquals(Uri.parse("https://academy.example/download/app"), browser.data)

        // From here, starting an intent with no matching activity throws, so the second click
        // takes the no-browser path and shows a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        button.performClick()
        assertEquals(activity.getString(R.string.update_no_browser), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun numericStringMinimumCountsAndMissingUrlOrMessageFallBack() =
        withSettings("""{"android_min_version_code": " 3 ", "android_update_url": ""}""") {
            val activity = launch()
            val dialog = completeIntro(activity)!!
            assertEquals(activity.getString(R.string.update_message), message(dialog))
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            assertEquals(Uri.parse("https://academy.example"), shadowOf(activity).nextStartedActivity.data)
        }

    @Test
    fun errorAnswerGivesNoDialog() = withSettings(null) { assertGoesOnToWebApp(launch()) }
}
