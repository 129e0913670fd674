/*
 * Reads a whole GIF file into memory and decodes every frame up front into a full-screen ARGB
 * bitmap. Each image is composed over a running canvas after the previous frame's disposal is
 * applied. Playback then steps through the stored bitmaps with nextFrame and the per-frame delays.
 * load appends to the existing lists, so a second call adds another file's frames after the first
 * file's.
 */
package net.calrinor.cameragifcreatorpro.util;

import android.graphics.Bitmap;

import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Reads a GIF87a/GIF89a file and decodes all its frames at load, each composed over the previous
 * ones at the logical screen size. A missing or non-GIF file gives no frames; a truncated one
 * keeps the frames before the damage.
 */
public class GifDecoder {
	private final ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
	// In ms; a delay of 0 is stored as 100.
	private final ArrayList<Integer> delays = new ArrayList<Integer>();
	/**
	 * Index of the last frame returned by nextFrame; it starts at 0, so the first call returns
	 * frame 1 when there are several frames.
	 */
	private int current;
	private byte[] data;
	/**
	 * Read cursor into data; reading past the end throws, and load catches that.
	 */
	private int pos;

	public void load(String path) {
		try {
			RandomAccessFile file = new RandomAccessFile(path, "r");
			data = new byte[(int) file.length()];
			file.readFully(data);
			file.close();
			decode();
		} catch (Exception e) {
			// Missing, not a GIF or truncated: the frames decoded so far stay.
		}
		// Drops the file bytes so that only the bitmaps stay in memory.
		data = null;
	}

	public int getFrameCount() {
		return frames.size();
	}

	public Bitmap getFrame(int n) {
		return n >= 0 && n < frames.size() ? frames.get(n) : null;
	}

	public Bitmap nextFrame() {
		if (frames.isEmpty()) {
			return null;
		}
		// Wraps around, e.g. with 3 frames it returns 1, 2, 0, 1 and so on.
		current = (current + 1) % frames.size();
		return frames.get(current);
	}

	public int getDelay(int n) {
		return n >= 0 && n < delays.size() ? delays.get(n) : 100;
	}

	private void decode() {
		// Any other header returns with no frames.
		if (!new String(data, 0, 6).matches("GIF8[79]a")) {
			return;
		}
		pos = 6;
		// Screen width and height, then the packed byte whose flag and low three bits describe the
		// global table; the background index and aspect byte are skipped.
		int width = u16(), height = u16(), packed = u8();
		pos += 2;
		// Without a global table flag, table returns all zeros, so images without a local table
		// come out transparent black; the canvas also starts at 0, which is transparent.
		int[] global = table(packed), canvas = new int[width * height], saved = null;
		int dispose = 0, trans = -1, delay = 0, last = 0, lx = 0, ly = 0, lw = 0, lh = 0;
		// Reads blocks until the 0x3B trailer; any other introducer stops decoding and keeps the
		// frames so far.
		for (int b; (b = u8()) != 0x3B;) {
			if (b == 0x21) {
				// Extensions: only the graphics control one matters, for the next image.
				if (u8() == 0xF9) {
					// Skips the block size byte, which is 4.
					pos++;
					int p = u8();
					// Bits 2 to 4 give the disposal method; bit 0 says whether the transparent
					// index is valid.
					dispose = p >> 2 & 7;
					// Delay in hundredths of a second.
					delay = u16();
					trans = u8();
					if ((p & 1) == 0) {
						trans = -1;
					}
				}
				// Skips the rest of any extension; for the control block, this is just its
				// terminator.
				skip();
			} else if (b == 0x2C) {
				int x = u16(), y = u16(), w = u16(), h = u16(), p = u8();
				// A local table replaces the global one for this image only.
				int[] colours = (p & 0x80) != 0 ? table(p) : global;
				byte[] pixels = lzw(w * h);
				// The previous frame's disposal: 2 clears its area, 3 restores the canvas before it.
				if (last == 2) {
					for (int r = ly; r < ly + lh && r < height; r++) {
						for (int c = lx; c < lx + lw && c < width; c++) {
							canvas[r * width + c] = 0;
						}
					}
				} else if (last == 3) {
					// Restores the copy saved before the previous frame was drawn.
					canvas = saved;
				}
				if (dispose == 3) {
					// Snapshot taken before drawing, so the next frame can restore it.
					saved = canvas.clone();
				}
				// Interlaced rows come every 8th from 0, every 8th from 4, every 4th from 2, then
				// every 2nd from 1.
				for (int i = 0, row = 0, pass = 0; i < h; i++) {
					int cy = y + ((p & 0x40) != 0 ? row : i);
					for (int c = 0; c < w; c++) {
						int index = pixels[i * w + c] & 0xFF;
						// Transparent indices keep the pixel the canvas already had, and pixels
						// beyond the screen are clipped.
						if (index != trans && x + c < width && cy < height) {
							canvas[cy * width + x + c] = colours[index];
						}
					}
					// Passes use steps 8, 8, 4 and 2 and start at rows 0, 4, 2 and 1, e.g. h = 10
					// gives rows 0, 8, 4, 2, 6, 1, 3, 5, 7, 9.
					row += pass == 0 ? 8 : 16 >> pass;
					while (row >= h && pass < 3) {
						row = 8 >> ++pass;
					}
				}
				// Each frame is a full copy of the canvas, so memory grows by width*height*4 bytes
				// per frame.
				frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
				// Stored in ms, e.g. 5 cs becomes 50.
				delays.add(delay > 0 ? delay * 10 : 100);
				last = dispose;
				lx = x;
				ly = y;
				lw = w;
				lh = h;
				// Control values apply to one image only, so they are reset for the next.
				dispose = 0;
				trans = -1;
				delay = 0;
			} else {
				return;
			}
		}
	}

	/** Reads a colour table as opaque ARGB when the packed byte's flag says there is one. */
	private int[] table(int packed) {
		int[] colours = new int[256];
		// The table has 2 << (packed & 7) entries, e.g. low bits 7 give 256; the array always
		// holds 256, so any index byte is in range.
		for (int i = 0; (packed & 0x80) != 0 && i < 2 << (packed & 7); i++) {
			colours[i] = 0xFF000000 | u8() << 16 | u8() << 8 | u8();
		}
		return colours;
	}

	/** Decodes the LZW sub-blocks of one image into n colour indices, in stored row order. */
	private byte[] lzw(int n) {
		// The sub-blocks are skipped once to size the buffer, then copied into it without their
		// length bytes.
		int min = u8(), start = pos, size = 0;
		skip();
		byte[] buf = new byte[pos - start];
		for (int b; (b = data[start++] & 0xFF) != 0; start += b, size += b) {
			System.arraycopy(data, start, buf, size, b);
		}
		byte[] pixels = new byte[n], suffix = new byte[4096], stack = new byte[4097];
		short[] prefix = new short[4096];
		// The clear code is 1 << min, the end code is one more and the first free code two more,
		// e.g. min 8 gives 256, 257 and 258.
		int clear = 1 << min, codeSize = min + 1, next = clear + 2, old = -1, first = 0;
		for (int c = 0; c < clear; c++) {
			suffix[c] = (byte) c;
		}
		for (int i = 0, at = 0, bits = 0, count = 0; i < n;) {
			while (count < codeSize && at < size) {
				bits |= (buf[at++] & 0xFF) << count;
				count += 8;
			}
			// If the data run out, the remaining pixels stay at index 0.
			if (count < codeSize) {
				break;
			}
			int code = bits & (1 << codeSize) - 1, in = code, sp = 0;
			bits >>>= codeSize;
			count -= codeSize;
			if (code == clear) {
				codeSize = min + 1;
				next = clear + 2;
				old = -1;
				continue;
			}
			if (code == clear + 1) {
				break;
			}
			// A code not yet in the table is the previous string plus its own first index.
			if (code >= next) {
				stack[sp++] = (byte) first;
				code = old;
			}
			// Walks the prefix chain back to a root code while pushing suffixes; the stack then
			// pops them in order.
			while (code >= clear) {
				stack[sp++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xFF;
			stack[sp++] = (byte) first;
			while (sp > 0 && i < n) {
				pixels[i++] = stack[--sp];
			}
			// No entry is added for the first code after a clear; at 4096 the table stops growing
			// and codes stay at 12 bits.
			if (old >= 0 && next < 4096) {
				prefix[next] = (short) old;
				suffix[next++] = (byte) first;
				// e.g. the code size goes from 9 to 10 bits once next reaches 512.
				if (next == 1 << codeSize && codeSize < 12) {
					codeSize++;
				}
			}
			old = in;
		}
		return pixels;
	}

	/** Skips data sub-blocks up to and including the empty terminator. */
	private void skip() {
		for (int b; (b = u8()) != 0;) {
			pos += b;
		}
	}

	private int u8() {
		return data[pos++] & 0xFF;
	}

	private int u16() {
		return u8() | u8() << 8;
	}
}
