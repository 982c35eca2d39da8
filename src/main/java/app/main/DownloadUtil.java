/*
 * Streams an HTTP response into a file or a caller-given stream in one of three modes: timeshift,
 * recording or plain download. Each mode has its own static AppController flag: busyLoading,
 * autoUpdate or debugLogs. The flag is reset at start and checked on every read, and setting it
 * ends the copy with a false result. Timeshift output rolls over into numbered ".ts" segments,
 * with their start times kept in segmentTimes and each switch reported through saveLocations.
 * Recording output is split into numbered parts, with free disk space checked on the way. The
 * static helpers measure free space and keep every file name inside the target directory.
 */
package app.main;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StatFs;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;

import app.epg.AppController;
import app.epg.DreamEpgConnection;

/**
 * Used for network downloading through HTTP and HTTPS protocol
 */
public final class DownloadUtil {
	/**
	 * Shared by every instance; cleared at the start of each download and set to the exception
	 * message on failure, which may itself be null.
	 */
	public static String lastError = "";
 	/**
 	 * Set from folder only when no output stream is passed in; later timeshift segments and
 	 * recording parts are created inside it.
 	 */
 	public File directory;
	/**
	 * Counts only the blocks usable by the app, e.g. 1,000,000 free blocks of 4096 bytes give
	 * 4,096,000,000.
	 */
	public static long getAvailableBytes(File root) {
		final StatFs stat = new StatFs(root.getAbsolutePath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	/**
	 * Compares canonical paths, so a name such as "../x" or a symlink leading out of dir throws
	 * IOException. The trailing separator stops "/data/rec" from also matching "/data/records/x".
	 */
	private static File fileInDirectory(File dir, String name) throws IOException {
		File file = new File(dir, name);
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		if (!file.getCanonicalPath().startsWith(base))
			throw new IOException("Invalid file name: " + name);
		return file;
	}

	/**
	 * Both sides are cut to whole MB by integer division, and the result is true only when free
	 * space is strictly larger. For example, a requirement of 314,572,800 bytes becomes 300, and
	 * 300.9 MB free also becomes 300, so the result is false. Errors are logged and also give
	 * false.
	 */
	public static boolean isFreeSpaceAvailable(String path, long requiredSpaceMb) {
		boolean spaceAvailable = false;

		try
		{
			File storage = new File(path);
			requiredSpaceMb /= 1024;
			requiredSpaceMb /= 1024;

			long availableSpaceMB = storage.getFreeSpace() / 1024;
			availableSpaceMB /= 1024;
			if (availableSpaceMB > requiredSpaceMb)
			{
				spaceAvailable = true;
			}
		}
		catch (Exception e)
		{
			AppController.logException("isFreeSpaceAvailable", e);
		}

		return spaceAvailable;
	}

	/**
	 * Returns true only when the stream ends without the mode's flag being set. Cancellation, too
	 * little timeshift space and any exception give false. size is a fallback length used when the
	 * server reports none. A caller-given stream is closed on the normal path but is left alone by
	 * the finally block.
	 */
	public final boolean download(Context ctx, final String url, final String folder, final String filename, NotificationCompat.Builder mBuilder,
                     NotificationManager mNotifyManager, final int mNotificationId, long size,
                     OutputStream outputStream, boolean isTimeshift, boolean isRecord) {
		int count;
		InputStream input = null;

		File logFile = null;
		HttpURLConnection connection = null;
		OutputStream output = outputStream;

		// Reset the cancel flag of this kind of download
		if (isTimeshift) {
			AppController.busyLoading = false;
		} else if (isRecord) {
			AppController.autoUpdate = false;
		} else {
			AppController.debugLogs = false;
		}
		lastError = "";

		try {
			AppController.log("DownloadUtil: Start downloading: " + url, false, false, false);

			// The folder is created before connecting; the output file itself is opened only after
			// connect succeeds.
			if (outputStream == null) {
				directory = new File(folder);
				directory.mkdirs(); // Make sure directory exists
			}


			// The branches are tested in order, so with hdIconEnabled a recording also goes
			// through the tuner stream URL. Every connection uses a 5-second connect timeout and a
			// 6-hour read timeout (21600 * 1000 ms).
			if (AppController.getInstance(ctx).hdIconEnabled && !isTimeshift) {
				// Use the tuner connection
				String authPrefix = DreamEpgConnection.buildAuthPrefix(ctx, false, true);
				String streamUrl = DreamEpgConnection.getInstance().buildStreamUrl(authPrefix, null, filename, false, false);
				connection = DreamEpgConnection.getInstance().openConnection(streamUrl, url, Preferences.getInstance().getString2("session_token", ""), false, Preferences.getInstance().getBoolean2("check_useauthentication_internal", false), Preferences.getInstance().getString2("edittext_user_internal", ""), Preferences.getInstance().getString2("edittext_password_internal", ""), false, 5000, 21600 * 1000);
			} else if (isTimeshift) {
				// A timeshift uses the authenticated DreamEpgConnection only while none of
				// dvbFlag, dvbSecondFlag or wakeLocked is set; otherwise it uses a plain URL with
				// no credentials.
				if (!AppController.getInstance(ctx).dvbFlag && !AppController.getInstance(ctx).dvbSecondFlag && !AppController.getInstance(ctx).wakeLocked) {
					String authPrefix = DreamEpgConnection.buildAuthPrefix(ctx, false, false);
					String streamUrl = DreamEpgConnection.getInstance().buildStreamUrl(authPrefix, null, null, false, false);
					connection = DreamEpgConnection.getInstance().openConnection(streamUrl, url, Preferences.getInstance().getString2("session_token", ""), false, Preferences.getInstance().getBoolean2("check_useauthentication_internal", false), Preferences.getInstance().getString2("edittext_user_internal", ""), Preferences.getInstance().getString2("edittext_password_internal", ""), false, 5000, 21600 * 1000);
				} else {
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(21600 * 1000);
				}
			} else if (isRecord) {
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(21600 * 1000);
			} else
				connection = DreamEpgConnection.getInstance().openConnection(DreamEpgConnection.getInstance().getInternalUrl(), url, Preferences.getInstance().getString2("session_token", ""), false, Preferences.getInstance().getBoolean2("check_useauthentication_internal", false), Preferences.getInstance().getString2("edittext_user_internal", ""), Preferences.getInstance().getString2("edittext_password_internal", ""), false, 5000, 21600 * 1000);

			AppController.log("DownloadUtil: Download start: " + connection.getURL().toString(), false, false, false);

			connection.setRequestMethod("GET");
			connection.connect();

			output = outputStream;

			if (output == null) {
				directory = new File(folder);
                directory.mkdirs(); // Make sure directory exists

    			logFile = fileInDirectory(directory, filename);
    			output = new FileOutputStream(logFile);
			}

			// download the file
			input = connection.getInputStream();

			connection.getContentLength();
			// getContentLength is an int and is -1 when unknown (also above 2 GiB), which makes
			// the interval negative and selects the size fallback. For example, 52,428,800 bytes
			// give an interval of 524,288, while an unknown length with size 0 gives 0.
			long contentLength = connection.getContentLength();
			long progressInterval = contentLength / 100;
			// Fall back to the given size if the content length is unknown
			if (progressInterval <= 0)
				progressInterval = Math.abs(size) / 100;

			// The bar's maximum is length/100 and its value is bytes/100, so it shows
			// bytes/length. With 10,000,000 bytes the maximum is 100,000, and after 5,000,000
			// bytes the value is 50,000.
			if (mBuilder != null) {
				if (progressInterval > 0) {
					mBuilder.setProgress(((Long) progressInterval).intValue(), 0, false);
				} else {
					mBuilder.setProgress(0, 0, true);
				}
			}

			long minFreeSpace = 300 * 1024 * 1024L; // 300 MB
			// Recording needs 300 MB plus about the full expected size (100 * interval) free.
			// Otherwise `throw null` raises a NullPointerException, which the catch turns into
			// false.
			if (isRecord && progressInterval > 0 && !DownloadUtil.isFreeSpaceAvailable(folder, minFreeSpace + 100 * progressInterval)) {
				throw null;
			}

			long fat32Size = 2l * 1024l * 1024l * 1024l - 1;
			long timeShiftSize = fat32Size;
			long backupSize = 1024l * 1024l * 1024l * 4;
			long timeShiftFreeSpace = 200l * 1024l * 1024l;
			long fileLimit = backupSize; // Split recorded files into 4 GB parts for FAT32 filesystems

			// The segment size is 4 GiB, or half the available bytes when fat32_timeshift is off,
			// capped at half the available bytes, minus 200 MB. For example, with 1 GiB available:
			// min(4 GiB, 512 MiB) - 200 MiB = 312 MiB. A negative result sets busyLoading, reports
			// the cancellation and returns before any data is read.
			if (isTimeshift) {
				timeShiftSize = backupSize;
				if (!Preferences.init(ctx).getBoolean2("fat32_timeshift", true)) {
					timeShiftSize = DownloadUtil.getAvailableBytes(new File(folder)) / 2;
				}

				AppController.getInstanceWithoutContext();
				long availableFolderSpace = DownloadUtil.getAvailableBytes(new File(folder)) / 2;

				if (availableFolderSpace < timeShiftSize)
					timeShiftSize = availableFolderSpace;

				timeShiftSize -= timeShiftFreeSpace; // Keep 200 MB free
				if (timeShiftSize < 0) {
					AppController.busyLoading = true;
                    AppController.getInstance(ctx).saveLocations(null, "TIMESHIFT_FILE_CANCELLED");
 					return false; // Not enough space for timeshift, cancel!
				}
			}

			if (isRecord) {
					// With fat32_recording off, a part may grow to half the available bytes; both
					// cases keep 200 MB back.
					if (!Preferences.init(ctx).getBoolean2("fat32_recording", true)) {
                    fileLimit = DownloadUtil.getAvailableBytes(new File(folder)) / 2;
				}
                fileLimit -= timeShiftFreeSpace; // Keep 200 MB free
            }

			// Timeshift reads use the download_buffer_size preference in bytes (default 128). A
			// non-numeric value throws NumberFormatException and ends in the catch.
			byte data[] = new byte[isTimeshift ? Integer.parseInt(Preferences.getInstance().getString2("download_buffer_size", "128")) : 1024];
			long total = 0;
			long totalSegmentSize = 0;
			int progress = 0;
			int counter = 0;
			int fileCounter = 1;
			int startCounter = 0;
			// The progress, space and rollover checks run once every 500 reads, which is up to 500
			// KB with the 1 KB buffer.
			long updateInterval = 500;

			if (isTimeshift) {
				segmentTimes = new HashMap<>();
				segmentTimes.put(0, new Date());
			}

            // Stops at end of stream or when the mode's flag becomes true. The flag is tested
            // after the read, so the chunk read at that moment is not written.
            while ((count = input.read(data)) > 0 && (isTimeshift ? !AppController.busyLoading : isRecord ? !AppController.autoUpdate : !AppController.debugLogs)) {
				output.write(data, 0, count);
				total += count;
				totalSegmentSize += count;
				// publishing the progress....
				counter++;
				if (counter >= updateInterval) {
					progress++;
					if (mBuilder != null && !isTimeshift) {
					    // totalSegmentSize resets at each recording split, so the bar restarts for
					    // every part.
					    mBuilder.setProgress(((Long) progressInterval).intValue(), (int) (totalSegmentSize / 100), false);
					    if (mNotifyManager != null)
					        mNotifyManager.notify(mNotificationId, mBuilder.build());
					}

                    // Check for space in timeshift file
                    if (isTimeshift) {
                        // When the current segment exceeds its size, the download is cancelled if
                        // the disk no longer holds one more segment. Otherwise a new file is
                        // started: "live.ts" is followed by "live1.ts", then "live2.ts". replace
                        // changes every ".ts" in the name.
                        if (totalSegmentSize > timeShiftSize) {
                            if (DownloadUtil.getAvailableBytes(new File(folder)) < timeShiftSize) {
                                AppController.busyLoading = true;
                                AppController.getInstance(ctx).saveLocations(null, "TIMESHIFT_FILE_CANCELLED");
                            } else {
                                fileCounter++;

								if (isTimeshift) {
									segmentTimes.put(fileCounter - 1, new Date());
								}

								AppController.getInstance(ctx).saveLocations(fileCounter - 1, "TIMESHIFT_FILE_SWITCHED");
                                output.close();
                                logFile = fileInDirectory(directory, filename.replace(".ts", fileCounter - 1 + ".ts"));
                                output = new FileOutputStream(logFile);
                                totalSegmentSize = 0;
                            }
                        }
                    } else if (isRecord) {
						// progress counts checkpoints. The space check starts once it passes 100
						// and is reset only when the length is known. With an unknown length, the
						// check therefore runs at every checkpoint after the first 101.
						if (progress > 100 && !DownloadUtil.isFreeSpaceAvailable(folder, minFreeSpace)) {
							throw null;
						}

						// The first part keeps the plain name; the next ones are "name-[2]",
						// "name-[3]" and so on.
						if (totalSegmentSize > fileLimit) {
							output.close();
							fileCounter++;
							logFile = fileInDirectory(directory, filename + "-[" + (fileCounter) + "]");
							output = new FileOutputStream(logFile);
							totalSegmentSize = 0; // Reset for next segment
						}

						if (progressInterval > 0 && progress > 100) {
							progress = 0;
						}
                    }

					// At the first checkpoint, the start time of segment 0 is overwritten and
					// TIMESHIFT_DOWNLOAD_STARTED is sent once.
					if (startCounter == 0 && isTimeshift) {
						segmentTimes.put(fileCounter - 1, new Date());
						AppController.getInstance(ctx).saveLocations(null, "TIMESHIFT_DOWNLOAD_STARTED");
						startCounter++;
					}
					counter = 0;
				}
			}

			output.close();

			// A flag still set here means cancellation, including the out-of-space path in the
			// loop; the flag is cleared so the next download of this mode can run.
			if (isTimeshift ? AppController.busyLoading : isRecord ? AppController.autoUpdate : AppController.debugLogs) {
                if (isTimeshift) {
                    AppController.busyLoading = false;
                } else if (isRecord) {
                    AppController.autoUpdate = false;
                } else {
                    AppController.debugLogs = false;
                }
				return false;
			}

			// Only plain file downloads are announced to the media scanner so that they appear in
			// media apps.
			if (logFile != null && !isTimeshift && !isRecord)
	            ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(logFile)));

            if (isRecord) {
                return true;
            }

			return true;
		} catch (Exception e) {
			AppController.logException("DownloadUtil: Error in DownloadUtil", e);
			lastError = e.getMessage();
			if (isTimeshift)
				AppController.getInstance(ctx).saveLocations(lastError, "TIMESHIFT_FAILED");
			if (isRecord) {
				return false;
			}
		} finally {
			// Only streams opened here are closed; the caller's own stream is never closed in this
			// block.
			if (output != null && output != outputStream) {
				try { output.close(); } catch (IOException ignored) { }
			}
			if (input != null) {
				try { input.close(); } catch (IOException ignored) { }
			}
			if (connection != null)
				connection.disconnect();
		}

		return false;
	}
	/**
	 * Static, raw map from segment index (Integer) to start Date, replaced whenever a timeshift
	 * starts.
	 */
	public static HashMap segmentTimes;
}
