package com.taltator.addapptr.internal.googleadapter

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Forwards an activity's resume, pause and destroy to the rewarded adapter it was made for. The
 * other lifecycle events are not needed.
 */
internal class AddapptrActivityLifecycleCallbacks(private val adapter: AddapptrEventRewarded) :
  Application.ActivityLifecycleCallbacks {

  override fun onActivityResumed(activity: Activity) {
    adapter.onResume(activity)
  }

  override fun onActivityPaused(activity: Activity) {
    adapter.onPause(activity)
  }

  override fun onActivityDestroyed(activity: Activity) {
    adapter.onDestroy(activity)
  }

  override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
  }

  override fun onActivityStarted(activity: Activity) {
  }

  override fun onActivityStopped(activity: Activity) {
  }

  override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
  }
}
