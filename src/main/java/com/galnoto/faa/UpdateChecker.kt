package com.galnoto.faa

import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * Checks the public settings endpoint for a forced (mandatory) Android app
 * update, exposed as settings.android_min_version_code.
 *
 * Best-effort and silent: any network/parse failure returns null.
 */
object UpdateChecker {

    private const val TAG = "UpdateChecker"
    private const val TIMEOUT_MS = 6000

    data class Result(val downloadUrl: String, val message: String?)

    /**
     * Returns an update prompt only when a forced minimum
     * (android_min_version_code) is above this install. Otherwise null.
     * Network/parse failures also return null.
     */
    fun check(): Result? {
        return try {
            val conn = (URL("https://academy.example/api/settings/public")
                .openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = TIMEOUT_MS
                readTimeout = TIMEOUT_MS
                setRequestProperty("Accept", "application/json")
            }
            val body = try {
                if (conn.responseCode !in 200..299) return null
                conn.inputStream.bufferedReader().use { it.readText() }
            } finally {
                conn.disconnect()
            }

            val settings = JSONObject(body).optJSONObject("settings") ?: return null
            // Installed version code.
            val current = BuildConfig.VERSION_CODE

            // Forced mandatory update: installed is below the backend minimum.
            val minCode = settings.asInt("android_min_version_code")
            if (minCode > 0 && current < minCode) {
                Log.i(TAG, "force update: installed=$current < min=$minCode")
                return Result(
                    downloadUrl = absoluteUrl(settings.asText("android_update_url")),
                    message = settings.asText("android_update_message"),
                )
            }
            null
        } catch (e: Exception) {
            Log.w(TAG, "update check skipped: ${e.message}")
            null
        }
    }

    private fun absoluteUrl(value: String?): String {
        val fallback = "https://academy.example"
        val v = value?.trim().orEmpty()
        if (v.isEmpty()) return fallback
        if (v.startsWith("http://", true) || v.startsWith("https://", true)) return v
        return fallback + "/" + v.trimStart('/')
    }

    private fun JSONObject.asInt(key: String): Int {
        val v = opt(key)
        return when (v) {
            is Number -> v.toInt()
            is String -> v.trim().toIntOrNull() ?: 0
            else -> 0
        }
    }

    private fun JSONObject.asText(key: String): String? {
        if (isNull(key)) return null
        return optString(key).trim().takeIf { it.isNotEmpty() && it != "null" }
    }

}
