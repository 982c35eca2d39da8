/*
 * Static wrappers for a PropertyValuesHolder that moves an object property along a Path, with no
 * type converter, and for consuming a WindowInsets's stable insets.
 */
package app.compat;

import android.animation.PropertyValuesHolder;
import android.graphics.Path;
import android.util.Property;
import android.view.WindowInsets;

public final class AnimationHelper {
	public static PropertyValuesHolder createPathValuesHolder(Property property, Path path) {
		return PropertyValuesHolder.ofObject(property, null, path);
	}

	public static WindowInsets consumeStableInsets(WindowInsets windowInsets) {
		return windowInsets.consumeStableInsets();
	}
}
