/*
 * Drives GalleryActivity through Robolectric on a folder g under external storage. fill() gives g
 * two subfolders, four pictures in different formats and a text file. The helpers read the grid's
 * file names, build or click cells, read a cell's selection badge, run options-menu and
 * action-mode items, and unwrap the intent sent through a chooser. Every interaction ends in
 * idle(), so work posted to the main looper lands before the next assertion.
 */
package net.calrinor.cameragifcreatorpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.ActionMenuView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import net.calrinor.cameragifcreator.R;
import net.calrinor.cameragifcreatorpro.activities.GalleryActivity;
import net.calrinor.cameragifcreatorpro.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

public class GalleryTest extends AppTest {
	/**
	 * g sits directly under external storage, so browse() can click the breadcrumb with external
	 * storage's own name to reach g's parent.
	 */
	File ext = Environment.getExternalStorageDirectory(), g = new File(ext, "g");
	GalleryActivity a;

	/**
	 * With a null intent the gallery opens on the folder stored in the settings, which fill() sets
	 * to g.
	 */
	void open(Intent i) {
		a = Robolectric.buildActivity(GalleryActivity.class, i).setup().get();
		idle();
	}

	void fill() throws Exception {
		new File(g, "b").mkdirs();
		// -1 is opaque white. Subfolder a gets one picture and b stays empty, which browse() and
		// select() depend on.
		picture(new File(g, "a"), "p.jpg", -1, 8, 8);
		for (String n : new String[] {"x.jpg", "y.png", "w.bmp", "z.gif"})
			picture(g, n, 0xff00ff00, 8, 8);
		// Not a picture, so it must never show up in names().
		new File(g, "n.txt").createNewFile();
		app.getSettings().setFolder(g.getPath());
		open(null);
	}

	GridView grid() {
		return a.findViewById(R.id.gridview);
	}

	List<String> list() {
		List<String> l = new ArrayList<>();
		// Each adapter item is a File; only its name is kept, in grid order.
		for (int i = 0; i < grid().getCount(); i++)
			l.add(((File) grid().getItemAtPosition(i)).getName());
		return l;
	}

	String names() {
		return list().toString();
	}

	View cell(String n) {
		// Builds a fresh view from the adapter instead of reading an on-screen child, so it
		// reflects the adapter's state at the time of the call.
		return grid().getAdapter().getView(list().indexOf(n), null, grid());
	}

	View tap(String n) {
		View v = cell(n);
		// The position is looked up in the current list, so a tap after a sort or a delete still
		// hits the named file.
		grid().performItemClick(v, list().indexOf(n), 0);
		idle();
		return v;
	}

	View press(String n) {
		View v = cell(n);
		// Calls the long-click listener directly, because there is no on-screen gesture to
		// simulate.
		grid().getOnItemLongClickListener().onItemLongClick(grid(), v, list().indexOf(n), 0);
		idle();
		return v;
	}

	static String badge(View v) {
		TextView t = v.findViewById(R.id.tv_contador);
		// Null means the badge is hidden, that is, the cell is not selected.
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
	}

	void menu(int id) {
		a.onOptionsItemSelected(new RoboMenuItem(id));
		idle();
	}

	void act(int id) {
		// The contextual items live in the ActionMenuView child of the appcompat action-mode bar,
		// so this works only while the action mode is open.
		ViewGroup bar = a.findViewById(android.support.v7.appcompat.R.id.action_mode_bar);
		for (int i = 0; i < bar.getChildCount(); i++)
			if (bar.getChildAt(i) instanceof ActionMenuView)
				((ActionMenuView) bar.getChildAt(i)).getMenu().performIdentifierAction(id, 0);
		idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	Intent sent() {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, i.getAction());
		// The chooser wraps the real intent in EXTRA_INTENT.
		return i.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void browse() throws Exception {
		fill();
		// The text file is left out, and names sort in ascending order by default.
		assertEquals("[a, b, w.bmp, x.jpg, y.png, z.gif]", names());
		TextView p = a.findViewById(R.id.tv_explorer);
		// The breadcrumb is "/ root" followed by the path segments joined by " / ". For example, a
		// folder /x/g gives "/ root / x / g".
		assertEquals("/ root" + g.getPath().replace("/", " / "), p.getText().toString());
		tap("a");
		assertEquals("[p.jpg]", names());
		// Opening the gallery again from MainActivity's menu keeps the last folder entered, which
		// is a.
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(m).clickMenuItem(R.id.action_gallery);
		open(shadowOf(m).getNextStartedActivity());
		assertEquals("[p.jpg]", names());
		// Back from a subfolder goes to its parent and stores that folder in the settings.
		a.onBackPressed();
		idle();
		assertEquals(g.getPath(), app.getSettings().getFolder());
		tap("b");
		assertEquals(View.VISIBLE, a.findViewById(R.id.empty_folder).getVisibility());
		p = a.findViewById(R.id.tv_explorer);
		Spanned s = (Spanned) p.getText();
		// Finds the breadcrumb span whose text is external storage's folder name and clicks it,
		// which jumps two levels up from g/b.
		for (ClickableSpan c : s.getSpans(0, s.length(), ClickableSpan.class))
			if (s.subSequence(s.getSpanStart(c), s.getSpanEnd(c)).toString().equals(ext.getName()))
				c.onClick(p);
		idle();
		assertEquals(ext.getPath(), app.getSettings().getFolder());
		assertEquals("[g]", names());
		// These two menu items switch the folder to the app's GIF output folder and to the public
		// DCIM folder.
		menu(R.id.menu_show_gifs);
		assertEquals(new File(ext, "Pictures/CameraGifCreator").getPath(), app.getSettings().getFolder());
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		menu(R.id.menu_show_camera_pictures);
		assertEquals(dcim.getPath(), app.getSettings().getFolder());
		app.getSettings().setFolder("/");
		// At the root there is no parent to go back to, so Back finishes the activity.
		open(null);
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void sort() throws Exception {
		fill();
		String[] n = {"b", "y.png", "a", "w.bmp", "x.jpg", "z.gif"};
		for (int i = 0; i < n.length; i++)
			new File(g, n[i]).setLastModified(1500000000000L + i * 60000);
		menu(R.id.menu_action_orderbyname);
		// The default is name ascending, so the first click flips to descending. Folders stay
		// ahead of files in every order, here b and then a.
		assertEquals("[b, a, z.gif, y.png, x.jpg, w.bmp]", names());
		menu(R.id.menu_action_orderbyname);
		assertEquals("[a, b, w.bmp, x.jpg, y.png, z.gif]", names());
		menu(R.id.menu_action_orderbydate);
		// Date ascending lists the folders first, b (oldest) then a, and then the files from
		// oldest to newest. The next click reverses both groups.
		assertEquals("[b, a, y.png, w.bmp, x.jpg, z.gif]", names());
		menu(R.id.menu_action_orderbydate);
		assertEquals("[a, b, z.gif, x.jpg, w.bmp, y.png]", names());
	}

	@Test
	public void select() throws Exception {
		fill();
		int bar = android.support.v7.appcompat.R.id.action_mode_bar;
		assertNull(a.findViewById(bar));
		// The first tap opens the action mode and gives the cell badge 1.
		assertEquals("1", badge(tap("x.jpg")));
		assertEquals(View.VISIBLE, a.findViewById(bar).getVisibility());
		// A long press on a file selects it like a tap does. A further tap on z.gif deselects it
		// and hides its badge.
		assertEquals("2", badge(press("z.gif")));
		assertNull(badge(tap("z.gif")));
		// A long press on a folder adds the pictures inside it and toasts the count. The empty
		// folder b toasts that none were found.
		press("a");
		assertEquals("1 pictures added", toast());
		press("b");
		assertEquals("No pictures found", toast());
		// Closing the action mode clears every badge, so the next selection starts again at 1.
		a.findViewById(android.support.v7.appcompat.R.id.action_mode_close_button).performClick();
		idle();
		assertNull(badge(cell("x.jpg")));
		assertEquals("1", badge(tap("y.png")));
	}

	@Test
	public void numbering() throws Exception {
		fill();
		tap("x.jpg");
		tap("y.png");
		assertEquals("3", badge(tap("w.bmp")));
		// Deselecting y.png frees number 2 without renumbering: w.bmp keeps 3, and the next pick,
		// z.gif, takes the freed 2.
		assertNull(badge(tap("y.png")));
		assertEquals("3", badge(cell("w.bmp")));
		assertEquals("2", badge(press("z.gif")));
		assertEquals("1", badge(cell("x.jpg")));
		assertEquals("2", badge(cell("z.gif")));
	}

	@Test
	public void share() throws Exception {
		fill();
		tap("x.jpg");
		// A single picture is shared with ACTION_SEND and its file URI in EXTRA_STREAM; two or
		// more pictures switch to ACTION_SEND_MULTIPLE with a list of URIs.
		act(R.id.action_share_selected);
		Intent s = sent();
		assertEquals(Intent.ACTION_SEND, s.getAction());
		assertEquals(Uri.fromFile(new File(g, "x.jpg")), s.getParcelableExtra(Intent.EXTRA_STREAM));
		tap("y.png");
		act(R.id.action_share_selected);
		s = sent();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, s.getAction());
		assertEquals(2, s.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
	}

	@Test
	public void delete() throws Exception {
		fill();
		tap("x.jpg");
		tap("y.png");
		act(R.id.action_delete_selected);
		// The title counts the selected pictures, and the negative button deletes nothing.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Delete 2 images?", shadowOf(d).getTitle());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(new File(g, "x.jpg").exists());
		// Confirming with the positive button deletes both files and drops them from the grid.
		act(R.id.action_delete_selected);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(new File(g, "x.jpg").exists() || new File(g, "y.png").exists());
		assertEquals("[a, b, w.bmp, z.gif]", names());
		// z.gif's cell is the one x.jpg left: it shows the label again
		TextView l = grid().getChildAt(3).findViewById(R.id.tv_row);
		assertEquals("GIF", l.getText().toString());
		assertEquals(View.VISIBLE, l.getVisibility());
		// After the delete, a long press on a file starts an activity whose extra_image lists the
		// pictures left in the folder, in grid order.
		press("w.bmp");
		assertEquals(Arrays.asList(g + "/w.bmp", g + "/z.gif"),
				shadowOf(a).getNextStartedActivity().getStringArrayListExtra("extra_image"));
		// Both deleted paths are handed to the media scanner.
		assertEquals(new HashSet<>(Arrays.asList(g + "/x.jpg", g + "/y.png")),
				ShadowMediaScannerConnection.getSavedPaths());
	}

	@Test
	public void createGif() throws Exception {
		fill();
		tap("x.jpg");
		act(R.id.action_create_gif);
		// With fewer than two pictures selected, the create item only shows a toast.
		assertEquals("A GIF needs at least two pictures.", toast());
		tap("y.png");
		// Encoding runs inline under the test executor. Afterwards the gallery switches to the
		// output folder and opens the new file.
		act(R.id.action_create_gif);
		File dir = new File(ext, "Pictures/CameraGifCreator");
		File[] gifs = dir.listFiles();
		assertEquals(1, gifs.length);
		// The file's first four bytes are the GIF signature.
		assertEquals("GIF8", new String(Files.readAllBytes(gifs[0].toPath()), 0, 4));
		assertEquals(dir.getPath(), app.getSettings().getFolder());
		assertEquals(gifs[0].getPath(), shadowOf(a).getNextStartedActivity().getStringExtra("extra_image_pos"));
	}

	@Test
	public void opensGifFolder() throws Exception {
		// openGif starts the gallery on the folder that holds the file, which here is g/h.
		File gif = picture(new File(g, "h"), "q.gif", -1, 8, 8);
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.openGif(gif);
		open(shadowOf(m).getNextStartedActivity());
		assertEquals("[q.gif]", names());
	}
}
