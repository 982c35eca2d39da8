package android.support.v4.media;

/** String helpers outlined from the app: two texts joined, and a builder started with a text. */
public final class c_2 {
    public static String b(String first, String second) {
        return first + second;
    }

    public static StringBuilder c(String text) {
        return new StringBuilder(text);
    }
}
