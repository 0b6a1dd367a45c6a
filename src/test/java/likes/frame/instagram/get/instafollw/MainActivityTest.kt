/*
 * Drives MainActivity under Robolectric with native graphics. Each test clicks buttons, feeds
 * permission answers and activity results back through the shadow, and checks toasts, started
 * intents, broadcasts and files. The click and answer helpers act for the user and the permission
 * dialog. assertSavedPng checks that exactly one PNG landed in a folder and that the latest toast
 * names that folder. Saves normally go to the public Pictures/LoveSticker folder.
 */
package likes.frame.instagram.get.instafollw

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Built in a field initializer, so the fresh instance JUnit makes for each test gives every
     * test its own activity. setup() has already run create, start and resume, so initViews has
     * run.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    private val shadow = shadowOf(activity)
    private val picture = activity.findViewById<ImageView>(R.id.iv_picture)
    private val stickers = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "LoveSticker")

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    private fun answer(requestCode: Int, permission: String, result: Int) =
        activity.onRequestPermissionsResult(requestCode, arrayOf(permission), intArrayOf(result))

    private fun assertSavedPng(folder: File): File {
        // single() fails on an empty folder or on one with several files, so each save must leave
        // exactly one file.
        val png = folder.listFiles()!!.single()
        assertTrue(png.name.endsWith(".png"))
        // The first four bytes must start the PNG signature: 0x89 followed by P, N and G.
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()), png.readBytes().copyOf(4))
        assertEquals("Your photo is saved in${folder.path}", ShadowToast.getTextOfLatestToast())
        return png
    }

    @Test
    fun frameHoldsTheScreenUnderItsTitleBar() {
        val content = activity.findViewById<View>(R.id.base_context)
        // The picture's grandparent is base_context, so the activity's own layout sits inside the
        // base frame's content area.
        assertSame(content, picture.parent.parent)
        assertNotNull(content.findViewById(R.id.btn_pick))
        assertEquals(ContextCompat.getColor(app, R.color.colorWriter), activity.window.statusBarColor)
        assertTrue(activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0)

        // Clicking the content must not finish the activity; only the back arrow does.
        content.performClick()
        assertFalse(activity.isFinishing)
        val back = activity.findViewById<View>(R.id.iv_back)
        assertEquals(View.VISIBLE, back.visibility)
        back.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun saveWithPermissionWritesPngAndTellsTheMediaScanner() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        click(R.id.btn_save)

        val png = assertSavedPng(stickers)
        // Exactly one broadcast is expected: the media scanner request for the file just written.
        val scan = shadowOf(app).broadcastIntents.single()
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.action)
        assertEquals(Uri.fromFile(png), scan.data)
    }

    @Test
    fun saveWithoutPermissionAsksAndFollowsTheAnswer() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        click(R.id.btn_save)
        val request = shadow.lastRequestedPermission
        // Save asks with request code 0, distinct from Pick's code 1.
        assertEquals(0, request.requestCode)
        assertArrayEquals(arrayOf(WRITE_EXTERNAL_STORAGE), request.requestedPermissions)
        assertFalse(stickers.exists())

        // A denial only shows a toast and leaves the folder missing. A later grant under the same
        // code saves without another click.
        answer(0, WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED)
        assertEquals("Image can't save due to no photo album access permission.", ShadowToast.getTextOfLatestToast())
        answer(0, WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED)
        assertSavedPng(stickers)
    }

    @Test
    fun saveIntoTheAppFilesFolderSendsNoBroadcast() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val files = activity.getExternalFilesDir("")!!
        // Calls saveImage directly with the app's own external files folder and no granted
        // permission; this save sends no media scan.
        activity.imageSaver.saveImage(picture, files.absolutePath)

        assertSavedPng(files)
        assertTrue(shadowOf(app).broadcastIntents.isEmpty())
    }

    @Test
    fun saveOnUnmountedStorageFails() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        // Storage is never set to MEDIA_MOUNTED here, so the save ends in the failure toast.
        click(R.id.btn_save)
        assertEquals("Save failed, try again.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pickThenCropShowsTheCroppedPicture() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE)
        click(R.id.btn_pick)
        val pick = shadow.nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.data)
        // Pick uses request code 3 and crop uses 5. A cancelled pick starts nothing further.
        assertEquals(3, pick.requestCode)
        shadow.receiveResult(pick.intent, Activity.RESULT_CANCELED, null)
        assertNull(shadow.nextStartedActivityForResult)

        val picked = Uri.parse("content://media/external/images/media/7")
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picked))
        val crop = shadow.nextStartedActivityForResult
        assertEquals("com.android.camera.action.CROP", crop.intent.action)
        assertEquals(picked, crop.intent.data)
        assertEquals(5, crop.requestCode)
        assertEquals(330, crop.intent.getIntExtra("outputX", 0))
        val output = File(crop.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!)
        // The regex expects the files folder path followed directly by digits and .jpg, with no
        // separator between them.
        assertTrue(output.path.matches(Regex(Regex.escape(activity.getExternalFilesDir("")!!.absolutePath) + "\\d+\\.jpg")))

        val placeholder = picture.drawable
        shadow.receiveResult(crop.intent, Activity.RESULT_CANCELED, null)
        assertSame(placeholder, picture.drawable)
        // The test writes the crop output itself in place of a crop app, so a picture 33 pixels
        // wide proves the view was decoded from that file.
        output.outputStream().use { Bitmap.createBitmap(33, 33, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null)
        assertEquals(33, (picture.drawable as BitmapDrawable).bitmap.width)
    }

    @Test
    fun pickAsksForReadPermissionAndPicksOnceGranted() {
        click(R.id.btn_pick)
        assertArrayEquals(arrayOf(READ_EXTERNAL_STORAGE), shadow.lastRequestedPermission.requestedPermissions)
        // The permission dialog, not the picker.
        assertEquals(1, shadow.nextStartedActivityForResult.requestCode)

        // Granting under code 1 makes the activity start the picker it held back.
        answer(1, READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED)
        assertEquals(Intent.ACTION_PICK, shadow.nextStartedActivityForResult.intent.action)
    }

    @Test
    fun pickThatCannotStartShowsAnError() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE)
        // With activity checking on, starting an intent that no activity handles throws, so the
        // pick cannot start.
        shadowOf(app).checkActivities(true)
        click(R.id.btn_pick)
        assertEquals("Error, please try again.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun destroyReleasesTheSaver() {
        val saver = activity.imageSaver
        controller.destroy()
        assertNull(saver.activity)
        // After destroy the saver holds no activity, so handling a crop result throws.
        assertThrows(NullPointerException::class.java) { saver.handleActivityResult(5, Activity.RESULT_OK, null) }
    }
}
