package androidx.constraintlayout.core.parser;

import app.main.AdsManager;

/** The premium check: true only once the premium purchase has been completed (PurchaseManager.finishPurchase sets the flag AdsManager reads). */
public final class a_2 {
    public static boolean e() {
        return AdsManager.isAdFree();
    }
}
