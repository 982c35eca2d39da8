package app.datasource;

import androidx.annotation.Nullable;

import java.io.IOException;

/** An error of a data source, with the reason code of the failure (2000 and up, as ExoPlayer's playback error codes). */
public class DataSourceException extends IOException {
    public final int reason;

    public DataSourceException(int reason) {
        this.reason = reason;
    }

    public DataSourceException(@Nullable Throwable cause, int reason) {
        super(cause);
        this.reason = reason;
    }

    public DataSourceException(@Nullable String message, int reason) {
        super(message);
        this.reason = reason;
    }

    public DataSourceException(int reason, @Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
        this.reason = reason;
    }
}
