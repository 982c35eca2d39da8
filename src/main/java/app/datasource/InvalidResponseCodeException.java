/*
 * Carries a failed HTTP response's code and header map, with reason 2004 and a message such as
 * "Response code: 404"; the map is stored as passed.
 */
package app.datasource;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

public final class InvalidResponseCodeException extends HttpDataSourceException {

  public final int responseCode;

  public final Map<String, List<String>> headers;

  public InvalidResponseCodeException(int responseCode, @Nullable DataSourceException cause, Map headers) {
    super("Response code: ".concat(Integer.toString(responseCode)), cause, 2004);
    this.responseCode = responseCode;
    this.headers = headers;
  }
}
