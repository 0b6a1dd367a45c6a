/*
 * Gives every screen one shared shell. onCreate loads a common base layout, inflates the
 * subclass's getLayoutId() layout into its content frame, and then calls initViews, so subclasses
 * can look up their own views and mIvBack there. Clicks on the back icon finish the activity.
 * Empty ImageSaver callbacks let a subclass override only the ones it needs.
 */
package likes.frame.instagram.get.instafollw.base

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import likes.frame.instagram.get.instafollw.R
import likes.frame.instagram.get.instafollw.image.ImageSaver

abstract class BaseActivity : AppCompatActivity(), View.OnClickListener, ImageSaver.CallBackPath {
    /**
     * Assigned in onCreate. Reading it earlier throws, because it is lateinit.
     */
    protected lateinit var mIvBack: ImageView

    private lateinit var mBaseContext: FrameLayout
    private lateinit var baseTitle: RelativeLayout
    private lateinit var baseLayout: RelativeLayout

    abstract fun getLayoutId(): Int
    abstract fun initViews()

    override fun onImagePath(path: String) {}
    override fun showMessage(message: String) {}

    /**
     * Call only after onCreate has assigned mIvBack, for example from initViews.
     */
    protected fun showBackButton() {
        mIvBack.visibility = View.VISIBLE
        mIvBack.setOnClickListener(this)
    }

    protected fun setStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.setStatusBarColor(resources.getColor(R.color.colorWriter))
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    /**
     * v!! throws on a null view. Any id other than iv_back, including the base_context frame, does
     * nothing here, so subclasses override this to handle their own views.
     */
    override fun onClick(v: View?) {
       when(v!!.id) {
           R.id.iv_back -> finish()
       }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)

        mBaseContext = findViewById(R.id.base_context)
        baseTitle = findViewById(R.id.base_title)
        mIvBack = findViewById(R.id.iv_back)
        baseLayout = findViewById(R.id.base)

        mBaseContext.setOnClickListener(this)

        // The view is inflated without a parent and then added to the frame, so the frame's layout
        // params apply.
        mBaseContext.addView(View.inflate(this, getLayoutId(), null))

        // Runs after inflation so that findViewById in subclasses finds the inflated views.
        initViews()


    }

    companion object {

        /**
         * Lets code outside the class hierarchy call the protected setStatusBarStyle.
         */
        fun initStatusBar(activity : BaseActivity) {
            activity.setStatusBarStyle()
        }
        @JvmStatic
        protected fun setOnClickListeners(onClickListener: View.OnClickListener, vararg views: View) {
            for (view in views) {
                view.setOnClickListener(onClickListener)
            }
        }
    }
}
