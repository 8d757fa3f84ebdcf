package com.galnoto.faa

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.Toast
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.androidbrowserhelper.trusted.LauncherActivity

class SplashActivity : AppCompatActivity() {

    private val fallbackDelayMs = 2500L
    private var navigated = false

    @Volatile private var pendingUpdate: UpdateChecker.Result? = null
    private var updateCheckDeadline = 0L
    @Volatile private var updateCheckDone = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        updateCheckDeadline = SystemClock.uptimeMillis() + UPDATE_CHECK_BUDGET_MS
        startUpdateCheck()
        val resId = resources.getIdentifier("splash", "raw", packageName)
        if (resId != 0) {
            playVideo(resId)
        } else {
            Handler(Looper.getMainLooper()).postDelayed({ goToMain() }, fallbackDelayMs)
        }
    }

    private fun playVideo(resId: Int) {
        val video = findViewById<VideoView>(R.id.videoPlayer)
        video.visibility = View.VISIBLE
        val uri = Uri.parse("android.resource://$packageName/$resId")
        video.setVideoURI(uri)
        video.setOnPreparedListener { mp ->
            video.post {
                val videoRatio = mp.videoWidth.toFloat() / mp.videoHeight.toFloat()
                val viewRatio = video.width.toFloat() / video.height.toFloat()
                if (videoRatio > viewRatio) video.scaleX = videoRatio / viewRatio
                else video.scaleY = viewRatio / videoRatio
                video.start()
                // Hear the intro sound only when the phone is actually on loud
                // (ring) mode; otherwise play it muted. The player volume follows
                // the media stream; the ringer volume is never changed.
                val audio = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                var vol = 0f
                if (audio.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                    vol = 1f
                }
                mp.setVolume(vol, vol)
            }
        }
        video.setOnCompletionListener { goToMain() }
        video.setOnErrorListener { _, _, _ ->
            goToMain()
            true
        }
        // Do not let the video soundtrack steal focus and stop other audio.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            video.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE)
        }
        Handler(Looper.getMainLooper()).postDelayed({ goToMain() }, 8000L)
    }

    private fun goToMain() {
        if (navigated) return
        // Wait for the update check to finish, up to the deadline, before deciding.
        if (!updateCheckDone && SystemClock.uptimeMillis() < updateCheckDeadline) {
            Handler(Looper.getMainLooper()).postDelayed({ goToMain() }, 200L)
            return
        }
        pendingUpdate?.let {
            showUpdateDialog(it)
            return
        }
        navigated = true
        val intent = Intent(this, LauncherActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    /**
     * Run the update check on a background thread while the splash video plays.
     * If an update is required, a dialog is shown once the check resolves, unless
     * navigation already happened. Any failure is ignored.
     */
    private fun startUpdateCheck() {
        Thread {
            val result = runCatching { UpdateChecker.check() }.getOrNull()
            pendingUpdate = result
            updateCheckDone = true
            if (result != null) {
                runOnUiThread {
                    if (!navigated && !isFinishing) showUpdateDialog(result)
                }
            }
        }.start()
    }

    /**
     * Show a non-cancelable "update required" prompt with a single button that
     * opens the download page.
     */
    private fun showUpdateDialog(result: UpdateChecker.Result) {
        if (navigated || isFinishing) return
        navigated = true
        findViewById<VideoView>(R.id.videoPlayer)?.stopPlayback()

        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.update_title)
            .setMessage(result.message ?: getString(R.string.update_message))
            .setCancelable(false)
            .setPositiveButton(R.string.update_button, null)
            .create()
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                openDownloadPage(result.downloadUrl)
            }
        }
        dialog.show()
    }

    /** Open the download page in the system browser. */
    private fun openDownloadPage(url: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, R.string.update_no_browser, Toast.LENGTH_LONG).show()
        }
    }

    private companion object {
        // Max time to hold the intro while waiting for the update check.
        private const val UPDATE_CHECK_BUDGET_MS = 7000L
    }
}
