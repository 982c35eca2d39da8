/*
 * Base for the app's dialog fragments. It lets callers inject an activity, lookups fall back to
 * the attached one, and a failing onStart is swallowed.
 */
package app.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.res.Resources;

public class BaseDialogFragment extends DialogFragment {
    public Activity activity;

    public BaseDialogFragment() {
        super();
    }

    // Falls back to the attached activity when none was set explicitly
    public final Activity getSafeActivity() {
        if (this.activity == null)
            if (getActivity() != null)
                return getActivity();

        // An injected activity wins even after the fragment is detached. If none was injected and
        // none is attached, null is returned.
        return this.activity;
    }


    public final Resources getSafeResources() {
        try {
            if (getSafeActivity() != null)
                return getSafeActivity().getResources();
        } catch (final Exception e) {
        }
        // Reached when no activity is available or its resources throw; it relies on the
        // fragment's own getResources.
        return getResources();
    }

    public final void setActivity(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStart() {
    	// Exceptions from the framework's onStart are swallowed so that showing a dialog cannot
    	// throw here.
    	try {
    		super.onStart();
    	} catch (Exception e) {
    		
    	}
    }
}
