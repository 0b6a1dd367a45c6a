// Stand-in for the downloader's entry point, which no registry serves. It downloads nothing:
// initialize(Context, PRDownloaderConfig) keeps the application context and the configuration.
package com.downloader

import android.content.Context

object PRDownloader {
    private var context: Context? = null
    private var config: PRDownloaderConfig? = null

    fun initialize(context: Context, config: PRDownloaderConfig) {
        this.context = context.applicationContext
        this.config = config
    }
}
