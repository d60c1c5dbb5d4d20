package de.sytevia.tifosi.testing

import android.os.Looper
import com.google.firebase.provider.FirebaseInitProvider
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** What the phone does around the app that Robolectric leaves out. */
object Phone {
    /** Starts the manifest's content providers, as the phone does before the app's screens. */
    fun startProviders() {
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "de.sytevia.tifosi.firebaseinitprovider")
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    /** Runs the main looper until [done] holds or [timeoutMs] are up; background threads answer meanwhile. */
    fun idleUntil(timeoutMs: Long = 5000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** Lets the backend calls in flight end and reach their pages, so none lands on a page that is gone. */
    fun drainCalls() {
        Thread.getAllStackTraces().keys.filter { it.name == "AppSyncCall" }.forEach { it.join(10_000) }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
