package app.epg;

import android.annotation.SuppressLint;
import android.util.JsonReader;
import api.ApiRequest;
import app.model.NetworkInfo2;
import app.parser.BaseXmlHandler;
import app.parser.SessionId;
import app.parser.SessionIdHandler;
import settings.Preferences;

import java.io.BufferedInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;
import javax.xml.parsers.SAXParser;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@SuppressLint("DefaultLocale")
public class DreamEpgConnection {

    public static String cachedHost;
    public static String currentDir = "";
    public static int retryCount;
    public String deviceName = "Unknown";

    public boolean authPending;

    public StringBuilder buffer = new  StringBuilder();
    public NetworkInfo2 appCore;

    public SAXParser saxParser = null;

    public boolean busy = false;

    public final List callUrlForObjects(String urlPath, BaseXmlHandler handler, boolean isProtected,String username, String password, String host, String port,ApiRequest apiRequest, boolean connectViaProxy, String xSid, int readTimeout) {
        HttpURLConnection conn = null;
        List rtv = null;
        long startTime = androidx.mediarouter.media.c_2.a();
        long endTime;
        long duration;

        try {
            if(host==null || host.trim().length()<=0)
            {
                return null;
            }

            if(!urlPath.startsWith("/")){
                urlPath = "/" + urlPath;
            }
            int responseCode = 200;
            boolean httpPost = false;

            conn = openConnection3(buildUrl(host, port, isProtected), urlPath, xSid, false, connectViaProxy, username, password, false, 5000, readTimeout);

            responseCode = conn.getResponseCode();

            //401 Unauthorized
            if(responseCode == 401){
                if(AppController.getInstanceWithoutContext().isTunerBusy() ||
                   AppController.getInstanceWithoutContext().isUpdating()){
                    conn.disconnect();
                    conn = openConnection2(buildUrl(host, port, isProtected), urlPath, xSid, false, connectViaProxy, username, password, false, 5000, readTimeout, true, conn);
                    responseCode = conn.getResponseCode();
                    if(responseCode == 200d)
                        this.busy = true;
                }
            }
            //retrieve session ID
            if(responseCode == 412){
                AppController.logMessage("Security enabled, retrieving session ID...");
                conn.disconnect();
                conn = openConnection3(buildUrl(host, port, isProtected), "/web/session", "", false, connectViaProxy, username, password, true, 5000, 5000);
                if(conn.getResponseCode() == 200){
                    BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
                    XMLReader xmlReader = saxParser.getXMLReader();
                    InputSource inputSource = new InputSource(is);
                    BaseXmlHandler sessionIdHandler = new SessionIdHandler();
                    xmlReader.setContentHandler(sessionIdHandler);
                    try {
                        xmlReader.parse(inputSource);
                        ArrayList sessionList = sessionIdHandler.getResult();
                        if(sessionList != null && sessionList.size() == 1 && sessionList.get(0) instanceof SessionId){
                            Preferences.getInstance().setString("session_token", ((SessionId)sessionList.get(0)).getSessionId());
                            AppController.logMessage("Session ID received");
                            xSid = ((SessionId)sessionList.get(0)).getSessionId();
                            conn.disconnect();
                            conn = openConnection3(buildUrl(host, port, isProtected), urlPath, xSid, false, connectViaProxy, username, password, false, 5000, readTimeout);
                            responseCode = conn.getResponseCode();
                        } else {
                            Preferences.getInstance().setString("session_token", "");
                        }
                    } catch (Exception e) {
                        // a failed session lookup is not fatal, the request goes on
                    }
                }
            }

            //Need to use POST
            if(responseCode == 405){
                AppController.logMessage("Need to use POST");
                conn.disconnect();
                conn = openConnection3(buildUrl(host, port, isProtected), urlPath, xSid, true, connectViaProxy, username, password, false, 5000, readTimeout);
                responseCode = conn.getResponseCode();
                AppController.logMessage("Response " + responseCode);
                httpPost = true;
            }

            rtv = null;
            AppController.logMessage("Calling URL: " + buildUrl(host, port, isProtected) + (cachedHost!=null?urlPath.replace(cachedHost, "****:****@"):urlPath) + "");

            BufferedInputStream inStream = null;
            try {
                inStream = new BufferedInputStream(conn.getInputStream());

                if(handler!=null)
                {
                    XMLReader xmlReader = null;
                    xmlReader = saxParser.getXMLReader();

                    InputSource inputSource = new InputSource(inStream);
                    xmlReader.setContentHandler(handler);
                    try
                    {
                        xmlReader.parse(inputSource);
                    }
                    catch(Exception e)
                    {
                        // invalid XML: fetch the answer again and strip the characters XML does not allow
                        AppController.logMessage("Invalid XML found, trying again with cleanup!");
                        try {
                            inStream.close();
                        } catch (Exception ex) {
                            //ignore
                        }
                        conn.disconnect();

                        conn = openConnection3(buildUrl(host, port, isProtected), urlPath, xSid, httpPost, connectViaProxy, username, password, false, 5000, readTimeout);
                        inStream = new BufferedInputStream(conn.getInputStream());
                        String d = getStreamContent(inStream);
                        Pattern INVALID_XML_CHARS = Pattern.compile("[^"
                        	    +"\u0009\r\n"
                        	    +"\u0020-\uD7FF"
                        	    +"\uE000-\uFFFD"
                        	    +"\ud800\udc00-\udbff\udfff"
                        	    +"]");
                        InputSource cleanSource = new InputSource(new StringReader(INVALID_XML_CHARS.matcher(d).replaceAll("")));
                        handler.getResult().clear();
                        xmlReader.setContentHandler(handler);
                        xmlReader.parse(cleanSource);
                        AppController.logMessage("Invalid XML found cleanup complete");
                    }
                    rtv = handler.getResult();
                }
                else
                {
                    rtv = null;
                    if(apiRequest!=null)
                    {
                        InputStreamReader inputStreamReader = new InputStreamReader(inStream, StandardCharsets.UTF_8);
                        JsonReader jsonR = new JsonReader(inputStreamReader);
                        jsonR.setLenient(true);
                        try
                        {
                            rtv = apiRequest.parseResponse(jsonR);
                        }
                        finally
                        {
                            inputStreamReader.close();
                            jsonR.close();
                        }
                    }
                }
            } finally {
                if(inStream != null)
                {
                    try {
                        inStream.close();
                    } catch (Exception ex)
                    {
                        //ignore
                    }
                }
            }

        } catch (Exception e) {
            AppController.logException("Error while handling answer " + e.getClass() + " " + e.getMessage() + " URL: " + buildUrl(host, port, isProtected) + (cachedHost != null ? urlPath.replace(cachedHost, "****:****@") : urlPath), e);
            try {
                if (!urlPath.toLowerCase().contains("autotimer") && !urlPath.toLowerCase().contains("trash") && !urlPath.toLowerCase().contains("vpsplugin") && !urlPath.toLowerCase().contains("movieinfo") && !urlPath.toLowerCase().contains("api/timerlist")) {
                    if (conn.getResponseCode() == 404) {
                        Preferences.getInstance().setString("HTTP_ERROR", "404 " + urlPath);
                    } else if (conn.getResponseCode() == 500) {
                        Preferences.getInstance().setString("HTTP_ERROR", "500 " + urlPath);
                    }
                }
                onServiceCommunicationError(conn.getResponseCode() + "/" + conn.getResponseMessage() + " " + e.getClass() + " " + e.getMessage() + " URL: " + buildUrl(host, port, isProtected) + (cachedHost != null ? urlPath.replace(cachedHost, "****:****@") : urlPath));
            } catch (Exception e2) {
                onServiceCommunicationError(buildUrl(host, port, isProtected) + urlPath + " / " + e.getClass() + " " + e.getMessage());
            }
            return null;
        } finally {
            try {
                if (conn!=null && conn.getInputStream() != null) {
                    conn.getInputStream().close();
                }
            } catch (Exception e) {
                AppController.logException("Error", e);
            }
            if(conn!=null)
            {
                conn.disconnect();
            }
            endTime = new Date().getTime();
            duration = (endTime - startTime) / 1000L; //in sec
            String urlPathTemp = urlPath;
            if(cachedHost!=null)
                urlPathTemp = urlPathTemp.replace(cachedHost, "****:****@");
            AppController.logMessage(android.support.v4.media.c_2.c("callURLAndGetObjectsInternal finished: ").append(urlPathTemp).append(" [Duration: ").append(duration).append("]").toString());
        }
        return rtv;
    }


}
