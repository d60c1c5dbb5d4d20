package de.sytevia.tifosi

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.taltator.addapptr.AATKit

import de.sytevia.tifosi.fragment.SectionNewsFragment
import de.sytevia.tifosi.fragment.SectionResultsFragment
import de.sytevia.tifosi.fragment.SectionSettingsFragment
import de.sytevia.tifosi.util.AppUtils

/**
 * The one screen of the app: news, results and settings, switched by the bottom navigation.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViewById<BottomNavigationView>(R.id.bottomNavigation).setOnItemSelectedListener { item ->
            showSection(item.itemId)
            true
        }
        if (savedInstanceState == null) {
            // The topics follow the stored defaults before settings are ever opened.
            AppConfig.subscribeToChannels(applicationContext)
            showSection(R.id.navigation_news)
        }
        openNewsOnNotification(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        openNewsOnNotification(intent)
    }

    override fun onResume() {
        super.onResume()
        AATKit.onActivityResume(this)
        // The interstitial loaded while the screen was shown is shown on a later resume, when due.
        if (AppUtils.shouldShowAd(this)) {
            AATKit.showPlacement(AppConfig.interstitial)
        }
        AATKit.startPlacementAutoReload(AppConfig.interstitial)
    }

    override fun onPause() {
        AATKit.stopPlacementAutoReload(AppConfig.interstitial)
        AATKit.onActivityPause(this)
        super.onPause()
    }

    /**
     * A tapped push notification opens the news section.
     */
    private fun openNewsOnNotification(intent: Intent?) {
        if (intent?.getBooleanExtra("notification", false) == true) {
            findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navigation_news
        }
    }

    private fun showSection(itemId: Int) {
        val section: Fragment = when (itemId) {
            R.id.navigation_results -> SectionResultsFragment()
            R.id.navigation_settings -> SectionSettingsFragment()
            else -> SectionNewsFragment()
        }
        supportFragmentManager.beginTransaction().replace(R.id.container, section).commit()
    }
}
