/*
 * Checks GifDecoder against GIFs written by the JDK's ImageIO writer from indexed BufferedImages
 * with seeded random pixels. Delays and frame offsets go in through the writer's native metadata
 * tree, and the decoded Bitmaps are compared pixel by pixel with the source images. The cases
 * cover files that are not GIFs, frame order and delays, a transparent frame over the previous
 * one, and interlaced rows.
 */
package net.calrinor.cameragifcreatorpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import net.calrinor.cameragifcreatorpro.util.GifDecoder;

import org.junit.Test;

public class GifDecoderTest extends AppTest {

	/** Random indices into the palette pal; t is the transparent index or -1. */
	static BufferedImage im(int w, int h, int t, int... pal) {
		// Builds an 8-bit palette of pal.length entries with no alpha. Index t is the transparent
		// one, and -1 turns transparency off.
		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED,
				new IndexColorModel(8, pal.length, pal, 0, false, t, DataBuffer.TYPE_BYTE));
		// Seeding with w*h makes the pixels the same on every run.
		Random r = new Random(w * h);
		for (int i = 0; i < w * h; i++)
			im.getRaster().setSample(i % w, i / w, 0, r.nextInt(pal.length));
		return im;
	}

	static int[] pal(int seed) {
		// Returns 256 random ints for a full 8-bit palette; the colour model ignores their alpha
		// byte because it has no alpha.
		return new Random(seed).ints(256).toArray();
	}

	/** The JDK's GIF writer; at holds {delay in 1/100 s, left, top} for each frame. */
	static File gif(File f, boolean lace, int[] at, BufferedImage... ims) throws Exception {
		f.getParentFile().mkdirs();
		ImageWriter w = ImageIO.getImageWritersByFormatName("gif").next();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(f)) {
			w.setOutput(out);
			w.prepareWriteSequence(null);
			for (int i = 0; i < ims.length; i++) {
				ImageWriteParam p = w.getDefaultWriteParam();
				// MODE_DEFAULT makes the writer interlace the frame, and MODE_DISABLED writes the
				// rows in order.
				p.setProgressiveMode(lace ? ImageWriteParam.MODE_DEFAULT : ImageWriteParam.MODE_DISABLED);
				IIOMetadata m = w.getDefaultImageMetadata(new ImageTypeSpecifier(ims[i]), p);
				String n = m.getNativeMetadataFormatName();
				// Edits the GraphicControlExtension and ImageDescriptor nodes in the tree;
				// setFromTree then writes the delay and offsets back before the frame is written.
				IIOMetadataNode t = (IIOMetadataNode) m.getAsTree(n);
				((IIOMetadataNode) t.getElementsByTagName("GraphicControlExtension").item(0))
						.setAttribute("delayTime", "" + at[3 * i]);
				IIOMetadataNode d = (IIOMetadataNode) t.getElementsByTagName("ImageDescriptor").item(0);
				d.setAttribute("imageLeftPosition", "" + at[3 * i + 1]);
				d.setAttribute("imageTopPosition", "" + at[3 * i + 2]);
				m.setFromTree(n, t);
				w.writeToSequence(new IIOImage(ims[i], null, m), p);
			}
			// Ends the sequence, which writes the GIF trailer.
			w.endWriteSequence();
		}
		return f;
	}

	GifDecoder load(String name, boolean lace, int[] at, BufferedImage... ims) throws Exception {
		GifDecoder d = new GifDecoder();
		// Files go in the app's cache dir; a reused name overwrites the earlier file.
		d.load(gif(new File(app.getCacheDir(), name), lace, at, ims).getPath());
		return d;
	}

	static void same(BufferedImage im, Bitmap b) {
		assertEquals(im.getWidth(), b.getWidth());
		assertEquals(im.getHeight(), b.getHeight());
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				assertEquals(im.getRGB(x, y), b.getPixel(x, y));
	}

	@Test
	public void notAGifGivesNoFrames() throws Exception {
		File f = new File(app.getCacheDir(), "text.gif");
		Files.write(f.toPath(), "GIF? no".getBytes());
		// Neither a file with a bad header nor a path that does not exist may throw; both must
		// leave the decoder with no frames.
		for (String p : new String[] { f.getPath(), f.getPath() + "x" }) {
			GifDecoder d = new GifDecoder();
			d.load(p);
			assertEquals(0, d.getFrameCount());
			assertNull(d.getFrame(0));
			assertNull(d.nextFrame());
		}
	}

	@Test
	public void framesKeepTheirColoursDelaysAndOrder() throws Exception {
		BufferedImage a = im(97, 83, -1, pal(1)), b = im(97, 83, -1, pal(2));
		// Delays of 0 and 25 cs come back as 100 and 250 ms, so a zero delay is read as 100 ms.
		GifDecoder d = load("ab.gif", false, new int[] { 0, 0, 0, 25, 0, 0 }, a, b);
		assertEquals(2, d.getFrameCount());
		same(a, d.getFrame(0));
		same(b, d.getFrame(1));
		assertEquals(100, d.getDelay(0));
		assertEquals(250, d.getDelay(1));
		// nextFrame returns frame 1 first and then wraps back to 0.
		assertEquals(d.getFrame(1), d.nextFrame());
		assertEquals(d.getFrame(0), d.nextFrame());
	}

	@Test
	public void transparentPixelKeepsTheFrameBelow() throws Exception {
		BufferedImage b = im(4, 3, 1, 0xFF0000FF, 0);
		// An opaque red 8x6 frame, followed by a 4x3 frame at offset (2,1) whose index 1 is
		// transparent.
		Bitmap f = load("t.gif", false, new int[] { 9, 0, 0, 9, 2, 1 }, im(8, 6, -1, 0xFFFF0000), b).getFrame(1);
		assertEquals(8, f.getWidth());
		assertEquals(6, f.getHeight());
		for (int y = 0; y < 6; y++)
			for (int x = 0; x < 8; x++) {
				// Inside the 4x3 rectangle, index 0 is blue. Everywhere else, including the
				// transparent pixels, the red frame shows through.
				boolean blue = x >= 2 && x < 6 && y >= 1 && y < 4 && b.getRaster().getSample(x - 2, y - 1, 0) == 0;
				assertEquals(blue ? 0xFF0000FF : 0xFFFF0000, f.getPixel(x, y));
			}
	}

	@Test
	public void interlacedRowsLandInPlace() throws Exception {
		// At the small heights some interlace passes hold no rows or only some rows; 37 rows run
		// through all four passes several times.
		for (int h : new int[] { 1, 2, 3, 5, 8, 37 }) {
			BufferedImage a = im(9, h, -1, pal(h));
			// new int[3] gives a zero delay and a zero offset.
			same(a, load("i.gif", true, new int[3], a).getFrame(0));
		}
	}
}
