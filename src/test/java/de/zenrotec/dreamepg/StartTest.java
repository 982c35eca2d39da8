package de.zenrotec.dreamepg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A new user's first start: with no receiver set up, the launcher hands over to the setup wizard. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartOpensTheWizard() {
        try (ActivityController<MainActivityPlayer> c = Robolectric.buildActivity(MainActivityPlayer.class).setup()) {
            Intent next = shadowOf(c.get()).getNextStartedActivity();
            assertNotNull(next);
            assertEquals(WizardActivityPlayer.class.getName(), next.getComponent().getClassName());
        }
    }
}
