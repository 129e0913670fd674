/*
 * Drives MainActivity under Robolectric to check that the GIF settings screen shows, stores and
 * restores its values. Each test calls start(), works the seek bars, checkboxes, radio labels and
 * toolbar menu through the small lookup helpers, then calls restart() so that later checks can
 * only pass if the values came back from storage. The fields c and a always hold the latest
 * controller and activity, so no helper works before start(). Label texts are compared exactly,
 * trailing spaces included.
 */
package net.calrinor.cameragifcreatorpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import net.calrinor.cameragifcreator.R;
import net.calrinor.cameragifcreatorpro.activities.AboutActivity;
import net.calrinor.cameragifcreatorpro.activities.MainActivity;
import net.calrinor.cameragifcreatorpro.settings.AppSettings;
import net.calrinor.cameragifcreatorpro.util.FormatUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SettingsTest extends AppTest {
	/**
	 * Replaced on every start(), so views or bars fetched before restart() still belong to the
	 * destroyed activity and must be looked up again.
	 */
	ActivityController<MainActivity> c;
	MainActivity a;

	void start() {
		c = Robolectric.buildActivity(MainActivity.class).setup();
		a = c.get();
	}

	// A restart: the screen is closed (prefs written on pause), the app loads them again.
	void restart() {
		// The lifecycle steps run in this order so the old activity is fully torn down before a
		// new one is built over the same application.
		c.pause().stop().destroy();
		// Re-running the application's onCreate makes the following assertions depend on stored
		// values rather than on what the previous activity left in memory.
		app.onCreate();
		start();
	}

	SeekBar bar(int id) {
		return (SeekBar) a.findViewById(id);
	}

	String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The actions live on the toolbar's own menu, so tap() goes through it rather than through the
	 * activity's options menu.
	 */
	Menu menu() {
		return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
	}

	void tap(int id) {
		menu().performIdentifierAction(id, 0);
	}

	void click(int id) {
		a.findViewById(id).performClick();
	}

	@Test
	public void readMeShowsOnlyOnFirstStart() {
		start();
		// On a first start the dialog is shown by a fragment tagged "info"; after a restart the
		// same lookup must give null.
		DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("info");
		AlertDialog dialog = (AlertDialog) d.getDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the posted dismissal, without which the dialog could still report itself showing.
		idle();
		assertFalse(dialog.isShowing());
		restart();
		assertNull(a.getSupportFragmentManager().findFragmentByTag("info"));
	}

	@Test
	public void settingsShowMoveAndComeBack() {
		start();
		// The defaults shown match bar positions that the other tests confirm: duration and speed
		// both show (progress + 1) / 10, so "2.0 secs" is position 19 and "1.0x" is position 9.
		assertEquals("2.0 secs ", text(R.id.gifduration_count));
		assertEquals("1.0x", text(R.id.gifspeed_count));
		assertEquals("640x480 ", text(R.id.gifsize_count));
		assertEquals("80% ", text(R.id.gifquality_count));
		assertEquals("unlimited ", text(R.id.gifrepeat_count));
		// Expected readings after restart: duration 80 gives (80 + 1) / 10 = 8.1 secs, speed 19
		// gives 2.0x, size 6 is the seventh entry of AppSettings.SIZES, and repeat 3 gives "3
		// times", the only label here without a trailing space.
		bar(R.id.gifduration_seekbar).setProgress(80);
		bar(R.id.gifspeed_seekbar).setProgress(19);
		bar(R.id.gifsize_seekbar).setProgress(6);
		bar(R.id.gifquality_seekbar).setProgress(50);
		bar(R.id.gifrepeat_seekbar).setProgress(3);
		click(R.id.cb_turningback);
		click(R.id.cb_reverse);
		restart();
		// Mode 0 is MODE_PRIVATE; the raw "duration" key holds the bar position 80, not the 8.1
		// seconds it stands for.
		SharedPreferences p = app.getSharedPreferences("CameraGifCreator", 0);
		assertEquals(80, p.getInt("duration", 0));
		AppSettings s = app.getSettings();
		assertEquals("8.1 secs ", text(R.id.gifduration_count));
		assertEquals("2.0x", text(R.id.gifspeed_count));
		assertEquals("1024x768 ", text(R.id.gifsize_count));
		assertEquals("50% ", text(R.id.gifquality_count));
		assertEquals("3 times", text(R.id.gifrepeat_count));
		assertEquals(80, bar(R.id.gifduration_seekbar).getProgress());
		assertEquals(19, bar(R.id.gifspeed_seekbar).getProgress());
		assertEquals(6, bar(R.id.gifsize_seekbar).getProgress());
		assertEquals(50, bar(R.id.gifquality_seekbar).getProgress());
		assertEquals(3, bar(R.id.gifrepeat_seekbar).getProgress());
		// The settings object also keeps bar positions, including 6 for the size, rather than
		// converted values.
		assertEquals("80 19 6 50 3 true true", s.getDuration() + " " + s.getSpeed() + " "
				+ s.getRealSize() + " " + s.getQuality() + " " + s.getRepeat() + " "
				+ s.isTurningBack() + " " + s.isReverse());
		assertTrue(((CheckBox) a.findViewById(R.id.cb_turningback)).isChecked());
		assertTrue(((CheckBox) a.findViewById(R.id.cb_reverse)).isChecked());
		// Position 0 on the repeat bar always reads as unlimited, even after a stored count.
		bar(R.id.gifrepeat_seekbar).setProgress(0);
		assertEquals("unlimited ", text(R.id.gifrepeat_count));
	}

	@Test
	public void radiosSwitchTheSharedBarBothWays() {
		start();
		// Duration and FPS share this one bar: FPS mode sets max 49 and loads the FPS position
		// (default 9, shown as 9 + 1 = 10 FPS), and duration mode restores max 99 with its own
		// last position, so each mode keeps its value separately.
		SeekBar b = bar(R.id.gifduration_seekbar);
		b.setProgress(80);
		click(R.id.giffps_label);
		assertEquals(49, b.getMax());
		assertEquals(9, b.getProgress());
		assertEquals("10 FPS ", text(R.id.gifduration_count));
		b.setProgress(29);
		click(R.id.gifduration_label);
		assertEquals(99, b.getMax());
		assertEquals(80, b.getProgress());
		assertEquals("8.1 secs ", text(R.id.gifduration_count));
		click(R.id.giffps_label);
		assertEquals("30 FPS ", text(R.id.gifduration_count));
		// The selected mode is stored too, so after restart the bar comes back in FPS mode with
		// position 29.
		restart();
		b = bar(R.id.gifduration_seekbar);
		assertFalse(app.getSettings().isDuration());
		assertEquals(49, b.getMax());
		assertEquals(29, b.getProgress());
		assertEquals("30 FPS ", text(R.id.gifduration_count));
		click(R.id.gifduration_label);
		assertEquals("8.1 secs ", text(R.id.gifduration_count));
		assertEquals(80, app.getSettings().getDuration());
		assertEquals(29, app.getSettings().getFixFps());
	}

	@Test
	public void switchLabelFollowsModeWhenBothValuesMeet() {
		start();
		// Position 9 is 1.0 secs and also the default FPS position, so switching mode leaves the
		// bar where it is; because SeekBar reports no change for an unchanged value, the label
		// must be rewritten by the switch itself.
		bar(R.id.gifduration_seekbar).setProgress(9);
		click(R.id.giffps_label);
		assertEquals("10 FPS ", text(R.id.gifduration_count));
		click(R.id.gifduration_label);
		assertEquals("1.0 secs ", text(R.id.gifduration_count));
	}

	void assertLocked(boolean locked) {
		// Locking disables the five bars and both mode labels, but the two checkboxes stay enabled
		// either way.
		assertEquals(locked ? "Unlock settings" : "Lock settings",
				menu().findItem(R.id.action_blocksettings).getTitle());
		for (int id : new int[] { R.id.gifduration_seekbar, R.id.gifspeed_seekbar,
				R.id.gifsize_seekbar, R.id.gifquality_seekbar, R.id.gifrepeat_seekbar,
				R.id.gifduration_label, R.id.giffps_label })
			assertEquals(!locked, a.findViewById(id).isEnabled());
		assertTrue(a.findViewById(R.id.cb_turningback).isEnabled());
		assertTrue(a.findViewById(R.id.cb_reverse).isEnabled());
	}

	@Test
	public void lockDisablesBarsAndRadiosAcrossRestart() {
		start();
		assertLocked(false);
		tap(R.id.action_blocksettings);
		assertLocked(true);
		restart();
		assertLocked(true);
		tap(R.id.action_blocksettings);
		assertLocked(false);
	}

	@Test
	public void menuOpensAboutStoreAndExits() {
		start();
		tap(R.id.action_about);
		// getNextStartedActivity removes the intent it returns, so each later call sees only the
		// activity started by the next tap.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), i.getComponent().getClassName());
		AboutActivity ab = Robolectric.buildActivity(AboutActivity.class, i).setup().get();
		ViewGroup g = (ViewGroup) ab.findViewById(R.id.toolbar).getParent();
		// Expects the about text to be the second child of the toolbar's parent layout.
		assertEquals(ab.getString(R.string.about_text), ((TextView) g.getChildAt(1)).getText().toString());
		tap(R.id.action_rateit);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(a.getString(R.string.playstore_url), i.getDataString());
		tap(R.id.action_removeads);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		// The remove-ads link must point at a store id that ends in "pro".
		assertTrue(i.getDataString().matches("market://details\\?id=.*pro"));
		assertFalse(a.isFinishing());
		tap(R.id.action_exit);
		assertTrue(a.isFinishing());
	}

	@Test
	public void labelsShowTheValuesTheGifGetsOverEachBarsRange() {
		start();
		SeekBar d = bar(R.id.gifduration_seekbar);
		// For every position the printed label must parse back to exactly the converted value
		// (delta 0), so rounding in the display never shows a value the GIF does not get.
		for (int p = 0; p <= d.getMax(); p++)
			assertEquals(FormatUtils.toDuration(p), Float.parseFloat(FormatUtils.formatDuration(p)), 0);
		assertEquals("10.0", FormatUtils.formatDuration(d.getMax()));
		// From here on d is in FPS mode, so d.getMax() is 49 and the last position reads "50".
		click(R.id.giffps_label);
		for (int p = 0; p <= d.getMax(); p++)
			assertEquals(FormatUtils.toFrameRate(p), Float.parseFloat(FormatUtils.formatFps(p)), 0);
		assertEquals("50", FormatUtils.formatFps(d.getMax()));
		SeekBar sp = bar(R.id.gifspeed_seekbar);
		for (int p = 0; p <= sp.getMax(); p++)
			assertEquals(FormatUtils.toSpeed(p), Float.parseFloat(FormatUtils.formatSpeed(p)), 0);
		assertEquals("0.1 2.0", FormatUtils.formatSpeed(0) + " " + FormatUtils.formatSpeed(sp.getMax()));
		assertEquals(AppSettings.SIZES.length - 1, bar(R.id.gifsize_seekbar).getMax());
		for (AppSettings.Size s : AppSettings.SIZES)
			assertEquals(s.width + "x" + s.height, s.toString());
		assertEquals(100, bar(R.id.gifquality_seekbar).getMax());
		assertEquals(10, bar(R.id.gifrepeat_seekbar).getMax());
	}
}
