package emoji

import android.content.Context
import android.net.Uri
import app.vault.tasks.FontMetadataLoader

/** Builds the emoji config on the device's font provider. */
object EmojiConfigFactory {
    const val AUTHORITY = "com.google.android.gms.fonts"
    const val FONT_FILE = "NotoColorEmojiCompat.ttf"

    /** Returns null when no app provides [AUTHORITY]. */
    fun create(context: Context): EmojiConfig? {
        // The client is acquired only to check that the provider exists, and is closed at once so
        // it is not held.
        val client = context.contentResolver.acquireContentProviderClient(AUTHORITY) ?: return null
        client.close()
        return EmojiConfig(FontMetadataLoader(context, Uri.parse("content://$AUTHORITY/$FONT_FILE")))
    }
}
