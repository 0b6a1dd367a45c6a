// Stand-in for the downloader's configuration, which no registry serves: a() gives a builder whose
// a() switches on the one option the app asks for and whose b() builds the configuration.
package com.downloader

class h private constructor(private val optionOn: Boolean) {
    class Builder internal constructor() {
        private var optionOn = false

        fun a(): Builder = apply { optionOn = true }

        fun b(): h = h(optionOn)
    }

    companion object {
        fun a(): Builder = Builder()
    }
}
