// Stand-in for the plugin framework's manager, which no registry serves. It loads no plugins:
// getInstance(Context) gives the one manager, init() initialises it with that context.
package com.didi.virtualapk

import android.content.Context

class PluginManager private constructor() {
    private var base: Context? = null
    private var context: Context? = null

    fun init() {
        context = base
    }

    companion object {
        private val manager = PluginManager()

        fun getInstance(base: Context): PluginManager = manager.also { it.base = base }
    }
}
