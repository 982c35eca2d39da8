package app.player;

/** An audio or subtitle track of the playing stream: the id to select it by and its display name. */
public class AudioTrackInfo {
    public final int id;
    public final String name;

    public AudioTrackInfo(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
