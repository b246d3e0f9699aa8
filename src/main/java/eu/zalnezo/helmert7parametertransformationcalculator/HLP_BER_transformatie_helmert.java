/*
 * Applies a seven-parameter Helmert similarity transformation to earth-centred Cartesian
 * coordinates, using the small-angle rotation matrix. The forward method turns arc-seconds into
 * radians and ppm into a scale factor, then rotates, scales and translates the point. The reverse
 * method reuses it with every parameter negated, which undoes the forward step only to first
 * order.
 */
package eu.zalnezo.helmert7parametertransformationcalculator;

import android.content.Context;

public class HLP_BER_transformatie_helmert {

    /**
     * One arc-second in radians, π/648000, about 4.848e-6.
     */
    static final double DBL_boogseconde_in_radialen = Math.PI / (180.0 * 3600.0);

    //-----------------------------------------------------------------------------------------------
    // 7-parameter Helmert, position vector (EPSG 9606), kleine hoeken
    // dX, dY, dZ in meter, RX, RY, RZ in boogseconden, S in ppm
    // returnwhat array:    0 = ecef x
    //                      1 = ecef y
    //                      2 = ecef z
    public static double[] FNT_helmert_source2target(Context mDBGcontext, double X, double Y, double Z, double dX, double dY, double dZ, double RX, double RY, double RZ, double S) {
        double rx = RX * DBL_boogseconde_in_radialen;
        double ry = RY * DBL_boogseconde_in_radialen;
        double rz = RZ * DBL_boogseconde_in_radialen;
        // S is in parts per million, so S = 0.219 gives 1.000000219.
        double schaal = 1 + S * 1e-6;

        // Position-vector sign convention: RZ = 0.554″ gives rz ≈ 2.686e-6, so x gains −rz·Y and y
        // gains +rz·X.
        return new double[] {
                dX + schaal * (X - rz * Y + ry * Z),
                dY + schaal * (rz * X + Y - rx * Z),
                dZ + schaal * (-ry * X + rx * Y + Z)
        };
    }

    //-----------------------------------------------------------------------------------------------
    // omgekeerde richting: alle zeven parameters met omgekeerd teken
    public static double[] FNT_helmert_target2source(Context mDBGcontext, double X, double Y, double Z, double dX, double dY, double dZ, double RX, double RY, double RZ, double S) {
        return FNT_helmert_source2target(mDBGcontext, X, Y, Z, -dX, -dY, -dZ, -RX, -RY, -RZ, -S);
    }
}
