/*
 * Hands the widget host an EventViewsFactory for each bound collection, passing the intent that
 * carries the widget id.
 */
package app.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public final class EventWidgetService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new EventViewsFactory(this.getApplicationContext(), intent);
	}
}
