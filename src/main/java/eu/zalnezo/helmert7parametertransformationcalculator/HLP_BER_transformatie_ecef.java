/*
 * Converts between latitude/longitude/altitude and earth-centred XYZ coordinates by calling native
 * routines with the ellipsoid's semi-major axis and flattening parameter. Each public wrapper
 * stores the raw native array in a shared static field. It then returns a new four-element array
 * whose last slot is 0 on success, or 5 with zeroed coordinates on failure.
 */
package eu.zalnezo.helmert7parametertransformationcalculator;

import android.content.Context;

public class HLP_BER_transformatie_ecef {

    /**
     * Shared by both wrappers, so it holds only the raw native result of the most recent
     * conversion, overwritten on every call.
     */
    static double[] DBG_verkregen_xy_gegevens;

    //===nativiste libraries===
    static {  System.loadLibrary("transformatie-lib");   }
    public static native double[] cFNTecefLLA2XYZ(double WGSLatitude, double WGSLongitude, double WGSAltitude, double meshSemiMajorAxis, double meshInverseFlattening);
    public static native double[] cFNTecefXYZ2LLA(double ecefX, double ecefY, double ecefZ, double meshSemiMajorAxis, double meshInverseFlattening);

    //-----------------------------------------------------------------------------------------------
    // returnwhat arraz:    0 = ecef x
    //                      1 = ecef y
    //                      2 = ecef z
    //                      3 = errorcode: 0 = geen, anders : error
    public static double[] FNT_ECEF_LLA2XYZ(Context mDBGcontext, double WGSLatitude, double WGSLongitude, double WGSAltitude, double meshSA, double meshFA) {
        double[] tmp_xy_gegevens;
        double[] return_xy_gegevens = new double[4];

        // The native array must have at least four elements, since index 3 is read below.
        tmp_xy_gegevens = cFNTecefLLA2XYZ(WGSLatitude, WGSLongitude, WGSAltitude, meshSA, meshFA);
        DBG_verkregen_xy_gegevens = tmp_xy_gegevens;

        //---capture errors---
        if (tmp_xy_gegevens[3] > 0) {
            return_xy_gegevens[0] = 0x00;
            return_xy_gegevens[1] = 0x00;
            return_xy_gegevens[2] = 0x00;
            // Any positive native error value collapses to this single code, so the native detail
            // survives only in DBG_verkregen_xy_gegevens.
            return_xy_gegevens[3] = 5;      //---error berekening---
        }
        else {
            return_xy_gegevens[0] = tmp_xy_gegevens[0];
            return_xy_gegevens[1] = tmp_xy_gegevens[1];
            return_xy_gegevens[2] = tmp_xy_gegevens[2];
            return_xy_gegevens[3] = 0x00;
        }
        return return_xy_gegevens;
    }

    //-----------------------------------------------------------------------------------------------
    // returnwhat array:    0 = WGSLatitude
    //                      1 = WGSLongitude
    //                      2 = WGSAltitude
    //                      3 = errorcode: 0 = geen, anders : error
    public static double[] FNT_ECEF_XYZ2LLA(Context mDBGcontext, double ecefX, double ecefY, double ecefZ, double meshSA, double meshFA) {
        double[] tmp_xy_gegevens;
        double[] return_xy_gegevens = new double[4];

        tmp_xy_gegevens = cFNTecefXYZ2LLA(ecefX, ecefY, ecefZ, meshSA, meshFA);
        DBG_verkregen_xy_gegevens = tmp_xy_gegevens;

        //---capture errors---
        if (tmp_xy_gegevens[3] > 0) {
            return_xy_gegevens[0] = 0x00;
            return_xy_gegevens[1] = 0x00;
            return_xy_gegevens[2] = 0x00;
            return_xy_gegevens[3] = 5;      //---error berekening---
        }
        else {
            return_xy_gegevens[0] = tmp_xy_gegevens[0];
            return_xy_gegevens[1] = tmp_xy_gegevens[1];
            return_xy_gegevens[2] = tmp_xy_gegevens[2];
            return_xy_gegevens[3] = 0x00;
        }
        return return_xy_gegevens;
    }
}
