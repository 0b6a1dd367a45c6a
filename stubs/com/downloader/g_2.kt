// Stand-in for the downloader's entry point, which no registry serves. It downloads nothing:
// a(Context, h) keeps the application context and the configuration it is initialised with.
package com.downloader

import android.content.Context

object g_2 {
    private var context: Context? = null
    private var config: h? = null

    fun a(context: Context, config: h) {
        this.context = context.applicationContext
        this.config = config
    }
}
