package app.model;

/** Player settings stored for one service (a row of default_services); -1 means no override. */
public class ChannelSettings {
    public String serviceRef;
    public int aspect;
    public int audio;
    public int subtitle;
    public String player;
    public int hw;
    public int delay;

    public ChannelSettings(String serviceRef, int aspect, int audio, int subtitle, String player, int hw, int delay) {
        this.serviceRef = serviceRef;
        this.aspect = aspect;
        this.audio = audio;
        this.subtitle = subtitle;
        this.player = player;
        this.hw = hw;
        this.delay = delay;
    }
}
