/*
 * Renders a diagnostics screen from values collected once in onCreate: app, OS and device
 * versions, Play services version, permission and system-setting states, and the configured base
 * URL. Each helper reads its value at call time, and none of them listens for changes, so the
 * screen shows a snapshot until the activity is recreated. The version helpers live in the
 * companion object so they can be called without an activity instance.
 */
package com.obrato.app.ui.overview

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.pm.PackageInfoCompat
import com.obrato.app.services.URLService
import com.obrato.app.services.getPackageInfoCompat

class DebugActivity : AppCompatActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setContent {
			DebugActivityLayout(
				getAppVersion(applicationContext),
				getOSVersion(),
				getDeviceModel(),
				getPlayServicesVersion(),
				getNotificationsStatus(),
				getBatteryOptimizationStatus(),
				getOverlayStatus(),
				getCoarseLocationStatus(),
				getFineLocationStatus(),
				getBackgroundLocationStatus(),
				getInstanceURL()
			)
		}
	}

	private fun getPlayServicesVersion(): String {
		// Reports the long version code of the package named "com.google.android.gms" as plain
		// text.
		return String.format("%s", PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfoCompat("com.google.android.gms")))
	}

	private fun getNotificationsStatus(): Boolean {
		// Before Android 13 there is no runtime notification permission, so the status counts as
		// granted.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(applicationContext, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
	}

	private fun getBatteryOptimizationStatus(): Boolean {
		// True means the system exempts this app from battery optimisation.
		return (applicationContext.getSystemService(POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(applicationContext.packageName)
	}

	private fun getOverlayStatus(): Boolean {
		// Reflects whether the app may draw over other apps.
		return Settings.canDrawOverlays(applicationContext)
	}

	private fun getCoarseLocationStatus(): Boolean {
		return ContextCompat.checkSelfPermission(applicationContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
	}

	private fun getFineLocationStatus(): Boolean {
		return ContextCompat.checkSelfPermission(applicationContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
	}

	private fun getBackgroundLocationStatus(): Boolean {
		// Before Android 10 background location is not a separate permission, so it counts as
		// granted.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(applicationContext, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED
	}

	private fun getInstanceURL(): String {
		// Returns the base URL as URLService resolves it for this context.
		val urlService = URLService(applicationContext)
		return urlService.getBaseURL()
	}

	companion object {
		/**
		 * Combines versionName with the long version code, so version name 2.1 and code 45 give
		 * "2.1 (45)".
		 */
		fun getAppVersion(context: Context): String {
			return String.format("%s (%d)", context.packageManager.getPackageInfoCompat(context.packageName).versionName, PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfoCompat(context.packageName)))
		}

		fun getOSVersion(): String {
			// For example, release 14, build 1234 and SDK 34 yield "Android 14, 1234 (SDK 34)".
			return String.format("Android %s, %s (SDK %d)", Build.VERSION.RELEASE, Build.VERSION.INCREMENTAL, Build.VERSION.SDK_INT)
		}

		fun getDeviceModel(): String {
			// Manufacturer and model separated by a space.
			return String.format("%s %s", Build.MANUFACTURER, Build.MODEL)
		}

	}
}
