package app.vault.tasks

import emoji.InitCallback

/** Loads the emoji font data and reports it to the callback. */
interface MetadataLoader {
    fun load(callback: InitCallback)
}
