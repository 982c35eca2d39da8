package legacy;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import implementations.PlatformImplementation;

/**
 * Implementation for older platforms: reaches Throwable.addSuppressed/getSuppressed through
 * reflection, and does without them where the platform lacks them.
 */
public class LegacyImplementation extends PlatformImplementation {

    @Override
    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            Method method = Throwable.class.getMethod("addSuppressed", Throwable.class);
            method.invoke(cause, exception);
        } catch (Exception e) {
            // Not available on this platform: the exception is not attached
        }
    }

    @Override
    public List<Throwable> getSuppressed(Throwable exception) {
        try {
            Object result = Throwable.class.getMethod("getSuppressed").invoke(exception);
            if (result instanceof Throwable[]) {
                return Arrays.asList((Throwable[]) result);
            }
        } catch (Exception e) {
            // Not available on this platform
        }
        return new ArrayList<>();
    }
}
