package app.model;

/** Flag constants of the app's flows: the marker of a taken state slot. */
public final class ContinuationFlags {
    /** Non-null value that marks a state slot as taken. */
    public static final Object NONE = new Object() {
        @Override
        public String toString() {
            return "NONE";
        }
    };

    private ContinuationFlags() {
    }
}
