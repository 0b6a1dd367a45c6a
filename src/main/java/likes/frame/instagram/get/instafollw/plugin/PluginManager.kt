/*
 * Keeps the Application passed to install and reports whether its ApplicationInfo has
 * FLAG_DEBUGGABLE set; isDebug throws if install has not run first, since the field is lateinit.
 */
package likes.frame.instagram.get.instafollw.plugin

import android.app.Application
import android.content.pm.ApplicationInfo

/**
 * Keeps the application that LoveApp installs and tells whether it is a debuggable build.
 */
object PluginManager {
    private lateinit var application: Application

    fun install(application: Application) {
        this.application = application
    }

    fun isDebug(): Boolean = application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}
