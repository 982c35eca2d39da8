package app.log;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

import java.io.IOException;

/** Sets up log4j's root logger to write to a size-capped log file. Set the fields, then call configure. */
public class LogFileConfig {
    public String filePath;
    public Level level = Level.DEBUG;
    /** Largest size of the file in bytes before it is rolled over. */
    public long maxFileSize = 512 * 1024;
    /** Whether an existing file is continued rather than started anew. */
    public boolean append = true;
    public int maxBackupSize = 1;
    public String filePattern = "%d - [%p] %m%n";

    /** Replaces the root logger's appenders with a rolling file appender at filePath. */
    public void configure() throws IOException {
        Logger root = Logger.getRootLogger();
        RollingFileAppender appender = new RollingFileAppender(new PatternLayout(filePattern), filePath, append);
        appender.setMaximumFileSize(maxFileSize);
        appender.setMaxBackupIndex(maxBackupSize);
        root.removeAllAppenders();
        root.addAppender(appender);
        root.setLevel(level);
    }
}
