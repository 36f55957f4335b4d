package com.obrato.app.services

import android.content.Context
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor(private val context: Context) : Interceptor {
    // the characters a header value may hold
    private val printableAscii = 32..126

    override fun intercept(chain: Interceptor.Chain): Response {
        // Example result: "ObraTo/1.2 (34); Samsung SM-G991B; Android 14 (SDK 34)".
        val newUserAgent = with(context) {
            // Package info is read twice per request, once for versionName and once for the long
            // version code.
            String.format(
                "ObraTo/%s (%s); %s %s; Android %s (SDK %s)",
                packageManager.getPackageInfoCompat(packageName).versionName,
                PackageInfoCompat.getLongVersionCode(
                    packageManager.getPackageInfoCompat(packageName)
                ),
                // header values must be printable ASCII: other characters of the device's names are
                // dropped, and a SDK number that is not falls back to "0"
                Build.MANUFACTURER.filter { it.code in printableAscii },
                Build.MODEL.filter { it.code in printableAscii },
                Build.VERSION.RELEASE,
                ((Build.VERSION.SDK_INT).toString()).let { sdk -> if (sdk.all { it.code in printableAscii }) sdk else "0" }
            )
        }
        // header() replaces any User-Agent already set on the request instead of adding a second
        // one.
        val request = chain.request().newBuilder().header("User-Agent", newUserAgent).build()
        return chain.proceed(request)
    }
}
