/*
 * Customises the media route controller dialog so its media control area is the cast_info layout,
 * inflated without a parent view.
 */
package app.cast;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.mediarouter.app.MediaRouteControllerDialog;

import de.zenrotec.dreamepg.player.R;

public final class CastControllerDialog extends MediaRouteControllerDialog {
	public CastControllerDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public View onCreateMediaControlView(Bundle savedInstanceState) {
		return getLayoutInflater().inflate(R.layout.cast_info, null);
	}
}
