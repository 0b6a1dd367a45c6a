/*
 * Starts whichever activity the package's launch intent names, under Robolectric with native
 * graphics. It then prints the view tree depth-first and renders the decor view into a PNG. No
 * screen class is named here: it comes from the package manager, and setup() lays the window out
 * before the bitmap takes its size.
 */
package likes.frame.instagram.get.instafollw

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app in Robolectric as a launcher would (not a test; see the README):
 * prints the screen's views and writes a picture of its window to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Fails here if the merged manifest gives the package no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(screen, launch).setup().get()
        println("${app.javaClass.name} started ${screen.name}")
        val window = activity.window.decorView
        printViews(window, "")
        val picture = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(picture))
        // The path is relative to the working directory, and outputStream does not create a
        // missing target folder.
        File("target/screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote target/screen.png")
    }

    private fun printViews(view: View, indent: String) {
        // Only positive ids are looked up, so views with NO_ID, which is -1, print without a name.
        val id = if (view.id > 0) " " + view.resources.getResourceEntryName(view.id) else ""
        val text = if (view is TextView) " \"${view.text}\"" else ""
        val gone = if (view.visibility == View.GONE) " (gone)" else ""
        println("$indent${view.javaClass.simpleName}$id$text$gone")
        // Each level of children is indented two more spaces.
        if (view is ViewGroup) for (i in 0 until view.childCount) printViews(view.getChildAt(i), "$indent  ")
    }
}
