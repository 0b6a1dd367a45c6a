/*
 * Sets up libraries when the process starts. The virtualapk plugin manager starts in
 * attachBaseContext, before onCreate. onCreate then installs the app's PluginManager, starts
 * PRDownloader with its database on, configures Adjust and stores the application context.
 */
package likes.frame.instagram.get.instafollw.base

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.downloader.PRDownloader
import com.downloader.PRDownloaderConfig
import likes.frame.instagram.get.instafollw.plugin.PluginManager

class LoveApp : Application() {

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var appContext: Context
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        //配置virtualapk
        com.didi.virtualapk.PluginManager.getInstance(base).init()
    }

    override fun onCreate() {
        super.onCreate()
        PluginManager.install(this)
        PRDownloader.initialize(this, PRDownloaderConfig.newBuilder().setDatabaseEnabled(true).build())
        // Debug builds use the sandbox environment with verbose logging; other builds use
        // production with logging suppressed.
        var env = AdjustConfig.ENVIRONMENT_SANDBOX
        var logLevel = LogLevel.VERBOSE
        if (!PluginManager.isDebug()) {
            env = AdjustConfig.ENVIRONMENT_PRODUCTION
            logLevel = LogLevel.SUPRESS
        }
        val config = AdjustConfig(this, "zk4fd0yrg83k", env)
        config.setLogLevel(logLevel)
        config.setSendInBackground(true)
        Adjust.onCreate(config)
        // Set last in onCreate, so reading appContext before onCreate finishes throws.
        appContext = applicationContext
    }
}
