// Stand-in for the plugin framework's manager, which no registry serves. It loads no plugins:
// a(Context) gives the one manager, a() initialises it with that context.
package com.didi.virtualapk

import android.content.Context

class a private constructor() {
    private var base: Context? = null
    private var context: Context? = null

    fun a() {
        context = base
    }

    companion object {
        private val manager = a()

        fun a(base: Context): a = manager.also { it.base = base }
    }
}
