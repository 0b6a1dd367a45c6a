/*
 * Lets an activity save a view as a PNG, or pick and crop a gallery image, and reports results
 * through CallBackPath, which the constructor casts from the activity. For picking, pickImage
 * starts request 3. handleActivityResult answers 3 by calling cropImage, which starts request 5
 * with an output file, and answers 5 by passing that file's path to onImagePath. For saving,
 * SaveRunnable checks the write permission: if it is missing, it requests code 0 and returns, and
 * the host must forward the result to onRequestPermissionsResult, which then saves mView. After
 * release, callback paths that use !! throw.
 */
package likes.frame.instagram.get.instafollw.image

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.io.File
import java.io.FileOutputStream
import java.util.Calendar

class ImageSaver @RequiresApi(api = Build.VERSION_CODES.FROYO) private constructor(mContext: Activity) {
    /**
     * Set to null by release.
     */
    var activity: Activity? = null
    private val stickerDirPath: String
    private val filesDirPath: String
    private val externalFilesPath: String
    private val tempFile: File
    private var uri: Uri? = null
    private var callBack: CallBackPath? = null
    /**
     * Set by cropImage and read when result 5 arrives, so a crop must have started in this
     * instance first.
     */
    private lateinit var mCutpath: String
    /**
     * Must be assigned before a code-0 permission result is forwarded, because that path saves
     * this view.
     */
    lateinit var mView: View

    private fun viewToBitmap(v: View): Bitmap {
        // The bitmap takes the view's current size. A view with zero width or height, such as one
        // not yet laid out, makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.parseColor("#00FFB2BA"))
        v.draw(canvas)
        return bitmap
    }

    /**
     * Saves straight away when the permission is already held. Otherwise the save waits for the
     * forwarded permission result.
     */
    class SaveRunnable(private val saver: ImageSaver, private val targetView: View) : Runnable {
        override fun run() {
            //>= 6.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //Ask for the write external storage permission before saving.
                if (ContextCompat.checkSelfPermission(saver.activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Code 0 is the code that onRequestPermissionsResult answers by saving mView,
                    // not targetView.
                    ActivityCompat.requestPermissions(saver.activity!!, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 0)
                    return
                }
            }
            saver.saveImage(targetView, saver.stickerDirPath)
        }


    }

    private fun cropImage(uri: Uri) {
        val intent = Intent("com.android.camera.action.CROP")
        //set image and format
        intent.setDataAndType(uri, "image/*")
        //cropping switch
        intent.putExtra("crop", "true")
        //aspect ratio
        if (Build.MANUFACTURER == "HUAWEI") {
            intent.putExtra("aspectX", 9998)
            intent.putExtra("aspectY", 9999)
        } else {
            intent.putExtra("aspectX", 1)
            intent.putExtra("aspectY", 1)
        }
        //output width and height are 330
        intent.putExtra("outputX", 330)
        intent.putExtra("outputY", 330)
        intent.putExtra("return-data", false)
        val calendar = Calendar.getInstance()
        // The file name is the current time in milliseconds, so each crop gets a new name.
        val cropFile = File(filesDirPath + calendar.timeInMillis.toString() + ".jpg")
        mCutpath = cropFile.toString()
        // With return-data set to false, the crop activity writes to this file and does not return
        // the image in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile))
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())

        // Request code 5 is the code handleActivityResult treats as a finished crop.
        activity!!.startActivityForResult(intent, 5)
    }

    fun pickImage() {
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_PICK
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
            // Request code 3 is the code handleActivityResult answers by starting a crop.
            activity!!.startActivityForResult(intent, 3)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(activity, "Error, please try again.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 3 means an image was picked and is now cropped. 4 crops the uri field once it is set. 5
     * means cropping is done. Results that are not OK are ignored.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        /**
         * pick an image from file.
         */
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            // Throws if the result has no intent or no URI.
            cropImage(data!!.data!!)
            return
        }
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uri?.encodedPath
            }
            // Does nothing while uri is null.
            uri?.let { cropImage(it) }
            return
        }
        /**
         * cropping is done.
         */
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {

            // Throws if release has already cleared the callback.
            callBack!!.onImagePath(mCutpath)
        }
    }

    /**
     * Code 0 matches SaveRunnable's request and saves mView. Code 1 retries pickImage. An empty answer
     * (the dialog dismissed) counts as denied.
     */
    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        when (requestCode) {
            0 -> if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                //保存到本地
                saveImage(mView, stickerDirPath)
            } else {
                //Save fail for lack of write external storage permission.
                callBack!!.showMessage("Image can't save due to no photo album access permission.")
            }
            //Pick an image from file.
            1 -> if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                pickImage()
            }
        }
    }

    /**
     * Writes a PNG named by the current milliseconds into path and reports success or failure
     * through showMessage.
     */
    fun saveImage(view: View, path: String) {
        val bitmap = viewToBitmap(view)
        try {
            // When storage is not mounted, the thrown exception is caught below and reported as a
            // failed save.
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                //Folder doesn't exist.
                if (!File(path).exists()) {
                    File(path).mkdir() //create folder if non-existent.
                }
                val file = File(path)
                //选择路径
                val image = File(file, Calendar.getInstance().timeInMillis.toString() + ".png")
                val fos = FileOutputStream(image)
                // PNG is lossless, so the quality value 90 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos) //save an image.
                // Only the sticker folder sends a media scanner broadcast so the gallery lists the
                // file. Paths matching neither known folder save without any message.
                if (path == externalFilesPath) {
                    callBack!!.showMessage("Your photo is saved in$path")
                } else if (path == stickerDirPath) {
                    //入口uri
                    val uri = Uri.fromFile(image)
                    //通知相册更新
                    activity!!.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))

                    callBack!!.showMessage("Your photo is saved in$path")
                }
                fos.flush()
                fos.close()
            } else {
                throw Exception("Failed to create file!")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            callBack!!.showMessage("Save failed, try again.")
        }
        view.destroyDrawingCache()
    }

    /**
     * Clearing the references keeps the activity from being held. The instance cannot be used
     * afterwards.
     */
    fun release() {
        try {
            activity = null
            callBack = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    interface CallBackPath {
        fun onImagePath(path: String)
        fun showMessage(message: String)
    }

    companion object {

        @RequiresApi(api = Build.VERSION_CODES.FROYO)
        fun create(mContext: Activity): ImageSaver {
            return ImageSaver(mContext)
        }
    }

    init {
        activity = mContext
        // Each getExternalFilesDir("")!! throws if external storage is unavailable.
        tempFile = File(activity!!.getExternalFilesDir("")!!.absolutePath + "A.jpg")
        filesDirPath = activity!!.getExternalFilesDir("")!!.absolutePath
        stickerDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).path + "/LoveSticker"
        externalFilesPath = activity!!.getExternalFilesDir("")!!.absolutePath
        //callback usage on activity
        callBack = mContext as CallBackPath
    }
}
