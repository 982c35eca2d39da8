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

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzu;
import com.google.android.gms.internal.play_billing.zzz;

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

public final class PurchaseManager implements i.j_2, i.d_2, i.l_2, i.b_2, i.i_2 {
    public static PurchaseManager instance;
    public static boolean buyInProgress;
    public Activity activity;
    public int retryCount = 0;
    public boolean retryAllowed = true;
    public final String premiumSku;
    public i.c_2 billingClient;
    public SkuDetails selectedDetails;

    public PurchaseManager(Activity activity) {
        this.activity = activity;
        this.premiumSku = "de.zenrotec.dreamepg.player.premium.entitlement";
        connectBillingClient();
    }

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

    public static int getPurchaseState(Purchase purchase) {
        return purchase.c.optInt("purchaseState", 1) == 4 ? 2 : 1;
    }

    public final void acknowledgePurchases(List<Purchase> list, boolean z) {
        try {
            if (list != null) {
                for (Purchase purchase : list) {
                    purchase.toString();
                    purchase.c.optBoolean("acknowledged", true);
                    if (1 == getPurchaseState(purchase)) {
                        Preferences.init(this.activity).setString("PURCHASE_TOKEN", purchase.toString());
                        if (!purchase.c.optBoolean("acknowledged", true)) {
                            new i.a_2.a_3();
                            JSONObject jSONObject = purchase.c;
                            String strOptString = jSONObject.optString("token", jSONObject.optString("purchaseToken"));
                            if (strOptString == null) {
                                throw new IllegalArgumentException("Purchase token must be set");
                            }
                            i.a_2 acknowledgeParams = new i.a_2();
                            acknowledgeParams.a = strOptString;
                            this.billingClient.f(acknowledgeParams, this);
                        } else {
                            finishPurchase();
                        }
                    }
                }
            } else if (!z) {
                this.billingClient.h(this);
            }
        } catch (Exception unused) {
        }
    }

    public final void launchBillingFlow() {
        SkuDetails skuDetails = this.selectedDetails;
        if (skuDetails == null || this.billingClient == null) {
            showUnavailableDialog("1 - Not available - Please try again");
            this.billingClient = null;
            connectBillingClient();
            return;
        }
        buyInProgress = true;
        ArrayList<SkuDetails> arrayList = new ArrayList<>();
        arrayList.add(skuDetails);
        boolean z = !arrayList.isEmpty();
        if (!z) {
            throw new IllegalArgumentException("Details of the products must be provided.");
        }
        if (!z) {
            throw null;
        }
        if (arrayList.contains(null)) {
            throw new IllegalArgumentException("SKU cannot be null.");
        }
        if (arrayList.size() > 1) {
            SkuDetails skuDetails5 = arrayList.get(0);
            String strA = skuDetails5.a();
            int size2 = arrayList.size();
            for (int index = 0; index < size2; index++) {
                SkuDetails skuDetails6 = arrayList.get(index);
                if (!strA.equals("play_pass_subs") && !skuDetails6.a().equals("play_pass_subs") && !strA.equals(skuDetails6.a())) {
                    throw new IllegalArgumentException("SKUs should have the same type.");
                }
            }
            String strOptString = skuDetails5.b.optString("packageName");
            int size3 = arrayList.size();
            for (int index = 0; index < size3; index++) {
                SkuDetails skuDetails7 = arrayList.get(index);
                if (!strA.equals("play_pass_subs") && !skuDetails7.a().equals("play_pass_subs") && !strOptString.equals(skuDetails7.b.optString("packageName"))) {
                    throw new IllegalArgumentException("All SKUs must have the same package name.");
                }
            }
        }
        i.e_2 flowParams = new i.e_2();
        flowParams.a = z && !arrayList.get(0).b.optString("packageName").isEmpty();
        flowParams.b = null;
        flowParams.c = null;
        int hasOldSkuInfo = TextUtils.isEmpty(null) && TextUtils.isEmpty(null) ? 0 : 1;
        boolean hasExternalTransactionId = !TextUtils.isEmpty(null);
        if (hasOldSkuInfo != 0 && hasExternalTransactionId) {
            throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
        }
        i.e_2.b_2 updateParams = new i.e_2.b_2();
        updateParams.a = null;
        updateParams.b = 0;
        flowParams.d = updateParams;
        flowParams.f = new ArrayList<>(arrayList);
        flowParams.g = false;
        flowParams.e = zzu.zzl();
        i.c_2 client = this.billingClient;
        Activity launchActivity = this.activity;
        i.f_2 result;
        // Builds the buy intent request and starts the proxy billing activity
        launch:
        {
            if (!client.g()) {
                result = i.x_2.j;
                client.k(result);
            } else {
                ArrayList skuList = new ArrayList<>();
                skuList.addAll(flowParams.f);
                List productList = flowParams.e;
                SkuDetails firstSku = (SkuDetails) zzz.zza(skuList, null);
                i.e_2.a_2 firstProduct = (i.e_2.a_2) zzz.zza(productList, null);
                if (firstSku == null) {
                    firstProduct.getClass();
                    throw null;
                }
                String productId = firstSku.b.optString("productId");
                String skuType = firstSku.a();
                if (skuType.equals("subs") && !client.h) {
                    zzb.zzo("BillingClient", "Current client doesn't support subscriptions.");
                    result = i.x_2.l;
                    client.k(result);
                } else if ((flowParams.b == null && flowParams.c == null && flowParams.d.b == 0 && !flowParams.a && !flowParams.g ? 0 : 1) != 0 && !client.j) {
                    zzb.zzo("BillingClient", "Current client doesn't support extra params for buy intent.");
                    result = i.x_2.f;
                    client.k(result);
                } else if (skuList.size() > 1 && !client.o) {
                    zzb.zzo("BillingClient", "Current client doesn't support multi-item purchases.");
                    result = i.x_2.m;
                    client.k(result);
                } else if (!productList.isEmpty() && !client.p) {
                    zzb.zzo("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                    result = i.x_2.o;
                    client.k(result);
                } else {
                    Future future;
                    if (client.j) {
                        Bundle bundle = zzb.zzf(flowParams, client.k, client.q, client.r, client.b);
                        int withPackageName;
                        if (!skuList.isEmpty()) {
                            ArrayList<String> skuDetailsTokens = new ArrayList<>();
                            ArrayList<String> offerIdTokens = new ArrayList<>();
                            ArrayList<String> offerIds = new ArrayList<>();
                            ArrayList<Integer> offerTypes = new ArrayList<>();
                            ArrayList<String> serializedDocids = new ArrayList<>();
                            boolean hasOfferIdTokens = false;
                            boolean hasOfferIds = false;
                            int hasOfferTypes = 0;
                            boolean hasDocids = false;
                            for (SkuDetails details : (ArrayList<SkuDetails>) skuList) {
                                if (!details.b.optString("skuDetailsToken").isEmpty()) {
                                    skuDetailsTokens.add(details.b.optString("skuDetailsToken"));
                                }
                                String offerIdToken = details.b.optString("offerIdToken");
                                if (offerIdToken.isEmpty()) {
                                    offerIdToken = details.b.optString("offer_id_token");
                                }
                                String offerId = details.b.optString("offer_id");
                                int offerType = details.b.optInt("offer_type");
                                String docid = details.b.optString("serializedDocid");
                                offerIdTokens.add(offerIdToken);
                                hasOfferIdTokens |= !TextUtils.isEmpty(offerIdToken);
                                offerIds.add(offerId);
                                hasOfferIds |= !TextUtils.isEmpty(offerId);
                                offerTypes.add(Integer.valueOf(offerType));
                                hasOfferTypes |= offerType != 0 ? 1 : 0;
                                hasDocids |= !TextUtils.isEmpty(docid);
                                serializedDocids.add(docid);
                            }
                            if (!skuDetailsTokens.isEmpty()) {
                                bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                            }
                            if (hasOfferIdTokens) {
                                bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                            }
                            if (hasOfferIds) {
                                bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                            }
                            if (hasOfferTypes != 0) {
                                bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                            }
                            if (hasDocids) {
                                bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocids);
                            }
                            int skuCount = skuList.size();
                            withPackageName = 1;
                            if (skuCount > 1) {
                                ArrayList<String> additionalSkus = new ArrayList<>(skuList.size() - 1);
                                ArrayList<String> additionalSkuTypes = new ArrayList<>(skuList.size() - 1);
                                for (int index = 1; index < skuList.size(); index++) {
                                    additionalSkus.add(((SkuDetails) skuList.get(index)).b.optString("productId"));
                                    additionalSkuTypes.add(((SkuDetails) skuList.get(index)).a());
                                }
                                bundle.putStringArrayList("additionalSkus", additionalSkus);
                                bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                            }
                        } else {
                            withPackageName = 1;
                            ArrayList<String> additionalSkus = new ArrayList<>(productList.size() - 1);
                            ArrayList<String> additionalSkuTypes = new ArrayList<>(productList.size() - 1);
                            ArrayList<String> skuDetailsTokens = new ArrayList<>();
                            ArrayList<String> offerIdTokens = new ArrayList<>();
                            ArrayList<String> serializedDocids = new ArrayList<>();
                            if (productList.size() > 0) {
                                ((i.e_2.a_2) productList.get(0)).getClass();
                                throw null;
                            }
                            bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                            if (!skuDetailsTokens.isEmpty()) {
                                bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                            }
                            if (!serializedDocids.isEmpty()) {
                                bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocids);
                            }
                            if (!additionalSkus.isEmpty()) {
                                bundle.putStringArrayList("additionalSkus", additionalSkus);
                                bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                            }
                        }
                        if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !client.m) {
                            result = i.x_2.n;
                            client.k(result);
                            break launch;
                        }
                        if (!TextUtils.isEmpty(firstSku.b.optString("packageName"))) {
                            bundle.putString("skuPackageName", firstSku.b.optString("packageName"));
                        } else {
                            if (firstProduct != null) {
                                throw null;
                            }
                            withPackageName = 0;
                        }
                        if (!TextUtils.isEmpty(null)) {
                            bundle.putString("accountName", null);
                        }
                        Intent intent = launchActivity.getIntent();
                        if (intent == null) {
                            zzb.zzo("BillingClient", "Activity's intent is null.");
                        } else if (!TextUtils.isEmpty(intent.getStringExtra("PROXY_PACKAGE"))) {
                            String proxyPackage = intent.getStringExtra("PROXY_PACKAGE");
                            bundle.putString("proxyPackage", proxyPackage);
                            try {
                                bundle.putString("proxyPackageVersion",
                                        client.e.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                            } catch (PackageManager.NameNotFoundException exception) {
                                bundle.putString("proxyPackageVersion", "package not found");
                            }
                        }
                        int apiVersion = client.p && !productList.isEmpty() ? 17 : client.n && withPackageName != 0 ? 15 : client.k ? 9 : 6;
                        future = client.m(new i.o_2(client, apiVersion, productId, skuType, flowParams, bundle), 5000L, null, client.c);
                    } else {
                        future = client.m(new i.p_2(client, productId, skuType), 5000L, null, client.c);
                    }
                    try {
                        Bundle response = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                        int responseCode = zzb.zzb(response, "BillingClient");
                        String debugMessage = zzb.zzk(response, "BillingClient");
                        if (responseCode != 0) {
                            zzb.zzo("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                            result = new i.f_2();
                            result.a = responseCode;
                            result.b = debugMessage;
                            client.k(result);
                            break launch;
                        }
                        Intent intent = new Intent(launchActivity, ProxyBillingActivity.class);
                        intent.putExtra("BUY_INTENT", (PendingIntent) response.getParcelable("BUY_INTENT"));
                        launchActivity.startActivity(intent);
                    } catch (TimeoutException | CancellationException exception) {
                        zzb.zzp("BillingClient", "Time out while launching billing flow. Try to reconnect", exception);
                        result = i.x_2.k;
                        client.k(result);
                        break launch;
                    } catch (Exception exception) {
                        zzb.zzp("BillingClient", "Exception while launching billing flow. Try to reconnect", exception);
                        result = i.x_2.j;
                        client.k(result);
                        break launch;
                    }
                    result = i.x_2.i;
                }
            }
        }
        Objects.toString(result != null ? Integer.valueOf(result.a) : "");
        if (result != null) {
            int responseCode = result.a;
            if (responseCode == 0 || responseCode == 7) {
                return;
            }
        }
        showUnavailableDialog("0 - " + (result != null ? Integer.valueOf(result.a) : ""));
    }

    public final void finishPurchase() {
        if (!Preferences.init(this.activity).getBoolean2("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false)) {
            Preferences.init(this.activity).setBoolean("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", true);
            AppController.getInstance(this.activity).saveLocations(null, "BUY_COMPLETE");
        }
        buyInProgress = false;
    }

    public final void connectBillingClient() {
        if (this.billingClient == null) {
            Activity activity = this.activity;
            if (activity == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            this.billingClient = new i.c_2(true, activity, this);
        }
        if (this.billingClient.g()) {
            return;
        }
        this.billingClient.i(this);
    }

    public final void g(i.f_2 billingResult) {
        Objects.toString(billingResult != null ? Integer.valueOf(billingResult.a) : "");
        int iResponseCode = billingResult.a;
        if (iResponseCode != 0 && iResponseCode != 7) {
            showUnavailableDialog("3 - " + billingResult.a);
            return;
        }
        finishPurchase();
    }

    public final void j(i.f_2 billingResult, ArrayList arrayList) {
        SkuDetails skuDetails;
        String strOptString;
        int iResponseCode = billingResult.a;
        if ((iResponseCode == 0 || iResponseCode == 7) && arrayList != null) {
            Iterator it = arrayList.iterator();
            do {
                if (it.hasNext()) {
                    skuDetails = (SkuDetails) it.next();
                    strOptString = skuDetails.b.optString("productId");
                } else {
                    return;
                }
            } while (!this.premiumSku.equals(strOptString));
            skuDetails.b.optString("title");
            this.selectedDetails = skuDetails;
            i.c_2 client = this.billingClient;
            if (client != null && client.g() && !buyInProgress) {
                this.billingClient.h(this);
            }
        }
    }

    public final void showUnavailableDialog(String str) {
        buyInProgress = false;
        // The first failure only reconnects the billing client
        if (this.retryAllowed) {
            this.retryAllowed = false;
            this.billingClient = null;
            connectBillingClient();
            return;
        }
        AppController.getInstance(this.activity);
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
                        builder.setCancelable(false);
                        Dialog dialog = builder.create();
                        try {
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

    public final void i(i.f_2 billingResult, @Nullable List<Purchase> list) {
        int iResponseCode = billingResult.a;
        if (list != null) {
            list.size();
        }
        int iResponseCode2 = billingResult.a;
        if ((iResponseCode2 == 0 || iResponseCode2 == 7) && list != null && this.billingClient != null) {
            boolean z = iResponseCode2 == 7;
            list.size();
            AdsManager.getInstance();
            if (AdsManager.isAdFree()) {
                boolean zBooleanValue = false;
                for (Purchase purchase : list) {
                    purchase.a();
                    if (purchase.a().contains(this.premiumSku) && 1 == getPurchaseState(purchase)) {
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
            for (Purchase purchase2 : list) {
                purchase2.toString();
                purchase2.a();
                if (purchase2.a().contains(this.premiumSku)) {
                    getPurchaseState(purchase2);
                    if (1 == getPurchaseState(purchase2)) {
                        Preferences.init(this.activity).setString("PURCHASE_TOKEN", purchase2.toString());
                        Preferences.getInstance().setBoolean("BLKD", false);
                        if (!purchase2.c.optBoolean("acknowledged", true)) {
                            new i.a_2.a_3();
                            JSONObject jSONObject = purchase2.c;
                            String strOptString = jSONObject.optString("token", jSONObject.optString("purchaseToken"));
                            if (strOptString == null) {
                                throw new IllegalArgumentException("Purchase token must be set");
                            }
                            i.a_2 acknowledgeParams = new i.a_2();
                            acknowledgeParams.a = strOptString;
                            this.billingClient.f(acknowledgeParams, this);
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
        if (iResponseCode2 != 1) {
            if (iResponseCode2 == 7) {
                acknowledgePurchases(list, false);
            } else {
                showUnavailableDialog("2 - Response code: " + billingResult.a + " BC: " + (this.billingClient != null ? "1" : "0") + " P: " + (list != null ? (Object) Integer.valueOf(list.size()) : "0"));
            }
        }
    }

    public final void h(i.f_2 billingResult) {
        if (billingResult != null) {
            String.valueOf(billingResult.a);
        }
        if (billingResult.a == 0) {
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add(this.premiumSku);
            ArrayList<String> arrayList2 = new ArrayList<>(arrayList);
            i.c_2 client = this.billingClient;
            if (client != null) {
                if (!client.g()) {
                    j(i.x_2.j, null);
                } else if (TextUtils.isEmpty("inapp")) {
                    zzb.zzo("BillingClient", "Please fix the input params. SKU type can't be empty.");
                    j(i.x_2.e, null);
                } else {
                    ArrayList arrayList3 = new ArrayList();
                    Iterator<String> it = arrayList2.iterator();
                    while (it.hasNext()) {
                        String next = it.next();
                        if (TextUtils.isEmpty(next)) {
                            throw new IllegalArgumentException("SKU must be set.");
                        }
                        arrayList3.add(new i.z_2(next));
                    }
                    if (client.m(new i.e0_2(client, "inapp", arrayList3, this), 30000L, new i.f0_2(this), client.j()) == null) {
                        j(client.l(), null);
                    }
                }
            }
            i.c_2 client2 = this.billingClient;
            if (client2 != null && client2.g() && !buyInProgress) {
                this.billingClient.h(this);
            }
        }
    }
}
