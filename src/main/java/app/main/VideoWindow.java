/*
 * Runs a floating video player as a StandOut window service: incoming intent extras fill the
 * fields, the body set-up in f inflates the layout, builds a VlcPlayer from preferences and a
 * notification controller, and starts the given URL. Playback events come back through
 * onPlayerEvent, which retries failed URLs, restores seek position and audio track, and switches
 * services. Service switching reads the static PlayerActivity.currentEvent, finds its neighbour in
 * an EPG cursor, replaces it, and rebuilds the stream URL from it. The stopped flag is shared with
 * PlaybackWaitTask so that a stopped or closed window never receives its TIMEOUT report.
 */
package app.main;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import app.epg.AppController;
import app.epg.DreamEpgConnection;
import app.hwdecoder.VlcPlayer;
import app.model.EpgEvent;
import app.player.MediaPlayerBase;
import app.player.PlayerCallback;
import app.player.PlayerEvent;
import app.player.PlayerOptions;

import com.google.android.exoplayer2.util.Assertions;

import de.zenrotec.dreamepg.player.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import media.MediaNotificationController;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class VideoWindow extends StandOutWindow implements PlayerCallback {
	public String							url;
	public String							serviceName;
	/**
	 * Held as a string and parsed as an integer track index on PLAYING; blank or -1 leaves the
	 * player's track alone.
	 */
	public String							audioTrack;
	/**
	 * Only passed to playUrl while PlayerActivity.currentEvent is set; otherwise 0 is passed.
	 */
	public int								duration;
	public String serviceRef, bouquet;
	/**
	 * When above 0 it wins over moviePositionEvent and goes straight to player.seekTo on PLAYING.
	 */
	public float							moviePosition		= 0f;
	/**
	 * Counted in minutes: PLAYING seeks to this times 60 seconds, so 15 gives 900 s.
	 */
	public int								moviePositionEvent	= 0;
	/**
	 * Picks the 100 by 100 layout and the reduced flag set, and is copied into the player options.
	 */
	public boolean							invisible;
	public boolean							isMovie;
	public VlcPlayer						player;
	public View								windowView;
	/**
	 * Read by PlaybackWaitTask on another thread; true ends its wait and suppresses the TIMEOUT
	 * report, and each PREPARING event sets it back to false.
	 */
	public boolean							stopped				= false;
	public HideControlsTask					hideTimerTask;
	/**
	 * Starts true because f shows the service bar for live streams; HideControlsTask sets it false
	 * when it hides the bar.
	 */
	public boolean							buttonBarVisible	= true;
	/**
	 * Capped at 600 by 339 in f, then follows the window size in K; both end up as the player's
	 * width, height and display size.
	 */
	public int								videoWidth;
	public int								videoHeight;
	public MediaNotificationController		notificationController;
	/**
	 * Lets a failing URL be retried once: a second error on the same URL no longer passes the
	 * check in onPlayerEvent.
	 */
	public String							lastRetriedUrl;
	public PlaybackWaitTask					preparingTask;
	/**
	 * Owned by this window: findAdjacentService closes the previous cursor before requerying and
	 * onDestroy closes the last one.
	 */
	public Cursor							epgCursor;
	public SurfaceView						surfaceView;

	@Override
	public final Intent A() {
		Class<?> windowClass = getClass();
		Iterator iterator = q().iterator();
		int id = 0;
		// Next free window id
		while (iterator.hasNext()) {
			// Each element is an Integer and the result is one above the largest, so ids 0 and 2
			// give 3, and none gives 0.
			id = Math.max(id, ((Integer) iterator.next()).intValue() + 1);
		}
		return StandOutWindow.E(this, windowClass, id, null, null, false, 0f, 0, false, audioTrack, serviceRef, bouquet, duration);
	}

	@Override
	public final Animation D(int id) {
		SparseArray windows = (SparseArray) StandOutWindow.h.a.get(getClass());
		// Slides in from the left only when the class's SparseArray already holds a window for
		// this id; any other case falls back to the base animation.
		if (windows != null && windows.get(id) != null) { return AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left); }
		return super.D(id);
	}

	@Override
	public final void H() {
		// Stops and releases the player, then detaches and drops the notification controller, the
		// same release steps onDestroy takes.
		if (this.player != null) {
			this.player.stopMedia();
			this.player.releaseMedia(true);
		}

		if (null != notificationController) {
			notificationController.c(null);
			notificationController = null;
		}
	}

	@Override
	public final void J(int requestCode) {
		AppController.log("onReceiveData " + requestCode, false, false, false);
	}

	@Override
	public final void K(Window window) {
		// The new window size is stored first because buildPlayerOptions reads these fields, so
		// the rebuilt options carry the resized surface dimensions.
		this.videoWidth = window.getWidth();
		this.videoHeight = window.getHeight();

		if (this.player != null) {

			PlayerOptions opts = buildPlayerOptions();
			this.player.log("------- mediaPlayer update OPTIONS ------------------");
			this.player.options = opts;
			this.player.applyOptions();
		}

	}

	/** The button bar came back on a touch: it hides again 3000 ms later. */
	public final void onButtonBarShown() {
		startHideTimer();
	}

	public final void startHideTimer() {
		// Only one hide timer is alive at a time; cancelling the old one matters because a
		// cancelled AsyncTask never reaches onPostExecute, so it cannot hide the bar early.
		if (hideTimerTask != null) {
			hideTimerTask.cancel(true);
		}
		hideTimerTask = new HideControlsTask(this);
		// Runs on the shared pool; the cancelled earlier task is interrupted, so it does not hold this one back.
		hideTimerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	public final void setupNotification() {
		// Create a notification channel
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = getString(R.string.app_name);
			String description = getString(R.string.app_name);
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel("MEDIA_CHANNEL_VIDEOWINDOW", name, importance);
			channel.setDescription(description);
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}

		MediaNotificationController.CustomActionReceiver notificationListener = new MediaNotificationController.CustomActionReceiver() {
		};

		MediaNotificationController.NotificationListener notificationActionListener = new MediaNotificationController.NotificationListener() {
		};

		NotificationInfoProvider notificationInfoProvider = new NotificationInfoProvider(this, getWindowClass(), this.url);

		int notificationId = 2000;
		// The controller gets a fixed, non-zero id, so each call to this method reuses id 2000.
		Assertions.checkArgument(notificationId != 0);

		this.notificationController = new MediaNotificationController(this, "MEDIA_CHANNEL_VIDEOWINDOW", notificationId, notificationInfoProvider,
				notificationActionListener, notificationListener,

				R.drawable.exo_notification_small_icon, // startSmallIconResId
				R.drawable.exo_notification_play, // startPlayResId
				R.drawable.exo_notification_pause, // startPauseResId
				R.drawable.exo_notification_stop, // startStopResId
				R.drawable.exo_notification_rewind, // startRewindResId
				R.drawable.exo_notification_fastforward, // startFastForwardResId
				R.drawable.exo_notification_previous, // startPrevResId
				R.drawable.exo_notification_next); // startNextResId

		// The player has to exist before this point because it is handed to the controller, which
		// is why f builds the player before calling this method.
		this.notificationController.c(this.player);

		// Each setting below is compared first and only written, followed by b(), when it differs
		// from the current value.
		if (this.notificationController.C != 2) {
			this.notificationController.C = 2;
			this.notificationController.b();
		}

		if (!this.notificationController.x) {
			this.notificationController.x = true;
			this.notificationController.b();
		}

		if (!this.notificationController.z) {
			this.notificationController.z = true;
			this.notificationController.b();
		}

		if (!this.notificationController.u) {
			this.notificationController.u = true;
			this.notificationController.b();
		}

		if (!this.notificationController.w) {
			this.notificationController.w = true;
			this.notificationController.b();
		}

		if (!this.notificationController.y) {
			this.notificationController.y = true;
			this.notificationController.b();
		}

		// Unlike the fixed settings around it, this one tracks isMovie, so switching between movie
		// and live playback changes it.
		if (this.notificationController.A != this.isMovie) {
			this.notificationController.A = this.isMovie;
			this.notificationController.b();
		}

		if (this.notificationController.B) {
			this.notificationController.B = false;
			this.notificationController.b();
		}

		if (this.notificationController.H) {
			this.notificationController.H = false;
			this.notificationController.b();
		}

	}

	public Cursor queryEpgCursor() {
		// Returns events from the current time on for the bouquet named by this.bouquet; the
		// caller owns the cursor and must close it.
		Cursor c = AppController.getInstance(this).database.queryEvents(new Date(), AppController.getInstance(this).findBouquetByName(this.bouquet));
		return c;
	}

	public final PlayerOptions buildPlayerOptions() {

		PlayerOptions playerOptions = new PlayerOptions();

		// Preferences are read afresh on every call; getInt2 takes the default before the key
		// while getBoolean2 and getString2 take the key first.
		playerOptions.bufferMs = Preferences.init(getApplicationContext()).getInt2(1000, "settings_buffer");
		playerOptions.deblocking = Preferences.init(getApplicationContext()).getInt2(0, "settings_deblocking");
		Preferences.init(getApplicationContext()).getInt2(2, "settings_chroma");
		playerOptions.frameSkip = Preferences.init(getApplicationContext()).getBoolean2("frame_skip", true);
		playerOptions.audioStretch = Preferences.init(getApplicationContext()).getBoolean2("audio_stretch", false);
		playerOptions.resampler = Preferences.init(getApplicationContext()).getInt2(-1, "resampler");
		playerOptions.deinterlacing = Preferences.init(getApplicationContext()).getBoolean2("deinterlacing_tv", false);
		playerOptions.glMode = Preferences.init(getApplicationContext()).getInt2(-1, "opengl_tv");
		playerOptions.retryEnabled = AppController.getInstance(getApplicationContext()).retryEnabled;
		playerOptions.forceSoftware = false;

		playerOptions.subtitleColor = Preferences.init(getApplicationContext()).getString2("subtitle_color", "16777215");
		playerOptions.subtitleSize = Preferences.init(getApplicationContext()).getString2("subtitle_size", "16");

		playerOptions.subtitleBold = Preferences.init(getApplicationContext()).getBoolean2("subtitle_bold", false);
		playerOptions.subtitleBackground = Preferences.init(getApplicationContext()).getBoolean2("subtitle_background", true);

		playerOptions.loggingActive = AppController.isLoggingActive();

		playerOptions.deinterlaceMode = (Preferences.init(getApplicationContext()).getString2("deinterlacing_mode", "x"));

		// Enabled only when the stored integer is exactly 1; its default of 0 leaves it off.
		playerOptions.m2hw = (Preferences.init(getApplicationContext()).getInteger(0, "m2hwnew")) == 1;

		playerOptions.lowLatency = false;
		playerOptions.dropLateFrames = false;

		playerOptions.networkCaching = 2;
		playerOptions.customArgs = null;

		playerOptions.advanced = AppController.getInstance(this).advancedMode;
		playerOptions.hardwareMode = Preferences.init(getApplicationContext()).getInt2(0, "settings_hardware");

		playerOptions.ffmpegAudio = Preferences.init(this).getBoolean2("ffmpeg_audio", true);

		playerOptions.tunneled = Preferences.init(this).getBoolean2("tunneled_playback", false);

		playerOptions.activityRef = new WeakReference<>(null);
		// Needs surfaceView to be set already, so in f the layout is inflated and the surface
		// found before the first call here.
		playerOptions.surfaceVlc = new WeakReference<>(this.surfaceView.getHolder().getSurface());
		playerOptions.contextRef = new WeakReference<>(null);
		playerOptions.surfaceViewVlc = new WeakReference<>(this.surfaceView);
		playerOptions.holderRef = new WeakReference<>(null);
		playerOptions.textureRef = new WeakReference<>(null);
		playerOptions.width = videoWidth;
		playerOptions.height = videoHeight;

		playerOptions.audioPassthrough = Preferences.init(getApplicationContext()).getBoolean2("audio_passthrough", false);
		// The device is stored as a string and parsed, so a non-numeric stored value makes
		// Integer.valueOf throw NumberFormatException.
		playerOptions.audioDevice = Integer.valueOf(Preferences.init(this).getString2("audio_device", "0"));

		playerOptions.displayHeight = videoHeight;
		playerOptions.displayWidth = videoWidth;

		playerOptions.invisible = invisible;
		playerOptions.stretchToFit = false;

		return playerOptions;
	}

	public final EpgEvent findAdjacentService(boolean startFromLast) {
		EpgEvent epgEvent = null;

		int endReached = 0;
		// With no current event there is nothing to step from, so no cursor is queried.
		if (PlayerActivity.currentEvent == null)
			return null;

		if (null != epgCursor)
			epgCursor.close();
		epgCursor = queryEpgCursor();

		// Counted only with verbose mode on, for rows whose service reference is a stream URL
		// whose IPTV URL starts with the player's prefix; once above 0, that row matches too.
		int streamListDuplicate = 0;
		if (null != epgCursor) {
			epgCursor.moveToFirst();

			// Find the current service, then step to its neighbour
			while (!epgCursor.isAfterLast() && endReached == 0) {
				String sRefP = epgCursor.getString(epgCursor.getColumnIndexOrThrow("serviceref"));
				if (AppController.getInstance(this).isVerboseActive() && DreamEpgConnection.isStreamUrl(sRefP)) {
					if (DreamEpgConnection.getIptvUrl(sRefP, null).startsWith(player.streamPrefix))
						streamListDuplicate++;
				}

				if (PlayerActivity.currentEvent.getServiceRef().equals(sRefP) || streamListDuplicate > 0) {

					// Backward stepping wraps: from the first row it jumps to the last, so with
					// rows A, B, C and current A the result is C.
					if (startFromLast) {
						if (!epgCursor.isFirst())
							epgCursor.moveToPrevious();
						else
							epgCursor.moveToLast();
					} else {
						// Forward stepping wraps too: with rows A, B, C and current C, moveToNext
						// passes the end and moveToFirst yields A.
						if (!epgCursor.isAfterLast()) {
							epgCursor.moveToNext();
							if (epgCursor.isAfterLast())
								epgCursor.moveToFirst();
						} else {
							epgCursor.moveToFirst();
						}
					}

					endReached = 1;
					// The event is read from the cursor's new position, which stays open in
					// epgCursor.
					epgEvent = AppController.getInstance(this).database.readEvent(epgCursor);

					break;
				}

				epgCursor.moveToNext();
			}
		}

		return epgEvent;
	}

	public final String buildStreamUrl() {

		// Movies are addressed by file path and live channels by service reference; without a
		// current event there is no URL.
		if (PlayerActivity.currentEvent != null) {

			String prefix = DreamEpgConnection.buildAuthPrefix(this, false, PlayerActivity.currentEvent.isMovie());

			if (PlayerActivity.currentEvent.isMovie())
				return DreamEpgConnection.getInstance().buildStreamUrl(prefix, null, PlayerActivity.currentEvent.filePath, false, false);
			else
				return DreamEpgConnection.getInstance().buildStreamUrl(prefix, PlayerActivity.currentEvent.getServiceRef(), null, false, false);

		}

		return null;
	}

	public final void playNextService() {

		// If no neighbour is found, currentEvent stays as it was, so the current service is simply
		// restarted.
		EpgEvent epgEvent = findAdjacentService(false);
		if (epgEvent != null)
			PlayerActivity.currentEvent = epgEvent;

		String url = buildStreamUrl();

		// A non-null URL implies a current event, so getNowPlayingTitle is only reached when it
		// cannot fail on a missing event.
		if (null != url) {

			this.player
					.playUrl(url, serviceName, PlayerActivity.currentEvent != null ? duration : 0, isMovie);
			this.player.startStream();
			O(getNowPlayingTitle());

			// Builds a fresh notification controller so it reflects the newly selected service.
			setupNotification();
		}
	}

	public final void playPreviousService() {

		// Same steps as playNextService, except the neighbour is searched backwards with
		// wrap-around to the last row.
		EpgEvent epgEvent = findAdjacentService(true);
		if (epgEvent != null)
			PlayerActivity.currentEvent = epgEvent;

		String url = buildStreamUrl();

		if (null != url) {
			this.player
					.playUrl(url, serviceName, PlayerActivity.currentEvent != null ? duration : 0, isMovie);
			this.player.startStream();
			O(getNowPlayingTitle());

			setupNotification();
		}

	}

	@Override
	public final boolean d() {
		return AppController.getInstance(this).isDebugBuild;
	}

	@Override
	public final void f(FrameLayout frame) {

		AppController.getInstance(this);
		// The wake lock taken here is given back by releaseWakeLocks in onDestroy.
		AppController.getInstance(this).acquireWakeLock(this, false, true);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		windowView = inflater.inflate(R.layout.video_window, frame, true);
		this.surfaceView = (SurfaceView) windowView.findViewById(R.id.player_surface_window);

		// The window starts at most 600 by 339: a 1080 by 1920 screen gives 600 by 339, while a
		// 480 wide screen gives 480 by 339.
		videoWidth = Math.min(AppController.getInstance(getApplicationContext()).getScreenWidth(), 600);
		videoHeight = Math.min(AppController.getInstance(getApplicationContext()).getScreenHeight(), 339);

		this.player = new VlcPlayer(null);
		// These sizes and the surface view have to be set before buildPlayerOptions runs.
		this.player.initPlayer(this, buildPlayerOptions(), this);

		setupNotification();

		String channelUrl = this.url;
		O(serviceName);

		if (null != channelUrl) {
			// When the second element of the array from playUrl is false, retryPlayback is called
			// straight away.
			if (!this.player.playUrl(channelUrl, serviceName, PlayerActivity.currentEvent != null ? duration : 0, isMovie)[1]) {
				this.player.retryPlayback();
			}
		}

		ImageButton previousHdButton = (ImageButton) windowView.findViewById(R.id.imageButtonServicePrev);
		// The previous and next buttons get separate listener classes, each constructed with this
		// window.
		previousHdButton.setOnClickListener(new OwnerClickListener(this));

		ImageButton nextHdButton = (ImageButton) windowView.findViewById(R.id.imageButtonServiceNext);
		nextHdButton.setOnClickListener(new ClickForwarder(this));

		// Movies hide the service bar and get no touch listener or hide timer; live streams show
		// it and start the 3000 ms countdown.
		if (this.isMovie) {
			windowView.findViewById(R.id.buttonBarLayoutServices).setVisibility(View.GONE);
		} else {
			windowView.findViewById(R.id.buttonBarLayoutServices).setVisibility(View.VISIBLE);
			windowView.findViewById(R.id.player_surface_window).setOnTouchListener(new ButtonBarTouchListener(this));
			startHideTimer();
		}

	}

	@Override
	public final void i() {
		// Setting stopped before releasing keeps a running PlaybackWaitTask from reporting TIMEOUT
		// to a closed window.
		this.stopped = true;
		this.player.stopMedia();
		this.player.releaseMedia(true);

		Intent intent = new Intent(getApplicationContext(), getPlayerActivityClass());
		intent.setAction(Intent.ACTION_VIEW);

		String streamUrl = buildStreamUrl();
		// Prefers a URL rebuilt from the current event and falls back to the URL this window was
		// started with; if both are missing, an empty Uri is sent.
		if (streamUrl == null || streamUrl.trim().length() == 0) {
			streamUrl = this.url;
		}

		if (streamUrl != null) {
			intent.setDataAndType(Uri.parse(streamUrl), "video/*");
		} else {
			intent.setDataAndType(Uri.parse(""), "video/*");
		}

		intent.putExtra("WINDOW_CLOSE", true);
		// An activity started from a Service context needs FLAG_ACTIVITY_NEW_TASK, or
		// startActivity throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public final void onPlayerEvent(PlayerEvent event) {

		AppController.log("--------------------------" + event + "--------------------------", false, false, false);

		if (PlayerEvent.SURFACE_SIZE_CHANGED.equals(event)) {
			// Nothing to do
		} else if (PlayerEvent.ERROR.equals(event) || PlayerEvent.TIMEOUT.equals(event)) {

			AppController.log("Error playing " + this.player.getCurrentUrl(), false, false, false);

			// A retry needs all of: a URL other than the one retried last, an error text
			// containing UnrecognizedInputFormatException, retryAllowed false on the player state,
			// and, for TIMEOUT only, the app-wide retry setting.
			boolean foundTuner = this.player.getCurrentUrl().equals(lastRetriedUrl) == false && this.player.lastError != null
					&& this.player.lastError.contains("UnrecognizedInputFormatException") && this.player.state.retryAllowed == false &&

					(!PlayerEvent.TIMEOUT.equals(event) || AppController.getInstance(this).retryEnabled);

			if (foundTuner) {
				AppController.log("Retrying " + this.player.getCurrentUrl(), false, false, false);
				// Recording the URL before retrying means a second failure on the same URL fails
				// the check above.
				this.lastRetriedUrl = this.player.getCurrentUrl();
				this.player.retryPlayback();
			}
		} else if (PlayerEvent.PLAYING.equals(event)) {

			// Seeking waits for PLAYING and a loaded medium; the float position takes precedence
			// and the minute value is used only when it is 0.
			if (this.player != null && this.player.isMediaLoaded() && this.moviePosition > 0) {
				this.player.seekTo(this.moviePosition);
			} else if (this.player != null && this.player.isMediaLoaded() && this.moviePositionEvent > 0) {
				this.player.seekToSeconds(this.moviePositionEvent * 60);
			}

			// The track is only switched when it parses to something other than -1 and differs
			// from the player's current index.
			if (null != this.audioTrack && this.audioTrack.trim().length() > 0 && Integer.parseInt(this.audioTrack) != -1
					&& this.player.getCurrentAudioTrackIndex() != Integer.parseInt(this.audioTrack)) {
				AppController.log("Setting audiotrack " + this.audioTrack, false, false, false);
				this.player.setAudioTrack(Integer.parseInt(this.audioTrack));
			}
		} else if (PlayerEvent.PREPARING.equals(event)) {
			// Only the newest wait task may report: the previous one is cancelled and stopped is
			// reset so the new one can run its wait.
			if (null != this.preparingTask)
				this.preparingTask.cancel(true);

			this.preparingTask = new PlaybackWaitTask(this, this.player);
			this.stopped = false;
			this.preparingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new Void[0]);
		} else if (PlayerEvent.ACTION_NEXT.equals(event)) {
			// For movies the next and previous actions skip 30 seconds forward or back; live
			// streams change the service instead.
			if (this.isMovie)
				this.player.skipSeconds(30, false, 0);
			else
				this.playNextService();
		} else if (PlayerEvent.ACTION_PREV.equals(event)) {
			if (this.isMovie)
				this.player.skipSeconds(-30, false, 0);
			else
				this.playPreviousService();
		} else if (PlayerEvent.ACTION_PAUSE.equals(event)) {
			this.player.pause();
		} else if (PlayerEvent.ACTION_PLAY.equals(event)) {
			this.player.resume();
		}
	}

	@Override
	public final void onDestroy() {
		// The order matters: stopped goes first so a pending PlaybackWaitTask stays quiet, then
		// the player, timer, cursor, notification and wake locks are released before the base
		// class.
		this.stopped = true;
		if (this.player != null) {
			this.player.stopMedia();
			this.player.releaseMedia(true);
		}

		if (null != hideTimerTask)
			hideTimerTask.cancel(true);

		if (null != epgCursor) {
			epgCursor.close();
			epgCursor = null;
		}

		if (null != notificationController) {
			notificationController.c(null);
			notificationController = null;
		}

		AppController.getInstance(this).releaseWakeLocks();
		super.onDestroy();
	}

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {

		// The extras are copied before the intent is handed to the base class; a null intent
		// leaves the previous values in place.
		if (null != intent) {
			url = intent.getStringExtra("url");
			serviceName = intent.getStringExtra("svc");
			audioTrack = intent.getStringExtra("audiotrack");
			moviePosition = intent.getFloatExtra("movieposition", 0);
			moviePositionEvent = intent.getIntExtra("moviepositionevent", 0);

			invisible = intent.getBooleanExtra("invisible", false);
			isMovie = intent.getBooleanExtra("ismovie", false);

			serviceRef = intent.getStringExtra("sRef");
			bouquet = intent.getStringExtra("bq");

			duration = intent.getIntExtra("duration", 0);
		}

		super.onStartCommand(intent, flags, startId);
		// START_NOT_STICKY keeps the system from recreating the service after it is killed.
		return Service.START_NOT_STICKY;
	}

	@Override
	public final int r() {
		// Every window can be moved by its body and never takes focus; visible windows also get
		// edge limits, tap-to-front, hiding and resizing.
		int flags = StandOutFlags.FLAG_BODY_MOVE_ENABLE | StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE;
		int decoration;
		if (this.invisible) {
			decoration = StandOutFlags.FLAG_DECORATION_SYSTEM;
		} else {
			flags = flags | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE | StandOutFlags.FLAG_WINDOW_BRING_TO_FRONT_ON_TAP
					| StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE | StandOutFlags.FLAG_WINDOW_HIDE_ENABLE;
			decoration = StandOutFlags.FLAG_WINDOW_RESIZE_ENABLE;
		}
		return flags | decoration;
	}

	@Override
	public final StandOutWindow.StandOutLayoutParams y(int id) {
		// The visible size uses the same 600 by 339 caps as f.
		if (this.invisible) { return new StandOutWindow.StandOutLayoutParams(id, 100, 100, 3000, 0, 0); }
		return new StandOutWindow.StandOutLayoutParams(id, Math.min(AppController.getInstance(getApplicationContext()).getScreenWidth(), 600),
				Math.min(AppController.getInstance(getApplicationContext()).getScreenHeight(), 339), 0, 600, 339);
	}

	/**
	 * Gives "title - service name" from the current event and needs PlayerActivity.currentEvent to
	 * be non-null.
	 */
	public static String getNowPlayingTitle() {
		return PlayerActivity.currentEvent.getTitle() + " - " + PlayerActivity.currentEvent.getServiceName();
	}

	@Override
	public final String B() {
		return getString(R.string.now_playing) + " " + this.serviceName;
	}

	@Override
	public final String C() {
		return "dream Player";
	}

	@Override
	public final String F() {
		return this.serviceName;
	}

	@Override
	public final void I() {
	}

	@Override
	public final void L() {
	}

	public Class<?> getPlayerActivityClass() {
		return PlayerActivity.class;
	}

	public Class<?> getWindowClass() {
		return VideoWindow.class;
	}

	@Override
	public final void open() {
		// Nothing to do
	}

	@Override
	public final void retry() {
		// Nothing to do
	}

	@Override
	public final void error(String message) {
		AppController.log(message, false, false, false);
	}

	@Override
	public final void stop() {
	}

	@Override
	public final void opening(String url) {
		// Nothing to do
	}

	@Override
	public final void timeChanged(String time) {
		// Nothing to do
	}

	@Override
	public final void mediaChanged() {
		// Nothing to do
	}

	@Override
	public final void lengthChanged(int l) {
		// Nothing to do
	}

	@Override
	public final void positionChanged(float p) {
		// Nothing to do
	}

	@Override
	public final void playing() {
		// Nothing to do
	}

	@Override
	public final int s() {
		return android.R.drawable.ic_menu_info_details;
	}

	@Override
	public final Intent u(int id) {
		// Makes the same E call as A, but for the id it is given rather than a newly computed one.
		return StandOutWindow.E(this, getClass(), id, null, null, false, 0f, 0, false, audioTrack, serviceRef, bouquet, duration);
	}

	@Override
	public final void v() {
	}

	@Override
	public final String w() {
		return "";
	}

	@Override
	public final Animation x() {
		return AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
	}

	@Override
	public final Notification z(int id) {
		return null;
	}

	/**
	 * Counts down 3000 ms in 500 ms sleeps off the UI thread, then hides the service bar on the UI
	 * thread.
	 */
	public static final class HideControlsTask extends AsyncTask<Void, Void, Void> {
		public final VideoWindow	window;
		public int					remainingMs;

		public HideControlsTask(VideoWindow activity) {
			this.window = activity;
			this.remainingMs = 3000;
		}

		@Override
		public final Void doInBackground(final Void... params) {
			try {
				// Six sleeps of 500 ms; an interrupt from cancel(true) ends the loop early, and
				// AsyncTask then skips onPostExecute.
				while (this.remainingMs > 0) {
					Thread.sleep(500);
					this.remainingMs -= 500;
				}
			} catch (InterruptedException e) {
				// Ignore
			}

			return null;
		}

		@Override
		public final void onPostExecute(Void result) {
			try {

				// A replaced task was cancelled and never gets here, so the field still refers to
				// this finished task and is cleared so the next call to startHideTimer starts
				// clean.
				if (this.window.hideTimerTask != null) {
					this.window.hideTimerTask.cancel(true);
				}

				this.window.hideTimerTask = null;

				// Exceptions are swallowed so a window whose view is already gone does not crash
				// the UI thread.
				if (this.window.buttonBarVisible) {
					this.window.buttonBarVisible = false;
					this.window.windowView.findViewById(R.id.buttonBarLayoutServices).setVisibility(View.GONE);
				}

			} catch (Exception e) {
				// Ignore
			}
		}

		@Override
		public final void onPreExecute() {
		}
	}

	/**
	 * Waits in the background for the player to become ready or playing, gathers error text, and
	 * reports TIMEOUT to the window if playback never started.
	 */
	public static final class PlaybackWaitTask extends AsyncTask<Void, Void, Void> {

		public final StringBuilder					log	= new StringBuilder();
		/**
		 * The window is held weakly while the player is held strongly; stopped on the window is
		 * read on each poll.
		 */
		public final WeakReference<VideoWindow>		windowRef;
		public final MediaPlayerBase				player;
		public final boolean						readLogcat;
		public final int							pollIntervalMs;

		public PlaybackWaitTask(VideoWindow window, VlcPlayer player) {
			this.windowRef = new WeakReference<VideoWindow>(window);
			this.player = player;
			this.readLogcat = true;
			this.pollIntervalMs = 50;
		}

		@Override
		public final Void doInBackground(final Void... params) {

			int millis = this.pollIntervalMs;

			// Wait for loaded time out or max. x seconds
			int max = ((this.player.getVideoBufferSize() / 100) + 100);

			while (!this.player.isReady() && !this.player.isPlaying() && !this.windowRef.get().stopped && max >= 0) {
				try {
					Thread.sleep(millis);
					max--;
				} catch (InterruptedException e) {
					// Ignore
				}
			}

			// A stopped window skips the error gathering; lastError is only appended when the
			// player has one.
			if (!this.windowRef.get().stopped) {
				if (null != this.player.lastError)
					log.append(this.player.lastError);

				if (!this.player.isPlaying()) {
					if (this.readLogcat) {
						Process process = null;
						BufferedReader bufferedReader = null;
						try {
							// Dumps the log buffer filtered to the VLC tag at error level, with
							// every other tag silenced.
							process = Runtime.getRuntime().exec("logcat -d VLC:E *:S");
							bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
						} catch (Exception e) {
							// Ignore
						}

						try {
							int line = 100;
							String logCat = null;
							// Reads at most 100 lines that are already buffered; logCat keeps only
							// the last non-separator line, with the "E VLC" prefix removed.
							while (bufferedReader.ready() && line > 0) {
								String ins = bufferedReader.readLine();

								if (ins != null && !ins.startsWith("----"))
									logCat = ins.replace("E VLC", "");

								line--;
							}

							if (null != logCat)
								log.append(logCat);

							bufferedReader.close();

							if (null != process)
								process.destroy();

						} catch (Exception e) {
							// Ignore
						}
					}
				}
			}

			return null;
		}

		@Override
		public final void onPostExecute(Void result) {
			// Runs on the UI thread and feeds TIMEOUT back into onPlayerEvent, where the retry
			// checks decide whether to play again.
			if (!this.player.isPlaying() && !this.windowRef.get().stopped) {
				this.windowRef.get().onPlayerEvent(PlayerEvent.TIMEOUT);
			}
		}

		@Override
		public final void onPreExecute() {
		}
	}
}
