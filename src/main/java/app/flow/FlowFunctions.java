/*
 * Shared singleton instances of the identity function and the null-safe equality function.
 */
package app.flow;

public final class FlowFunctions {
    public static final Identity identityFn = Identity.INSTANCE;
    public static final AreEqual areEqualFn = AreEqual.INSTANCE;
}
