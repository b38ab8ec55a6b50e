// Stand-in for Firebase Crashlytics, which no registry reached here serves. The app only creates
// it, so it holds nothing and reports nothing.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {

    companion object {
        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = FirebaseCrashlytics()
    }
}
