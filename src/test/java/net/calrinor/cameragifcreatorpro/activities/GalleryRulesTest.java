/*
 * Checks FragmentGallery's package-level rules without its screen where possible: its two file
 * filters, the four sort comparators, the breadcrumb path bar and its clickable spans, and the
 * toasts for actions with nothing selected. Files are made under d in external storage; fs gathers
 * those used by the comparator test.
 */
package net.calrinor.cameragifcreatorpro.activities;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.text.Spanned;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.calrinor.cameragifcreator.R;
import net.calrinor.cameragifcreatorpro.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class GalleryRulesTest extends AppTest {
	File d = new File(Environment.getExternalStorageDirectory(), "d");
	List<File> fs = new ArrayList<>();

	String names(Comparator c) {
		// Sorts a copy, so each comparator starts from the same insertion order a, c, B, d.
		List<File> l = new ArrayList<>(fs);
		Collections.sort(l, c);
		StringBuilder b = new StringBuilder();
		for (File f : l)
			b.append(f.getName()).append(' ');
		return b.toString();
	}

	String list(FileFilter f) {
		String[] n = d.list();
		// File.list gives no fixed order; sorting makes the output stable, with uppercase before
		// lowercase, e.g. A.JPG before b.png.
		Arrays.sort(n);
		StringBuilder b = new StringBuilder();
		for (String s : n)
			if (f.accept(new File(d, s)))
				b.append(s).append(' ');
		return b.toString();
	}

	FragmentGallery open() {
		GalleryActivity a = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		idle();
		return (FragmentGallery) a.getSupportFragmentManager().findFragmentById(R.id.fragment_gallery);
	}

	@Test
	public void filters() throws Exception {
		new File(d, "k").mkdirs();
		new File(d, "m.gif").mkdirs();
		for (String n : new String[] {"A.JPG", "b.png", "c.gif", "e.bmp", "t.txt"})
			new File(d, n).createNewFile();
		FragmentGallery f = new FragmentGallery();
		// imageFilter also accepts directories, even one named m.gif, and matches extensions
		// regardless of case, while t.txt is refused; fileFilter keeps only regular image files.
		assertEquals("A.JPG b.png c.gif e.bmp k m.gif ", list(f.imageFilter));
		assertEquals("A.JPG b.png c.gif e.bmp ", list(f.fileFilter));
	}

	@Test
	public void comparators() throws Exception {
		d.mkdirs();
		String[] n = {"a.jpg", "c.jpg", "B.jpg", "d.jpg"};
		for (int i = 0; i < n.length; i++) {
			File f = new File(d, n[i]);
			f.createNewFile();
			// Math.min caps the offset, so times are +0, +1 and +2 minutes for a and c, and B and
			// d share +2 minutes.
			f.setLastModified(1500000000000L + Math.min(i, 2) * 60000);
			fs.add(f);
		}
		assertEquals("a.jpg B.jpg c.jpg d.jpg ", names(new NameAscComparator()));
		assertEquals("d.jpg c.jpg B.jpg a.jpg ", names(new NameDescComparator()));
		// Name order ignores case (a, B, c, d); B and d tie on date and stay in insertion order
		// because Collections.sort is stable and the comparators return 0 for the tie.
		assertEquals("a.jpg c.jpg B.jpg d.jpg ", names(new DateAscComparator()));
		assertEquals("B.jpg d.jpg c.jpg a.jpg ", names(new DateDescComparator()));
	}

	@Test
	public void breadcrumb() {
		FragmentGallery f = open();
		f.currentDir = new File("/s/e/0");
		f.updatePathBar();
		Spanned s = (Spanned) ((TextView) f.getView().findViewById(R.id.tv_explorer)).getText();
		assertEquals("/ root / s / e / 0", s.toString());
		StringBuilder b = new StringBuilder();
		for (PathClickSpan c : s.getSpans(0, s.length(), PathClickSpan.class))
			b.append(s.subSequence(s.getSpanStart(c), s.getSpanEnd(c))).append('=').append(c.file).append(' ');
		// The current folder "0" gets no span; every earlier crumb maps to its path, root to "/",
		// listed in the order getSpans returns them.
		assertEquals("e=/s/e s=/s root=/ ", b.toString());
	}

	@Test
	public void emptySelectionToasts() {
		FragmentGallery f = open();
		f.shareSelected();
		assertEquals("Select the pictures to share", ShadowToast.getTextOfLatestToast());
		f.confirmDelete();
		assertEquals("Select the pictures to delete", ShadowToast.getTextOfLatestToast());
	}
}
