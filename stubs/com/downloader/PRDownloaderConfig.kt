// Stand-in for the downloader's configuration, which no registry serves: newBuilder() gives a
// builder whose build() makes the configuration with the option that setDatabaseEnabled sets.
package com.downloader

class PRDownloaderConfig private constructor(private val databaseEnabled: Boolean) {
    class Builder internal constructor() {
        private var databaseEnabled = false

        fun setDatabaseEnabled(databaseEnabled: Boolean): Builder = apply { this.databaseEnabled = databaseEnabled }

        fun build(): PRDownloaderConfig = PRDownloaderConfig(databaseEnabled)
    }

    companion object {
        fun newBuilder(): Builder = Builder()
    }
}
