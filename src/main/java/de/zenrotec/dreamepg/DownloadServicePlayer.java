/*
 * Download service variant that names MainActivityPlayer as its target activity.
 */
package de.zenrotec.dreamepg;

import app.main.DownloadService;

public class DownloadServicePlayer extends DownloadService
{
	@Override
	public Class<?> getTargetActivity()
	{
        return MainActivityPlayer.class;
	}
}
