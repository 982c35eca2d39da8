package app.datasource;

/**
 * Thrown when the content type is invalid.
 */
public final class InvalidContentTypeException extends HttpDataSourceException {
  public InvalidContentTypeException(String contentType) {
    super("Invalid content type: " + contentType, 2003);
  }
}
