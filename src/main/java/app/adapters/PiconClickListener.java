/*
 * Handles a tap on a picon tile. When the adapter's enabled flag is set, the service is streamed,
 * through a stream check that names an installed device when MainActivity.counter is above 1.
 * Otherwise a ZapTask is queued with TaskManager. In both cases the service becomes the selected
 * reference and the grid is redrawn.
 */
package app.adapters;

import android.view.View;

import app.epg.AppController;
import app.main.MainActivity;
import app.main.Preferences;
import app.model.ServiceItem;
import app.task.TaskManager;
import app.task.ZapTask;

public final class PiconClickListener implements View.OnClickListener {
	public final PiconAdapter adapter;
	public final ServiceItem service;

	public PiconClickListener(PiconAdapter adapter, ServiceItem service) {
		this.adapter = adapter;
		this.service = service;
	}

	@Override
	public final void onClick(View v) {
		if (this.adapter.enabled) {
			// The device name is entry counter-2 of the ";"-separated DEVICES_INSTALLED
			// preference. Counter 3 with "a;b" picks "b", while counter 4 finds only two entries
			// and passes "Unknown".
			if (MainActivity.counter > 1) {
				AppController.getInstance(this.adapter.activity)
						.startStreamCheck(
								this.service,
								this.adapter.activity,
								false,
								Preferences.init(
										AppController.getInstance(
												this.adapter.activity)
												.getContext(false))
										.getString2(
												"DEVICES_INSTALLED", "")
										.split(";").length > (MainActivity.counter - 2)
										? Preferences
										.init(
												AppController.getInstance(
														this.adapter.activity)
														.getContext(false))
										.getString2(
												"DEVICES_INSTALLED", "")
										.split(";")[MainActivity.counter - 2]
										: "Unknown", null);
			} else {
				AppController.getInstance(this.adapter.activity).streamService(this.service, this.adapter.activity);
			}
			// Selection is updated after the stream call, so the highlight moves to the tapped
			// tile on the next redraw.
			PiconAdapter.selectedRef = this.service.getReference();
			this.adapter.grid.invalidateViews();
		} else {
			PiconAdapter.selectedRef = this.service.getReference();
			this.adapter.grid.invalidateViews();
			TaskManager.getInstance(adapter.activity).addTask(new ZapTask("Zap to " + this.service.serviceName, 2, this.service, true));
		}
	}
}
