/*
 * Holds only a Context; the emoji loading test passes it to DispatchTask.
 */
package app.vault.tasks

import android.content.Context

class EmojiInitLoader(val context: Context)
