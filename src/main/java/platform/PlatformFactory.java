package platform;

import implementations.PlatformImplementation;

/**
 * Chooses the platform implementation once (through createImplementation) and hands out that one
 * instance from then on.
 */
public abstract class PlatformFactory {
    private PlatformImplementation implementation;

    public abstract PlatformImplementation createImplementation();

    public final synchronized PlatformImplementation getImplementation() {
        if (implementation == null) {
            implementation = createImplementation();
        }
        return implementation;
    }
}
