package app.player;

/** What the details and the error report say about the playing stream, the receiver and the player. */
public final class StreamInfo {
    public String url;
    public String passwordStream;
    public String passwordInternal;
    public String passwordTranscode;
    public String localIp;
    public String streamingHost;
    /** No receiver is known. */
    public boolean missing;
    public String deviceAddress;
    public String boxInfo;
    public int syncState;
    public boolean noSync;
    public int timerCount;
    public String hostUrl;
    public String host;
    public String port;
    public String player;
    public String channelName;
    public String deviceName;
    public int bufferSize;
    public int openGlMode;
    public int hardwareMode;
}
