/*
 * Wraps a Play Billing client bound to one activity and acts as both its purchase listener and its
 * connection listener. Construction starts the connection, and only a successful setup triggers
 * the owned-purchase queries. The SKU detail queries depend on the client being ready and report
 * through per-call callbacks. startPurchaseFlow only launches the flow; its outcome arrives later
 * in onPurchasesUpdated.
 */
package de.sytevia.tifosi

import android.app.Activity

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

/**
 * Connects to the billing service for the no-ads products. Once connected, the owned purchases
 * (in-app and subscriptions) go to onEntitledPurchases; purchases made through the flow go to
 * onPurchase and are acknowledged.
 */
class BillingManager(
    private val activity: Activity,
    private val onEntitledPurchases: (List<Purchase>) -> Unit,
    private val onPurchase: (Purchase) -> Unit
) : PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Kotlin runs initializers in textual order, so the init block that uses this client has to
     * stay below this declaration.
     */
    private val billingClient = BillingClient.newBuilder(activity)
        .setListener(this)
        .enablePendingPurchases()
        .build()

    init {
        // startConnection is asynchronous and reports to onBillingSetupFinished. Until then
        // isReady is false, so SKU queries made too early get the SERVICE_DISCONNECTED error.
        billingClient.startConnection(this)
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // Any response other than OK skips both queries, and nothing here retries them.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            queryOwnedPurchases(BillingClient.SkuType.INAPP)
            queryOwnedPurchases(BillingClient.SkuType.SUBS)
        }
    }

    /**
     * A dropped connection is not re-established here, so later SKU queries take the not-ready
     * branch in querySkuDetails.
     */
    override fun onBillingServiceDisconnected() {
    }

    private fun queryOwnedPurchases(type: String) {
        // onEntitledPurchases is called once for each type that answers OK, so it can run twice
        // after one setup, and either list may be empty.
        billingClient.queryPurchasesAsync(type) { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK)
                // Pending purchases are dropped, so a payment that has not completed grants
                // nothing yet.
                onEntitledPurchases(purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED })
        }
    }

    fun queryOneTimePurchaseSkuDetails(onResult: (List<SkuDetails>) -> Unit, onError: (Int, String) -> Unit) {
        querySkuDetails(BillingClient.SkuType.INAPP, "no_ads_lifetime", onResult, onError)
    }

    fun querySubscriptionSkuDetails(onResult: (List<SkuDetails>) -> Unit, onError: (Int, String) -> Unit) {
        querySkuDetails(BillingClient.SkuType.SUBS, "no_ads_one_month", onResult, onError)
    }

    private fun querySkuDetails(type: String, sku: String, onResult: (List<SkuDetails>) -> Unit, onError: (Int, String) -> Unit) {
        // Reports the failure through onError instead of sending a request that cannot succeed.
        if (!billingClient.isReady) {
            onError(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "Billing service not connected")
            return
        }
        val params = SkuDetailsParams.newBuilder().setSkusList(listOf(sku)).setType(type).build()
        billingClient.querySkuDetailsAsync(params) { billingResult, skuDetails ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK)
                // An OK result can still carry a null list; it becomes an empty list, so onResult
                // always gets a list.
                onResult(skuDetails ?: emptyList())
            else
                onError(billingResult.responseCode, billingResult.debugMessage)
        }
    }

    fun startPurchaseFlow(skuDetails: SkuDetails) {
        // The BillingResult returned here is ignored, so the purchase outcome is only seen in
        // onPurchasesUpdated.
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build())
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // A cancelled flow, any error code, or a null list reports nothing.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK || purchases == null)
            return
        for (purchase in purchases) {
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED)
                continue
            // Only unacknowledged purchases are acknowledged, and the empty callback ignores
            // whether that succeeds.
            if (!purchase.isAcknowledged) {
                val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                billingClient.acknowledgePurchase(params) { }
            }
            // Runs for every PURCHASED item, whether or not it was already acknowledged, without
            // waiting for the acknowledgement to finish.
            onPurchase(purchase)
        }
    }
}
