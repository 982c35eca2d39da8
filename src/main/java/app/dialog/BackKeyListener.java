package app.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class BackKeyListener implements DialogInterface.OnKeyListener {
   // consumes the back key so the dialog cannot be left with it
   public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      // 4 is KeyEvent.KEYCODE_BACK; both the down and the up event are consumed.
      return keyCode == 4;
   }
}
