// Stand-in for Firebase Analytics, which no registry reached here serves. It sends nothing: each
// event is written to Logcat (tag "FirebaseAnalytics") with its parameters.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    fun logEvent(name: String, params: Bundle?) {
        Log.i(TAG, "$name ${params?.keySet()?.associateWith { params.get(it) } ?: emptyMap<String, Any?>()}")
    }

    companion object {
        private const val TAG = "FirebaseAnalytics"

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = FirebaseAnalytics()
    }
}
