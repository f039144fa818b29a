/*
 * A single method that starts a load whose bytes or failure reach the callback.
 */
package app.vault.tasks

import emoji.InitCallback

interface MetadataLoader {
    fun load(callback: InitCallback)
}
