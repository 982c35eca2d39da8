package app.model;

/** An EPG content genre: its DVB content code and the string resource of its name. */
public class Genre {
    public final int code;
    public final int nameResId;

    public Genre(int code, int nameResId) {
        this.code = code;
        this.nameResId = nameResId;
    }
}
