/*
 * Welcome slide for the TV setup: it inflates its own layout in onCreateView and sets the title to
 * the androidtv_setup string from the wizard resources. It registers with AppController as a
 * property listener in onCreate but ignores every event.
 */
package app.wizard2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import de.zenrotec.dreamepg.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import app.epg.AppController;
import app.wizard.WizardFragment;

public class TvWelcomePage extends WizardFragment implements PropertyChangeListener {
    public static final int pageIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.getInstance(getCurrentActivity()).addListener(this);
    }

    /**
     * Inflates the same layout that getLayoutId returns and sets the title on the view with
     * android.R.id.title, so the layout must contain that id.
     */
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(
                R.layout.wizard_tv_00_welcome,
                container, false);
        TextView tv = (TextView) inflatedView.findViewById(android.R.id.title);
        tv.setText(getWizardResources().getString(
                R.string.androidtv_setup));
        return inflatedView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.wizard_tv_00_welcome;
    }

    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void propertyChange(final PropertyChangeEvent e) {

    }
}
