// Stand-in for Firebase Messaging's service base, which no registry here serves.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log

open class EnhancedIntentService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    open fun handleIntent(intent: Intent) {
        Log.d("FirebaseMessaging", "handleIntent " + intent.action)
    }
}
