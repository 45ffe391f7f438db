/*
 * Derives text labels for the radio network and the carrier from an Android TelephonyManager.
 * getnetworkname maps the network type and the MNC to a code in intsjzs, then turns the code into
 * a label, so it returns a non-empty label in every case. getPhoneType matches the IMSI against
 * fixed prefixes and returns an empty string when none match.
 */
package com.selsatec.common;

import android.telephony.TelephonyManager;

public class TeleUtil {
    public static String getnetworkname(TelephonyManager tm) {
        int netType;
        String strlin = "";
        int intsjzs = 0;

        netType = tm.getNetworkType();
        String operator = tm.getNetworkOperator();
        int mnc = 0;

        // MNC follows the 3-digit MCC; fall back to 0 when it is missing or malformed
        try {
            mnc = Integer.parseInt(operator.substring(3));
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
        }
        // Codes: 0 and 1 for the two CDMA type pairs, 2 or 4 for EDGE and GPRS depending on
        // whether mnc is 0, 5 for UMTS and HSDPA, and 3 for any other type.
        if ((netType == TelephonyManager.NETWORK_TYPE_EVDO_0) || (netType == TelephonyManager.NETWORK_TYPE_EVDO_A)) {
            intsjzs = 0;
        } else if ((netType == TelephonyManager.NETWORK_TYPE_CDMA) || (netType == TelephonyManager.NETWORK_TYPE_1xRTT)) {
            intsjzs = 1;
        } else if (netType == TelephonyManager.NETWORK_TYPE_EDGE) {
            if (mnc == 0) {
                intsjzs = 2;
            } else {
                intsjzs = 4;
            }
        } else if (netType == TelephonyManager.NETWORK_TYPE_GPRS) {
            if (mnc == 0) {
                intsjzs = 2;
            } else {
                intsjzs = 4;
            }
        } else if ((netType == TelephonyManager.NETWORK_TYPE_UMTS) || (netType == TelephonyManager.NETWORK_TYPE_HSDPA)) {
            intsjzs = 5;
        } else {
            intsjzs = 3;
        }

        // A zero mnc turns codes 5, 0 and 1 into 3, so UMTS with mnc 0 goes from 5 to 3 and yields
        // "TD", while EDGE with mnc 0 stays at 2 and yields "GSM".
        if ((mnc == 0) && ((intsjzs == 5) || (intsjzs == 0) || (intsjzs == 1))) {
            intsjzs = 3;
        }
        if (intsjzs == 0)
            strlin = "CDMA";
        if (intsjzs == 1)
            strlin = "CDMA2000";
        if (intsjzs == 2)
            strlin = "GSM";
        if (intsjzs == 3)
            strlin = "TD";
        if (intsjzs == 4)
            strlin = "GSM";
        if (intsjzs == 5)
            strlin = "WCDMA";
        return strlin;

    }
    public static String getPhoneType(TelephonyManager tm) {
    	String phoneType = "";
    	String imsi = tm.getSubscriberId();
        // A null IMSI skips matching and returns the empty label.
        if (imsi != null) {  
            if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
            	phoneType ="中国移动";  
            } else if (imsi.startsWith("46001") ) {
            	phoneType ="中国联通";  
            } else if (imsi.startsWith("46003")) {
            	phoneType = "中国电信";
            }
        }  
        return phoneType;
    }
}
