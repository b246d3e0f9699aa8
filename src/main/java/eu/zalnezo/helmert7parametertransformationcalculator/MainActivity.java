/*
 * Turns a latitude and longitude on one ellipsoid into the matching pair on another, and wraps
 * that in an activity that saves its inputs, shows interstitial ads and sells in-app products.
 * Both calculation methods check every field and validate latitude and longitude. They then store
 * the ellipsoid and seven parameter fields in the activity's preferences and pass the point
 * through FNT_ECEF_LLA2XYZ, a Helmert call and FNT_ECEF_XYZ2LLA, writing the formatted result into
 * the opposite pair of fields. Ads and billing only come into play when the package name equals
 * the string compared in onCreate. The flags STR_advertenties and STR_vrijgekocht are read from
 * preferences at start and rewritten in onPurchasesUpdated; they decide whether an ad comes before
 * a calculation, whether the reverse direction is open and which purchase buttons are shown.
 * STR_richting carries the chosen direction across an ad so onAdClosed can run the right
 * calculation afterwards.
 */
package eu.zalnezo.helmert7parametertransformationcalculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements PurchasesUpdatedListener so the billing client built in
 * FNT_google_inapp_aankoop_instellen reports finished purchases to onPurchasesUpdated. All state
 * lives in instance fields and is lost when the activity is recreated, apart from what is written
 * through getPreferences.
 */
public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener
{
    /**
     * Scratch arrays for one calculation. DBG_coordinaat first holds the three values from
     * FNT_ECEF_LLA2XYZ and DBG_coordinaat2 the three from the Helmert call. DBG_coordinaat is then
     * overwritten with the FNT_ECEF_XYZ2LLA result, whose indexes 0 and 1 are shown as latitude
     * and longitude.
     */
    double[] DBG_coordinaat, DBG_coordinaat2;
    /**
     * Input latitude and longitude parsed from the side being converted from. DBL_lon0 is shifted
     * into 0..360 before use, so -5 is passed on as 355.
     */
    double DBL_lat0, DBL_lon0;
    /**
     * Rebuilt on each calculation from the current default locale, so output uses that locale's
     * decimal separator, for example 52,1234567 under a locale with a decimal comma.
     */
    DecimalFormat DCF_zeven_decimalen;
    DecimalFormatSymbols DFS_getalsymbolen;

    /**
     * Seed values for the ellipsoid and parameter fields, read from preferences once in onCreate.
     * Later edits go straight from the fields to preferences without updating these strings.
     */
    String STR_a_van, STR_een_gedeeld_door_f_van, STR_a_naar, STR_een_gedeeld_door_f_naar;
    String STR_dx, STR_dy, STR_dz, STR_rx, STR_ry, STR_rz, STR_ds;
    /**
     * STR_richting is written just before an ad is shown and read in onAdClosed: "naar" runs
     * FNT_berekening_van_naar, anything else runs FNT_berekening_naar_van. STR_advertenties and
     * STR_vrijgekocht hold "ja" or "nee" and mirror the preference keys "advertenties" and
     * "vrijgekocht".
     */
    String STR_richting, STR_applicatie_id, STR_advertenties, STR_vrijgekocht;

    /**
     * Holds this activity so the billing lambdas can pass it to launchBillingFlow.
     */
    Activity ATV_activiteit;
    /**
     * One builder reused by every dialog. Each alert assigns a fresh AlertDialog.Builder before
     * setting its title, message and buttons.
     */
    AlertDialog.Builder ALD_BLD_waarschuwing;
    /**
     * Created only in the package-name branch of onCreate. Otherwise it stays null, and the click
     * handlers test the same package name before they touch it.
     */
    private InterstitialAd mInterstitialAd;

    ImageButton BTN_MAC_naar_van, BTN_MAC_van_naar;
    /**
     * Purchase buttons, hidden in onCreate and made visible only once the product query in
     * FNT_google_inapp_aankoop_instellen has filled their text. That text also serves as the
     * lookup key when a button is clicked.
     */
    Button BTN_MAC_beide, BTN_MAC_volledige_functionaliteit, BTN_MAC_geen_advertenties;

    EditText TBX_AWW_awaarde_van, TBX_AWW_een_gedeeld_door_fwaarde_van;
    EditText TBX_AWW_awaarde_naar, TBX_AWW_een_gedeeld_door_fwaarde_naar;
    EditText TBX_AWW_dX_waarde, TBX_AWW_dY_waarde, TBX_AWW_dZ_waarde;
    EditText TBX_AWW_RX_waarde, TBX_AWW_RY_waarde, TBX_AWW_RZ_waarde;
    EditText TBX_AWW_S_waarde;
    EditText TBX_AWW_latwaarde_van, TBX_AWW_lonwaarde_van;
    EditText TBX_AWW_latwaarde_naar, TBX_AWW_lonwaarde_naar;

    /**
     * Activity-private preferences holding the ellipsoid values, the seven parameters and the two
     * purchase flags. Every write takes a new editor and applies it at once.
     */
    SharedPreferences SHP_onthouden_zaken;
    SharedPreferences.Editor SHP_EDT_onthouden_zaken_schrijver;

    /**
     * Stays 0 until the first onStart of this activity instance, then becomes 1, so the update
     * check runs once per creation rather than on every return to the foreground.
     */
    int INT_licentie_check;
    /**
     * Built only by FNT_google_inapp_aankoop_instellen, which onCreate calls inside the
     * package-name branch. The purchase button handlers and onPurchasesUpdated all use it.
     */
    private BillingClient billingClient;

    /**
     * Wires up the screen: hides the purchase buttons, sets up ads and billing for the matching
     * package name, fills the fields from preferences and attaches the click handlers. The fields
     * must be looked up before the stored strings are copied into them, and the handlers use the
     * fields assigned here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ATV_activiteit = this;

        // These three views are looked up before the ad and billing setup, because the billing
        // callback later writes their text and visibility.
        BTN_MAC_volledige_functionaliteit = findViewById(R.id.BTN_MAC_volledige_functionaliteit);
        BTN_MAC_beide = findViewById(R.id.BTN_MAC_beide);
        BTN_MAC_geen_advertenties = findViewById(R.id.BTN_MAC_geen_advertenties);

        // The buttons start hidden so nothing can be bought before the product query has put a
        // title and price on them.
        BTN_MAC_volledige_functionaliteit.setVisibility(View.GONE);
        BTN_MAC_beide.setVisibility(View.GONE);
        BTN_MAC_geen_advertenties.setVisibility(View.GONE);

        // The package name chooses the behaviour. Only for the name compared below are ads loaded,
        // billing connected and the reverse calculation gated behind a purchase.
        STR_applicatie_id = getApplicationContext().getPackageName();

        if (STR_applicatie_id.equals("eu.zalnezo.helmert7parametertransformationcalculatorfree"))
        {
            // The completion listener is empty; the interstitial is set up right after without
            // waiting for it.
            MobileAds.initialize(this, new OnInitializationCompleteListener()
            {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus)
                {
                }
            });

            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

            // The first ad is requested immediately, and the listener is attached afterwards. All
            // callbacks except onAdClosed are empty.
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            mInterstitialAd.setAdListener(new AdListener()
            {
                @Override
                public void onAdLoaded()
                {
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError)
                {
                }

                @Override
                public void onAdOpened()
                {
                }

                @Override
                public void onAdClicked()
                {
                }

                @Override
                public void onAdLeftApplication()
                {
                }

                // Runs once the user dismisses an ad. It requests the next ad and then performs
                // the calculation that was postponed to show this one.
                @Override
                public void onAdClosed()
                {
                    // Code to be executed when the interstitial ad is closed.
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());

                    // STR_richting was set by the handler that showed the ad. The requested
                    // calculation therefore runs after the ad rather than before it.
                    if(STR_richting.equals("naar"))
                    {
                        FNT_berekening_van_naar();
                    }
                    else
                    {
                        FNT_berekening_naar_van();
                    }
                }
            });

            // Billing is connected only in this branch, so billingClient stays null for any other
            // package name.
            FNT_google_inapp_aankoop_instellen();
        }

        // Reset on every creation so the following onStart checks for an update again.
        INT_licentie_check = 0;

        // The direction buttons and all thirteen input fields are looked up here. Both calculation
        // methods read them on every run.
        BTN_MAC_van_naar = findViewById(R.id.BTN_MAC_van_naar);
        BTN_MAC_naar_van = findViewById(R.id.BTN_MAC_naar_van);
        TBX_AWW_latwaarde_van = findViewById(R.id.TBX_AWW_latwaarde_van);
        TBX_AWW_lonwaarde_van = findViewById(R.id.TBX_AWW_lonwaarde_van);
        TBX_AWW_awaarde_van = findViewById(R.id.TBX_AWW_awaarde_van);
        TBX_AWW_een_gedeeld_door_fwaarde_van = findViewById(R.id.TBX_AWW_een_gedeeld_door_fwaarde_van);
        TBX_AWW_latwaarde_naar = findViewById(R.id.TBX_AWW_latwaarde_naar);
        TBX_AWW_lonwaarde_naar = findViewById(R.id.TBX_AWW_lonwaarde_naar);
        TBX_AWW_awaarde_naar = findViewById(R.id.TBX_AWW_awaarde_naar);
        TBX_AWW_een_gedeeld_door_fwaarde_naar = findViewById(R.id.TBX_AWW_een_gedeeld_door_fwaarde_naar);
        TBX_AWW_dX_waarde = findViewById(R.id.TBX_AWW_dX_waarde);
        TBX_AWW_dY_waarde = findViewById(R.id.TBX_AWW_dY_waarde);
        TBX_AWW_dZ_waarde = findViewById(R.id.TBX_AWW_dZ_waarde);
        TBX_AWW_RX_waarde = findViewById(R.id.TBX_AWW_RX_waarde);
        TBX_AWW_RY_waarde = findViewById(R.id.TBX_AWW_RY_waarde);
        TBX_AWW_RZ_waarde = findViewById(R.id.TBX_AWW_RZ_waarde);
        TBX_AWW_S_waarde = findViewById(R.id.TBX_AWW_S_waarde);

        // getPreferences returns a file private to this activity; each key falls back to a default
        // on first start.
        SHP_onthouden_zaken = getPreferences(Context.MODE_PRIVATE);
        // The defaults 6378137 and 298.257223563 are the WGS 84 semi-major axis and inverse
        // flattening, used for both the source and the target ellipsoid. The seven parameters
        // default to 0.
        STR_a_van = SHP_onthouden_zaken.getString("a_van", "6378137");
        STR_een_gedeeld_door_f_van = SHP_onthouden_zaken.getString("een_gedeeld_door_f_van", "298.257223563");
        STR_a_naar = SHP_onthouden_zaken.getString("a_naar", "6378137");
        STR_een_gedeeld_door_f_naar = SHP_onthouden_zaken.getString("een_gedeeld_door_f_naar", "298.257223563");
        STR_dx = SHP_onthouden_zaken.getString("dx", "0");
        STR_dy = SHP_onthouden_zaken.getString("dy", "0");
        STR_dz = SHP_onthouden_zaken.getString("dz", "0");
        STR_rx = SHP_onthouden_zaken.getString("rx", "0");
        STR_ry = SHP_onthouden_zaken.getString("ry", "0");
        STR_rz = SHP_onthouden_zaken.getString("rz", "0");
        STR_ds = SHP_onthouden_zaken.getString("ds", "0");

        // Without stored values the app starts with ads on ("ja") and nothing bought ("nee").
        // onPurchasesUpdated rewrites both keys.
        STR_advertenties = SHP_onthouden_zaken.getString("advertenties", "ja");
        STR_vrijgekocht = SHP_onthouden_zaken.getString("vrijgekocht", "nee");

        // Stored strings already have any comma replaced by a dot, because the calculation methods
        // save them that way.
        TBX_AWW_awaarde_van.setText(STR_a_van);
        TBX_AWW_een_gedeeld_door_fwaarde_van.setText(STR_een_gedeeld_door_f_van);
        TBX_AWW_awaarde_naar.setText(STR_a_naar);
        TBX_AWW_een_gedeeld_door_fwaarde_naar.setText(STR_een_gedeeld_door_f_naar);
        TBX_AWW_dX_waarde.setText(STR_dx);
        TBX_AWW_dY_waarde.setText(STR_dy);
        TBX_AWW_dZ_waarde.setText(STR_dz);
        TBX_AWW_RX_waarde.setText(STR_rx);
        TBX_AWW_RY_waarde.setText(STR_ry);
        TBX_AWW_RZ_waarde.setText(STR_rz);
        TBX_AWW_S_waarde.setText(STR_ds);

        // Starts a purchase for the product whose title begins with this button's label. The label
        // is the text before the first hyphen, minus its last character, which undoes the " -
        // price" format written in FNT_google_inapp_aankoop_instellen.
        BTN_MAC_volledige_functionaliteit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    // Producttitel is het deel van de knoptekst voor " - prijs"
                    String STR_prijs = BTN_MAC_volledige_functionaliteit.getText().toString();
                    String[] STA_bewerk_prijs = STR_prijs.split("-");
                    // Worked example: the button text "Full version  - 2,99" splits on "-" into
                    // "Full version  " and " 2,99", and dropping the last character leaves "Full
                    // version ". An empty text splits into one empty string, substring(0, -1)
                    // throws, and the outer catch swallows it, so the click does nothing.
                    String STR_te_zoeken = STA_bewerk_prijs[0].substring(0, STA_bewerk_prijs[0].length() - 1);

                    // All three product ids are queried every time, and the matching product is
                    // picked by title, not by id.
                    List<String> skuList = new ArrayList<>();
                    skuList.add("both");
                    skuList.add("fufu");
                    skuList.add("noad");
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

                    // The query answers asynchronously. STR_te_zoeken is effectively final, which
                    // lets the lambda read it.
                    billingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList) ->
                    {
                        try
                        {
                            // A null skuDetailsList throws here and is swallowed, so a failed
                            // query ends the click without any message.
                            for (SkuDetails skuDetails : skuDetailsList)
                            {
                                String STR_tmp_ret = skuDetails.getTitle();
                                // Only the first STR_te_zoeken.length() characters of the title
                                // are compared. For the title "Full version (App)" and the search
                                // text "Full version ", both sides are 13 characters and match. A
                                // title shorter than the search text throws, and the catch ends
                                // the whole loop.
                                STR_tmp_ret = STR_tmp_ret.substring(0, STR_te_zoeken.length());

                                if (STR_tmp_ret.equals(STR_te_zoeken))
                                {
                                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetails)
                                            .build();
                                    // Launches the billing flow for each matching title. The
                                    // outcome arrives later in onPurchasesUpdated.
                                    billingClient.launchBillingFlow(ATV_activiteit, flowParams);
                                }
                            }
                        }
                        catch (Exception e)
                        {
                        }
                    });
                }
                catch (Exception e)
                {
                }
            }
        });

        // Same lookup and purchase flow as BTN_MAC_volledige_functionaliteit, keyed on this
        // button's label.
        BTN_MAC_beide.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    String STR_prijs = BTN_MAC_beide.getText().toString();
                    String[] STA_bewerk_prijs = STR_prijs.split("-");
                    String STR_te_zoeken = STA_bewerk_prijs[0].substring(0, STA_bewerk_prijs[0].length() - 1);

                    List<String> skuList = new ArrayList<>();
                    skuList.add("both");
                    skuList.add("fufu");
                    skuList.add("noad");
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

                    billingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList) ->
                    {
                        try
                        {
                            for (SkuDetails skuDetails : skuDetailsList)
                            {
                                String STR_tmp_ret = skuDetails.getTitle();
                                STR_tmp_ret = STR_tmp_ret.substring(0, STR_te_zoeken.length());

                                if (STR_tmp_ret.equals(STR_te_zoeken))
                                {
                                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetails)
                                            .build();
                                    billingClient.launchBillingFlow(ATV_activiteit, flowParams);
                                }
                            }
                        }
                        catch (Exception e)
                        {
                        }
                    });
                }
                catch (Exception e)
                {
                }
            }
        });

        // Same lookup and purchase flow as the other two purchase buttons, keyed on this button's
        // label.
        BTN_MAC_geen_advertenties.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    String STR_prijs = BTN_MAC_geen_advertenties.getText().toString();
                    String[] STA_bewerk_prijs = STR_prijs.split("-");
                    String STR_te_zoeken = STA_bewerk_prijs[0].substring(0, STA_bewerk_prijs[0].length() - 1);

                    List<String> skuList = new ArrayList<>();
                    skuList.add("both");
                    skuList.add("fufu");
                    skuList.add("noad");
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

                    billingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList) ->
                    {
                        try
                        {
                            for (SkuDetails skuDetails : skuDetailsList)
                            {
                                String STR_tmp_ret = skuDetails.getTitle();
                                STR_tmp_ret = STR_tmp_ret.substring(0, STR_te_zoeken.length());

                                if (STR_tmp_ret.equals(STR_te_zoeken))
                                {
                                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetails)
                                            .build();
                                    billingClient.launchBillingFlow(ATV_activiteit, flowParams);
                                }
                            }
                        }
                        catch (Exception e)
                        {
                        }
                    });
                }
                catch (Exception e)
                {
                }
            }
        });

        // Source-to-target calculation, available to every user. In the package-name branch an ad
        // is shown first when STR_advertenties is "ja" and an ad is loaded, and the calculation
        // then runs from onAdClosed. In every other case it runs at once.
        BTN_MAC_van_naar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (STR_applicatie_id.equals("eu.zalnezo.helmert7parametertransformationcalculatorfree"))
                {
                    if (STR_advertenties.equals("ja"))
                    {
                        if (mInterstitialAd.isLoaded())
                        {
                            // Must be set before show(), because onAdClosed reads it to pick the
                            // calculation.
                            STR_richting = "naar";
                            mInterstitialAd.show();
                        }
                        else
                        {
                            FNT_berekening_van_naar();
                        }
                    }
                    else
                    {
                        FNT_berekening_van_naar();
                    }
                }
                else
                {
                    FNT_berekening_van_naar();
                }
            }
        });

        // Target-to-source calculation. In the package-name branch it requires STR_vrijgekocht to
        // be "ja"; otherwise a dialog offers a purchase instead. When it is unlocked, the same
        // ad-then-calculate rule as BTN_MAC_van_naar applies, using STR_richting "van".
        BTN_MAC_naar_van.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (STR_applicatie_id.equals("eu.zalnezo.helmert7parametertransformationcalculatorfree"))
                {
                    if (STR_vrijgekocht.equals("ja"))
                    {
                        if (STR_advertenties.equals("ja"))
                        {
                            if (mInterstitialAd.isLoaded())
                            {
                                STR_richting = "van";
                                mInterstitialAd.show();
                            }
                            else
                            {
                                FNT_berekening_naar_van();
                            }
                        }
                        else
                        {
                            FNT_berekening_naar_van();
                        }
                    }
                    else
                    {
                        // When the user confirms, the dialog starts the purchase flow for one
                        // product. If BTN_MAC_beide is visible, that product is used. Otherwise
                        // the full-functionality product is used when its button is visible. If
                        // both buttons are hidden, nothing happens.
                        ALD_BLD_waarschuwing = new AlertDialog.Builder(MainActivity.this);
                        ALD_BLD_waarschuwing.setTitle(getResources().getString(R.string.STR_melding));
                        ALD_BLD_waarschuwing.setMessage(getResources().getString(R.string.STR_wilt_u_deze_functie_gebruiken));
                        ALD_BLD_waarschuwing.setPositiveButton(getResources().getString(R.string.STR_ja), (dialog, which) ->
                        {
                            // Visibility set by the product query and by onPurchasesUpdated
                            // decides which product is offered. No separate flag is consulted
                            // here.
                            if (BTN_MAC_beide.getVisibility() == View.GONE)
                            {
                                if (BTN_MAC_volledige_functionaliteit.getVisibility() != View.GONE)
                                {
                                    try
                                    {
                                        // Same label parsing as the
                                        // BTN_MAC_volledige_functionaliteit handler: the text
                                        // before the first hyphen, minus its last character.
                                        String STR_prijs = BTN_MAC_volledige_functionaliteit.getText().toString();
                                        String[] STA_bewerk_prijs = STR_prijs.split("-");
                                        String STR_te_zoeken = STA_bewerk_prijs[0].substring(0, STA_bewerk_prijs[0].length() - 1);

                                        List<String> skuList = new ArrayList<>();
                                        skuList.add("both");
                                        skuList.add("fufu");
                                        skuList.add("noad");
                                        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                                        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

                                        billingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList) ->
                                        {
                                            try
                                            {
                                                for (SkuDetails skuDetails : skuDetailsList)
                                                {
                                                    String STR_tmp_ret = skuDetails.getTitle();
                                                    STR_tmp_ret = STR_tmp_ret.substring(0, STR_te_zoeken.length());

                                                    if (STR_tmp_ret.equals(STR_te_zoeken))
                                                    {
                                                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                                                .setSkuDetails(skuDetails)
                                                                .build();
                                                        billingClient.launchBillingFlow(ATV_activiteit, flowParams);
                                                    }
                                                }
                                            }
                                            catch (Exception e)
                                            {
                                            }
                                        });
                                    }
                                    catch (Exception e)
                                    {
                                    }
                                }
                            }
                            else
                            {
                                // Same lookup as the BTN_MAC_beide handler: its label prefix is
                                // matched against the product titles.
                                try
                                {
                                    String STR_prijs = BTN_MAC_beide.getText().toString();
                                    String[] STA_bewerk_prijs = STR_prijs.split("-");
                                    String STR_te_zoeken = STA_bewerk_prijs[0].substring(0, STA_bewerk_prijs[0].length() - 1);

                                    List<String> skuList = new ArrayList<>();
                                    skuList.add("both");
                                    skuList.add("fufu");
                                    skuList.add("noad");
                                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

                                    billingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList) ->
                                    {
                                        try
                                        {
                                            for (SkuDetails skuDetails : skuDetailsList)
                                            {
                                                String STR_tmp_ret = skuDetails.getTitle();
                                                STR_tmp_ret = STR_tmp_ret.substring(0, STR_te_zoeken.length());

                                                if (STR_tmp_ret.equals(STR_te_zoeken))
                                                {
                                                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                                            .setSkuDetails(skuDetails)
                                                            .build();
                                                    billingClient.launchBillingFlow(ATV_activiteit, flowParams);
                                                }
                                            }
                                        }
                                        catch (Exception e)
                                        {
                                        }
                                    });
                                }
                                catch (Exception e)
                                {
                                }
                            }
                        });
                        // The negative button only closes the dialog.
                        ALD_BLD_waarschuwing.setNegativeButton(getResources().getString(R.string.STR_nee), (dialog, which) ->
                        {
                        });
                        ALD_BLD_waarschuwing.show();
                    }
                }
                else
                {
                    FNT_berekening_naar_van();
                }
            }
        });
    }

    /**
     * Offers an immediate in-app update when the update service reports that one is available. The
     * request is asynchronous, so the dialog appears from the success listener, possibly after the
     * user has started working.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        // Only the first onStart after onCreate performs the check. INT_licentie_check is set to 1
        // below whether or not the check ran.
        if (INT_licentie_check == 0)
        {
            int APP_UPDATE_REQUEST_CODE = 1;
            // The update manager is used only from Lollipop (API 21) on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
                appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo ->
                {
                    // Only UPDATE_AVAILABLE leads to a prompt. Any other availability state, or a
                    // failed request, shows nothing.
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE)
                    {
                        // Waarschuwing tonen over update
                        ALD_BLD_waarschuwing = new AlertDialog.Builder(MainActivity.this);
                        ALD_BLD_waarschuwing.setTitle(getResources().getString(R.string.STR_melding));
                        ALD_BLD_waarschuwing.setMessage(getResources().getString(R.string.STR_er_is_een_nieuwe_versie_wilt_u_updaten));
                        ALD_BLD_waarschuwing.setPositiveButton(getResources().getString(R.string.STR_ok), (dialog, which) ->
                        {
                            try
                            {
                                // Starts the blocking update flow. Any exception from starting it
                                // is ignored, which leaves the user on the current version.
                                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, MainActivity.this, APP_UPDATE_REQUEST_CODE);
                            }
                            catch (Exception exception)
                            {
                            }
                        });
                        // Declining only closes the dialog. No further prompt comes until the
                        // activity is created again.
                        ALD_BLD_waarschuwing.setNegativeButton(getResources().getString(R.string.STR_nee), (dialog, which) ->
                        {
                        });
                        ALD_BLD_waarschuwing.show();
                    }
                });
            }
        }
        // Set after the block, so a device below Lollipop also marks the check as done.
        INT_licentie_check = 1;
    }

    /**
     * Computes source-side latitude and longitude from the target-side pair. The target lat/lon
     * and the target ellipsoid go to FNT_ECEF_LLA2XYZ with height 0. The three results and the
     * seven parameters go to FNT_helmert_target2source, and that result goes to FNT_ECEF_XYZ2LLA
     * with the source ellipsoid. Called directly by BTN_MAC_naar_van or from onAdClosed.
     */
    public void FNT_berekening_naar_van()
    {
        // All thirteen fields must be non-empty. The comma replacement does not change the length,
        // so this is only an emptiness check. Text such as "abc" passes here and is caught as a
        // NumberFormatException below.
        if ((TBX_AWW_latwaarde_naar.getText().toString().replace(",", ".").length() > 0) && (TBX_AWW_lonwaarde_naar.getText().toString().replace(",", ".").length() > 0) && (TBX_AWW_awaarde_van.getText().toString().replace(",", ".").length() > 0) && (TBX_AWW_een_gedeeld_door_fwaarde_van.getText().toString().replace(",", ".").length() > 0) && (TBX_AWW_awaarde_naar.getText().toString().replace(",", ".").length() > 0) && (TBX_AWW_een_gedeeld_door_fwaarde_naar.getText().toString().replace(",", ".").length() > 0) && (TBX_AWW_dX_waarde.getText().toString().replace(",", ".").length() > 0) && (TBX_AWW_dY_waarde.getText().toString().replace(",", ".").length() > 0) && (TBX_AWW_dZ_waarde.getText().toString().replace(",", ".").length() > 0) && (TBX_AWW_RX_waarde.getText().toString().replace(",", ".").length() > 0) && (TBX_AWW_RY_waarde.getText().toString().replace(",", ".").length() > 0) && (TBX_AWW_RZ_waarde.getText().toString().replace(",", ".").length() > 0) && (TBX_AWW_S_waarde.getText().toString().replace(",", ".").length() > 0))
        {
            try
            {
                // Commas become dots, so both 52,1 and 52.1 parse. Text containing both, such as
                // 1.234,5, becomes 1.234.5 and fails to parse.
                DBL_lat0 = Double.parseDouble(TBX_AWW_latwaarde_naar.getText().toString().replace(",", "."));
                DBL_lon0 = Double.parseDouble(TBX_AWW_lonwaarde_naar.getText().toString().replace(",", "."));
                // Latitude must lie in -90..90 inclusive. A value of 91 or -90.5 only shows a
                // warning; nothing is computed or saved.
                if (DBL_lat0 > 90 || DBL_lat0 < -90)
                {
                    ALD_BLD_waarschuwing = new AlertDialog.Builder(MainActivity.this);
                    ALD_BLD_waarschuwing.setTitle(getResources().getString(R.string.STR_melding));
                    ALD_BLD_waarschuwing.setMessage(getResources().getString(R.string.STR_de_waarde_van_de_latitude_moet_liggen_tussen));
                    ALD_BLD_waarschuwing.setPositiveButton(getResources().getString(R.string.STR_ok), (dialog, which) -> {});
                    ALD_BLD_waarschuwing.show();
                }
                else
                {
                    // Negatieve lengtegraad omzetten naar het bereik 0-360
                    if (DBL_lon0 < 0){DBL_lon0 += 360;}
                    // After the shift, -5 becomes 355 and passes, and 360 also passes. -400
                    // becomes -40 and 400 stays 400, and both are rejected, so accepted input runs
                    // from -360 to 360.
                    if (DBL_lon0 < 0 || DBL_lon0 > 360)
                    {
                        ALD_BLD_waarschuwing = new AlertDialog.Builder(MainActivity.this);
                        ALD_BLD_waarschuwing.setTitle(getResources().getString(R.string.STR_melding));
                        ALD_BLD_waarschuwing.setMessage(getResources().getString(R.string.STR_de_waarde_van_de_longitude_moet_liggen_tussen));
                        ALD_BLD_waarschuwing.setPositiveButton(getResources().getString(R.string.STR_ok), (dialog, which) -> {});
                        ALD_BLD_waarschuwing.show();
                    }
                    else
                    {
                        // Saved only after the latitude and longitude checks pass, and before the
                        // parameters are parsed. Values are stored with dots, so the next start
                        // shows them in that form.
                        SHP_EDT_onthouden_zaken_schrijver = getPreferences(Context.MODE_PRIVATE).edit();
                        SHP_EDT_onthouden_zaken_schrijver.putString("a_van", TBX_AWW_awaarde_van.getText().toString().replace(",", "."));
                        SHP_EDT_onthouden_zaken_schrijver.putString("een_gedeeld_door_f_van", TBX_AWW_een_gedeeld_door_fwaarde_van.getText().toString().replace(",", "."));
                        SHP_EDT_onthouden_zaken_schrijver.putString("a_naar", TBX_AWW_awaarde_naar.getText().toString().replace(",", "."));
                        SHP_EDT_onthouden_zaken_schrijver.putString("een_gedeeld_door_f_naar", TBX_AWW_een_gedeeld_door_fwaarde_naar.getText().toString().replace(",", "."));
                        SHP_EDT_onthouden_zaken_schrijver.putString("dx", TBX_AWW_dX_waarde.getText().toString().replace(",", "."));
                        SHP_EDT_onthouden_zaken_schrijver.putString("dy", TBX_AWW_dY_waarde.getText().toString().replace(",", "."));
                        SHP_EDT_onthouden_zaken_schrijver.putString("dz", TBX_AWW_dZ_waarde.getText().toString().replace(",", "."));
                        SHP_EDT_onthouden_zaken_schrijver.putString("rx", TBX_AWW_RX_waarde.getText().toString().replace(",", "."));
                        SHP_EDT_onthouden_zaken_schrijver.putString("ry", TBX_AWW_RY_waarde.getText().toString().replace(",", "."));
                        SHP_EDT_onthouden_zaken_schrijver.putString("rz", TBX_AWW_RZ_waarde.getText().toString().replace(",", "."));
                        SHP_EDT_onthouden_zaken_schrijver.putString("ds", TBX_AWW_S_waarde.getText().toString().replace(",", "."));
                        // apply() writes asynchronously, so the calculation continues without
                        // waiting for storage.
                        SHP_EDT_onthouden_zaken_schrijver.apply();

                        // Height is always 0. The target ellipsoid is used because the input point
                        // lies on the target side.
                        DBG_coordinaat = HLP_BER_transformatie_ecef.FNT_ECEF_LLA2XYZ(getApplicationContext(), DBL_lat0, DBL_lon0, 0, Double.parseDouble(TBX_AWW_awaarde_naar.getText().toString().replace(",", ".")), Double.parseDouble(TBX_AWW_een_gedeeld_door_fwaarde_naar.getText().toString().replace(",", ".")));
                        // The parameter fields are passed in the order dX, dY, dZ, RX, RY, RZ, S,
                        // the same order used for FNT_helmert_source2target.
                        DBG_coordinaat2 = HLP_BER_transformatie_helmert.FNT_helmert_target2source(getApplicationContext(), DBG_coordinaat[0], DBG_coordinaat[1], DBG_coordinaat[2], Double.parseDouble(TBX_AWW_dX_waarde.getText().toString().replace(",", ".")), Double.parseDouble(TBX_AWW_dY_waarde.getText().toString().replace(",", ".")), Double.parseDouble(TBX_AWW_dZ_waarde.getText().toString().replace(",", ".")), Double.parseDouble(TBX_AWW_RX_waarde.getText().toString().replace(",", ".")), Double.parseDouble(TBX_AWW_RY_waarde.getText().toString().replace(",", ".")), Double.parseDouble(TBX_AWW_RZ_waarde.getText().toString().replace(",", ".")), Double.parseDouble(TBX_AWW_S_waarde.getText().toString().replace(",", ".")));
                        // Converts back with the source ellipsoid. Indexes 0 and 1 of the result
                        // are shown, and any further values are ignored.
                        DBG_coordinaat = HLP_BER_transformatie_ecef.FNT_ECEF_XYZ2LLA(getApplicationContext(), DBG_coordinaat2[0], DBG_coordinaat2[1], DBG_coordinaat2[2], Double.parseDouble(TBX_AWW_awaarde_van.getText().toString().replace(",", ".")), Double.parseDouble(TBX_AWW_een_gedeeld_door_fwaarde_van.getText().toString().replace(",", ".")));

                        // Under a locale with a decimal comma the output contains commas. The
                        // parse above turns those back into dots when a result is reused as input.
                        DFS_getalsymbolen = new DecimalFormatSymbols(Locale.getDefault());
                        // The pattern ####0.0000000 always gives seven decimals and at least one
                        // integer digit, so 4.9 becomes 4.9000000 and 0.25 becomes 0.2500000.
                        DCF_zeven_decimalen = new DecimalFormat("####0.0000000", DFS_getalsymbolen);

                        // Only the source fields change; every other field keeps what was typed.
                        TBX_AWW_latwaarde_van.setText(DCF_zeven_decimalen.format(DBG_coordinaat[0]));
                        TBX_AWW_lonwaarde_van.setText(DCF_zeven_decimalen.format(DBG_coordinaat[1]));
                    }
                }
            }
            catch (NumberFormatException e)
            {
                // A field that cannot be parsed ends up here with the same message as an empty
                // field, and no result is written.
                ALD_BLD_waarschuwing = new AlertDialog.Builder(MainActivity.this);
                ALD_BLD_waarschuwing.setTitle(getResources().getString(R.string.STR_melding));
                ALD_BLD_waarschuwing.setMessage(getResources().getString(R.string.STR_alle_parameters_en_de_latitude_en_longitude_van_de_oorsprong_moeten_een_waarde_hebben));
                ALD_BLD_waarschuwing.setPositiveButton(getResources().getString(R.string.STR_ok), (dialog, which) -> {});
                ALD_BLD_waarschuwing.show();
            }
        }
        else
        {
            // At least one field is empty, so the warning is shown and nothing is parsed or saved.
            ALD_BLD_waarschuwing = new AlertDialog.Builder(MainActivity.this);
            ALD_BLD_waarschuwing.setTitle(getResources().getString(R.string.STR_melding));
            ALD_BLD_waarschuwing.setMessage(getResources().getString(R.string.STR_alle_parameters_en_de_latitude_en_longitude_van_de_oorsprong_moeten_een_waarde_hebben));
            ALD_BLD_waarschuwing.setPositiveButton(getResources().getString(R.string.STR_ok), (dialog, which) -> {});
            ALD_BLD_waarschuwing.show();
        }
    }

    /**
     * Mirror of FNT_berekening_naar_van. It reads the source pair, converts it with the source
     * ellipsoid, applies FNT_helmert_source2target, converts back with the target ellipsoid and
     * writes the target pair. Validation, saving and formatting follow the same rules.
     */
    public void FNT_berekening_van_naar()
    {
        // Same thirteen-field emptiness check, here using the source latitude and longitude
        // instead of the target pair.
        if ((TBX_AWW_latwaarde_van.getText().toString().replace(",", ".").length() > 0) && (TBX_AWW_lonwaarde_van.getText().toString().replace(",", ".").length() > 0) && (TBX_AWW_awaarde_van.getText().toString().replace(",", ".").length() > 0) && (TBX_AWW_een_gedeeld_door_fwaarde_van.getText().toString().replace(",", ".").length() > 0) && (TBX_AWW_awaarde_naar.getText().toString().replace(",", ".").length() > 0) && (TBX_AWW_een_gedeeld_door_fwaarde_naar.getText().toString().replace(",", ".").length() > 0) && (TBX_AWW_dX_waarde.getText().toString().replace(",", ".").length() > 0) && (TBX_AWW_dY_waarde.getText().toString().replace(",", ".").length() > 0) && (TBX_AWW_dZ_waarde.getText().toString().replace(",", ".").length() > 0) && (TBX_AWW_RX_waarde.getText().toString().replace(",", ".").length() > 0) && (TBX_AWW_RY_waarde.getText().toString().replace(",", ".").length() > 0) && (TBX_AWW_RZ_waarde.getText().toString().replace(",", ".").length() > 0) && (TBX_AWW_S_waarde.getText().toString().replace(",", ".").length() > 0))
        {
            try
            {
                DBL_lat0 = Double.parseDouble(TBX_AWW_latwaarde_van.getText().toString().replace(",", "."));
                DBL_lon0 = Double.parseDouble(TBX_AWW_lonwaarde_van.getText().toString().replace(",", "."));
                if (DBL_lat0 > 90 || DBL_lat0 < -90)
                {
                    ALD_BLD_waarschuwing = new AlertDialog.Builder(MainActivity.this);
                    ALD_BLD_waarschuwing.setTitle(getResources().getString(R.string.STR_melding));
                    ALD_BLD_waarschuwing.setMessage(getResources().getString(R.string.STR_de_waarde_van_de_latitude_moet_liggen_tussen));
                    ALD_BLD_waarschuwing.setPositiveButton(getResources().getString(R.string.STR_ok), (dialog, which) -> {});
                    ALD_BLD_waarschuwing.show();
                }
                else
                {
                    // Negatieve lengtegraad omzetten naar het bereik 0-360
                    if (DBL_lon0 < 0){DBL_lon0 += 360;}
                    // Same longitude rule as the other direction: -5 is used as 355, and anything
                    // outside -360..360 is rejected.
                    if (DBL_lon0 < 0 || DBL_lon0 > 360)
                    {
                        ALD_BLD_waarschuwing = new AlertDialog.Builder(MainActivity.this);
                        ALD_BLD_waarschuwing.setTitle(getResources().getString(R.string.STR_melding));
                        ALD_BLD_waarschuwing.setMessage(getResources().getString(R.string.STR_de_waarde_van_de_longitude_moet_liggen_tussen));
                        ALD_BLD_waarschuwing.setPositiveButton(getResources().getString(R.string.STR_ok), (dialog, which) -> {});
                        ALD_BLD_waarschuwing.show();
                    }
                    else
                    {
                        // Stores the same eleven keys as FNT_berekening_naar_van, so whichever
                        // direction last ran successfully sets the values restored at the next
                        // start.
                        SHP_EDT_onthouden_zaken_schrijver = getPreferences(Context.MODE_PRIVATE).edit();
                        SHP_EDT_onthouden_zaken_schrijver.putString("a_van", TBX_AWW_awaarde_van.getText().toString().replace(",", "."));
                        SHP_EDT_onthouden_zaken_schrijver.putString("een_gedeeld_door_f_van", TBX_AWW_een_gedeeld_door_fwaarde_van.getText().toString().replace(",", "."));
                        SHP_EDT_onthouden_zaken_schrijver.putString("a_naar", TBX_AWW_awaarde_naar.getText().toString().replace(",", "."));
                        SHP_EDT_onthouden_zaken_schrijver.putString("een_gedeeld_door_f_naar", TBX_AWW_een_gedeeld_door_fwaarde_naar.getText().toString().replace(",", "."));
                        SHP_EDT_onthouden_zaken_schrijver.putString("dx", TBX_AWW_dX_waarde.getText().toString().replace(",", "."));
                        SHP_EDT_onthouden_zaken_schrijver.putString("dy", TBX_AWW_dY_waarde.getText().toString().replace(",", "."));
                        SHP_EDT_onthouden_zaken_schrijver.putString("dz", TBX_AWW_dZ_waarde.getText().toString().replace(",", "."));
                        SHP_EDT_onthouden_zaken_schrijver.putString("rx", TBX_AWW_RX_waarde.getText().toString().replace(",", "."));
                        SHP_EDT_onthouden_zaken_schrijver.putString("ry", TBX_AWW_RY_waarde.getText().toString().replace(",", "."));
                        SHP_EDT_onthouden_zaken_schrijver.putString("rz", TBX_AWW_RZ_waarde.getText().toString().replace(",", "."));
                        SHP_EDT_onthouden_zaken_schrijver.putString("ds", TBX_AWW_S_waarde.getText().toString().replace(",", "."));
                        SHP_EDT_onthouden_zaken_schrijver.apply();

                        // The source ellipsoid is used here because the input point lies on the
                        // source side.
                        DBG_coordinaat = HLP_BER_transformatie_ecef.FNT_ECEF_LLA2XYZ(getApplicationContext(), DBL_lat0, DBL_lon0, 0, Double.parseDouble(TBX_AWW_awaarde_van.getText().toString().replace(",", ".")), Double.parseDouble(TBX_AWW_een_gedeeld_door_fwaarde_van.getText().toString().replace(",", ".")));
                        // Only the Helmert method differs from the other direction; the seven
                        // parameters are passed in the same order.
                        DBG_coordinaat2 = HLP_BER_transformatie_helmert.FNT_helmert_source2target(getApplicationContext(), DBG_coordinaat[0], DBG_coordinaat[1], DBG_coordinaat[2], Double.parseDouble(TBX_AWW_dX_waarde.getText().toString().replace(",", ".")), Double.parseDouble(TBX_AWW_dY_waarde.getText().toString().replace(",", ".")), Double.parseDouble(TBX_AWW_dZ_waarde.getText().toString().replace(",", ".")), Double.parseDouble(TBX_AWW_RX_waarde.getText().toString().replace(",", ".")), Double.parseDouble(TBX_AWW_RY_waarde.getText().toString().replace(",", ".")), Double.parseDouble(TBX_AWW_RZ_waarde.getText().toString().replace(",", ".")), Double.parseDouble(TBX_AWW_S_waarde.getText().toString().replace(",", ".")));
                        // Converts back with the target ellipsoid, the counterpart of the source
                        // ellipsoid used above.
                        DBG_coordinaat = HLP_BER_transformatie_ecef.FNT_ECEF_XYZ2LLA(getApplicationContext(), DBG_coordinaat2[0], DBG_coordinaat2[1], DBG_coordinaat2[2], Double.parseDouble(TBX_AWW_awaarde_naar.getText().toString().replace(",", ".")), Double.parseDouble(TBX_AWW_een_gedeeld_door_fwaarde_naar.getText().toString().replace(",", ".")));

                        DFS_getalsymbolen = new DecimalFormatSymbols(Locale.getDefault());
                        DCF_zeven_decimalen = new DecimalFormat("####0.0000000", DFS_getalsymbolen);

                        // Only the target fields are overwritten.
                        TBX_AWW_latwaarde_naar.setText(DCF_zeven_decimalen.format(DBG_coordinaat[0]));
                        TBX_AWW_lonwaarde_naar.setText(DCF_zeven_decimalen.format(DBG_coordinaat[1]));
                    }
                }
            }
            catch (NumberFormatException e)
            {
                ALD_BLD_waarschuwing = new AlertDialog.Builder(MainActivity.this);
                ALD_BLD_waarschuwing.setTitle(getResources().getString(R.string.STR_melding));
                ALD_BLD_waarschuwing.setMessage(getResources().getString(R.string.STR_alle_parameters_en_de_latitude_en_longitude_van_de_oorsprong_moeten_een_waarde_hebben));
                ALD_BLD_waarschuwing.setPositiveButton(getResources().getString(R.string.STR_ok), (dialog, which) -> {});
                ALD_BLD_waarschuwing.show();
            }
        }
        else
        {
            ALD_BLD_waarschuwing = new AlertDialog.Builder(MainActivity.this);
            ALD_BLD_waarschuwing.setTitle(getResources().getString(R.string.STR_melding));
            ALD_BLD_waarschuwing.setMessage(getResources().getString(R.string.STR_alle_parameters_en_de_latitude_en_longitude_van_de_oorsprong_moeten_een_waarde_hebben));
            ALD_BLD_waarschuwing.setPositiveButton(getResources().getString(R.string.STR_ok), (dialog, which) -> {});
            ALD_BLD_waarschuwing.show();
        }
    }

    /**
     * Builds the billing client with this activity as purchase listener and connects it. Once
     * connected, it queries the three product ids, turns their titles and prices into button
     * labels and chooses which buttons to show from STR_vrijgekocht and STR_advertenties. Until
     * this finishes the buttons stay hidden, and their handlers have no label to match.
     */
    public void FNT_google_inapp_aankoop_instellen()
    {
        // Initialize a new instance of BillingClient
        // Register PurchasesUpdatedListener (implemented in MainActivity)
        // Enable pending purchases
        billingClient = BillingClient.newBuilder(ATV_activiteit)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        // Start the setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        billingClient.startConnection(new BillingClientStateListener()
        {
            // Called asynchronously when the connection attempt ends. Any response code other than
            // OK leaves the buttons hidden.
            @Override
            public void onBillingSetupFinished(BillingResult billingResult)
            {
                try
                {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    {
                        List<String> skuList = new ArrayList<>();
                        skuList.add("both");
                        skuList.add("fufu");
                        skuList.add("noad");
                        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                        // billingResult1 is not checked. A null list skips all updates and leaves
                        // the buttons as they were.
                        billingClient.querySkuDetailsAsync(params.build(), (billingResult1, skuDetailsList) ->
                        {
                            try
                            {
                                // Collects "title - price" entries separated by "|"; the string is
                                // split again below into one label per button.
                                StringBuilder STB_veld_vullen = new StringBuilder();
                                if (skuDetailsList != null)
                                {
                                    for (SkuDetails skuDetails : skuDetailsList)
                                    {
                                        String title = skuDetails.getTitle();
                                        String price = skuDetails.getPrice();
                                        // Text from the first "(" onward is dropped, so "Full
                                        // version (App)" becomes "Full version ". A title without
                                        // "(" is kept whole.
                                        String[] STA_bewerk_titel = title.split("\\(");
                                        // Each entry becomes title, " - " and price, followed by
                                        // "|", for example "Full version  - 2,99|". The click
                                        // handlers rely on this hyphen to cut the price off again.
                                        STB_veld_vullen.append(STA_bewerk_titel[0] + " - " + price);
                                        STB_veld_vullen.append("|");
                                    }
                                    // An empty list produces no text, so all buttons are cleared
                                    // and hidden.
                                    if (STB_veld_vullen.toString().length() < 1)
                                    {
                                        BTN_MAC_beide.setText("");
                                        BTN_MAC_volledige_functionaliteit.setText("");
                                        BTN_MAC_geen_advertenties.setText("");
                                        BTN_MAC_volledige_functionaliteit.setVisibility(View.GONE);
                                        BTN_MAC_beide.setVisibility(View.GONE);
                                        BTN_MAC_geen_advertenties.setVisibility(View.GONE);
                                    }
                                    else
                                    {
                                        // The trailing "|" is cut before splitting, so three
                                        // products give exactly three entries.
                                        String STR_prijslijst = STB_veld_vullen.toString().substring(0, STB_veld_vullen.toString().length() - 1);
                                        String[] prijslijst_apart = STR_prijslijst.split("\\|");

                                        // With fewer than three products, all buttons are cleared
                                        // and hidden, since each button needs its own entry.
                                        if (prijslijst_apart.length > 2)
                                        {
                                            // Labels are assigned by position in the returned
                                            // list: entry 0 goes to BTN_MAC_beide, 1 to
                                            // BTN_MAC_volledige_functionaliteit and 2 to
                                            // BTN_MAC_geen_advertenties. The click handlers later
                                            // find the product again through each label's title
                                            // prefix.
                                            BTN_MAC_beide.setText(prijslijst_apart[0]);
                                            BTN_MAC_volledige_functionaliteit.setText(prijslijst_apart[1]);
                                            BTN_MAC_geen_advertenties.setText(prijslijst_apart[2]);

                                            // Visibility rules: not bought with ads on shows all
                                            // three buttons. Not bought with ads off hides only
                                            // the no-ads button. Bought with ads on shows only the
                                            // no-ads button. Bought with ads off hides all of
                                            // them.
                                            if (STR_vrijgekocht.equals("nee"))
                                            {
                                                if (STR_advertenties.equals("ja"))
                                                {
                                                    BTN_MAC_volledige_functionaliteit.setVisibility(View.VISIBLE);
                                                    BTN_MAC_beide.setVisibility(View.VISIBLE);
                                                    BTN_MAC_geen_advertenties.setVisibility(View.VISIBLE);
                                                }
                                                else
                                                {
                                                    BTN_MAC_volledige_functionaliteit.setVisibility(View.VISIBLE);
                                                    BTN_MAC_beide.setVisibility(View.VISIBLE);
                                                    BTN_MAC_geen_advertenties.setVisibility(View.GONE);
                                                }
                                            }
                                            else
                                            {
                                                if (STR_advertenties.equals("ja"))
                                                {
                                                    BTN_MAC_volledige_functionaliteit.setVisibility(View.GONE);
                                                    BTN_MAC_beide.setVisibility(View.GONE);
                                                    BTN_MAC_geen_advertenties.setVisibility(View.VISIBLE);
                                                }
                                                else
                                                {
                                                    BTN_MAC_volledige_functionaliteit.setVisibility(View.GONE);
                                                    BTN_MAC_beide.setVisibility(View.GONE);
                                                    BTN_MAC_geen_advertenties.setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                        else
                                        {
                                            BTN_MAC_beide.setText("");
                                            BTN_MAC_volledige_functionaliteit.setText("");
                                            BTN_MAC_geen_advertenties.setText("");
                                            BTN_MAC_volledige_functionaliteit.setVisibility(View.GONE);
                                            BTN_MAC_beide.setVisibility(View.GONE);
                                            BTN_MAC_geen_advertenties.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                            }
                        });
                    }
                }
                catch (Exception e)
                {
                }
            }

            // No reconnect is attempted here. billingClient keeps the disconnected instance.
            @Override
            public void onBillingServiceDisconnected()
            {
            }
        });
    }

    /**
     * Receives the result of every billing flow the buttons launch. For each purchased item it
     * records the unlock in preferences and in the flag fields, hides the buttons that no longer
     * apply and then consumes the purchase.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
    {
        // Cancelled or failed flows, and a null list, change nothing.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
        {
            for (Purchase purchase : purchases)
            {
                // Aankoopstatus controleren
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                {
                    // Branches on the product id: "both" turns ads off and unlocks, "fufu" only
                    // unlocks and "noad" only turns ads off. An unknown id changes no flag but is
                    // still consumed below.
                    switch (purchase.getSku())
                    {
                        // Preferences and fields are updated together, so the current session and
                        // the next start agree on the flags.
                        case "both":
                            SHP_EDT_onthouden_zaken_schrijver = getPreferences(Context.MODE_PRIVATE).edit();
                            SHP_EDT_onthouden_zaken_schrijver.putString("advertenties", "nee");
                            SHP_EDT_onthouden_zaken_schrijver.putString("vrijgekocht", "ja");
                            SHP_EDT_onthouden_zaken_schrijver.apply();
                            STR_advertenties = "nee";
                            STR_vrijgekocht = "ja";
                            BTN_MAC_beide.setVisibility(View.GONE);
                            BTN_MAC_volledige_functionaliteit.setVisibility(View.GONE);
                            BTN_MAC_geen_advertenties.setVisibility(View.GONE);
                            break;
                        // Unlocking hides the combined button and the full-functionality button;
                        // the no-ads button stays as it was.
                        case "fufu":
                            SHP_EDT_onthouden_zaken_schrijver = getPreferences(Context.MODE_PRIVATE).edit();
                            SHP_EDT_onthouden_zaken_schrijver.putString("vrijgekocht", "ja");
                            SHP_EDT_onthouden_zaken_schrijver.apply();
                            STR_vrijgekocht = "ja";
                            BTN_MAC_beide.setVisibility(View.GONE);
                            BTN_MAC_volledige_functionaliteit.setVisibility(View.GONE);
                            break;
                        // Turning ads off hides the combined button and the no-ads button; the
                        // full-functionality button stays as it was.
                        case "noad":
                            SHP_EDT_onthouden_zaken_schrijver = getPreferences(Context.MODE_PRIVATE).edit();
                            SHP_EDT_onthouden_zaken_schrijver.putString("advertenties", "nee");
                            SHP_EDT_onthouden_zaken_schrijver.apply();
                            STR_advertenties = "nee";
                            BTN_MAC_beide.setVisibility(View.GONE);
                            BTN_MAC_geen_advertenties.setVisibility(View.GONE);
                            break;
                    }

                    // Consumed only after the flags are stored, so the unlock then lives in
                    // preferences alone.
                    String purchaseToken = purchase.getPurchaseToken();

                    // Consume the purchase so it can be bought again (consumables).
                    ConsumeResponseListener listener = (billingResult1, s) ->
                    {
                    };

                    // Consume the purchase async
                    ConsumeParams consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchaseToken)
                            .build();
                    // Runs for every purchased item regardless of id, and the consume result is
                    // ignored by the empty listener.
                    billingClient.consumeAsync(consumeParams, listener);
                }
            }
        }
    }
}
