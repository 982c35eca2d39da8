/*
 * Service variant in which a data-update request only schedules the service's own stop task.
 */
package de.zenrotec.dreamepg;

import android.content.Intent;

import java.util.Date;

import app.task.ServiceEvent;
import app.task.TaskManager;

public class BackgroundServicePlayer extends BackgroundService 
{
	/**
	 * No update is performed here. The current time in the task name makes each stop task name
	 * different.
	 */
	@Override
	public void runDataUpdate(final boolean dataUpdate, final boolean mustUpdate, final Intent intent)
	{
        // Schedule stop event
        TaskManager.getInstanceWithContext(this).addTask(new ServiceEvent("Stop Service " + new Date().getTime(), 5, this));
	}
	
	@Override
	public Class<?> getMainActivityClass()
	{
		return MainActivityPlayer.class;
	}
}
