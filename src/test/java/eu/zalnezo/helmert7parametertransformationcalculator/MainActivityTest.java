/*
 * Robolectric tests of MainActivity under the default build config: start-up defaults, both
 * calculation directions on a worked example, input checks, saving of parameters, and the ECEF
 * helper at edge cases. The static helpers here fill and read the activity's public fields and are
 * imported by MainActivityFreeTest, so changing them changes both test classes.
 */
package eu.zalnezo.helmert7parametertransformationcalculator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() takes the activity through create, start, resume and visible, so saved values are
     * already in the fields.
     */
    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // NOTES.md's worked example: WGS 72 -> WGS 84, lat/lon 55, 4 -> 55.0000249, 4.0001539
    static void vulVoorbeeld(MainActivity activiteit) {
        // Fields not set here keep what start filled in, such as target a 6378137.
        activiteit.TBX_AWW_awaarde_van.setText("6378135");
        activiteit.TBX_AWW_een_gedeeld_door_fwaarde_van.setText("298.26");
        activiteit.TBX_AWW_dZ_waarde.setText("4.5");
        activiteit.TBX_AWW_RZ_waarde.setText("0.554");
        activiteit.TBX_AWW_S_waarde.setText("0.219");
        activiteit.TBX_AWW_latwaarde_van.setText("55");
        activiteit.TBX_AWW_lonwaarde_van.setText("4");
    }

    /**
     * Turns the example round: source latitude emptied, target set to the forward answer, so a
     * reverse click should give back 55 and 4.
     */
    static void vulVoorbeeldNaar(MainActivity activiteit) {
        vulVoorbeeld(activiteit);
        activiteit.TBX_AWW_latwaarde_van.setText("");
        activiteit.TBX_AWW_latwaarde_naar.setText("55.0000249");
        activiteit.TBX_AWW_lonwaarde_naar.setText("4.0001539");
    }

    static String tekst(EditText veld) {
        return veld.getText().toString();
    }

    /**
     * Reads the latest AlertDialog, so the test's last action must have opened one;
     * ShadowAlertDialog.reset() clears it.
     */
    static String laatsteMelding() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void startShowsSavedDefaultsAndHidesPurchaseButtons() {
        MainActivity activiteit = start();

        assertEquals("6378137", tekst(activiteit.TBX_AWW_awaarde_van));
        assertEquals("298.257223563", tekst(activiteit.TBX_AWW_een_gedeeld_door_fwaarde_naar));
        assertEquals("0", tekst(activiteit.TBX_AWW_S_waarde));
        // No purchase button is shown at start under this runner.
        assertEquals(View.GONE, activiteit.BTN_MAC_beide.getVisibility());
        assertEquals(View.GONE, activiteit.BTN_MAC_volledige_functionaliteit.getVisibility());
        assertEquals(View.GONE, activiteit.BTN_MAC_geen_advertenties.getVisibility());
    }

    @Test
    public void sourceToTargetGivesTheWorkedExample() {
        MainActivity activiteit = start();
        vulVoorbeeld(activiteit);

        // The result is written on the click itself, with no dialog or looper idle.
        activiteit.BTN_MAC_van_naar.performClick();

        assertEquals("55.0000249", tekst(activiteit.TBX_AWW_latwaarde_naar));
        assertEquals("4.0001539", tekst(activiteit.TBX_AWW_lonwaarde_naar));
    }

    @Test
    public void targetToSourceTakesTheWorkedExampleBack() {
        MainActivity activiteit = start();
        vulVoorbeeldNaar(activiteit);

        activiteit.BTN_MAC_naar_van.performClick();

        // Negating all seven parameters inverts only approximately, yet the point comes back to
        // 55, 4 at seven decimals.
        assertEquals("55.0000000", tekst(activiteit.TBX_AWW_latwaarde_van));
        assertEquals("4.0000000", tekst(activiteit.TBX_AWW_lonwaarde_van));
    }

    @Test
    public void inputErrorsShowADialogAndNoResult() {
        MainActivity activiteit = start();

        // Source longitude not yet filled, so the missing-value message comes first.
        activiteit.TBX_AWW_latwaarde_van.setText("52");
        activiteit.BTN_MAC_van_naar.performClick();
        assertEquals(activiteit.getString(R.string.STR_alle_parameters_en_de_latitude_en_longitude_van_de_oorsprong_moeten_een_waarde_hebben), laatsteMelding());

        // With every value present, -90.5 fails the latitude range check.
        activiteit.TBX_AWW_latwaarde_van.setText("-90.5");
        activiteit.TBX_AWW_lonwaarde_van.setText("5");
        activiteit.BTN_MAC_van_naar.performClick();
        assertEquals(activiteit.getString(R.string.STR_de_waarde_van_de_latitude_moet_liggen_tussen), laatsteMelding());

        activiteit.TBX_AWW_latwaarde_van.setText("52");
        // -360.5 fails the longitude check, and no target result is written.
        activiteit.TBX_AWW_lonwaarde_van.setText("-360.5");
        activiteit.BTN_MAC_van_naar.performClick();
        assertEquals(activiteit.getString(R.string.STR_de_waarde_van_de_longitude_moet_liggen_tussen), laatsteMelding());
        assertEquals("", tekst(activiteit.TBX_AWW_latwaarde_naar));

        // The reverse direction rejects a target longitude of 360.5 the same way.
        activiteit.TBX_AWW_lonwaarde_naar.setText("360.5");
        activiteit.TBX_AWW_latwaarde_naar.setText("52");
        activiteit.BTN_MAC_naar_van.performClick();
        assertEquals(activiteit.getString(R.string.STR_de_waarde_van_de_longitude_moet_liggen_tussen), laatsteMelding());

        // A rejected reverse click writes nothing: both latitudes keep 52.
        assertEquals("52", tekst(activiteit.TBX_AWW_latwaarde_naar));
        assertEquals("52", tekst(activiteit.TBX_AWW_latwaarde_van));

        activiteit.TBX_AWW_lonwaarde_naar.setText("4");
        // A lone minus sign counts as missing, not as a number.
        activiteit.TBX_AWW_dX_waarde.setText("-");
        activiteit.BTN_MAC_naar_van.performClick();
        assertEquals(activiteit.getString(R.string.STR_alle_parameters_en_de_latitude_en_longitude_van_de_oorsprong_moeten_een_waarde_hebben), laatsteMelding());

        // Reset so the next assert needs a new dialog.
        ShadowAlertDialog.reset();
        activiteit.TBX_AWW_dX_waarde.setText("0");
        // Same rule for a source coordinate going forward; the target keeps its 52.
        activiteit.TBX_AWW_latwaarde_van.setText("-");
        activiteit.BTN_MAC_van_naar.performClick();
        assertEquals(activiteit.getString(R.string.STR_alle_parameters_en_de_latitude_en_longitude_van_de_oorsprong_moeten_een_waarde_hebben), laatsteMelding());
        assertEquals("52", tekst(activiteit.TBX_AWW_latwaarde_naar));
    }

    @Test
    public void aCalculationRemembersTheParametersForTheNextStart() {
        MainActivity activiteit = start();
        vulVoorbeeld(activiteit);
        // The decimal comma comes back as '-1.5' at the next start.
        activiteit.TBX_AWW_dX_waarde.setText("-1,5");
        activiteit.TBX_AWW_lonwaarde_van.setText("-4");
        activiteit.BTN_MAC_van_naar.performClick();

        // A fresh activity reads what the click saved; the never-edited target a keeps its
        // default.
        MainActivity volgende = start();

        assertEquals("6378135", tekst(volgende.TBX_AWW_awaarde_van));
        assertEquals("298.26", tekst(volgende.TBX_AWW_een_gedeeld_door_fwaarde_van));
        assertEquals("-1.5", tekst(volgende.TBX_AWW_dX_waarde));
        assertEquals("4.5", tekst(volgende.TBX_AWW_dZ_waarde));
        assertEquals("0.554", tekst(volgende.TBX_AWW_RZ_waarde));
        assertEquals("0.219", tekst(volgende.TBX_AWW_S_waarde));
        assertEquals("6378137", tekst(volgende.TBX_AWW_awaarde_naar));
    }

    /**
     * The ECEF helpers return latitude, longitude, height and a fourth value: 0 for the good
     * conversions here, 5 for the NaN input.
     */
    @Test
    public void ecefConversionsHoldAtThePoleAndReportANonFiniteResultAsAnError() {
        // On the z axis at the polar radius a(1 − 1/f) = 6356752.314245 m, x = y = 0 must still
        // give latitude 90, longitude 0, height 0.
        double[] pool = HLP_BER_transformatie_ecef.FNT_ECEF_XYZ2LLA(RuntimeEnvironment.getApplication(), 0, 0, 6356752.314245, 6378137, 298.257223563);
        assertArrayEquals(new double[] {90, 0, 0, 0}, pool, 1e-6);

        // Longitude 290 comes back as -70, i.e. 290 − 360, with latitude and height kept to 1e-9.
        double[] xyz = HLP_BER_transformatie_ecef.FNT_ECEF_LLA2XYZ(RuntimeEnvironment.getApplication(), -33.9, 290, 100, 6378137, 298.257223563);
        double[] lla = HLP_BER_transformatie_ecef.FNT_ECEF_XYZ2LLA(RuntimeEnvironment.getApplication(), xyz[0], xyz[1], xyz[2], 6378137, 298.257223563);
        assertArrayEquals(new double[] {-33.9, -70, 100, 0}, lla, 1e-9);

        // A NaN latitude gives zeros and 5 instead of NaN coordinates.
        double[] fout = HLP_BER_transformatie_ecef.FNT_ECEF_LLA2XYZ(RuntimeEnvironment.getApplication(), Double.NaN, 4, 0, 6378137, 298.257223563);
        assertArrayEquals(new double[] {0, 0, 0, 5}, fout, 0);
    }
}
