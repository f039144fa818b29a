package app.vault.tasks

import android.content.Context

/** Starts the emoji font load for [context] (task 0 of [DispatchTask]). */
class EmojiInitLoader(val context: Context)
