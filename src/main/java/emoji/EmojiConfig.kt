package emoji

import app.vault.tasks.MetadataLoader

/** The emoji configuration: the loader of its font data. */
class EmojiConfig(val metadataLoader: MetadataLoader)
