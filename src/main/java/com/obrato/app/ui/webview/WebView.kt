/*
 * Shows a web page whose address is built from the base URL given by URLService plus a path,
 * inside a screen with a back button, and adds a countdown text composable. GAWebViewLayout
 * resolves the address off the main thread into a state that LoadingWebView reads.
 * LoadingWebView's WebViewClient flips a shared loading state that drives the spinner and sends
 * links outside the base URL to other apps. Its WebChromeClient stores the page's file chooser
 * callback, which the activity result launcher answers once and then clears.
 */
package com.obrato.app.ui.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.obrato.app.services.URLService
import com.obrato.app.ui.theme.ObraToTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * Owns the url and loading states and passes both to LoadingWebView, which reads url and writes
 * loading.
 */
@Composable
fun GAWebViewLayout(
    urls: WebViewUrls
) {
    val context = LocalContext.current
    // An empty string means the address is not resolved yet, and LoadingWebView's update block
    // loads nothing while it is empty.
    val url = remember { mutableStateOf("") }
    var loading = remember { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        // getBaseURL runs on the IO dispatcher, and the state writes that follow it are not tied
        // to the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            if (url.value == "") {
                url.value = URLService(context).getBaseURL() + urls.path
            }
            withContext(Dispatchers.Main) {
                loading.value = false
            }
        }
    }

    ObraToTheme {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {},
                    navigationIcon = {
                        IconButton(onClick = { (context as? Activity)?.finish() }) {
                            Icon(Icons.Default.ArrowBack, contentDescription = null)
                        }
                    }
                )
            },
            content = {
                LoadingWebView(loading = loading, url = url )
            }
        )
    }
}

/**
 * The two client classes are local, so each holds the states and launcher passed in from this
 * composable.
 */
@Composable
fun LoadingWebView(
    loading: MutableState<Boolean>,
    url: MutableState<String>
) {
    // Shows the progress indicator while a page is loading; links outside the base URL open externally.
    class CustomWebViewClient(
        private val loading: MutableState<Boolean>,
        private val context: Context
    ) : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Set on every navigation, including redirects, and cleared again in onPageFinished.
            loading.value = true
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            loading.value = false
        }

        /**
         * Returning false lets the WebView load the link itself; a null request also gets false,
         * and any URL not starting with the base URL is handed to another app.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val target = request?.url?.toString() ?: return false
            if (target.startsWith(URLService(context).getBaseURL())) {
                return false
            }
            context.startActivity(Intent(Intent.ACTION_VIEW, request.url))
            return true
        }
    }

    // Hands file chooser requests of the page to the activity result launcher.
    class CustomWebChromeClient(
        private val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
        private val fileChooserCallback: MutableState<ValueCallback<Array<Uri>>?>
    ) : WebChromeClient() {
        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            // Without params, no chooser is shown and the callback is not stored.
            val intent = fileChooserParams?.createIntent() ?: return false
            fileChooserCallback.value = filePathCallback
            launcher.launch(intent)
            return true
        }
    }

    val context = LocalContext.current
    val fileChooserCallback: MutableState<ValueCallback<Array<Uri>>?> = remember { mutableStateOf(null) }
    // The stored callback gets parsed URIs on RESULT_OK with data, null on RESULT_OK without data,
    // and null on any other result. It is then cleared so it is answered only once.
    val launcher = rememberLauncherForActivityResult(contract = ActivityResultContracts.StartActivityForResult(), onResult = { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            val intent: Intent? = result.data
            fileChooserCallback.value?.onReceiveValue(
                if (intent != null) WebChromeClient.FileChooserParams.parseResult(result.resultCode, intent) else null
            )
        } else {
            fileChooserCallback.value?.onReceiveValue(null)
        }
        fileChooserCallback.value = null
    })

    // The factory is rebuilt only when loading, context or launcher change; fileChooserCallback is
    // a remembered state, so the chrome client always writes to the same holder.
    val factory: (Context) -> WebView = remember(loading, context, launcher) {
        { ctx ->
            val webView = WebView(ctx)
            webView.settings.javaScriptEnabled = true
            // Pages are always fetched from the network, never from the cache.
            webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
            webView.settings.domStorageEnabled = true
            webView.webViewClient = CustomWebViewClient(loading, context)
            webView.webChromeClient = CustomWebChromeClient(launcher, fileChooserCallback)
            webView
        }
    }

    // update runs again when url changes, but it only loads URLs under the base URL.
    AndroidView(factory = factory, update = { webView ->
        if (url.value != "") {
            if (url.value.startsWith(URLService(context).getBaseURL())) {
                webView.loadUrl(url.value)
            }
        }
    })

    if (loading.value) {
        CircularProgressIndicator(
            modifier = Modifier.wrapContentSize(Alignment.Center)
        )
    }
}

/**
 * time is in seconds; for example, 125 shows "02:05", white above 300, yellow from 60 to 300, and
 * red below 60.
 */
@Composable
fun Timer(time: Int, action: () -> Unit) {
    var timeLeft = remember { mutableIntStateOf(time) }
    val min = timeLeft.intValue / 60
    val sec = timeLeft.intValue % 60
    // Launched once: the loop counts down to zero and the action runs once.
    LaunchedEffect(Unit) {
        while (timeLeft.intValue > 0) {
            delay(1000L)
            timeLeft.intValue--
        }
        // If time starts at 0, the loop is skipped and action runs at once; a negative start never
        // runs it.
        if (timeLeft.intValue == 0) {
            action()
        }
    }
    Text(
        text = String.format(locale = Locale.getDefault(), "%02d:%02d", min, sec),
        color = when {
            timeLeft.intValue > 300 -> Color.White
            timeLeft.intValue < 60 -> Color.Red
            else -> Color.Yellow
        }
    )
}
