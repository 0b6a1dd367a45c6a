/*
 * Shows one picture with Pick and Save buttons and hands the storage work to an ImageSaver that
 * initViews creates and onDestroy releases. Pick checks the read permission first, then either
 * asks for it or calls pickImage. Save gives the saver the picture view and runs a SaveRunnable on
 * it at once. Activity results and permission answers all go to the same saver along with their
 * request codes, and onImagePath decodes a file path into the picture.
 */
package likes.frame.instagram.get.instafollw

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import likes.frame.instagram.get.instafollw.base.BaseActivity
import likes.frame.instagram.get.instafollw.image.ImageSaver

/**
 * The app's start: a picture with Pick (pick, then crop) and Save (to Pictures/LoveSticker).
 */
class MainActivity : BaseActivity() {
    private lateinit var mIvPicture: ImageView
    lateinit var imageSaver: ImageSaver

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initViews() {
        initStatusBar(this)
        showBackButton()
        mIvPicture = findViewById(R.id.iv_picture)
        setOnClickListeners(this, findViewById<View>(R.id.btn_pick), findViewById<View>(R.id.btn_save))
        imageSaver = ImageSaver.create(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_pick -> if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Code 1 comes back through onRequestPermissionsResult, which picks once granted.
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 1)
            } else {
                imageSaver.pickImage()
            }
            R.id.btn_save -> {
                // Stored on the saver as well, because the permission answer forwarded below
                // carries only the code and the results, yet a later grant still saves this view.
                imageSaver.mView = mIvPicture
                ImageSaver.SaveRunnable(imageSaver, mIvPicture).run()
            }
            else -> super.onClick(v)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        imageSaver.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        imageSaver.onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onImagePath(path: String) {
        mIvPicture.setImageBitmap(BitmapFactory.decodeFile(path))
    }

    override fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        // The saver is released before super.onDestroy. After that it no longer holds the
        // activity, so a result that arrives later throws.
        imageSaver.release()
        super.onDestroy()
    }
}
