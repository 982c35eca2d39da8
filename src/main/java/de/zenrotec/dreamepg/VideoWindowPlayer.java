/*
 * Video window that fills its EPG cursor with events of the inherited bouquet from the app
 * database, and reports PlayerVideoActivity and itself as player and window classes.
 */
package de.zenrotec.dreamepg;

import android.database.Cursor;

import app.epg.AppController;

import app.main.VideoWindow;

public class VideoWindowPlayer extends VideoWindow
	{

	@Override
	public final Cursor queryEpgCursor()
		{
		Cursor epgCursor = AppController.getInstance(VideoWindowPlayer.this).database.queryBouquetEvents(bouquet, false, false);
		return epgCursor;
		}

	@Override
	public final Class<?> getPlayerActivityClass()
		{
		return PlayerVideoActivity.class;
		}
	
	@Override
	public final Class<?> getWindowClass()
		{
		return VideoWindowPlayer.class;
		}
	}
