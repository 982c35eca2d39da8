/*
 * Single shared object that runs a one-product in-app purchase through the Play Billing client and
 * records ownership in preferences. Creating or fetching the instance connects the client, and
 * onBillingSetupFinished then queries the product details and, unless a buy is running, the
 * existing purchases. The matching details are kept for launchBillingFlow. Both new and queried
 * purchases reach onPurchasesUpdated, which acknowledges a purchased item or calls finishPurchase
 * to set the ownership flag. Failures go to showUnavailableDialog, which reconnects silently the
 * first time and shows an error dialog after that.
 */
package app.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import app.epg.AppController;
import app.dialog.DialogUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import de.zenrotec.dreamepg.player.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public final class PurchaseManager implements PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener, AcknowledgePurchaseResponseListener, PurchasesResponseListener {
    /**
     * Shared instance; getInstance creates it once, and later calls only swap in a newer activity
     * or rebuild the client.
     */
    public static PurchaseManager instance;
    /**
     * Static flag set when the billing flow starts and cleared by finishPurchase and
     * showUnavailableDialog; while it is true, the setup and SKU callbacks skip querying
     * purchases.
     */
    public static boolean buyInProgress;
    /**
     * Context for the billing client, preferences and dialogs; each non-null getInstance argument
     * replaces it.
     */
    public Activity activity;
    public int retryCount = 0;
    /**
     * Lets one failure reconnect silently; nothing in this class sets it back to true, so every
     * later failure shows a dialog.
     */
    public boolean retryAllowed = true;
    /**
     * The only product ID that is queried and matched in purchase lists.
     */
    public final String premiumSku;
    /**
     * Becomes null after a disconnect or a failure reset; connectBillingClient builds a new one.
     */
    public BillingClient billingClient;
    /**
     * Set by onSkuDetailsResponse when a matching product is found; launchBillingFlow cannot start
     * without it.
     */
    public SkuDetails selectedDetails;

    public PurchaseManager(Activity activity) {
        this.activity = activity;
        this.premiumSku = "de.zenrotec.dreamepg.player.premium.entitlement";
        // Starts the asynchronous setup, whose result comes back to this object through
        // onBillingSetupFinished.
        connectBillingClient();
    }

    /**
     * Returns the shared instance and reconnects a dropped client. A null activity keeps the
     * stored one, but on the first call a null activity makes connectBillingClient throw
     * IllegalArgumentException.
     */
    public static PurchaseManager getInstance(Activity activity) {
        PurchaseManager purchaseManager = instance;
        if (purchaseManager == null) {
            instance = new PurchaseManager(activity);
        } else {
            if (activity != null) {
                purchaseManager.activity = activity;
            }
            if (purchaseManager.billingClient == null) {
                purchaseManager.connectBillingClient();
            }
        }
        return instance;
    }

    /**
     * State 1 is the billing library's PURCHASED state, the only state the callers act on.
     */
    public static int getPurchaseState(Purchase purchase) {
        return purchase.getPurchaseState();
    }

    /**
     * For every item in the PURCHASED state, whatever its product ID, stores its string form as
     * the token and then acknowledges it, or calls finishPurchase if it is already acknowledged. A
     * null list with z false re-queries purchases instead. Any exception is swallowed.
     */
    public final void acknowledgePurchases(List<Purchase> list, boolean z) {
        try {
            if (list != null) {
                for (Purchase purchase : list) {
                    purchase.toString();
                    purchase.isAcknowledged();
                    if (1 == getPurchaseState(purchase)) {
                        Preferences.init(this.activity).setString("PURCHASE_TOKEN", purchase.toString());
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                            this.billingClient.acknowledgePurchase(acknowledgeParams, this);
                        } else {
                            finishPurchase();
                        }
                    }
                }
            } else if (!z) {
                // The query result comes back through onQueryPurchasesResponse into
                // onPurchasesUpdated.
                this.billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this);
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Needs both the product details and a client. Without them it reports the failure and
     * rebuilds the client, whose setup fetches the details again for a later attempt.
     */
    public final void launchBillingFlow() {
        SkuDetails skuDetails = this.selectedDetails;
        if (skuDetails == null || this.billingClient == null) {
            showUnavailableDialog("1 - Not available - Please try again");
            this.billingClient = null;
            connectBillingClient();
            return;
        }
        // Set before launching, so that setup and SKU callbacks arriving in the meantime do not
        // query purchases.
        buyInProgress = true;
        // The library checks the params, builds the buy intent and starts its proxy activity
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        BillingResult result = this.billingClient.launchBillingFlow(this.activity, flowParams);
        Objects.toString(result != null ? Integer.valueOf(result.getResponseCode()) : "");
        if (result != null) {
            int responseCode = result.getResponseCode();
            // Codes 0 (OK) and 7 (item already owned) count as handled; the outcome then arrives
            // in onPurchasesUpdated.
            if (responseCode == 0 || responseCode == 7) {
                return;
            }
        }
        // A null result gives the detail text "0 - " with nothing after it.
        showUnavailableDialog("0 - " + (result != null ? Integer.valueOf(result.getResponseCode()) : ""));
    }

    /**
     * Sets the ownership flag and tells AppController only on the first call; later calls just
     * clear buyInProgress.
     */
    public final void finishPurchase() {
        if (!Preferences.init(this.activity).getBoolean2("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false)) {
            Preferences.init(this.activity).setBoolean("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", true);
            AppController.getInstance(this.activity).saveLocations(null, "BUY_COMPLETE");
        }
        buyInProgress = false;
    }

    /**
     * Builds a client only when none exists, with this object as purchase listener and pending
     * purchases enabled, and then starts a connection unless the client is already ready.
     */
    public final void connectBillingClient() {
        if (this.billingClient == null) {
            Activity activity = this.activity;
            if (activity == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            this.billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        }
        if (this.billingClient.isReady()) {
            return;
        }
        this.billingClient.startConnection(this);
    }

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        Objects.toString(billingResult != null ? Integer.valueOf(billingResult.getResponseCode()) : "");
        // Codes 0 and 7 finish the purchase; any other code goes to showUnavailableDialog with the
        // detail "3 - " followed by the code.
        int iResponseCode = billingResult.getResponseCode();
        if (iResponseCode != 0 && iResponseCode != 7) {
            showUnavailableDialog("3 - " + billingResult.getResponseCode());
            return;
        }
        finishPurchase();
    }

    @Override
    public final void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> arrayList) {
        SkuDetails skuDetails;
        String strOptString;
        int iResponseCode = billingResult.getResponseCode();
        // Other response codes, or a null list, are ignored and leave selectedDetails unchanged.
        if ((iResponseCode == 0 || iResponseCode == 7) && arrayList != null) {
            Iterator it = arrayList.iterator();
            // The loop stops on the first detail whose ID equals premiumSku, or returns when the
            // list runs out; for example, a list holding only other IDs leaves selectedDetails as
            // it was.
            do {
                if (it.hasNext()) {
                    skuDetails = (SkuDetails) it.next();
                    strOptString = skuDetails.getSku();
                } else {
                    return;
                }
            } while (!this.premiumSku.equals(strOptString));
            skuDetails.getTitle();
            this.selectedDetails = skuDetails;
            BillingClient client = this.billingClient;
            // With the details known and no buy running, checks for an existing purchase; the
            // answer returns through onQueryPurchasesResponse.
            if (client != null && client.isReady() && !buyInProgress) {
                this.billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this);
            }
        }
    }

    public final void showUnavailableDialog(String str) {
        // Cleared first, so a failed flow does not leave later purchase queries blocked.
        buyInProgress = false;
        // The first failure only reconnects the billing client
        if (this.retryAllowed) {
            this.retryAllowed = false;
            this.billingClient = null;
            connectBillingClient();
            return;
        }
        AppController.getInstance(this.activity);
        // In TV, leanback, box or remote mode the message goes through DialogUtils instead of an
        // AlertDialog.
        if (!AppController.tvMode) {
            AppController.getInstance(this.activity);
            if (!AppController.leanbackMode) {
                AppController.getInstance(this.activity);
                if (!AppController.boxMode) {
                    AppController.getInstance(this.activity);
                    if (!AppController.remoteMode) {
                        Activity activity2 = this.activity;
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity2, AppController.getInstance(activity2).getDialogTheme2());
                        builder.setTitle(R.string.store_na_title);
                        builder.setMessage(this.activity.getString(R.string.store_na_msg) + "\nDetails: " + str);
                        builder.setPositiveButton(R.string.ok, null);
                        // Not cancelable, so only the OK button closes it.
                        builder.setCancelable(false);
                        Dialog dialog = builder.create();
                        try {
                            // Any exception from showing is ignored, and then no dialog appears.
                            dialog.setOnDismissListener(new StoreDialogDismissListener());
                            dialog.show();
                        } catch (Exception unused) {
                        }
                        return;
                    }
                }
            }
        }
        Activity activity = this.activity;
        DialogUtils.showDialog(activity, activity.getString(R.string.store_na_title), this.activity.getString(R.string.store_na_msg) + "\nDetails: " + str, "OK", true, null);
    }

    // Purchases the store reports as bought now are handled like the ones a query returns
    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        onPurchasesUpdated(billingResult, list);
    }

    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
        int iResponseCode = billingResult.getResponseCode();
        if (list != null) {
            list.size();
        }
        int iResponseCode2 = billingResult.getResponseCode();
        // The success path needs code 0 or 7, a list and a live client; code 7 means the product
        // is already owned.
        if ((iResponseCode2 == 0 || iResponseCode2 == 7) && list != null && this.billingClient != null) {
            boolean z = iResponseCode2 == 7;
            list.size();
            AdsManager.getInstance();
            // When ads are already off, a purchased premium item only clears INVALID_VERSION.
            // Otherwise an already-owned response marks ownership straight away with a fixed
            // token, before the list is scanned.
            if (AdsManager.isAdFree()) {
                boolean zBooleanValue = false;
                for (Purchase purchase : list) {
                    purchase.getSkus();
                    if (purchase.getSkus().contains(this.premiumSku) && 1 == getPurchaseState(purchase)) {
                        zBooleanValue = true;
                    }
                }
                if (zBooleanValue) {
                    Preferences.getInstance().setBoolean("INVALID_VERSION", false);
                }
            } else if (z) {
                Preferences.init(this.activity).setString("PURCHASE_TOKEN", "GPA.ALREADY_OWNED");
                Preferences.getInstance().setBoolean("BLKD", false);
                Preferences.getInstance().setBoolean("ALREADY_OWNED", true);
                finishPurchase();
            }
            // Acts only on the first premium item in the PURCHASED state and then returns. An
            // unacknowledged item is acknowledged, and finishPurchase runs later through
            // onAcknowledgePurchaseResponse.
            for (Purchase purchase2 : list) {
                purchase2.toString();
                purchase2.getSkus();
                if (purchase2.getSkus().contains(this.premiumSku)) {
                    getPurchaseState(purchase2);
                    if (1 == getPurchaseState(purchase2)) {
                        Preferences.init(this.activity).setString("PURCHASE_TOKEN", purchase2.toString());
                        Preferences.getInstance().setBoolean("BLKD", false);
                        if (!purchase2.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase2.getPurchaseToken()).build();
                            this.billingClient.acknowledgePurchase(acknowledgeParams, this);
                            return;
                        }
                        finishPurchase();
                        return;
                    }
                    getPurchaseState(purchase2);
                }
            }
            return;
        }
        // Code 1 (user cancelled) is dropped silently. Code 7 without a list or client goes to
        // acknowledgePurchases. Other codes report a failure; for example, code 6 with a null list
        // and a live client gives "2 - Response code: 6 BC: 1 P: 0".
        if (iResponseCode2 != 1) {
            if (iResponseCode2 == 7) {
                acknowledgePurchases(list, false);
            } else {
                showUnavailableDialog("2 - Response code: " + billingResult.getResponseCode() + " BC: " + (this.billingClient != null ? "1" : "0") + " P: " + (list != null ? (Object) Integer.valueOf(list.size()) : "0"));
            }
        }
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult != null) {
            String.valueOf(billingResult.getResponseCode());
        }
        // Only a successful setup runs the queries; on any other code selectedDetails stays null
        // until a later reconnect.
        if (billingResult.getResponseCode() == 0) {
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add(this.premiumSku);
            ArrayList<String> arrayList2 = new ArrayList<>(arrayList);
            BillingClient client = this.billingClient;
            if (client != null) {
                // The library answers onSkuDetailsResponse, also when it is not connected
                client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(arrayList2).setType(BillingClient.SkuType.INAPP).build(), this);
            }
            BillingClient client2 = this.billingClient;
            // Skipped while buyInProgress is set; a running flow reports through
            // onPurchasesUpdated.
            if (client2 != null && client2.isReady() && !buyInProgress) {
                this.billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this);
            }
        }
    }

    // A lost connection drops the client; the next getInstance connects a new one
    @Override
    public final void onBillingServiceDisconnected() {
        this.billingClient = null;
    }
}
