package app.main;

/** Statistics of the playing stream, as the player reports them ("STATS_UPDATE"). */
public final class StatsInfo {
    public String playerName;
    public int videoWidth;
    public int videoHeight;
    /** Input bitrate in bits per second (ExoPlayer's estimate, libVLC's input rate). */
    public long bitrate;
    public int lostFrames;
    public int decodedFrames;

    @Override
    public String toString() {
        return playerName + " " + videoWidth + "x" + videoHeight + ", " + (bitrate / 1000) + " kbit/s, "
                + decodedFrames + " frames decoded, " + lostFrames + " lost";
    }
}
