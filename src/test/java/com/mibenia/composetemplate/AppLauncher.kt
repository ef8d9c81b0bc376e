package com.mibenia.composetemplate

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import java.io.File
import java.time.Duration
import localstandin.olderapp.OlderAppCredentialsProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl

/**
 * Starts the app the way its host does: launches MainActivity in Robolectric, lets it settle while
 * Parse answers, and writes what it shows to target/app-start.png. Not a test (no "Test" in its
 * name, so the normal test run skips it); run it with
 * `bash stubs/parse-server/backend.sh run -- mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35], qualifiers = "w411dp-h891dp-xxhdpi")
class AppLauncher {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        // The device's services: the older app's credentials provider, and no framework credential service in
        // front of the Google account stand-in (androidx.credentials then finds the provider the manifest names).
        Robolectric.setupContentProvider(OlderAppCredentialsProvider::class.java, "com.sidekick.app.sobersidekick.provider")
        Shadow.extract<ShadowContextImpl>(app.baseContext).removeSystemService(Context.CREDENTIAL_SERVICE)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val main = shadowOf(Looper.getMainLooper())
        val settleMs = (System.getProperty("app.settleMs") ?: "15000").toLong()
        val end = System.currentTimeMillis() + settleMs
        while (System.currentTimeMillis() < end) {
            main.idleFor(Duration.ofMillis(16)) // runs posted callbacks and the next frame
            Thread.sleep(10)
        }
        // Every window the app shows (the activity and any sheet or dialog over it), bottom first.
        val globalClass = Class.forName("android.view.WindowManagerGlobal")
        val global = globalClass.getMethod("getInstance").invoke(null)
        val views = globalClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<*>
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        for (view in views.filterIsInstance<View>().filter { it.isShown && it.width > 0 }) {
            val location = IntArray(2).also { view.getLocationOnScreen(it) }
            canvas.save()
            canvas.translate(location[0].toFloat(), location[1].toFloat())
            view.draw(canvas)
            canvas.restore()
        }
        val out = File("target/app-start.png").apply { parentFile?.mkdirs() }
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("app-start screenshot: ${out.absolutePath}")
    }
}
