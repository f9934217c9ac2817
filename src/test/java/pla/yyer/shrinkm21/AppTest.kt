/*
 * Robolectric tests drive the launcher activity through the paywall, using the stub billing's
 * shared purchases list as the only sign of payment. The main looper is paused, so the tests
 * advance its clock to deliver billing answers that were posted for later. Once billing sees a
 * purchase, the splash must hand over to MnCtvt; without one, the paywall stays. A separate test
 * checks that the mods data is loaded exactly once.
 */
package pla.yyer.shrinkm21

import android.database.DatabaseUtils
import android.os.Looper
import android.widget.TextView
import androidx.navigation.findNavController
import com.android.billingclient.api.*
import kotlinx.coroutines.runBlocking
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pla.yyer.shrinkm21.dbi.*
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Purchases live in a shared companion list, so each test must clear it or a payment leaks
     * into the next test.
     */
    @After
    fun emptyStore() = BillingClient.purchases.clear()

    private fun pay() = BillingClient.purchases.add(Purchase(app.packageName, "awesome_mods", Purchase.PurchaseState.PURCHASED, "t"))

    /**
     * Advances the paused main looper's clock and runs every task due by then, including the stub
     * billing's posted answers.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun launch(): employee {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The class is taken from the launcher intent, so the test checks the manifest's entry
        // activity; idle(2) lets the posted billing answers and the price arrive.
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<employee>, intent).setup().get().also { idle(2) }
    }

    private fun assertSplashRanToMenu(activity: employee) {
        idle(10)
        assertNull(activity.findViewById(R.id.fraer_subscribe))
        assertEquals(MnCtvt::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun start() {
        val activity = launch()
        println("${activity.javaClass.simpleName}: ${shadowOf(activity.window.decorView).innerText()}")
        assertEquals(BillingClient.PRICE, activity.findViewById<TextView>(R.id.fraer_price).text.toString())
    }

    @Test
    fun subscribeBeforePriceShowsToast() {
        Robolectric.buildActivity(employee::class.java).create().get().billingLaunch()
        // Only create() has run, so no price has arrived yet.
        assertEquals(app.getString(R.string.skuemt_str), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun subscribeUnpaidStaysThenPaidRunsSplash() {
        val activity = launch()
        val subscribe = activity.findViewById<TextView>(R.id.fraer_subscribe)
        subscribe.performClick()
        idle(1)
        assertTrue(subscribe.isAttachedToWindow)
        assertNull(shadowOf(activity).nextStartedActivity)
        pay()
        subscribe.performClick()
        assertSplashRanToMenu(activity)
    }

    @Test
    fun subscriberSkipsPaywall() {
        pay()
        assertSplashRanToMenu(launch())
    }

    @Test
    fun mainMenuLoadsDataOnce() {
        Robolectric.buildActivity(MnCtvt::class.java).setup().get().findNavController(R.id.host_fr)
        val rows = { DatabaseUtils.queryNumEntries(HouseNet.base, "mods") }
        // Polls up to 100 times, sleeping 20 ms and idling between checks, because loading runs on
        // the IO dispatcher off the main thread.
        for (i in 0 until 100) if (rows() < 3) { Thread.sleep(20); idle(1) }
        assertEquals(3L, rows())
        // A second load must add no rows: INSERT OR IGNORE skips names already present as the
        // primary key.
        runBlocking { Faktor.loadMods(app) }
        assertEquals(3L, rows())
    }
}
