package com.obrato.app.ui.webview

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.IntentCompat
import androidx.preference.PreferenceManager
import com.obrato.app.main.SP_WEBVIEW_SETTINGS_OPENED_COUNT

/**
 * Shows the web app's page named by the extra "web_view_url" (a WebViewUrls).
 */
class GAWebView : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The extra is required: without it the !! throws and the activity fails to start.
        val urls = IntentCompat.getSerializableExtra(intent, "web_view_url", WebViewUrls::class.java)!!

        // OverviewActivity stops showing the badge on the avatar once the pages were opened 5
        // times.
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // Counted on every onCreate, including recreation after a configuration change. apply()
        // writes in the background.
        sharedPref.edit()
            .putInt(SP_WEBVIEW_SETTINGS_OPENED_COUNT, sharedPref.getInt(SP_WEBVIEW_SETTINGS_OPENED_COUNT, 0) + 1)
            .apply()

        setContent {
            GAWebViewLayout(urls = urls)
        }
    }
}
