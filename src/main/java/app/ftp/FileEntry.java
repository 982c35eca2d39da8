package app.ftp;

import org.apache.commons.net.ftp.FTPFile;

/** One entry of an FTP directory listing: its name and its type (1 = directory, as in FTPFile). */
public class FileEntry {
    public static final int TYPE_FILE = FTPFile.FILE_TYPE;
    public static final int TYPE_DIRECTORY = FTPFile.DIRECTORY_TYPE;

    public final String name;
    public final int type;
    public final long size;

    public FileEntry(FTPFile file) {
        this.name = file.getName();
        this.type = file.getType();
        this.size = file.getSize();
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
