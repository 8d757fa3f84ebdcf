// Stand-in for android-browser-helper's LauncherActivity, which no registry serves: it opens the URL that its
// manifest entry gives (meta-data android.support.customtabs.trusted.DEFAULT_URL) in the browser, then finishes.
package com.google.androidbrowserhelper.trusted

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle

open class LauncherActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA)
            .metaData.getString("android.support.customtabs.trusted.DEFAULT_URL")
        // Always a plain ACTION_VIEW; the library class launches a Trusted Web Activity where
        // supported.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        finish()
    }
}
