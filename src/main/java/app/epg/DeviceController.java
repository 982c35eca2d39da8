package app.epg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import app.database.DatabaseHelper;
import app.main.Preferences;
import app.model.NetworkInfo2;
import app.ftp.FtpClient;
import app.ftp.FileEntry;
import app.remote.ImageSource;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import javax.xml.parsers.SAXParser;

@SuppressLint("DefaultLocale")
public class DeviceController {

    public static String currentDir = "";
    public static int retryCount;
    public static String text;
    public boolean enabled;
    public NetworkInfo2 appCore;
    public String deviceName = "Unknown";
    public String boxModel = "Unknown";

		public SAXParser saxParser = null;

    // =========================================================================
    // Picon Update (FTP)
    // =========================================================================

    public final void updatePicons(HashMap servicesMap, Context context, int eventSize_i, DatabaseHelper dbHelper) {
        AppController.logMessage("Updating picons from receiver... ");
        String string_name = Preferences.getInstance().getString2("edittext_picon_dir", "");
        // Guarantees a trailing slash; an empty setting becomes "/".
        if (!string_name.endsWith("/")) string_name = string_name.concat("/");
        // Static state is reset on every run so counts and the current directory start fresh.
        currentDir = "";
        retryCount = 0;

        // If the host test fails, nothing is updated and nothing is logged beyond the opening
        // message.
        if(testConnection(Preferences.getInstance().getString2("edittext_host_ftp", "")))
        {
            final FtpClient ftp = openFtpClient();
            // A null client ends the update silently.
            if (ftp == null) {
                return;
            }

            int totalFound = 0;
            try {
                ftp.connect();
                ftp.login();
                ftp.configureTransfer();

                // Picks the target height, 220 for HD icons and 100 otherwise.
                boolean useXXHdpi = AppController.getInstance(context).shouldUseHdIcon();
                int iconHeight;
                if (useXXHdpi) {
                    AppController.logMessage("Using XXHDPI picons if available");
                    iconHeight = 220;
                } else {
                    iconHeight = 100;
                }

                AppController.getInstance(context).saveLocations(eventSize_i, "PROGRESS_PICON_START");

                ArrayList<String> picons_dirs = listDirsRecursive(string_name, ftp);
                // With no subdirectories found, the base directory itself is scanned.
                if (picons_dirs.size() == 0) picons_dirs.add(string_name);

                ArrayList<String> remoteFiles = new ArrayList<String>();
                // When only_missingpicons is off, every picons row is deleted before scanning; a
                // failing delete is ignored and the scan still runs.
                final boolean removeOldPicons = Preferences.getInstance().getBoolean2("only_missingpicons", true);

                try {
                    if (!removeOldPicons) {
                        dbHelper.database.delete("picons", null, null);
                    }
                } catch (Exception e_delete) {
                    // ignored
                }

                // Kept across all directories, so the value saved after each directory is the
                // widest picon seen so far, not just in that directory.
                int maxPiconWidth = 0;
                Iterator iterator = picons_dirs.iterator();
                while (iterator.hasNext()) {
                    currentDir = (String) iterator.next();

                    String piconDir = currentDir;
                    boolean condition = piconDir.endsWith("/");
                    if (!condition) {
                        piconDir = piconDir.concat("/");
                    }

                    AppController.logMessage("Scanning dir: "+piconDir);
                    FileEntry[] files = ftp.listFiles(piconDir);
                    for (FileEntry file : files) {
                        // Entries of type 1 are treated as directories and skipped; only .png
                        // names of any case are kept.
                        boolean isDir = file.type == 1;
                        if (!isDir && file.getName().toLowerCase().endsWith(".png")) {
                            // Never cleared, so the index built below holds names from this and
                            // all earlier directories.
                            remoteFiles.add(file.getName());
                        }
                    }

                    // The services are matched against every directory, with the files collected so far
                    List<String> piconNamesProcessed = new ArrayList<String>();
                    // With the stored value cleared, the check after the service loop compares
                    // against 0 and saves the running maximum whenever it is positive.
                    Preferences.init(context).remove("maxPiconWidth");

                    Iterator<?> serviceIterator = servicesMap.keySet().iterator();
                    int counter=0;
                    while (serviceIterator.hasNext()) {
                        String currentServiceRef = (String) serviceIterator.next();
                        // Progress counts every key, including null and already-processed ones
                        // that are skipped.
                        AppController.getInstance(context).saveLocations(counter, "PROGRESS_PICON_COUNT");
                        counter++;
                        if (currentServiceRef == null || piconNamesProcessed.contains(currentServiceRef)) {
                            continue;
                        }

                        // Assumes a non-empty reference and drops its last character, e.g.
                        // "1:0:19:2B66:3F3:1:C00000:0:0:0:" gives
                        // "1_0_19_2B66_3F3_1_C00000_0_0_0.png"; an empty key would throw here.
                        String serviceName = currentServiceRef.substring(0, currentServiceRef.length() - 1);
                        String piconFileName = serviceName.replace(":", "_") + ".png";

                        String fallbackPiconFileName = null;
                        if (serviceName.contains("::")) {
                            fallbackPiconFileName = serviceName.substring(0, serviceName.indexOf("::")).replace(":", "_") + ".png";
                        }

                        // Runs after the "::" check, so for a reference holding both, the part
                        // before "http" wins. E.g. "4097:0:1:0:0:0:0:0:0:0:http..." gives
                        // "4097_0_1_0_0_0_0_0_0_0_.png", trimmed to "4097_0_1_0_0_0_0_0_0_0.png".
                        if (serviceName.contains("http")) {
                            fallbackPiconFileName = serviceName.substring(0, serviceName.indexOf("http")).replace(":", "_") + ".png";
                            if (fallbackPiconFileName.contains("_.png")) {
                                fallbackPiconFileName = fallbackPiconFileName.replace("_.png", ".png");
                            }
                        }

                        String piconPath = piconDir + piconFileName;
                        ImageSource fileEntry = ftp.findFile(piconPath);
                        try {
                            // Try fallback picon name if primary not found
                            if (fileEntry == null && fallbackPiconFileName != null) {
                                piconPath = piconDir + "/" + fallbackPiconFileName;
                                fileEntry = ftp.findFile(piconPath);
                            }

                            // Rebuilt for every service from the full list of names collected so
                            // far.
                            HashMap fileIndex = AppController.indexFileNames(remoteFiles);

                            // Look the picon up among the listed files by service name and name variants
                            if (fileEntry == null) {
                                // The first lookup uses the map value for this key, not the
                                // reference itself.
                                String matchedName = AppController.findPiconName((String) servicesMap.get(currentServiceRef), fileIndex);
                                if (matchedName == null && currentServiceRef.contains("::")) {
                                    matchedName = AppController.findPiconName(currentServiceRef.substring(0, currentServiceRef.indexOf("::")).replace(":", "_") + ".png", fileIndex);
                                }
                                if (matchedName == null) {
                                    matchedName = AppController.findPiconName(buildPiconName(serviceName, false, false), fileIndex);
                                }
                                if (matchedName == null) {
                                    matchedName = AppController.findPiconName(buildPiconName(serviceName, true, false), fileIndex);
                                }
                                if (matchedName == null) {
                                    matchedName = AppController.findPiconName(buildPiconName(serviceName, false, true), fileIndex);
                                }
                                if (matchedName == null) {
                                    matchedName = AppController.findPiconName(buildPiconName(serviceName, true, true), fileIndex);
                                }
                                if (matchedName != null) {
                                    piconPath = piconDir + "/" + matchedName;
                                    fileEntry = ftp.findFile(piconPath);
                                }
                            }

                            // Try the name variants directly on the server
                            if (fileEntry == null) {
                                if (currentServiceRef.contains("::")) {
                                    String baseName = currentServiceRef.substring(0, currentServiceRef.indexOf("::")).replace(":", "_") + ".png";
                                    if (baseName != null) {
                                        piconPath = piconDir + "/" + baseName;
                                        fileEntry = ftp.findFile(piconPath);
                                    }
                                }
                            }
                            if (fileEntry == null) {
                                piconPath = piconDir + "/" + buildPiconName(serviceName, false, false);
                                fileEntry = ftp.findFile(piconPath);
                            }
                            if (fileEntry == null) {
                                piconPath = piconDir + "/" + buildPiconName(serviceName, true, false);
                                fileEntry = ftp.findFile(piconPath);
                            }
                            if (fileEntry == null) {
                                piconPath = piconDir + "/" + buildPiconName(serviceName, false, true);
                                fileEntry = ftp.findFile(piconPath);
                            }
                            if (fileEntry == null) {
                                piconPath = piconDir + "/" + buildPiconName(serviceName, true, true);
                                fileEntry = ftp.findFile(piconPath);
                            }
                        } catch (Exception e) {
                            AppController.logException("Exception retrieving file", e);
                        }

                        if (fileEntry == null) {
                            AppController.logMessage("No picon found for: " + servicesMap.get(currentServiceRef) + " / " + currentServiceRef + " Folder: " + piconDir);
                            continue;
                        }
                        totalFound++;

                        // The 400/200 value follows shouldUseHdIcon just like iconHeight, and the
                        // flag before it is the negation of alwaysHDIcon.
                        Bitmap bitmap = getSafeBitmap(fileEntry, ftp, piconPath, iconHeight, !Preferences.init(context).getBoolean2("alwaysHDIcon", false), AppController.getInstance(context).shouldUseHdIcon()==true?400:200);
                        int updatedWidth = dbHelper.updateBitmap(currentServiceRef, bitmap);
                        if (updatedWidth > maxPiconWidth) {
                            maxPiconWidth = updatedWidth;
                        }

                        // Reached only for services whose picon was found and stored.
                        ftp.finishTransfer();
                        piconNamesProcessed.add(currentServiceRef);
            			// Counts stored picons across all directories; reset at the start of each
            			// run.
            			retryCount++;
                    }

                    long widthValue = maxPiconWidth;
                    if (widthValue > Preferences.init(context).getLong2("maxPiconWidth", 0L)) {
                        Preferences.init(context).setLong("maxPiconWidth", widthValue);
                    }
                }
            } catch (OutOfMemoryError e) {
                AppController.logMessage("Exception loading picons: Out of memory");
            } catch (IOException e) {
                AppController.logException("IOException loading picons", e);
            } finally {
                try {
                    AppController.logMessage("DEBUG: Before disconnect");
                    ftp.disconnect();
                    AppController.logMessage("DEBUG: After disconnect");
                    // The found count is logged only when disconnect does not throw.
                    AppController.logMessage("Picons found: " + totalFound + " / " + servicesMap.size());
                } catch (IOException e) {
                    // Ignore disconnect errors in finally block
                }
            }
        }
    }


}
