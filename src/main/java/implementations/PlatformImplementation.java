package implementations;

import java.util.List;

/**
 * Platform-dependent helpers: attaching a suppressed exception to another and reading them back.
 */
public abstract class PlatformImplementation {

    public abstract void addSuppressed(Throwable cause, Throwable exception);

    public abstract List<Throwable> getSuppressed(Throwable exception);
}
