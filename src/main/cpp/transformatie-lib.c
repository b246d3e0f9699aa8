#include <jni.h>
#include <math.h>
#include "eu_zalnezo_helmert7parametertransformationcalculator_HLP_BER_transformatie_ecef.h"

//---returnwaarde: 0..2 = resultaat, 3 = errorcode (0 = geen, 1 = geen eindig getal)---
static jdoubleArray FNT_resultaat(JNIEnv *env, double r0, double r1, double r2) {
    jdouble DBL_resultaat[4] = { r0, r1, r2, (isfinite(r0) && isfinite(r1) && isfinite(r2)) ? 0 : 1 };
    jdoubleArray ARR_resultaat = (*env)->NewDoubleArray(env, 4);
    if (ARR_resultaat != NULL) {
        (*env)->SetDoubleArrayRegion(env, ARR_resultaat, 0, 4, DBL_resultaat);
    }
    return ARR_resultaat;
}

//-----------------------------------------------------------------------------------------------
// lat/lon in graden, hoogte en a in meter
JNIEXPORT jdoubleArray JNICALL Java_eu_zalnezo_helmert7parametertransformationcalculator_HLP_1BER_1transformatie_1ecef_cFNTecefLLA2XYZ
        (JNIEnv *env, jclass cls, jdouble WGSLatitude, jdouble WGSLongitude, jdouble WGSAltitude, jdouble meshSemiMajorAxis, jdouble meshInverseFlattening) {
    double f = 1.0 / meshInverseFlattening;
    double e2 = f * (2.0 - f);
    double lat = WGSLatitude * M_PI / 180.0;
    double lon = WGSLongitude * M_PI / 180.0;
    double N = meshSemiMajorAxis / sqrt(1.0 - e2 * sin(lat) * sin(lat));

    return FNT_resultaat(env,
                         (N + WGSAltitude) * cos(lat) * cos(lon),
                         (N + WGSAltitude) * cos(lat) * sin(lon),
                         (N * (1.0 - e2) + WGSAltitude) * sin(lat));
}

//-----------------------------------------------------------------------------------------------
// latitude iteratief tot volle double-precisie, longitude uit atan2
JNIEXPORT jdoubleArray JNICALL Java_eu_zalnezo_helmert7parametertransformationcalculator_HLP_1BER_1transformatie_1ecef_cFNTecefXYZ2LLA
        (JNIEnv *env, jclass cls, jdouble ecefX, jdouble ecefY, jdouble ecefZ, jdouble meshSemiMajorAxis, jdouble meshInverseFlattening) {
    double f = 1.0 / meshInverseFlattening;
    double e2 = f * (2.0 - f);
    double p = sqrt(ecefX * ecefX + ecefY * ecefY);
    double lat = atan2(ecefZ, p * (1.0 - e2));
    double lat_vorige, N;
    int i;

    for (i = 0; i < 100; i++) {
        N = meshSemiMajorAxis / sqrt(1.0 - e2 * sin(lat) * sin(lat));
        lat_vorige = lat;
        lat = atan2(ecefZ + e2 * N * sin(lat), p);
        if (fabs(lat - lat_vorige) < 1e-15) {
            break;
        }
    }
    N = meshSemiMajorAxis / sqrt(1.0 - e2 * sin(lat) * sin(lat));

    return FNT_resultaat(env,
                         lat * 180.0 / M_PI,
                         atan2(ecefY, ecefX) * 180.0 / M_PI,
                         p * cos(lat) + ecefZ * sin(lat) - meshSemiMajorAxis * meshSemiMajorAxis / N);
}
