package androidx.room;

/** String helper outlined from the app: appends four values to a builder. */
public final class a_2 {
    public static void b(StringBuilder builder, String first, String second, Object third, String fourth) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
    }
}
