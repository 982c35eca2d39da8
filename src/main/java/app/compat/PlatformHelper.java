/*
 * Static one-line wrappers over platform calls: an AudioTrack write, the bottom stable inset, a
 * Path-driven ObjectAnimator and clearing a window's shared-element reenter transition.
 */
package app.compat;

import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.media.AudioTrack;
import android.util.Property;

import java.nio.ByteBuffer;

public final class PlatformHelper {
	/**
	 * In non-blocking mode, the write can return fewer bytes than writeSize, or zero, when the
	 * track buffer is full.
	 */
	public static int writeAudio(AudioTrack audioTrack, ByteBuffer buf, int writeSize) {
		return audioTrack.write(buf, writeSize, AudioTrack.WRITE_NON_BLOCKING);
	}
	
	public static int getStableBottomInset(android.view.WindowInsets windowInsets) {
		return windowInsets.getStableInsetBottom();
	}

	public static ObjectAnimator createPathAnimator(Object target, Property property, Path path) {
		return ObjectAnimator.ofObject(target, property, null, path);
	}

	public static void clearSharedElementReenter(android.view.Window window) {
		window.setSharedElementReenterTransition(null);
	}
}
