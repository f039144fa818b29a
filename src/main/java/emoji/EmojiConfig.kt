/*
 * Holds the metadata loader; EmojiConfigFactory gives it a FontMetadataLoader.
 */
package emoji

import app.vault.tasks.MetadataLoader

class EmojiConfig(val metadataLoader: MetadataLoader)
