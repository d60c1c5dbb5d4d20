/*
 * Shows the app's settings screen, where checkbox rows edit stored preferences and two rows start
 * ad-free purchases. On each resume a new BillingManager is built with this fragment's two
 * purchase callbacks, and then every row gets its listener. Clicking a row flips its checkbox on
 * screen only; nothing reaches Prefs until onPause copies each checkbox back, applies the
 * analytics flag to Firebase and then calls AppConfig.subscribeToChannels. Purchase callbacks show
 * a marker next to the bought item and set the matching purchase flag in Prefs.
 */
package de.sytevia.tifosi.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.firebase.analytics.FirebaseAnalytics

import de.sytevia.tifosi.AppConfig
import de.sytevia.tifosi.BillingManager
import de.sytevia.tifosi.Prefs
import de.sytevia.tifosi.R
import de.sytevia.tifosi.util.AppUtils

class SectionSettingsFragment : Fragment() {

    /**
     * Assigned in onResume before any click listener exists, and replaced by a new instance on
     * every resume.
     */
    lateinit var billingManager : BillingManager

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The bound references hand onEntitledPurchases and onPurchase to the manager as its
        // result callbacks.
        this.billingManager = BillingManager(requireActivity(),this::onEntitledPurchases, this::onPurchase)

        // Must come after the assignment above, because the purchase-row listeners read
        // billingManager when clicked.
        this.setPreferencesUi()
    }

    private fun setPreferencesUi() {
        // The application context is the one captured by the Toast and Prefs calls in the
        // listeners below.
        val context = requireActivity().applicationContext

        requireView().findViewById<RelativeLayout>(R.id.coPrefIAPNoAds).setOnClickListener{
            // The success lambda buys only the first SKU returned, and an empty list counts as an
            // error. The failure lambda ignores both of its arguments and shows the same error
            // toast.
            billingManager.queryOneTimePurchaseSkuDetails( {list : List<SkuDetails> ->
                if (list.isEmpty()){
                    Toast.makeText(context,R.string.iap_error,Toast.LENGTH_LONG).show()
                }else{
                    billingManager.startPurchaseFlow(list[0])
                }
            }, {_: Int, _: String ->
                Toast.makeText(context,R.string.iap_error,Toast.LENGTH_LONG).show()
            })
        }

        // Same flow as the one-time row, but it queries subscription SKUs, so a click starts the
        // subscription purchase.
        requireView().findViewById<RelativeLayout>(R.id.coPrefIAPNoAdsSub).setOnClickListener{
            billingManager.querySubscriptionSkuDetails( {list : List<SkuDetails> ->
                if (list.isEmpty()){
                    Toast.makeText(context,R.string.iap_error,Toast.LENGTH_LONG).show()
                }else{
                    billingManager.startPurchaseFlow(list[0])
                }
            }, {_: Int, _: String ->
                Toast.makeText(context,R.string.iap_error,Toast.LENGTH_LONG).show()
            })
        }

        // Notifications
        requireView().findViewById<CheckBox>(R.id.cbPrefPushBVB).isChecked = Prefs(context).bVBNotifications
        // The whole row acts as the toggle. The new state stays in the checkbox until
        // writePreferences runs on pause.
        requireView().findViewById<RelativeLayout>(R.id.coPrefPushBVB).setOnClickListener {
            requireView().findViewById<CheckBox>(R.id.cbPrefPushBVB).isChecked = !requireView().findViewById<CheckBox>(R.id.cbPrefPushBVB).isChecked
        }
        requireView().findViewById<CheckBox>(R.id.cbPrefPushSchwatzgelb).isChecked = Prefs(context).schwatzgelbNotifications
        requireView().findViewById<RelativeLayout>(R.id.coPrefPushSchwatzgelb).setOnClickListener {
            requireView().findViewById<CheckBox>(R.id.cbPrefPushSchwatzgelb).isChecked = !requireView().findViewById<CheckBox>(R.id.cbPrefPushSchwatzgelb).isChecked
        }
        requireView().findViewById<CheckBox>(R.id.cbPrefPushAnyGivenWeekend).isChecked = Prefs(context).anyGivenWeekendNotifications
        requireView().findViewById<RelativeLayout>(R.id.coPrefPushAnyGivenWeekend).setOnClickListener {
            requireView().findViewById<CheckBox>(R.id.cbPrefPushAnyGivenWeekend).isChecked = !requireView().findViewById<CheckBox>(R.id.cbPrefPushAnyGivenWeekend).isChecked
        }
        requireView().findViewById<CheckBox>(R.id.cbPrefPushKicker).isChecked = Prefs(context).kickerNotifications
        requireView().findViewById<RelativeLayout>(R.id.coPrefPushKicker).setOnClickListener {
            requireView().findViewById<CheckBox>(R.id.cbPrefPushKicker).isChecked = !requireView().findViewById<CheckBox>(R.id.cbPrefPushKicker).isChecked
        }
        requireView().findViewById<CheckBox>(R.id.cbPrefPushReviersport).isChecked = Prefs(context).reviersportNotifications
        requireView().findViewById<RelativeLayout>(R.id.coPrefPushReviersport).setOnClickListener {
            requireView().findViewById<CheckBox>(R.id.cbPrefPushReviersport).isChecked = !requireView().findViewById<CheckBox>(R.id.cbPrefPushReviersport).isChecked
        }

        // Feedback
        requireView().findViewById<LinearLayout>(R.id.coPrefFeedback).setOnClickListener{
            // The current activity is passed here rather than the application context captured
            // above.
            AppUtils.createFeedbackEmailTemplate(requireActivity())
        }

        // Other
        requireView().findViewById<CheckBox>(R.id.cbPrefBrowser).isChecked = Prefs(context).useExternalBrowser
        // Same toggle pattern as the notification rows; the value is saved only in
        // writePreferences.
        requireView().findViewById<RelativeLayout>(R.id.coPrefBrowser).setOnClickListener {
            requireView().findViewById<CheckBox>(R.id.cbPrefBrowser).isChecked = !requireView().findViewById<CheckBox>(R.id.cbPrefBrowser).isChecked
        }
        requireView().findViewById<CheckBox>(R.id.cbPrefNewsPictures).isChecked = Prefs(context).loadNewsPictures
        requireView().findViewById<RelativeLayout>(R.id.coPrefNewsPictures).setOnClickListener {
            requireView().findViewById<CheckBox>(R.id.cbPrefNewsPictures).isChecked = !requireView().findViewById<CheckBox>(R.id.cbPrefNewsPictures).isChecked
        }
        // Toggling here does not change Firebase collection right away; that happens in
        // writePreferences.
        requireView().findViewById<CheckBox>(R.id.cbPrefAnalytics).isChecked = Prefs(context).allowAnalytics
        requireView().findViewById<RelativeLayout>(R.id.coPrefAnalytics).setOnClickListener {
            requireView().findViewById<CheckBox>(R.id.cbPrefAnalytics).isChecked = !requireView().findViewById<CheckBox>(R.id.cbPrefAnalytics).isChecked
        }

        // Privacy policy
        requireView().findViewById<LinearLayout>(R.id.coPrefPrivacy).setOnClickListener{
            // Opens the page through ACTION_VIEW, so whichever app handles the link shows it.
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.publisher.example/datenschutzerklaerung.htm"))
            startActivity(browserIntent)
        }
        // über app
        requireView().findViewById<LinearLayout>(R.id.coPrefAbout).setOnClickListener{
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.developer.example/bvb-app/impressum.htm"))
            startActivity(browserIntent)
        }
    }

    /**
     * Each purchase is checked for the lifetime SKU first, so a purchase listing both SKUs only
     * sets the lifetime flag. Flags are only ever set to true here, never cleared, so a purchase
     * missing from the list leaves an earlier true in Prefs.
     */
    fun onEntitledPurchases(purchases: List<Purchase>){
        for (purchase in purchases){
            if (purchase.skus.contains("no_ads_lifetime")){
                requireView().findViewById<CheckBox>(R.id.ivPrefIAPNoAds).visibility = View.VISIBLE
                Prefs(requireContext()).purchasedLifetimeNoAds = true
            }else if (purchase.skus.contains("no_ads_one_month")){
                requireView().findViewById<CheckBox>(R.id.ivPrefIAPNoAdsSub).visibility = View.VISIBLE
                Prefs(requireContext()).activeSubscriptionNoAds = true
            }
        }
    }

    /**
     * Uses the same SKU checks as onEntitledPurchases, but for one purchase; a purchase matching
     * neither SKU changes nothing.
     */
    fun onPurchase(purchase: Purchase){
        if (purchase.skus.contains("no_ads_lifetime")){
            requireView().findViewById<CheckBox>(R.id.ivPrefIAPNoAds).visibility = View.VISIBLE
            Prefs(requireContext()).purchasedLifetimeNoAds = true
        }else if (purchase.skus.contains("no_ads_one_month")){
            requireView().findViewById<CheckBox>(R.id.ivPrefIAPNoAdsSub).visibility = View.VISIBLE
            Prefs(requireContext()).activeSubscriptionNoAds = true
        }
    }

    override fun onPause() {
        // Runs before super.onPause, while requireView still returns the layout. The new values
        // are stored before subscribeToChannels is called.
        this.writePreferences()
        val context = requireActivity().applicationContext
        AppConfig.subscribeToChannels(context)
        super.onPause()
    }

    private fun writePreferences() {
        val context = requireActivity().applicationContext
        // A new Prefs is created for every assignment. Each value is copied straight from its
        // checkbox, so leaving the screen saves every toggle made since the last resume.
        Prefs(context).bVBNotifications = requireView().findViewById<CheckBox>(R.id.cbPrefPushBVB).isChecked
        Prefs(context).schwatzgelbNotifications = requireView().findViewById<CheckBox>(R.id.cbPrefPushSchwatzgelb).isChecked
        Prefs(context).anyGivenWeekendNotifications = requireView().findViewById<CheckBox>(R.id.cbPrefPushAnyGivenWeekend).isChecked
        Prefs(context).reviersportNotifications = requireView().findViewById<CheckBox>(R.id.cbPrefPushReviersport).isChecked
        Prefs(context).kickerNotifications = requireView().findViewById<CheckBox>(R.id.cbPrefPushKicker).isChecked

        Prefs(context).useExternalBrowser = requireView().findViewById<CheckBox>(R.id.cbPrefBrowser).isChecked
        Prefs(context).loadNewsPictures = requireView().findViewById<CheckBox>(R.id.cbPrefNewsPictures).isChecked
        Prefs(context).allowAnalytics = requireView().findViewById<CheckBox>(R.id.cbPrefAnalytics).isChecked
        // Reads back the value just stored, so Firebase collection always matches the saved
        // analytics preference.
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(Prefs(context).allowAnalytics)
    }
}
