/*
 * Shows a cast target chooser that pairs the stock media route list for Chromecast with a second
 * list of TV app devices read from preferences. onCreate builds the TV device list, hands it to
 * CastDeviceAdapter, which also handles the clicks, and shows or hides each section by preference
 * and Cast state. While started, the dialog listens on AppController and dismisses itself when a
 * CAST_DIALOG_CLOSE property change arrives. The adapter passes that same name to
 * AppController.saveLocations after a device or the setup entry is picked.
 */
package app.cast;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.mediarouter.app.MediaRouteChooserDialog;

import app.epg.AppController;
import app.main.Preferences;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;

import de.zenrotec.dreamepg.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import app.tvcast.CastDevice;
import app.tvcast.CastManager;

public final class CastChooserDialog extends MediaRouteChooserDialog implements PropertyChangeListener {
	public CastChooserDialog(Context context) {
		super(context, R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// super.onCreate runs first so the layout installed through setContentView exists before
		// the findViewById lookups below.
		super.onCreate(savedInstanceState);
		
		ArrayList<CastDevice> devices = new ArrayList<CastDevice>();

		// Names and hosts are parallel ';'-separated lists. Splitting an empty string yields one
		// empty element, which the check below treats as no devices installed.
		String[] names = Preferences.init(getContext()).getString2("DEVICES_INSTALLED_NAMES", "").split(";");
		String[] hosts = Preferences.init(getContext()).getString2("DEVICES_INSTALLED", "").split(";");

		boolean devicesInstalled = !(names == null || names.length == 0 || names.length == 1 && names[0].trim().length() == 0);
		// With nothing installed, the list holds a single Setup entry whose host is null; clicking
		// it opens the setup wizard.
		if (!devicesInstalled) {
			devices.add(new CastDevice("Setup", null, true));
		} else {
			for (int i = 0; i < hosts.length; i++) {
				// If the counts differ, every entry uses its host as its name: names "A;B" against
				// hosts "h1;h2;h3" give three entries labelled h1, h2 and h3.
				if (names.length == hosts.length)
					devices.add(new CastDevice(names[i], hosts[i], false));
				else
					devices.add(new CastDevice(hosts[i], hosts[i], false));
			}
		}

		// The adapter starts its availability probe in its constructor and also serves as the
		// list's click listener.
		CastDeviceAdapter tv = new CastDeviceAdapter<ArrayList<CastDevice>>(getContext(), devices);
		
		ListView lt = (ListView) findViewById(R.id.mr_chooser_list_tv);
		lt.setAdapter(tv);
		lt.setOnItemClickListener(tv);

		boolean useChromecast = Preferences.init(getContext()).getBoolean2("use_chromecast", true);
		boolean useTvcast = Preferences.init(getContext()).getBoolean2("use_tvcast", true);

		CastContext castContext = CastManager.getInstance(getContext(), null).castContext;

		// Chromecast counts as available when a CastContext exists and its state is anything other
		// than NO_DEVICES_AVAILABLE.
		boolean chromecastAvailable = castContext != null && castContext.getCastState() != CastState.NO_DEVICES_AVAILABLE;

		if (chromecastAvailable && useChromecast) {
			findViewById(R.id.chromecast_hint).setVisibility(View.VISIBLE);
			findViewById(R.id.mr_chooser_list).setVisibility(View.VISIBLE);
			findViewById(R.id.chromecast_layout).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.chromecast_hint).setVisibility(View.GONE);
			findViewById(R.id.mr_chooser_list).setVisibility(View.GONE);
			findViewById(R.id.chromecast_layout).setVisibility(View.GONE);
		}

		if (useTvcast) {
			findViewById(R.id.tvapp_hint).setVisibility(View.VISIBLE);
			findViewById(R.id.mr_chooser_list_tv).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.tvapp_hint).setVisibility(View.GONE);
			findViewById(R.id.mr_chooser_list_tv).setVisibility(View.GONE);
		}

		// Caps the Chromecast route list at 175 dp once it holds more than three routes; any
		// exception here is swallowed, and the list keeps its size.
		try {			
			ListView tvList = (ListView) findViewById(R.id.mr_chooser_list);
			ViewGroup.LayoutParams params = tvList.getLayoutParams();
			if (tvList.getAdapter().getCount() > 3)
				params.height = AppController.dpToPx(175);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Registered while shown and unregistered in onStop and setOnDismissListener.
		AppController.getInstance(getContext()).addListener(this);
	}

	@Override
	protected void onStop() {
		AppController.getInstance(getContext()).removeListener(this);

		super.onStop();
	}

	@Override
	public void propertyChange(PropertyChangeEvent p_event) {
		// Only this property name closes the dialog; other AppController events are ignored.
		if ("CAST_DIALOG_CLOSE".equals(p_event.getPropertyName())) {
			this.dismiss();
		}
	}

	@Override
	public void setContentView(int layoutResId) {
		// Whatever layout the superclass asks for, cast_chooser_dialog is used, so it must contain
		// every id looked up in onCreate.
		super.setContentView(R.layout.cast_chooser_dialog);
	}
	
	@Override
	public void setOnDismissListener(@Nullable OnDismissListener listener) {
		super.setOnDismissListener(listener);
		
		// Setting a dismiss listener also detaches this dialog from AppController events.
		AppController.getInstance(getContext()).removeListener(this);
	}
}
