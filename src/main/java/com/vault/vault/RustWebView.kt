/*
 * A WebView subclass that adds nothing; the tests load URLs into it.
 */
package com.vault.vault

import android.content.Context
import android.webkit.WebView

class RustWebView(context: Context) : WebView(context)
