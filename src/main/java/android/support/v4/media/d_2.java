package android.support.v4.media;

/** String helper outlined from the app: a builder started with two texts. */
public final class d_2 {
    public static StringBuilder a(String first, String second) {
        StringBuilder builder = new StringBuilder();
        builder.append(first);
        builder.append(second);
        return builder;
    }
}
