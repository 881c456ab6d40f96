/*
 * Builds and sets up LFMiniCatalogueActivity through Robolectric and checks that the next activity
 * it asks to start is ModaleLogin, read from the shadow's recorded intents without running the
 * login screen.
 */
package org.talvizo.lfcatalogue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void withNoSavedUserTheLauncherAsksForTheLogin() {
		LFMiniCatalogueActivity launcher = Robolectric.buildActivity(LFMiniCatalogueActivity.class).setup().get();
		assertEquals(ModaleLogin.class.getName(),
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}
}
