/*
 * Suppressed-exception support that calls the Throwable methods directly.
 */
package implementations;

import java.util.Arrays;
import java.util.List;

/**
 * Implementation for platforms whose Throwable has addSuppressed/getSuppressed: calls them directly.
 */
public class DefaultImplementation extends PlatformImplementation {

    @Override
    public void addSuppressed(Throwable cause, Throwable exception) {
        // Throwable.addSuppressed throws on self-suppression, so a throwable passed as both is
        // skipped.
        if (cause != exception) {
            cause.addSuppressed(exception);
        }
    }

    @Override
    public List<Throwable> getSuppressed(Throwable exception) {
        // The returned list is fixed-size.
        return Arrays.asList(exception.getSuppressed());
    }
}
