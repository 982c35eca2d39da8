package app.dialog;

import android.content.Context;

import de.zenrotec.dreamepg.player.R;

import u5.e_2;

/**
 * Both texts of this notice come from the same raw resource, jsch_license.
 */
public final class JschLicenseNotice extends e_2 {
	@Override
	public final String b(Context context) {
		return a(context, R.raw.jsch_license);
	}

	@Override
	public final String c(Context context) {
		return a(context, R.raw.jsch_license);
	}
}
