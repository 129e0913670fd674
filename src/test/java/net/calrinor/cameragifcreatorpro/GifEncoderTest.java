/*
 * Encodes Android Bitmaps with GifEncoder into memory and reads them back with the JDK's GIF
 * reader through the nested Gif class, which GifCreationTest also uses. The checks cover the
 * logical screen size, per-frame delays derived from the total duration, the NETSCAPE loop count,
 * scaling of frames whose size differs, colour accuracy within a tolerance, and failure when the
 * stream throws.
 */
package net.calrinor.cameragifcreatorpro;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;

import javax.imageio.*;
import javax.imageio.metadata.IIOMetadataNode;

import net.calrinor.cameragifcreatorpro.util.GifEncoder;

import org.junit.Test;

public class GifEncoderTest extends AppTest {

	// a GIF read back by the JDK's reader (a File or an InputStream): delays in cs
	static class Gif {
		/**
		 * loops stays -1 when no frame carries a NETSCAPE extension.
		 */
		int w, h, loops = -1;
		List<BufferedImage> frames = new ArrayList<>();
		List<Integer> delays = new ArrayList<>();

		Gif(Object in) throws IOException {
			ImageReader r = ImageIO.getImageReadersByFormatName("gif").next();
			r.setInput(ImageIO.createImageInputStream(in));
			// The size is the GIF's logical screen from the stream metadata, not the size of any
			// single frame.
			IIOMetadataNode s = node(r.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0"), "LogicalScreenDescriptor");
			w = Integer.parseInt(s.getAttribute("logicalScreenWidth"));
			h = Integer.parseInt(s.getAttribute("logicalScreenHeight"));
			for (int i = 0; i < r.getNumImages(true); i++) {
				frames.add(r.read(i));
				Object m = r.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
				delays.add(Integer.parseInt(node(m, "GraphicControlExtension").getAttribute("delayTime")));
				IIOMetadataNode a = node(m, "ApplicationExtension");
				if (a != null && a.getAttribute("applicationID").equals("NETSCAPE")) {
					byte[] u = (byte[]) a.getUserObject();
					// The loop count is stored little-endian in bytes 1 and 2 of the NETSCAPE
					// data; for example, bytes 01 03 00 give 3.
					loops = u[1] & 255 | (u[2] & 255) << 8;
				}
			}
		}

		private static IIOMetadataNode node(Object tree, String name) {
			return (IIOMetadataNode) ((IIOMetadataNode) tree).getElementsByTagName(name).item(0);
		}

		boolean near(int i, int x, int y, int c) {
			int p = frames.get(i).getRGB(x, y);
			// Shifts 0, 8 and 16 cover blue, green and red while alpha is ignored; each channel
			// must lie within 24 of the target.
			for (int k = 0; k < 24; k += 8)
				if (Math.abs((p >> k & 255) - (c >> k & 255)) > 24) return false;
			return true;
		}
	}

	private static Bitmap image(int w, int h, int blue) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				b.setPixel(x, y, 0xFF000000 | x * 255 / w << 16 | y * 255 / h << 8 | blue + x + y & 255);
		return b;
	}

	private static Gif encode(float seconds, int repeat, Bitmap... frames) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GifEncoder e = new GifEncoder();
		e.setQuality(10);
		e.setDuration(seconds);
		e.setRepeat(repeat);
		assertTrue(e.start(out));
		for (Bitmap b : frames) assertTrue(e.addFrame(b));
		assertTrue(e.finish());
		return new Gif(new ByteArrayInputStream(out.toByteArray()));
	}

	@Test
	public void framesKeepSizeDelaysLoopsAndColours() throws Exception {
		Bitmap wide = Bitmap.createBitmap(150, 60, Bitmap.Config.ARGB_8888), solid = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		wide.eraseColor(0xFFCC3366);
		solid.eraseColor(0xFF3366CC);
		Bitmap[] src = {image(120, 90, 0), wide, solid};
		Gif g = encode(1f, 3, src);
		// The first frame fixes the screen at 120x90.
		assertEquals(120, g.w);
		assertEquals(90, g.h);
		// One second over three frames is 33.3 cs each; the delays come out as 33, 33 and 34,
		// which still total 100 cs.
		assertEquals(Arrays.asList(33, 33, 34), g.delays);
		assertEquals(3, g.loops);
		// the wider and the smaller frame are scaled to fill the screen
		for (int i = 0; i < 3; i++) {
			BufferedImage f = g.frames.get(i);
			assertEquals(120, f.getWidth());
			assertEquals(90, f.getHeight());
			// Each pixel is compared with the source pixel at the proportional position; for
			// example, x 60 in the 150-wide frame maps to 60*150/120 = 75.
			for (int y = 0; y < 90; y++)
				for (int x = 0; x < 120; x++)
					assertTrue(i + ":" + x + "," + y, g.near(i, x, y, src[i].getPixel(x * src[i].getWidth() / 120, y * src[i].getHeight() / 90)));
		}
	}

	@Test
	public void shortGifGetsACentisecondAFrameAndWriteErrorFails() throws Exception {
		Bitmap b = image(8, 8, 0);
		// 0.01 s spread over three frames would be under 1 cs each, yet every frame still gets 1.
		Gif g = encode(0.01f, 0, b, b, b);
		assertEquals(Arrays.asList(1, 1, 1), g.delays);
		assertEquals(0, g.loops);
		GifEncoder e = new GifEncoder();
		// The stream throws on every write, yet start and addFrame report success and only finish
		// reports the failure.
		assertTrue(e.start(new OutputStream() {
			public void write(int i) throws IOException {
				throw new IOException();
			}
		}));
		assertTrue(e.addFrame(b));
		assertFalse(e.finish());
	}
}
