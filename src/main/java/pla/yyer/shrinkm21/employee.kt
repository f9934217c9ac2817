/*
 * Acts as a splash screen gated by a Google Play Billing subscription. On creation it connects a
 * BillingClient, and when setup succeeds it checks the owned SUBS purchases for the "awesome_mods"
 * product. An owner goes straight to the progress animation, which then opens MnCtvt. Anyone else
 * sees a FraerFragment in bill_fraye while the product details are fetched and their price is
 * passed to that fragment. billingLaunch starts the purchase flow from the stored details. The
 * purchase listener acknowledges a completed purchase, removes the fragment and starts the
 * animation.
 */
package pla.yyer.shrinkm21

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pla.yyer.shrinkm21.databinding.SplashActvtBinding
import pla.yyer.shrinkm21.splash_extra.FraerFragment
import kotlin.random.Random

class employee : AppCompatActivity() {

    private lateinit var binding: SplashActvtBinding
    /**
     * Null until the details query returns the product, and billingLaunch shows a toast while it
     * stays null.
     */
    private var skuDetails: SkuDetails? = null
    internal lateinit var billing : BillingClient
    /**
     * Created only by pageWithVideoShow, so updateDynamicFields and the acknowledgement callback
     * need that method to have run first.
     */
    internal lateinit var fraer : FraerFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.splash_actvt)

        setupBilling()
    }
    private fun setupBilling() {
        /** извещение о покупке */
        val listener = PurchasesUpdatedListener { purchaseResult, purchases ->
            if (purchaseResult.responseCode == BillingClient.BillingResponseCode.OK
                && purchases != null) {
                // Each purchase in the update is checked, but only a PURCHASED one for
                // "awesome_mods" is acknowledged, so a pending purchase leaves the offer fragment
                // on screen.
                for (purchase in purchases) {
                    if (purchase.sku == "awesome_mods"
                        && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) { // ID наш
                        billing.acknowledgePurchase(
                            AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.purchaseToken)
                                .build(),

                            object : AcknowledgePurchaseResponseListener {
                                override fun onAcknowledgePurchaseResponse(result: BillingResult) {
                                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {

                                        // The fragment is removed only after the acknowledgement
                                        // returns OK, and then the animation hides its container.
                                        supportFragmentManager.beginTransaction().remove(fraer).commit()
                                        startSplashAnim()
                                    }
                                }
                            }
                        )
                    } //конец "ИД нашего продукта"
                } //конец фор покупки смотреть определенную
            }
        } //конец слушалки результата покупки

        /** отработка билинга (здесь и в др. методах с billing) */
        billing = BillingClient.newBuilder(this)
            .setListener(listener)
            .enablePendingPurchases()
            .build()

        // The connection is asynchronous, so every check below runs only in this callback, and a
        // non-OK setup result leaves the screen unchanged.
        billing.startConnection(object : BillingClientStateListener {

            override fun onBillingSetupFinished(setupResult: BillingResult) {
                if (setupResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    var subscribed = false
                    // Reads the cached SUBS purchases. The flag becomes true if any entry matches
                    // this package, the product and the PURCHASED state, and a null list leaves it
                    // false.
                    val purchasesList = billing.queryPurchases(BillingClient.SkuType.SUBS).purchasesList
                    if (purchasesList != null) {
                        for (item in purchasesList) {
                            if (item.packageName == packageName
                                && item.sku == "awesome_mods"
                                && item.purchaseState == Purchase.PurchaseState.PURCHASED) {
                                subscribed = true
                            }
                        }
                    }
                    if (subscribed) { /*если мы уже подписаны - none need (subsc) sign*/
                        startSplashAnim()
                    } else {
                        /** показываем страницу с видео */
                        pageWithVideoShow()

                        // The fragment was added just before this query, so fraer already exists
                        // when fillSkuDetails forwards the price.
                        billing.querySkuDetailsAsync(getParamsHere("awesome_mods"),
                            object : SkuDetailsResponseListener {
                                override fun onSkuDetailsResponse(detailsResult: BillingResult, skuDetailList: MutableList<SkuDetails>?) {
                                    if (detailsResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailList != null) {
                                        for (skuDetails in skuDetailList) {
                                            // Only a matching product is stored, and if several
                                            // entries matched, the last one would be kept.
                                            if (skuDetails.sku == "awesome_mods") {
                                                fillSkuDetails(skuDetails)
                                            }
                                        }
                                    }
                                } })
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        }) //конец startConnection
    }

    /**
     * Keeps the details for billingLaunch and passes their formatted price string to the fragment.
     */
    internal fun fillSkuDetails(details: SkuDetails) {
        skuDetails = details
        updateDynamicFields(details.price)
    }

    private fun updateDynamicFields(sum: String) {
        fraer.updateInside(sum)
    }

    /**
     * Builds a SUBS details query for one product id.
     */
    internal fun getParamsHere(sku: String): SkuDetailsParams {
        return SkuDetailsParams.newBuilder()
            .setType(BillingClient.SkuType.SUBS)
            .setSkusList(listOf(sku))
            .build()
    }

    /**
     * Hides the billing container, then advances the progress bar by a random step of 1 to 3 every
     * 30 ms until it reaches 100, and finally opens MnCtvt and finishes this activity.
     */
    internal fun startSplashAnim() {

        binding.billFraye.visibility = View.GONE
        binding.frhnht.progress = 0
        // i mirrors the bar's own progress, so the loop stops on the bar's value and not on a
        // separate counter.
        var i = binding.frhnht.progress
        lifecycleScope.launch {
            while (i < 100) {
                // Shows progress plus one: at progress 97 the label reads 98% before the next
                // step.
                binding.procent.text = "${i + 1}%"
                binding.procent.setTextColor(Color.WHITE)
                binding.frhnht.incrementProgressBy(Random.nextInt(1, 4))
                i = binding.frhnht.progress
                delay(30)
            }

            // This runs inside lifecycleScope, so the loop and the navigation are cancelled if the
            // activity is destroyed first.
            startActivity(Intent(this@employee, MnCtvt::class.java))
            finish()
        }
    }

    /**
     * Starts the purchase flow from the stored details, and the result arrives in the
     * PurchasesUpdatedListener set up in setupBilling.
     */
    fun billingLaunch() {
        skuDetails?.run {
            billing.launchBillingFlow(this@employee, makeBillParams(this))
        } ?: toastMessage(R.string.skuemt_str) //при null — летит тост
    }

    private fun toastMessage(messageId: Int) {
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show()
    }

    private fun makeBillParams(details: SkuDetails): BillingFlowParams {
        return BillingFlowParams.newBuilder()
            .setSkuDetails(details)
            .build()
    }
    /**
     * Creates the offer fragment and adds it into bill_fraye, keeping the reference for price
     * updates and later removal.
     */
    internal fun pageWithVideoShow() {
        fraer = FraerFragment()
        supportFragmentManager.beginTransaction().add(R.id.bill_fraye, fraer).commit()
    }
}
