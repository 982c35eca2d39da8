/*
 * An HTTP failure carrying a reason code and a subtype. The constructors map the generic reason
 * 2000 to 2001. fromIOException classifies an IOException by type and message, and returns
 * CleartextNotPermittedException for cleartext refusals.
 */
package app.datasource;

import androidx.annotation.Nullable;

import com.google.common.base.Ascii;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;

public class HttpDataSourceException extends DataSourceException {
  public final int subtype;

  public HttpDataSourceException() {
    super(2008);
    this.subtype = 1;
  }

  public static HttpDataSourceException fromIOException(IOException e, int dataSourceExceptionReason) {
    @Nullable String cause = e.getMessage();
    int type;

    // SocketTimeoutException is a subclass of InterruptedIOException, so it must be tested first
    // or timeouts would get 1004.
    if (e instanceof SocketTimeoutException) {
      type = 2002;
    } else if (e instanceof InterruptedIOException) {
      type = 1004;
    } else if (cause == null || !Ascii.toLowerCase(cause).matches("cleartext.*not permitted.*")) {
      type = 2001;
    } else {
      type = 2007;
    }

    return (type == 2007) ? new CleartextNotPermittedException(e) : new HttpDataSourceException(e, type, dataSourceExceptionReason);
  }

  public HttpDataSourceException(String message, int reason) {
    super(message, (reason == 2000)? 2001 : reason);
    this.subtype = 1;
  }

  public HttpDataSourceException(IOException cause, int reason, int dataSourceExceptionReason) {
    // 2000 becomes 2001 only for subtype 1; (e, 2000, 3) keeps 2000.
    super(cause, (reason == 2000 && dataSourceExceptionReason == 1)? 2001 : reason);
    this.subtype = dataSourceExceptionReason;
  }

  public HttpDataSourceException(String message, @Nullable IOException cause, int reason) {
    super((reason == 2000)? 2001 : reason, message, cause);
    this.subtype = 1;
  }
}
