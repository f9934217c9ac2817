// Stand-in for Play Billing (not served) and its store: answers later on the main thread; no purchase, so unpaid.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingClient {
    object BillingResponseCode { const val OK = 0; const val USER_CANCELED = 1 }
    object SkuType { const val SUBS = "subs" }
    class PurchasesResult(val purchasesList: MutableList<Purchase>?)

    private lateinit var listener: PurchasesUpdatedListener
    fun setListener(l: PurchasesUpdatedListener) = apply { listener = l }
    fun enablePendingPurchases() = this
    fun build() = this

    private val ok = BillingResult(BillingResponseCode.OK)
    private fun later(answer: () -> Unit) = Handler(Looper.getMainLooper()).post(answer)

    fun startConnection(l: BillingClientStateListener) = later { l.onBillingSetupFinished(ok) }
    fun queryPurchases(type: String) = PurchasesResult(purchases.toMutableList())
    /**
     * Each requested sku gets the fixed PRICE; Play Billing returns only known products, each at
     * its own price.
     */
    fun querySkuDetailsAsync(p: SkuDetailsParams, l: SkuDetailsResponseListener) = later { l.onSkuDetailsResponse(ok, p.skus.map { SkuDetails(it, PRICE) }.toMutableList()) }
    fun acknowledgePurchase(p: AcknowledgePurchaseParams, l: AcknowledgePurchaseResponseListener) = later { l.onAcknowledgePurchaseResponse(ok) }

    /**
     * Unlike Play Billing, no purchase screen opens; the listener gets USER_CANCELED unless the
     * shared purchases list already holds that sku.
     */
    fun launchBillingFlow(activity: Activity, p: BillingFlowParams) = ok.also {
        val bought = purchases.filter { it.sku == p.details?.sku }.toMutableList()
        later { listener.onPurchasesUpdated(if (bought.isEmpty()) BillingResult(BillingResponseCode.USER_CANCELED) else ok, bought.ifEmpty { null }) }
    }

    companion object {
        const val PRICE = "$1.99"
        val purchases = mutableListOf<Purchase>()
        fun newBuilder(context: Context) = BillingClient()
    }
}

class BillingResult(val responseCode: Int)
class SkuDetails(val sku: String, val price: String)
class Purchase(val packageName: String, val sku: String, val purchaseState: Int, val purchaseToken: String) {
    object PurchaseState { const val PURCHASED = 1 }
}

class Params(var skus: List<String> = listOf(), var details: SkuDetails? = null) {
    fun setType(type: String) = this
    fun setSkusList(l: List<String>) = apply { skus = l }
    fun setSkuDetails(d: SkuDetails) = apply { details = d }
    fun setPurchaseToken(token: String) = this
    fun build() = this
    companion object { fun newBuilder() = Params() }
}
typealias SkuDetailsParams = Params
typealias BillingFlowParams = Params
typealias AcknowledgePurchaseParams = Params

fun interface PurchasesUpdatedListener { fun onPurchasesUpdated(r: BillingResult, purchases: MutableList<Purchase>?) }
interface SkuDetailsResponseListener { fun onSkuDetailsResponse(r: BillingResult, list: MutableList<SkuDetails>?) }
interface AcknowledgePurchaseResponseListener { fun onAcknowledgePurchaseResponse(r: BillingResult) }
interface BillingClientStateListener { fun onBillingSetupFinished(r: BillingResult); fun onBillingServiceDisconnected() }
