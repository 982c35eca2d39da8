/*
 * Touch listener that gives an EditText a null input type before the touch is handled, so the
 * field stays tappable.
 */
package app.dialog;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public final class KeyboardSuppressListener implements View.OnTouchListener {
    public final EditText editText;

    public KeyboardSuppressListener(EditText editText) {
        this.editText = editText;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Input type 0 keeps the soft keyboard from opening
        this.editText.setInputType(InputType.TYPE_NULL);
        // Returning false leaves the event unconsumed, so the EditText still receives focus and
        // click callbacks.
        return false;
    }
}
