/*
 * Robolectric tests of the free edition: ads, the locked target-to-source direction, purchases and
 * the update prompt. Each test fills the static product list or update flag, starts MainActivity,
 * then idles the main looper so callbacks posted during start have run. Static fields on
 * BillingClient and AppUpdateManager record launched SKUs, consumed tokens and update flows. The
 * saved strings vrijgekocht and advertenties decide at start which purchase buttons stay visible.
 */
package eu.zalnezo.helmert7parametertransformationcalculator;

import static eu.zalnezo.helmert7parametertransformationcalculator.MainActivityTest.laatsteMelding;
import static eu.zalnezo.helmert7parametertransformationcalculator.MainActivityTest.start;
import static eu.zalnezo.helmert7parametertransformationcalculator.MainActivityTest.tekst;
import static eu.zalnezo.helmert7parametertransformationcalculator.MainActivityTest.vulVoorbeeld;
import static eu.zalnezo.helmert7parametertransformationcalculator.MainActivityTest.vulVoorbeeldNaar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.play.core.appupdate.AppUpdateManager;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(FreeEditionTestRunner.class)
public class MainActivityFreeTest {

    /**
     * Static fields can keep values from an earlier test, so each test begins with no products,
     * recorded flows, consumed tokens or update.
     */
    @Before
    public void leegDeStandIns() {
        BillingClient.products.clear();
        BillingClient.launchedSkus.clear();
        BillingClient.consumedTokens.clear();
        AppUpdateManager.updateAvailable = false;
        AppUpdateManager.updateFlowsStarted = 0;
    }

    /**
     * The test below expects each button to show the title cut before the parenthesis, then ' - '
     * and the price: 'Beide ' + ' - € 2,50' gives 'Beide  - € 2,50'.
     */
    static void vulProducten() {
        BillingClient.products.addAll(Arrays.asList(
                new SkuDetails("noad", "Geen advertenties (Helmert 7-parameter transformatie)", "€ 1,00"),
                new SkuDetails("fufu", "Volledige functionaliteit (Helmert 7-parameter transformatie)", "€ 2,00"),
                new SkuDetails("both", "Beide (Helmert 7-parameter transformatie)", "€ 2,50")));
    }

    /**
     * getPreferences belongs to the activity class, so the next MainActivity reads the value;
     * commit writes it before that start.
     */
    static void bewaar(MainActivity activiteit, String sleutel, String waarde) {
        activiteit.getPreferences(Context.MODE_PRIVATE).edit().putString(sleutel, waarde).commit();
    }

    /**
     * Runs what start queued on the main looper, so buttons and dialogs reflect the billing
     * answers.
     */
    static MainActivity startEnWacht() {
        MainActivity activiteit = start();
        shadowOf(Looper.getMainLooper()).idle();
        return activiteit;
    }

    /**
     * Hands a PURCHASED purchase straight to the activity's listener, with token 'token-' plus the
     * SKU, e.g. 'token-fufu'.
     */
    static void koop(MainActivity activiteit, String sku) {
        activiteit.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(new Purchase(sku, Purchase.PurchaseState.PURCHASED, "token-" + sku)));
    }

    @Test
    public void withAdsOnTheInterstitialShowsBeforeTheResult() {
        MainActivity activiteit = startEnWacht();
        // Confirms the runner loaded the free edition's package.
        assertEquals("eu.zalnezo.helmert7parametertransformationcalculatorfree", activiteit.getPackageName());
        vulVoorbeeld(activiteit);

        activiteit.BTN_MAC_van_naar.performClick();
        // With ads on, the click shows the interstitial first; the result appears only once idling
        // delivers the ad's close.
        assertEquals("", tekst(activiteit.TBX_AWW_latwaarde_naar));

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("55.0000249", tekst(activiteit.TBX_AWW_latwaarde_naar));
    }

    @Test
    public void targetToSourceAsksToBuyAndStaysLockedWhenUnpaid() {
        vulProducten();
        MainActivity activiteit = startEnWacht();
        vulVoorbeeldNaar(activiteit);

        // Nothing bought yet, so the reverse direction asks whether to buy.
        activiteit.BTN_MAC_naar_van.performClick();
        assertEquals(activiteit.getString(R.string.STR_wilt_u_deze_functie_gebruiken), laatsteMelding());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // OK launched the flow for 'both', which ended without a purchase, so no result was
        // written.
        assertEquals(Collections.singletonList("both"), BillingClient.launchedSkus);
        assertEquals("", tekst(activiteit.TBX_AWW_latwaarde_van));
        // Reset so the next assert proves the second click opened a new dialog rather than reading
        // the old one.
        ShadowAlertDialog.reset();
        activiteit.BTN_MAC_naar_van.performClick();
        assertEquals(activiteit.getString(R.string.STR_wilt_u_deze_functie_gebruiken), laatsteMelding());
    }

    @Test
    public void offersFillTheButtonsAsTheSavedStateSaysAndAClickStartsItsFlow() {
        vulProducten();
        MainActivity activiteit = startEnWacht();
        assertEquals("Beide  - € 2,50", activiteit.BTN_MAC_beide.getText().toString());
        assertEquals("Volledige functionaliteit  - € 2,00", activiteit.BTN_MAC_volledige_functionaliteit.getText().toString());
        assertEquals(View.VISIBLE, activiteit.BTN_MAC_beide.getVisibility());
        assertEquals(View.VISIBLE, activiteit.BTN_MAC_geen_advertenties.getVisibility());

        activiteit.BTN_MAC_volledige_functionaliteit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("fufu"), BillingClient.launchedSkus);

        // 'vrijgekocht' = 'ja' hides both full-functionality offers at the next start but keeps
        // the no-ads one.
        bewaar(activiteit, "vrijgekocht", "ja");
        MainActivity vrijgekocht = startEnWacht();
        assertEquals(View.GONE, vrijgekocht.BTN_MAC_beide.getVisibility());
        assertEquals(View.GONE, vrijgekocht.BTN_MAC_volledige_functionaliteit.getVisibility());
        assertEquals(View.VISIBLE, vrijgekocht.BTN_MAC_geen_advertenties.getVisibility());

        // With 'vrijgekocht' still 'ja', 'advertenties' = 'nee' hides the no-ads offer too.
        bewaar(activiteit, "advertenties", "nee");
        assertEquals(View.GONE, startEnWacht().BTN_MAC_geen_advertenties.getVisibility());
    }

    @Test
    public void aPurchaseIsSavedHidesItsButtonsIsConsumedAndTakesEffectAtOnce() {
        vulProducten();
        MainActivity activiteit = startEnWacht();
        vulVoorbeeldNaar(activiteit);

        // Buying fufu hides its own button at once, keeps the no-ads offer and consumes its token.
        koop(activiteit, "fufu");
        assertEquals(View.GONE, activiteit.BTN_MAC_volledige_functionaliteit.getVisibility());
        assertEquals(View.VISIBLE, activiteit.BTN_MAC_geen_advertenties.getVisibility());
        assertEquals(Collections.singletonList("token-fufu"), BillingClient.consumedTokens);
        activiteit.BTN_MAC_naar_van.performClick();
        // Unlocked, so no buy prompt; ads are still on, so the result comes only after idling past
        // the interstitial.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("55.0000000", tekst(activiteit.TBX_AWW_latwaarde_van));

        // Buying noad stops the interstitial: the forward result is there without idling.
        koop(activiteit, "noad");
        assertEquals(View.GONE, activiteit.BTN_MAC_geen_advertenties.getVisibility());
        // Cleared so the assert proves a fresh calculation.
        activiteit.TBX_AWW_latwaarde_naar.setText("");
        activiteit.BTN_MAC_van_naar.performClick();
        assertEquals("55.0000249", tekst(activiteit.TBX_AWW_latwaarde_naar));

        // Back to unpaid with ads, so a fresh activity can buy only 'both'.
        bewaar(activiteit, "vrijgekocht", "nee");
        bewaar(activiteit, "advertenties", "ja");
        MainActivity beide = startEnWacht();
        vulVoorbeeldNaar(beide);
        koop(beide, "both");
        assertEquals(View.GONE, beide.BTN_MAC_beide.getVisibility());
        // 'both' alone unlocks the reverse direction and, as no idle is needed, removes the
        // interstitial too.
        beide.BTN_MAC_naar_van.performClick();
        assertEquals("55.0000000", tekst(beide.TBX_AWW_latwaarde_van));
    }

    @Test
    public void theUpdateCheckOffersAnAvailableUpdateAndOkStartsIt() {
        startEnWacht();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        AppUpdateManager.updateAvailable = true;
        MainActivity activiteit = startEnWacht();
        assertEquals(activiteit.getString(R.string.STR_er_is_een_nieuwe_versie_wilt_u_updaten), laatsteMelding());
        // OK on the update question starts exactly one update flow.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AppUpdateManager.updateFlowsStarted);
    }
}
