/*
 * Chooses between a legacy and a default platform implementation based on the Android SDK level.
 * The level is read once by reflection through the nested holder class. An unknown level, which
 * includes running off Android, selects the default implementation.
 */
package compat;

import implementations.DefaultImplementation;
import implementations.PlatformImplementation;
import legacy.LegacyImplementation;
import platform.PlatformFactory;

import java.lang.reflect.Field;

/**
 * Factory that serves different implementations depending on the platform.
 */
public class PlatformAwareFactory extends PlatformFactory {

    @Override
    public PlatformImplementation createImplementation() {
        // Below SDK 24 the factory returns the legacy implementation; every other case, including
        // an unknown level, returns the default one.
        return isBelowApi24() ? new LegacyImplementation() : new DefaultImplementation();
    }

    private boolean isBelowApi24() {
        final Integer sdkInt = SdkVersion.sdkInt;
        // A null level means unknown, and it counts as not below 24.
        return sdkInt != null && sdkInt < 24;
    }

    /**
     * Lazily initialized holder for SDK_INT.
     */
    public static final class SdkVersion {
        /**
         * The JVM runs getSdkInt only once, when SdkVersion is first initialised, so the
         * reflection cost is paid a single time.
         */
        public static final Integer sdkInt = getSdkInt();

        private static Integer getSdkInt() {
            Integer result = null;
            try {
                // Reflection lets this code load where android.os.Build is absent. Catching
                // Throwable turns ClassNotFoundException, NoSuchFieldException and linkage errors
                // into a null result.
                final Class<?> clazz = Class.forName("android.os.Build$VERSION");
                final Field field = clazz.getField("SDK_INT");
                final Object value = field.get(null);
                if (value instanceof Integer) {
                    result = (Integer) value;
                }
            } catch (final Throwable t) {
                // Swallow
            }
            // Treat a missing or non-positive value as unknown.
            if (result == null || result <= 0) {
                result = null;
            }
            return result;
        }
    }
}
