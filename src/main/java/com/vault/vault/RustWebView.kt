package com.vault.vault

import android.content.Context
import android.webkit.WebView

/** The app's web view. */
class RustWebView(context: Context) : WebView(context)
