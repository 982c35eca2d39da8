package app.ftp;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import app.remote.ImageSource;

/**
 * FTP session with the receiver, wrapping commons-net's FTPClient. Set encoding, port and timeout
 * before connect. Downloads are opened one at a time; finishTransfer closes the open download and
 * reads the server's end-of-transfer reply before the next command.
 */
public class FtpClient {
    public String encoding = "UTF-8";
    public int port = FTP.DEFAULT_PORT;
    /** Connect, control and data timeout in milliseconds. */
    public int timeout = 10000;

    public final FTPClient client = new FTPClient();

    private String host;
    private String user;
    private String password;
    private boolean loggedIn;
    private ImageSource openTransfer;

    /** Connects to host:port; a refusing greeting closes the connection and throws. */
    public void connect(String host) throws IOException {
        this.host = host;
        this.loggedIn = false;
        client.setControlEncoding(encoding);
        client.setConnectTimeout(timeout);
        client.setDefaultTimeout(timeout);
        client.setDataTimeout(timeout);
        client.connect(host, port);
        client.setSoTimeout(timeout);
        if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
            String reply = client.getReplyString();
            client.disconnect();
            throw new IOException("FTP server refused connection: " + reply);
        }
    }

    /** Connects again to the last host when the connection has been closed; otherwise does nothing. */
    public void connect() throws IOException {
        if (!client.isConnected()) {
            if (host == null) {
                throw new IOException("No FTP host");
            }
            connect(host);
        }
    }

    public boolean login(String user, String password) throws IOException {
        this.user = user;
        this.password = password;
        loggedIn = client.login(user, password);
        return loggedIn;
    }

    /** Logs in again with the last credentials unless the session is logged in. */
    public boolean login() throws IOException {
        if (loggedIn) {
            return true;
        }
        if (user == null) {
            return false;
        }
        return login(user, password);
    }

    /** Readies the session for transfers: passive data connections and binary type. */
    public boolean prepare() throws IOException {
        enterPassiveMode();
        return setBinaryMode();
    }

    public boolean prepareSession() throws IOException {
        return prepare();
    }

    public void enterPassiveMode() {
        client.enterLocalPassiveMode();
    }

    public void configureConnection() {
        enterPassiveMode();
    }

    public boolean setBinaryMode() throws IOException {
        return client.setFileType(FTP.BINARY_FILE_TYPE);
    }

    public boolean configureTransfer() throws IOException {
        return setBinaryMode();
    }

    /** CWD; returns the reply code. */
    public int cwd(String path) throws IOException {
        return client.cwd(path);
    }

    public int changeDirectory(String path) throws IOException {
        return cwd(path);
    }

    /** Sends a raw command with its argument; returns the reply code. */
    public int sendCommand(String command, String argument) throws IOException {
        return client.sendCommand(command, argument);
    }

    public int sendCommandWithArg(String command, String argument) throws IOException {
        return sendCommand(command, argument);
    }

    /** Lists a directory, or the current one for null. */
    public FileEntry[] listFiles(String path) throws IOException {
        FTPFile[] files = path == null ? client.listFiles() : client.listFiles(path);
        ArrayList<FileEntry> entries = new ArrayList<>();
        if (files != null) {
            for (FTPFile file : files) {
                if (file != null && file.getName() != null) {
                    entries.add(new FileEntry(file));
                }
            }
        }
        return entries.toArray(new FileEntry[0]);
    }

    /** Opens a download (RETR); null when the server refuses it, e.g. for a missing file. */
    public ImageSource openInputStream(String remote) throws IOException {
        InputStream stream = client.retrieveFileStream(remote);
        if (stream == null) {
            return null;
        }
        openTransfer = new ImageSource(stream);
        return openTransfer;
    }

    public ImageSource findFile(String remote) throws IOException {
        return openInputStream(remote);
    }

    public ImageSource getFile(String remote) throws IOException {
        return openInputStream(remote);
    }

    /**
     * Closes the open download, if any, and reads the transfer's final reply. Returns true when
     * the transfer completed; without an open download it does nothing and returns true.
     */
    public boolean completePendingCommand() throws IOException {
        ImageSource transfer = openTransfer;
        if (transfer == null) {
            return true;
        }
        openTransfer = null;
        transfer.close();
        return client.completePendingCommand();
    }

    public boolean finishTransfer() throws IOException {
        return completePendingCommand();
    }

    public boolean completeTransfer() throws IOException {
        return completePendingCommand();
    }

    /** Uploads the stream (STOR) under the name in the current directory. */
    public boolean storeFile(InputStream stream, String name) throws IOException {
        return client.storeFile(name, stream);
    }

    public void disconnect() throws IOException {
        if (openTransfer != null) {
            openTransfer.close();
            openTransfer = null;
        }
        loggedIn = false;
        if (client.isConnected()) {
            client.disconnect();
        }
    }
}
