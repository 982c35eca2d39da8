/*
 * Builds the data policy dialog: the policy as HTML in a web view, with buttons that depend on
 * whether consent is recorded and on withAds. Accept stores a consent flag in preferences and
 * passes a consent event to AppController. Decline shows a hint, and dismissing that hint asks
 * AppController to show the policy dialog again. Touching outside the dialog and the back key
 * cannot close it, so the user has to press a button.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import app.epg.AppController;
import app.main.Preferences;

import de.zenrotec.dreamepg.player.R;

import java.io.IOException;

public final class DataPolicyDialog extends BaseDialogFragment {
   /**
    * Set before showing; true leaves out the buy button and allows the plain Close button once
    * consent exists.
    */
   public boolean withAds = true;

   public final Dialog onCreateDialog(Bundle savedInstanceState) {
      View view = LayoutInflater.from(this.getSafeActivity()).inflate(R.layout.fragment_dialog_datapolicy, null);
      WebView webView = (WebView)view.findViewById(R.id.webviewpolicy);
      try {
         // If loading the policy throws IllegalStateException, the web view stays empty but the
         // dialog still opens.
         webView.loadDataWithBaseURL(null, AppController.getInstance(this.getSafeActivity()).loadDataPolicy(this.getSafeActivity(), "background-color:#ffffff;color:#000000", this.withAds), "text/html", "utf-8", null);
      } catch (IllegalStateException e) {
      }
      AlertDialog.Builder builder = (new AlertDialog.Builder(this.getSafeActivity())).setTitle(R.string.datapolicy).setView(view).setCancelable(true);
      // Close appears only when consent is recorded and withAds is true; with withAds false,
      // Accept and Decline are offered every time.
      if (AppController.getInstance(this.getSafeActivity()).hasAcceptedDataPolicy(this.getSafeActivity()) && this.withAds) {
         builder.setPositiveButton(R.string.close, new AcceptedCloseListener());
      } else {
         builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
               AppController.getInstance(DataPolicyDialog.this.getSafeActivity());
               Preferences preferences = Preferences.init(DataPolicyDialog.this.getSafeActivity());
               String key;
               // The consent flag goes to one of two preference keys, chosen by the static
               // AppController.alarmsDisabled flag.
               if (AppController.alarmsDisabled) {
                  key = "data_policy_consent";
               } else {
                  key = "data_policy_checked";
               }

               preferences.setBoolean(key, true);
               AppController.getInstance(DataPolicyDialog.this.getSafeActivity()).saveLocations(null, "CONSENT_ACCEPTED");
            }
         }).setNegativeButton(R.string.decline, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
               androidx.appcompat.app.AlertDialog.Builder declineBuilder = new androidx.appcompat.app.AlertDialog.Builder(DataPolicyDialog.this.getSafeActivity(), androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert);
               declineBuilder.setTitle(R.string.need_datapolicy_title);
               declineBuilder.setMessage(R.string.need_datapolicy_msg);
               declineBuilder.setPositiveButton(R.string.ok, new DeclineOkListener());
               // show the data policy again once the hint is dismissed
               declineBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                  public final void onDismiss(DialogInterface dismissedDialog) {
                     AppController.getInstance(DataPolicyDialog.this.getSafeActivity()).showDataDialog(DataPolicyDialog.this.getSafeActivity(), DataPolicyDialog.this.withAds);
                  }
               });

               // A failure to show the hint is swallowed; the hint's dismiss listener then never
               // runs, so the policy is not reopened.
               try {
                  declineBuilder.create().show();
               } catch (Exception e) {
               }

            }
         });
         if (!this.withAds) {
            builder.setNeutralButton(R.string.buy_adfree, new DialogInterface.OnClickListener() {
               public final void onClick(DialogInterface dialog, int which) {
                  AppController.getInstance(DataPolicyDialog.this.getSafeActivity()).saveLocations(null, "PURCHASE_REQUESTED");
               }
            });
         }
      }

      Dialog dialog = builder.create();
      // Overrides the builder's setCancelable(true): outside touches cannot close the dialog, and
      // the key listener swallows the back key (key code 4).
      dialog.setCancelable(false);
      dialog.setOnKeyListener(new BackKeyListener());
      return dialog;
   }
}
