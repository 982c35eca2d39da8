/*
 * Reads a local file through a read-only RandomAccessFile opened at the path of the spec's URI.
 * open seeks to the requested position and computes how many bytes may be returned; read counts
 * that figure down so reading stops at the requested length. open reports the transfer start to
 * the base class, read reports each chunk, and close reports the end only when open got that far,
 * so calls go open, read, then close. Every failure is wrapped in FileDataSourceException with a
 * numeric reason, and the factory hands out a new source on each call.
 */
package app.datasource;

import android.net.Uri;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.text.TextUtils;

import androidx.annotation.DoNotInline;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/** A {@link DataSource} for reading local files. */
public final class FileDataSource extends BaseDataSource {

  /** Thrown when an exception is encountered reading a local file. */
  public static final class FileDataSourceException extends DataSourceException {

    public FileDataSourceException(Exception cause, int reason) {
      super(cause, reason);
    }

    public FileDataSourceException(int reason, @Nullable String message, @Nullable FileNotFoundException cause) {
      super(reason, message, cause);
    }
  }

  /**
   * ErrnoException and OsConstants exist only from API 21, hence the annotation and the SDK check
   * at the call site.
   */
  @RequiresApi(21)
  public static final class ErrnoHelper {
    @DoNotInline
    public static boolean isPermissionDenied(@Nullable Throwable cause) {
      return cause instanceof ErrnoException
          && ((ErrnoException) cause).errno == OsConstants.EACCES;
    }
  }

  /** {@link DataSource.Factory} for {@link FileDataSource} instances. */
  public static final class FileDataSourceFactory implements DataSource.Factory {
    @Override
    public DataSource createDataSource() {
      return new FileDataSource();
    }
  }

  @Nullable
  public Uri uri;
  @Nullable public RandomAccessFile file;

  /**
   * Bytes still allowed to be returned; reads never go past this count, even if the file is
   * longer.
   */
  public long bytesRemaining;
  /**
   * Set only after open succeeds, so close ends a transfer only when one was started.
   */
  public boolean opened;

  public FileDataSource() {
    super(/* isNetwork= */ false);
  }

  @Override
  public long open(DataSpec dataSpec) throws FileDataSourceException {
    uri = dataSpec.uri;

    transferInitializing(dataSpec);

    try {
      // A URI with no path, or no URI, throws a RuntimeException here, which the last catch turns
      // into reason 2000.
      file = new RandomAccessFile(Assertions.checkNotNull(uri.getPath()), "r");
    } catch (FileNotFoundException e) {
      int errorCode = 2005;
      // A file URI parsed from a string containing '?' or '#' loses that part of the name to the
      // query or fragment, so the lookup fails; this case gets reason 1004 and a message with all
      // three parts.
      if (!TextUtils.isEmpty(dataSpec.uri.getQuery())
          || !TextUtils.isEmpty(dataSpec.uri.getFragment())) {
        throw new FileDataSourceException(1004,
            String.format(
                "uri has query and/or fragment, which are not supported. Did you call Uri.parse()"
                    + " on a string containing '?' or '#'? Use Uri.fromFile(new File(path)) to"
                    + " avoid this. path=%s,query=%s,fragment=%s",
                dataSpec.uri.getPath(), dataSpec.uri.getQuery(), dataSpec.uri.getFragment()),
            e);
      }
      // On API 21 and above the errno underneath is visible, so a permission failure gets 2006
      // instead of 2005.
      if (Util.SDK_INT >= 21 && ErrnoHelper.isPermissionDenied(e.getCause())) {
        errorCode = 2006;
      }
      throw new FileDataSourceException(e, errorCode);
    } catch (SecurityException e) {
      throw new FileDataSourceException(e, 2006);
    } catch (RuntimeException e) {
      throw new FileDataSourceException(e, 2000);
    }

    try {
      file.seek(dataSpec.position);
      // Example: a 1000-byte file with position 200 and unset length leaves 800 bytes; an explicit
      // length is taken as given.
      bytesRemaining = dataSpec.length == C.LENGTH_UNSET ? file.length() - dataSpec.position
          : dataSpec.length;
    } catch (IOException e) {
      throw new FileDataSourceException(e, 2000);
    }
    // A position past the end gives a negative count, e.g. position 1200 in a 1000-byte file gives
    // -200, which is reason 2008.
    if (bytesRemaining < 0) {
      throw new FileDataSourceException(2008, null, null);
    }

    opened = true;
    transferStarted(dataSpec);

    return bytesRemaining;
  }

  @Override
  public int read(byte[] buffer, int offset, int readLength) throws FileDataSourceException {
    // A zero-length request returns 0 even at the end; end of input is reported only when a real
    // read is asked for.
    if (readLength == 0) {
      return 0;
    } else if (bytesRemaining == 0) {
      return C.RESULT_END_OF_INPUT;
    }

    int bytesRead;
    try {
      // The min caps the read at what remains, and the result fits in an int because it is no
      // larger than readLength.
      bytesRead = Util.castNonNull(file).read(buffer, offset, (int) Math.min(bytesRemaining, readLength));
    } catch (IOException e) {
      throw new FileDataSourceException(e, 2000);
    }
    // At the physical end of file read returns -1, which equals C.RESULT_END_OF_INPUT and is
    // passed back unchanged without touching the counters.
    if (bytesRead > 0) {
      bytesRemaining -= bytesRead;
      bytesTransferred(bytesRead);
    }

    return bytesRead;
  }

  @Override
  @Nullable
  public Uri getUri() {
    return uri;
  }

  @Override
  public void close() throws FileDataSourceException {
    uri = null;
    try {
      if (file != null) {
        file.close();
      }
    } catch (IOException e) {
      throw new FileDataSourceException(e, 2000);
    } finally {
      // The finally block clears the file and ends the transfer even when closing throws, so state
      // is reset in every case.
      file = null;
      if (opened) {
        opened = false;
        transferEnded();
      }
    }
  }
}
