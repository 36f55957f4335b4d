package com.obrato.app.ui.webview

/**
 * Profile pages of the web app that GAWebView opens, each a path below the base URL. Passed to
 * GAWebView as the extra "web_view_url".
 */
enum class WebViewUrls(val path: String) {
    /**
     * Each path begins with a slash and names one profile page below the base URL.
     */
    PROFILE_PERSONAL("/profile/personal"),
    PROFILE_SECURITY("/profile/security"),
    PROFILE_NOTIFICATIONS("/profile/notifications"),
    PROFILE_DEVICES("/profile/devices"),
    PROFILE_LABELS("/profile/labels"),
}
