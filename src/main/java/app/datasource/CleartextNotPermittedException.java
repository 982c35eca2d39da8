package app.datasource;

import java.io.IOException;

/** Thrown when cleartext HTTP traffic is not permitted. */
public final class CleartextNotPermittedException extends HttpDataSourceException {

  /**
   * Creates a new instance with the given cause and the message
   * "Cleartext HTTP traffic not permitted. See
   * https://exoplayer.dev/issues/cleartext-not-permitted".
   */
  public CleartextNotPermittedException(IOException cause) {
    super(
        "Cleartext HTTP traffic not permitted. See"
            + " https://exoplayer.dev/issues/cleartext-not-permitted",
        cause,
        2007);
  }
}
