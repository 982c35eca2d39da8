/*
 * License entry for JSch, naming a BSD-style license and reading its text from a bundled raw
 * resource.
 */
package app.dialog;

import android.content.Context;

import de.zenrotec.dreamepg.player.R;

import de.psdev.licensesdialog.licenses.License;

public final class JschLicenseNotice extends License {
	@Override
	public final String getName() {
		return "BSD-style License";
	}

	@Override
	public final String getVersion() {
		return "";
	}

	@Override
	public final String getUrl() {
		return "http://www.jcraft.com/jsch/LICENSE.txt";
	}

	@Override
	public final String readSummaryTextFromResources(Context context) {
		// Summary and full text come from the same resource, so the notice is identical in either
		// display mode.
		return getContent(context, R.raw.jsch_license);
	}

	@Override
	public final String readFullTextFromResources(Context context) {
		return getContent(context, R.raw.jsch_license);
	}
}
