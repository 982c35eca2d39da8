package app.epg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;

import a7.FtpClient;
import app.model.ServiceItem;
import app.model.ServiceList;
import app.model.TimerName;
import app.parser.LocationRequest;
import app.parser.RemoteControlResult;
import app.parser.ServiceReferenceHandler;
import app.parser.TagHandler;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.IO;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import j5.MovieInfoSave;
import j5.MovieTagsCheck;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import app.main.Preferences;

/**
 * DreamEpgConnection implements a connection to an Enigma2 receiver.
 */
@SuppressLint("DefaultLocale")
public class DreamEpgConnection {

    private final static String DEFAULT_DEVICE_NAME = "Unknown";
    public static DreamEpgConnection instance;
    public static int counter;
    public Resources resources;
    public ArrayList items;
    public String deviceName = DEFAULT_DEVICE_NAME;
    public StringBuilder sb = new StringBuilder();

    public final boolean executeSshCommand(String command) {
        AppController.log("Executing SSH command! " + command, false, false, false);

        sb = new StringBuilder();

        try {

            String hostname = Preferences.getInstance().getString2("edittext_host_internal", "");
            String password = Preferences.getInstance().getString2("edittext_password_ftp", "");

            // Check that the SSH port is reachable before opening a session
            Socket s = new Socket();
            int timeout = (int) TimeUnit.SECONDS.toMillis(5);
            s.connect(new InetSocketAddress(hostname, 22), timeout);
            s.close();

            JSch jsch = new JSch();

            if (hostname == null) {
                throw new JSchException("host must not be null.");
            }

            Session session = new Session(jsch, hostname);
            session.s(password);

            Properties config = new Properties();
            config.put("StrictHostKeyChecking", "no");
            session.r(config);

            session.d(session.C);
            Channel channel = session.l();
            ((ChannelExec) channel).y(command);

            // Route error output to System.err
            ChannelExec aChannelExec = (ChannelExec) channel;
            PrintStream anErrorStream = System.err;
            IO anIO = aChannelExec.m;
            anIO.f = false;
            anIO.c = anErrorStream;

            InputStream in = channel.l();
            InputStream err = ((ChannelExec) channel).x();

            channel.b(0);

            while (!channel.p) {

                String out = readStream(in);

                if (out != null && out.trim().length() > 0) {
                    sb.append(out);
                    sb.append("\n");
                }

            }

            String out = readStream(in);

            if (out != null && out.trim().length() > 0) {
                sb.append(out);
            }

            int returnValue = channel.s;

            channel.d();
            session.e();

            if (returnValue == 1) {
                String errors = readStream(err);
                AppController.log("ERROR: Executing SSH command finished with exit status 1! " + command + " Response: " + sb.toString().trim() + errors, false, false, false);
                return false;
            }

            AppController.log("Executing SSH command finished successfully! " + command + " Response: " + sb.toString(), false, false, false);
            return true;
        } catch (Exception e) {
            AppController.log("Exception SSH: " + e.getMessage(), false, false, false);
            return false;
        }
    }

    /**
     * Starts a stream on the receiver.
     * @param activity Parent activity
     * @return true if call returned without errors
     */
    public final boolean playOnReceiver(Activity activity) {

        String ref = "4097:0:1:0:0:0:0:0:0:0:null:null";
        String apiUrl = "/web/mediaplayerplay?file=" + ref;

        List<?> checkResult = null;

        boolean successful = false;

        if (Preferences.init(activity) != null) {
            // Check result: use XML parser
            checkResult = requestXml(apiUrl, new LocationRequest("e2simplexmlresult", 1));

            // Check for success (<e2state>)
            if (checkResult != null && checkResult.size() == 1) {
                // Remember device name
                deviceName = ((RemoteControlResult) checkResult.get(0)).resultText;
                successful = ((RemoteControlResult) checkResult.get(0)).result;

                AppController.log("Played stream on receiver: " + ref + " -> " + deviceName, false, false, false);
            }
        }

        return successful;
    }

    public final boolean copyMovie(String from, String to, Long movieSize) {

        String camera = from.substring(0, from.lastIndexOf("/") + 1);
        String title = from.substring(from.lastIndexOf("/") + 1);

        String extension = from.substring(from.lastIndexOf("."));
        title = title.replace(extension, ".");

        if (!to.endsWith("/")) {
            to += "/";
        }

        if (!camera.endsWith("/")) {
            camera += "/";
        }

        // Get free space in destination
        long freeSpace = -1;

        try {

            executeSshCommand("df " + shellQuote(to));

            String dfResult = sb.toString();

            String[] rows = dfResult.split("\n");

            if (rows.length > 1) {

                search:
                for (int r = 1; r < rows.length; r++) {

                    String[] cols = rows[r].split(" ");

                    for (int c = 0; c < cols.length; c++) {
                        if (cols[c].contains("%")) {

                            // The available size is the last non-empty column before the percentage
                            int sizeIndex = c - 1;
                            while (sizeIndex >= 0 && cols[sizeIndex].trim().length() == 0) {
                                sizeIndex--;
                            }

                            String sizeString = cols[sizeIndex].trim();

                            try {
                                freeSpace = Long.parseLong(sizeString) * 1000;
                                break search;
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppController.log("getFreeSpace Exception " + e.getMessage(), false, false, false);
        }

        AppController.log("Free space in destination is " + freeSpace + " " + to, false, false, false);

        if (movieSize != null) {
            AppController.log("Moviesize is " + movieSize + " " + from, false, false, false);
        }

        // Not enough free space??
        if (movieSize != null && movieSize > freeSpace && freeSpace >= 0) {
            return false;
        }

        return executeSshCommand("cp " + shellQuote(camera + title) + "* " + shellQuote(to));
    }

    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    public final boolean renameMovie(String ftpLocation, String reference, String oldTitle, String title, String tags, boolean add, boolean delete) {

        boolean successful = false;

        if (tags == null) {

            if (!reference.toLowerCase().endsWith(".ts")) {
                //Remove extension
                if (title.indexOf(".") > 0) {
                    title = title.substring(0, title.lastIndexOf("."));
                }
            }

            // Check
            String apiUrl = "web/movierename?sRef=" + urlEncode(reference) + "&newname=" + urlEncode(title);
            List<?> checkResult = requestXml(apiUrl, new LocationRequest("e2simplexmlresult", 1));

            // Check for success (<e2state>)
            if (checkResult != null && checkResult.size() == 1) {
                deviceName = ((RemoteControlResult) checkResult.get(0)).resultText;
                successful = ((RemoteControlResult) checkResult.get(0)).result;
            }

            if (successful) {
                return true;
            } else {
                AppController.log("Movie renaming using API failed, try with FTP.", false, false, false);
            }
        } else {

            boolean apiAvailable = false;
            try {
                apiAvailable = requestJson("/api/movietags", new MovieTagsCheck()) != null;
            } catch (Exception e) {
            }

            if (apiAvailable) {
                // Get current tags
                String apiUrl = "/web/movietags?sref=" + reference;

                List<?> getresult = null;
                try {
                    getresult = requestXml(apiUrl, new TagHandler());
                } catch (Exception e) {

                }

                ArrayList<TimerName> delete2 = new ArrayList<>();
                ArrayList<TimerName> add2 = new ArrayList<>();

                String[] tags2 = tags.split(" ");
                ArrayList<TimerName> tags3 = new ArrayList<>();

                for (String x : tags2) {
                    TimerName t = new TimerName();
                    t.name = x;
                    tags3.add(t);
                }

                for (String f : tags2) {
                    TimerName t = new TimerName();
                    t.name = f;
                    if (!containsGroup(getresult, t)) {
                        if (delete) {
                            delete2.add(t);
                        } else {
                            add2.add(t);
                        }
                    }
                }

                if (getresult != null) {
                    for (TimerName x : (List<TimerName>) getresult) {
                        if (!containsGroup(tags3, x)) {
                            if (!add && !delete) {
                                delete2.add(x);
                            }
                        }
                    }
                }

                // Add tags
                for (TimerName x : add2) {
                    addMovieTags(x, reference);
                }

                for (TimerName x : delete2) {
                    deleteMovieTags(x, reference);
                }

                return true;
            } else {
                AppController.log("Movie tags using API failed, try with FTP.", false, false, false);
            }
        }

        String remote = ftpLocation;
        remote += ".meta";

        // Remove file name from destination
        String path = remote.substring(0, remote.lastIndexOf("/"));

        // Extract plain file name
        String baseName = remote.substring(remote.lastIndexOf("/") + 1);

        FtpClient ftpClient2 = openFtpClient();
        if (ftpClient2 != null) {

            InputStream is = null;
            try {

                // Read meta data from file
                ftpClient2.prepareSession();
                ftpClient2.configureConnection();
                ftpClient2.configureTransfer();
                is = ftpClient2.openInputStream(remote);

                if (is != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuilder out = new StringBuilder();
                    String newLine = System.getProperty("line.separator");

                    String line = null;
                    int n = 0;

                    while ((line = reader.readLine()) != null) {
                        if (tags != null && n == 4) {
                            if (add) {
                                // Append tags
                                out.append(line);
                                out.append(" ");
                                out.append(tags);
                            } else if (delete) {
                                // Delete tags

                                StringBuilder tagsR = new StringBuilder();

                                String[] tagsToRemove = tags.split(" ");
                                String[] existingTags = line.split(" ");

                                ArrayList<String> tagsToRemove2 = new ArrayList<>();
                                tagsToRemove2.addAll(Arrays.asList(tagsToRemove));

                                for (String x : existingTags) {
                                    if (!tagsToRemove2.contains(x)) {
                                        if (tagsR.toString().length() > 0) {
                                            tagsR.append(" ");
                                        }
                                        tagsR.append(x);
                                    }
                                }

                                // Add remaining tags
                                out.append(tagsR.toString());

                            } else {
                                // Replace tags
                                out.append(tags);
                            }
                        } else if (oldTitle != null && title != null && n == 1 && line.equals(oldTitle)) {
                            // Replace title
                            out.append(title);
                        } else {
                            out.append(line);
                        }

                        out.append(newLine);
                        n++;
                    }

                    // Close input stream
                    ftpClient2.completePendingCommand();
                    is.close();
                    is = null;

                    ftpClient2.disconnect();

                    ftpClient2 = openFtpClient();
                    ftpClient2.configureConnection();
                    ftpClient2.configureTransfer();

                    // Save file
                    InputStream stream = new ByteArrayInputStream(out.toString().getBytes());
                    try {
                        ftpClient2.changeDirectory(path);
                        successful = ftpClient2.storeFile(stream, baseName);
                        AppController.log("FTP result: " + successful, false, false, false);
                    } finally {
                        stream.close();
                    }
                }

            } catch (Exception e) {

                // Failed to add tags
                AppController.log("Exception saving movie tags", false, false, false);
                AppController.log(e.getClass().toString(), false, false, false);
                AppController.log(e.getMessage(), false, false, false);
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    ftpClient2.disconnect();
                } catch (IOException e) {
                }
            }
        }

        return successful;
    }

    public final boolean copyMovieWithRetry(String beforeFile, String afterFile, Long movieSize) {
        boolean moved = copyMovie(beforeFile, afterFile, movieSize);

        if (!moved) {
            AppController.log("COPY FAILED: RETRY 1", false, false, false);
            // Retry
            moved = copyMovie(beforeFile, afterFile, movieSize);
        }

        if (!moved) {
            AppController.log("COPY FAILED: RETRY 2", false, false, false);
            // Retry
            moved = copyMovie(beforeFile, afterFile, movieSize);
        }

        if (!moved) {
            AppController.log("COPY FAILED: RETRY 3", false, false, false);
            // Retry
            moved = copyMovie(beforeFile, afterFile, movieSize);
        }

        return moved;
    }

    public final boolean renameService(String newName, String bouquetRef, String ref, String refBefore, boolean modeZero) {
        setErrorMessage("");

        String baseUrl = getBaseUrl() + "renameservice?";
        String apiUrl;
        if (bouquetRef == null) {
            apiUrl = baseUrl + "&sRef=" + ref;
        } else {
            apiUrl = baseUrl + "sBouquetRef=" + urlEncode(bouquetRef) + "&sRef=" + urlEncode(ref)
                    + "&sRefBefore=" + urlEncode(refBefore);
        }
        apiUrl = apiUrl + "&newName=" + newName;

        List<?> checkResult = requestXmlResult(modeZero ? apiUrl + "&mode=0" : apiUrl + "&mode=1", createResultHandler());

        // Check for success (<e2state>)
        if (checkResult != null && checkResult.size() == 1) {
            if (!((RemoteControlResult) checkResult.get(0)).result) {
                setErrorMessage(((RemoteControlResult) checkResult.get(0)).resultText);
            }
            return ((RemoteControlResult) checkResult.get(0)).result;
        }

        return false;
    }

    public final boolean moveMovie(String beforeFile, String afterFile, Long movieSize) {

        boolean moved = copyMovieWithRetry(beforeFile, afterFile, movieSize);

        if (moved) {

            String camera = beforeFile.substring(0, beforeFile.lastIndexOf("/") + 1);
            String title = beforeFile.substring(beforeFile.lastIndexOf("/") + 1);

            String extension = beforeFile.substring(beforeFile.lastIndexOf("."));
            title = title.replace(extension, ".");

            if (!afterFile.endsWith("/")) {
                afterFile += "/";
            }

            if (!camera.endsWith("/")) {
                camera += "/";
            }

            if (!camera.equalsIgnoreCase(afterFile)) {
                moved = executeSshCommand("rm " + shellQuote(camera + title) + "*");
            }
        }

        return moved;
    }

    /**
     * Resolves "FROM BOUQUET" references of all services in the lists through ServiceReferenceHandler.
     * @param serviceLists Service lists to correct
     */
    public final void resolveAlternativeRefs(List<ServiceList> serviceLists) {
        for (ServiceList serviceList : serviceLists) {
            ArrayList<ServiceItem> services = (ArrayList<ServiceItem>) serviceList.getServices();

            for (ServiceItem service : services) {
                if (service.getReference().contains("FROM BOUQUET")) {

                    // Save original reference like "FROM BOUQUET" in provider
                    service.provider = service.getReference();

                    String ref = service.getReference();
                    AppController.log("Get alternative service ref", false, false, false);
                    List<?> result = requestXml("/web/getservices?sRef=" + ref, new ServiceReferenceHandler());

                    if (result != null && result.size() > 0) {
                        // Use first found reference
                        ref = ((ServiceItem) result.get(0)).getReference();
                    }

                    service.setReference(ref);
                }
            }
        }
    }

    public final void saveMovieProgress(String sref, String cuts) {

        boolean movieInfoAvailable = false;
        try {
            List<?> checkResult = requestJson("/api/movieinfo", new MovieInfoSave());
            movieInfoAvailable = checkResult != null && checkResult.size() == 1;
        } catch (Exception e) {
        }

        if (movieInfoAvailable) {

            AppController.log("Saving movie progress for " + sref + " Cuts: " + cuts, false, false, false);

            String apiUrl = "/api/movieinfo?sref=" + urlEncode(sref) + "&cuts=" + cuts;

            boolean resultSuccess = false;
            try {
                List<?> getresult = requestJson(apiUrl, new MovieInfoSave());
                resultSuccess = getresult != null;
                AppController.log("Saving movie progress result: " + resultSuccess, false, false, false);
            } catch (Exception e) {

            }

        } else {
            AppController.log("Ignoring saving movie progress because movieinfo is not available", false, false, false);
        }
    }

    /**
     * Saves the movie tag list to the receiver using API or FTP.
     * @param tagList Tag list to save
     * @return true if list was deployed successfully to receiver
     */
    public final boolean saveMovieTags(List<TimerName> tagList) {
        boolean success = false;

        boolean apiAvailable = false;
        try {
            apiAvailable = requestJson("/api/movietags", new MovieTagsCheck()) != null;
        } catch (Exception e) {
        }

        if (apiAvailable) {
            List<?> boxTags = null;
            try {
                boxTags = requestXml("/web/gettags", new TagHandler());
            } catch (Exception e) {
            }

            ArrayList<TimerName> delete = new ArrayList<>();
            ArrayList<TimerName> add = new ArrayList<>();

            for (TimerName t : tagList) {
                if (!containsGroup(boxTags, t)) {
                    add.add(t);
                }
            }

            if (boxTags != null) {
                for (TimerName x : (List<TimerName>) boxTags) {
                    if (!containsGroup(tagList, x)) {
                        delete.add(x);
                    }
                }
            }

            // Add tags
            for (TimerName x : add) {
                addMovieTags(x, null);
            }

            for (TimerName x : delete) {
                deleteMovieTags(x, null);
            }

            success = true;
        } else {

            // Add new text lines to string buffer
            StringBuilder sb2 = new StringBuilder();
            for (TimerName t : tagList) {
                sb2.append(t.name);
                sb2.append("\n");
            }

            FtpClient ftpClient2 = openFtpClient();
            if (ftpClient2 != null) {
                try {
                    ftpClient2.prepareSession();
                    ftpClient2.configureConnection();
                    ftpClient2.configureTransfer();

                    InputStream stream = new ByteArrayInputStream(sb2.toString().getBytes());

                    try {
                        ftpClient2.changeDirectory("/etc/enigma2/");
                        success = ftpClient2.storeFile(stream, "movietags");
                    } finally {
                        stream.close();
                    }
                } catch (Exception e) {

                    // Failed to add tags
                    AppController.log("Exception saving movietags", false, false, false);
                    AppController.log(e.getClass().toString(), false, false, false);
                    AppController.log(e.getMessage(), false, false, false);

                } finally {
                    try {
                        ftpClient2.disconnect();
                    } catch (IOException e) {
                    }
                }
            }
        }

        return success;
    }

}
