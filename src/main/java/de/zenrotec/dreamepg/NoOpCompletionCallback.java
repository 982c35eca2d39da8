/*
 * Completion callback that overrides nothing; the wizard installs it as finishCallback.
 */
package de.zenrotec.dreamepg;

import ui.navigation.CompletionCallback;

public class NoOpCompletionCallback implements CompletionCallback
	{

	}
