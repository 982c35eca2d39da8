/*
 * Posts a hand-built JSON body describing the device, app, installer, order id and an optional
 * encrypted crash report to a license server whose address is stored encrypted. The reply is read
 * by substring matching, and the verdict is written to Preferences under BLKD, REASON, TRUSTED,
 * INVALID_VERSION and PURCHASE_TOKEN. checkLicense returns 1 for licensed, -1 for revoked, -2 for
 * not licensed, -3 for blocked, and 0 when a debug build is asked to send a crash. It returns null
 * on any exception or on a reply that matches none of these. getDeviceId supplies the id, cached
 * in preferences so later calls reuse it.
 */
package app.main;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import app.epg.AppController;

import config.ConfigExporter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Random;

public final class LicenseChecker {

    public static LicenseChecker instance = null;

    /**
     * Check License on Server and store the result in the preferences
     */
    public static Integer checkLicense(Activity activity, String app, boolean force, boolean manual, String version, String callerPackage, boolean premiumPurchased, boolean premiumKeyValid, String crash) {

        // Debug builds skip crash reports without contacting the server.
        if (AppController.getInstance(activity).isDebugBuild && crash != null) {
            return 0;
        }

        // A null caller falls back to the installer package that AppController records.
        if (callerPackage == null) {
            callerPackage = AppController.getInstance(activity).getInstallerPackage();
        }

        try {

            // Debug builds override the reported installer with a fixed package name.
            if (AppController.getInstance(activity).isDebugBuild) {
                callerPackage = "com.android.vending";
            }

            // The endpoint is kept encrypted and is decrypted by ConfigExporter at call time.
            URL url = new URL(ConfigExporter.decrypt("COFcBh9y77L4HMnqTodUIptQhDH0vqKjYogkbyfC+ifeRGs3Ei6+SGww+4hKrjgaxec1LUn+Rq+lUeSMX62KVDdvC2MRUbcqy1ddvWE2Luc="));
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json; utf-8");
            con.setRequestProperty("Accept", "application/json");
            con.setDoOutput(true);

            String lang = Preferences.getInstance().getString2("language_id", "de");
            String purchaseToken = Preferences.getInstance().getString2("PURCHASE_TOKEN", "");
            String gpa = Preferences.getInstance().getString2("gpa_override", "");

            // A non-empty gpa_override wins. Otherwise the id is cut from the stored purchase
            // token, starting at "GPA." and stopping before the next quote: the token
            // {"orderId":"GPA.1234-5678","x":1} gives GPA.1234-5678. A token with orderId but no
            // "GPA." gives "OK".
            if (gpa.length() <= 0) {
                if (purchaseToken.contains("GPA.")) {
                    gpa = purchaseToken.substring(purchaseToken.indexOf("GPA."));
                    if (gpa.contains("\"")) {
                        gpa = gpa.substring(0, gpa.indexOf("\""));
                    }
                } else if (purchaseToken.contains("orderId")) {
                    // there was an orderId, but no GPA.
                    if (!purchaseToken.trim().isEmpty()) {
                        gpa = "OK";
                    } else {
                        gpa = "";
                    }
                } else {
                    gpa = "";
                }
            }

            // With a missing ORDER_ID, gpa stays null, and concatenation writes it as the text
            // null.
            if (gpa == null || gpa.trim().isEmpty()) {
                gpa = Preferences.getInstance().getString2("ORDER_ID", null);
            }

            String encryptCrash = "";

            if (crash != null) {
                // Quotes, braces and apostrophes are removed, and backslashes are doubled before
                // newlines become \n, so the text fits in one JSON string. Reversing those two
                // steps would double the backslash of each \n.
                String crash2 = Build.MODEL + " SDK: " + Build.VERSION.SDK_INT + " Premium: " + premiumPurchased + "\n" + crash.replace("\"", "").replace("{", "").replace("}", "").replace("'", "").replace("\\", "\\\\").replace("\n", "\\n");
                // "EXCEPTION" is sent in place of the crash when encryption throws; newlines are
                // stripped from the encrypted text.
                encryptCrash = "EXCEPTION";
                try {
                    encryptCrash = ConfigExporter.encrypt(crash2).replace("\n", "");
                } catch (Exception e) {
                    // ignore crash
                }
            }

            // When a crash is sent, the anonymous id replaces the hardware id, so crash reports
            // are not tied to the device.
            String uuid = getDeviceId(activity, encryptCrash != null && encryptCrash.length() > 0).replace(":", "");

            // The version is prefixed, e.g. 1200 is sent as V12_X_1200, and licensevalid is always
            // "true".
            String jsonInputString = "{ \"deviceid\" : \"" + uuid + "\", \"secret\" : \"" + ConfigExporter.decrypt("aTNi0nnElu0asNBa+nOC4L==") + "\", \"app\" : \"" + app + "\", \"version\" : \"" + "V12_X_" + version + "\"" + ", \"licensed\" : \"" + force + "\", \"licensevalid\" : \"" + "true" + "\", \"amazon\" : \"" + AppController.getInstance(activity).isAndroidTvVersion() + "\", \"premium\" : \"" + premiumPurchased + "\", \"premiumKey\" : \"" + premiumKeyValid + "\", \"installer\" : \"" + callerPackage + "\", \"lang\" : \"" + lang + "\", \"crash\" : \"" + encryptCrash + "\", \"gpa\" : \"" + gpa + "\" }";

            OutputStream os = con.getOutputStream();

            try {
                byte[] input = jsonInputString.getBytes(StandardCharsets.UTF_8);
                os.write(input, 0, input.length);

                // Reading the input stream waits for the reply. Lines are trimmed and joined, so
                // the markers below depend on the server's spacing, with one space after each
                // colon.
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8));
                StringBuilder response = new StringBuilder();
                String responseLine = null;
                while ((responseLine = br.readLine()) != null) {
                    response.append(responseLine.trim());
                }

                Integer result = null;

                // Blocked is checked first and overrides the revoked and licensed markers.
                if (response.toString().contains("\"blocked\": \"1\"")) {
                    Preferences.getInstance().setBoolean("BLKD", true);
                    if (response.toString().contains("\"reason\":")) {
                        // The +8 skips reason, its closing quote and the colon: ..."reason": "x"}
                        // stores  "x"} with the leading space.
                        Preferences.getInstance().setString("REASON", response.substring(response.toString().indexOf("reason") + 8));
                    }
                    Preferences.getInstance().setBoolean("TRUSTED", false);

                    result = -3;

                } else {

                    if (response.toString().contains("\"blocked\": \"0\"")) {
                        Preferences.getInstance().setBoolean("BLKD", false);
                    }

                    // A revocation asks AppController to save REMOVE_PR, plus RESTART_ACTIVITY
                    // when the check was manual.
                    if (response.toString().contains("\"revoked\": \"1\"")) {
                        Preferences.getInstance().setBoolean("TRUSTED", false);
                        result = -1;

                        AppController.getInstanceWithoutContext().saveLocations(null, "REMOVE_PR");

                        if (manual) {
                            AppController.getInstanceWithoutContext().saveLocations(null, "RESTART_ACTIVITY");
                        }

                    } else {
                        if (response.toString().contains("\"licensed\": \"1\"")) {
                            Preferences.getInstance().setBoolean("TRUSTED", true);
                            Preferences.getInstance().setBoolean("INVALID_VERSION", false);
                            result = 1;

                            // The whole reply is stored as the purchase token, and the next call
                            // scans it for "GPA." or orderId.
                            Preferences.getInstance().setString("PURCHASE_TOKEN", response.toString());

                        } else if (response.toString().contains("\"licensed\": \"0\"")) {

                            // An unlicensed reply still counts as trusted when a purchase token is
                            // already stored.
                            if (Preferences.getInstance().getString2("PURCHASE_TOKEN", "").length() > 0) {
                                Preferences.getInstance().setBoolean("TRUSTED", true);
                                Preferences.getInstance().setBoolean("INVALID_VERSION", false);
                                result = 1;
                            } else {
                                Preferences.getInstance().setBoolean("TRUSTED", false);
                                result = -2;
                            }
                        }
                    }

                }
                // A reply such as one with only "blocked": "0" leaves result null.
                return result;
            } finally {
                os.close();
            }
        } catch (Exception ex) {
            // Any failure, from network, decryption or parsing, gives null, so callers can tell no
            // answer from a negative verdict.
            return null;
        }

    }

    /**
     * Check License on Server with the default version and no crash report
     */
    public static void checkLicenseQuick(Activity activity, String app, boolean licensed) {
        // Sends version 1200 as a manual check, with premium flags false and no crash.
        checkLicense(activity, app, licensed, true, String.valueOf(1200), null, false, false, null);
    }

    /**
     * Anonymous ids come from USED_ANON_ID. Otherwise the lookup order is the cached USED_MAC_ID,
     * the first MAC from getMacAddresses(true), then from getMacAddresses(false), then the
     * upper-cased ANDROID_ID, and last a random number. Whatever is chosen is cached.
     */
    public static String getDeviceId(Activity activity, boolean anon) {

        if (anon) {
            String usedAnonId = Preferences.getInstance().getString2("USED_ANON_ID", "");

            if (usedAnonId.length() == 0) {
                // nextInt(99999999) yields 0 to 99999998, so the id lies from 10000000 to
                // 109999998, eight or nine digits.
                usedAnonId = String.valueOf(new Random().nextInt(99999999) + 10000000);
                Preferences.getInstance().setString("USED_ANON_ID", usedAnonId);
            }

            return usedAnonId;
        }

        String deviceID = Preferences.getInstance().getString2("USED_MAC_ID", "");

        if (deviceID.length() > 0) {
            return deviceID;
        }

        ArrayList<String> macs = AppController.getMacAddresses(true);

        if (macs.size() == 0) {
            macs = AppController.getMacAddresses(false);
        }

        if (macs.size() == 0 && activity != null) {
            try {
                String android_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                // A null ANDROID_ID throws here and is ignored, leaving the list empty for the
                // random fallback.
                macs.add(android_id.toUpperCase());
            } catch (Exception e) {
                // ignore
            }
        }

        if (macs.size() > 0) {
            deviceID = macs.get(0).replace(":", "");
            Preferences.getInstance().setString("USED_MAC_ID", deviceID);
        } else {
            deviceID = String.valueOf(new Random().nextInt(99999999) + 10000000);
            Preferences.getInstance().setString("USED_MAC_ID", deviceID);
        }

        return deviceID;
    }
}
