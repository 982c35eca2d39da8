/*
 * Timer task that runs the switcher's profile check once and then cancels its own Timer, which
 * stops any further scheduled runs.
 */
package app.main;

import java.util.Timer;
import java.util.TimerTask;

public final class DelayedAction extends TimerTask {
	public final AutoProfileSwitcher action;
	public final Timer timer;

	public DelayedAction(AutoProfileSwitcher action, Timer timer) {
		this.action = action;
		this.timer = timer;
	}

	@Override
	public void run() {
		action.checkAndAutoSwitchProfile();
		timer.cancel();
	}
}
