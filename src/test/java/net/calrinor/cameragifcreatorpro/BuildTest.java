/*
 * Boots the launcher activity that the manifest names, then checks its action bar title, the
 * fragment in the settings slot and that the banner view is gone.
 */
package net.calrinor.cameragifcreatorpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import net.calrinor.cameragifcreator.R;
import net.calrinor.cameragifcreatorpro.activities.FragmentSettings;
import net.calrinor.cameragifcreatorpro.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class BuildTest extends AppTest {

	@Test
	public void manifestStartsSettingsScreenWithHiddenBanner() throws Exception {
		// The launcher intent comes from the package manager, so this fails if the manifest's
		// launcher entry points elsewhere.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch);
		MainActivity activity = controller.setup().get();
		assertEquals("CGC", activity.getSupportActionBar().getTitle());
		// The cast fails the test if the fragment in that slot is of another type; assertNotNull
		// covers an empty slot.
		assertNotNull((FragmentSettings) activity.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_settings));
		assertEquals(View.GONE, activity.findViewById(R.id.adView2).getVisibility());
	}
}
