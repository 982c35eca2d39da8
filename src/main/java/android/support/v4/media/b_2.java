package android.support.v4.media;

/** String helpers outlined from the app: a text with a number appended, and three texts appended to a builder. */
public final class b_2 {
    public static String b(String text, int number) {
        return text + number;
    }

    public static void g(StringBuilder builder, String first, String second, String third) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
    }
}
