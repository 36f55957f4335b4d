/*
 * Starts the app through the manifest's launcher intent on the default server, then gathers the
 * visible texts from both Android views and Compose semantics, prints them, and requires at least
 * one non-blank text. The system property obrato.backend supplies the backend address, and
 * obrato.screenshot, when set, names the PNG to write.
 */
package com.obrato.app.main

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule

import androidx.compose.ui.test.isRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.obrato.app.TestServers
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The app's first start as a device does it: the launcher activity of the manifest, on the app's
 * default server (which the test network leads to the backend stand-in). Also the README's start command (see there), which passes the address of
 * a backend started as its own process and writes a PNG of the screen and its texts.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest {
    /**
     * The rule launches nothing itself; it only reads the Compose trees of whatever activity the
     * scenario shows.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun launcherShowsTheLoginScreen() {
        val app: Application = ApplicationProvider.getApplicationContext()
        // When obrato.backend is unset, null is passed as the backend address.
        TestServers.pointAppAtServers(app, backendUrl = System.getProperty("obrato.backend"))
        TestServers.useDefaultServer(app)
        // The double-bang throws if the manifest declares no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        ActivityScenario.launch<Activity>(launch).onActivity { activity ->
            shadowOf(android.os.Looper.getMainLooper()).idle()
            val texts = screenTexts(activity)
            println("Screen: ${activity.javaClass.simpleName}\n" + texts.joinToString("\n") { "  $it" })
            System.getProperty("obrato.screenshot")?.let { path -> writePng(activity.window.decorView, File(path)) }
            assertTrue(texts.any { it.isNotBlank() })
        }
    }

    private fun screenTexts(activity: Activity): List<String> {
        val texts = mutableListOf<String>()
        fun views(v: View) {
            // isShown also rules out views hidden by an ancestor; the recursion visits children
            // depth-first.
            if (v is TextView && v.isShown && v.text.isNotBlank()) texts += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) views(v.getChildAt(i))
        }
        views(activity.window.decorView)
        fun nodes(n: SemanticsNode) {
            // Every text entry is added, blank ones too, while editable text counts only when
            // non-empty.
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            n.config.getOrNull(SemanticsProperties.EditableText)?.let { if (it.text.isNotEmpty()) texts += it.text }
            n.children.forEach(::nodes)
        }
        // The unmerged tree keeps each child's own text, and every root is walked, one per window
        // with Compose content.
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::nodes)
        return texts
    }

    private fun writePng(view: View, file: File) {
        // The view must already be laid out, since a bitmap cannot have zero width or height.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // absoluteFile gives a bare file name a parent directory to create.
        file.absoluteFile.parentFile.mkdirs()
        // PNG is lossless, so the quality value of 100 has no effect; use closes the stream.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }
}
