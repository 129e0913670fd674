/*
 * Encodes bitmaps into a GIF89a stream. start takes the output, and addFrame quantizes and
 * LZW-compresses each frame into a byte array in memory. finish then writes the header, the loop
 * extension, each frame's delay and the frames themselves, and closes the stream. The palette and
 * bit-writer fields are reused for each frame, so frames must be encoded one at a time, and a new
 * start is needed after finish.
 */
package net.calrinor.cameragifcreatorpro.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * GIF89a encoder. Each frame gets a local median-cut colour table built from every quality-th
 * pixel and is LZW-compressed into memory; finish() writes the file, once the frame count gives
 * the delays.
 */
public class GifEncoder {
    /**
     * quality is the sampling step: 1 samples every pixel and 10 every tenth. repeat is the
     * NETSCAPE loop count, where 0 means looping forever.
     */
    private int quality = 10, repeat, width, height;
    /**
     * Total seconds the whole GIF plays, spread over its frames.
     */
    private float duration;
    private OutputStream out;
    private final ArrayList<byte[]> frames = new ArrayList<byte[]>();
    /**
     * Palette of the frame being encoded, sorted by green for nearest().
     */
    private int[] palette;
    // LZW output: pending bits and the current data sub-block (block[0] is its length)
    private int bits, bitCount, blockLen;
    private final byte[] block = new byte[256];

    public void setQuality(int quality) {
        // Raised to at least 1 because the step divides the pixel count in encode.
        this.quality = Math.max(1, quality);
    }

    public void setDuration(float seconds) {
        duration = seconds;
    }

    public void setRepeat(int count) {
        repeat = count < 1 ? 0 : count;
    }

    public boolean start(OutputStream os) {
        out = os;
        frames.clear();
        // With a null stream, addFrame and finish return false.
        return os != null;
    }

    /**
     * The first frame sets the screen size; a later frame of another size is scaled to fill it.
     */
    public boolean addFrame(Bitmap bitmap) {
        if (out == null) return false;
        if (frames.isEmpty()) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
        // createScaledBitmap stretches the frame, so the aspect ratio is not kept.
        if (bitmap.getWidth() != width || bitmap.getHeight() != height)
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        frames.add(encode(pixels));
        return true;
    }

    /**
     * Frame i of n shows for total*(i+1)/n - total*i/n cs, total = round(duration*100), at least n.
     */
    public boolean finish() {
        if (out == null) return false;
        // total is in hundredths of a second and raised to n so that every frame gets at least 1;
        // e.g. 2.0 s over 3 frames gives 200 cs and delays of 66, 67 and 67.
        int n = frames.size(), total = Math.max(Math.round(duration * 100), n);
        // With zero frames nothing is written, but the stream is still closed and false is
        // returned.
        boolean ok = n > 0;
        try {
            if (ok) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                b.write("GIF89a".getBytes(), 0, 6);
                word(b, width);
                word(b, height);
                b.write(0x70); // no global table, 8-bit colour resolution
                // Background colour index 0 and aspect ratio 0.
                word(b, 0);
                // NETSCAPE2.0 application extension: a 3-byte sub-block holding id 1 and the
                // little-endian loop count, then a terminator.
                b.write(new byte[]{0x21, (byte) 0xFF, 11}, 0, 3);
                b.write("NETSCAPE2.0".getBytes(), 0, 11);
                b.write(new byte[]{3, 1}, 0, 2);
                word(b, repeat);
                b.write(0);
                out.write(b.toByteArray());
                for (int i = 0; i < n; i++) {
                    int d = total * (i + 1) / n - total * i / n;
                    // Graphic control block: size 4; packed 4, which means disposal 1 and no
                    // transparency; the little-endian delay d; index 0; terminator.
                    out.write(new byte[]{0x21, (byte) 0xF9, 4, 4, (byte) d, (byte) (d >> 8), 0, 0});
                    out.write(frames.get(i));
                }
                out.write(0x3B);
                out.flush();
            }
        } catch (IOException e) {
            ok = false;
        }
        try {
            // The stream is closed even after a write error, then out and the frames are reset.
            out.close();
        } catch (IOException e) {
            ok = false;
        }
        out = null;
        frames.clear();
        return ok;
    }

    /** Image descriptor, local colour table and LZW data of one frame. */
    private byte[] encode(int[] pixels) {
        // Every quality-th pixel, rounded up, e.g. 100 pixels at quality 10 give 10 samples; alpha
        // is dropped, so transparent pixels keep their colour.
        int[] samples = new int[(pixels.length + quality - 1) / quality];
        for (int i = 0; i < samples.length; i++)
            samples[i] = pixels[i * quality] & 0xFFFFFF;
        buildPalette(samples);
        // Smallest bit count whose power of two covers the palette, e.g. 5 colours need 3 bits;
        // unused entries are written as black.
        int tableBits = 1;
        while (1 << tableBits < palette.length) tableBits++;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0x2C);
        // Every image covers the whole screen from 0,0.
        word(b, 0);
        word(b, 0);
        word(b, width);
        word(b, height);
        // Local table flag plus size bits, with no interlace.
        b.write(0x80 | tableBits - 1);
        for (int i = 0; i < 1 << tableBits; i++) {
            int c = i < palette.length ? palette[i] : 0;
            b.write(c >> 16);
            b.write(c >> 8);
            b.write(c);
        }
        // GIF requires a minimum LZW code size of at least 2, even for a 2-colour table.
        compress(b, pixels, Math.max(2, tableBits));
        return b.toByteArray();
    }

    /**
     * Median cut: splits the box with the largest range * count at the median of its widest
     * channel until 256 boxes or single colours; each box gives its mean. Sorted by green.
     */
    private void buildPalette(int[] s) {
        int[] lo = new int[256], hi = new int[256];
        long[] stat = new long[256];
        // Box k covers s[lo[k]] up to s[hi[k]] exclusive; stat packs its score and widest channel
        // the way measure does.
        hi[0] = s.length;
        stat[0] = measure(s, 0, s.length);
        int boxes = 1;
        while (boxes < 256) {
            int k = 0;
            for (int i = 1; i < boxes; i++)
                if (stat[i] > stat[k]) k = i;
            // A top score of 0 means every box holds a single colour, so splitting stops early.
            if (stat[k] >> 2 == 0) break;
            int axis = (int) (stat[k] & 3), shift = 16 - 8 * axis, l = lo[k], e = hi[k];
            // Rotates the chosen channel into the top byte, sorts, then rotates back; three
            // rotations restore RGB, e.g. axis 1 is rotated once and then twice.
            rotate(s, l, e, axis);
            Arrays.sort(s, l, e);
            rotate(s, l, e, (3 - axis) % 3);
            // The split moves down from the middle to the start of its run of equal values. If
            // that reaches l, it moves up past the run instead, which stops before e because the
            // channel's range is above 0.
            int m = (l + e) >>> 1;
            while (m > l && (s[m - 1] >> shift & 255) == (s[m] >> shift & 255)) m--;
            if (m == l)
                while ((s[m] >> shift & 255) == (s[l] >> shift & 255)) m++;
            lo[boxes] = m;
            hi[boxes] = e;
            hi[k] = m;
            stat[k] = measure(s, l, m);
            stat[boxes++] = measure(s, m, e);
        }
        palette = new int[boxes];
        for (int k = 0; k < boxes; k++) {
            long r = 0, g = 0, b = 0, c = hi[k] - lo[k];
            for (int i = lo[k]; i < hi[k]; i++) {
                r += s[i] >> 16 & 255;
                g += s[i] >> 8 & 255;
                b += s[i] & 255;
            }
            // Rounded mean of each channel over the box.
            palette[k] = (int) ((r + c / 2) / c << 16 | (g + c / 2) / c << 8 | (b + c / 2) / c);
        }
        // Green first, so the sort orders by green, then blue, then red; two more rotations
        // restore RGB.
        rotate(palette, 0, boxes, 1);
        Arrays.sort(palette);
        rotate(palette, 0, boxes, 2);
    }

    /** (widest channel range * count) << 2 | channel (0 red, 1 green, 2 blue). */
    private static long measure(int[] s, int l, int e) {
        long best = 0;
        for (int axis = 0; axis < 3; axis++) {
            int shift = 16 - 8 * axis, min = 255, max = 0;
            for (int i = l; i < e; i++) {
                int v = s[i] >> shift & 255;
                if (v < min) min = v;
                if (v > max) max = v;
            }
            // Ties go to the later channel through the low bits, e.g. range 40 over 100 pixels on
            // blue gives 16002.
            best = Math.max(best, (long) (max - min) * (e - l) << 2 | axis);
        }
        return best;
    }

    /** Rotates RGB to GBR, times times, so sorting orders by the chosen channel first. */
    private static void rotate(int[] s, int l, int e, int times) {
        for (int t = 0; t < times; t++)
            for (int i = l; i < e; i++)
                s[i] = (s[i] << 8 | s[i] >>> 16) & 0xFFFFFF;
    }

    /** Closest palette entry; searches outward from the same green while green alone can win. */
    private int nearest(int p) {
        int r = p >> 16 & 255, g = p >> 8 & 255, b = p & 255, n = palette.length, lo = 0, hi = n;
        // Binary search for the first entry whose green is at least g.
        while (lo < hi) {
            int m = (lo + hi) >>> 1;
            if ((palette[m] >> 8 & 255) < g) lo = m + 1;
            else hi = m;
        }
        int best = 0, bestDist = Integer.MAX_VALUE;
        // Scans up from lo, then down from lo - 1; each direction stops once the green distance
        // alone reaches the best full distance, because later entries lie farther away in green.
        for (int dir = 1, i = lo; dir > -2; dir -= 2, i = lo - 1)
            for (; i >= 0 && i < n; i += dir) {
                int c = palette[i], dg = (c >> 8 & 255) - g, dr = (c >> 16 & 255) - r, db = (c & 255) - b;
                if (dg * dg >= bestDist) break;
                int d = dr * dr + dg * dg + db * db;
                if (d < bestDist) {
                    bestDist = d;
                    best = i;
                }
            }
        return best;
    }

    /** GIF LZW: variable codes up to 12 bits, a clear code when the table is full. */
    private void compress(ByteArrayOutputStream b, int[] pixels, int minSize) {
        b.write(minSize);
        bits = bitCount = blockLen = 0;
        int clear = 1 << minSize, next = clear + 2, size = minSize + 1;
        // Open addressing with 8192 slots for fewer than 4096 strings, keyed by prefix code << 8 |
        // index.
        int[] keys = new int[8192], codes = new int[8192];
        Arrays.fill(keys, -1);
        put(b, clear, size);
        // nearest runs only when a pixel differs from the previous one, which saves searches on
        // runs of one colour.
        int last = pixels[0], index = nearest(last), prefix = index;
        for (int i = 1; i < pixels.length; i++) {
            if (pixels[i] != last) index = nearest(last = pixels[i]);
            // Multiplicative hash down to 13 bits, that is 0..8191, with linear probing.
            int key = prefix << 8 | index, h = key * 0x9E3779B1 >>> 19;
            while (keys[h] != -1 && keys[h] != key) h = h + 1 & 8191;
            // The string plus this index is already known, so it is extended and reading
            // continues.
            if (keys[h] == key) {
                prefix = codes[h];
                continue;
            }
            put(b, prefix, size);
            // New strings are added up to code 4095; after that a clear code is sent instead and
            // the table starts over.
            if (next < 4096) {
                keys[h] = key;
                codes[h] = next++;
                // e.g. the size goes to 10 bits once next becomes 513.
                if (next > 1 << size) size++;
            } else {
                put(b, clear, size);
                next = clear + 2;
                size = minSize + 1;
                Arrays.fill(keys, -1);
            }
            prefix = index;
        }
        // Emits the last pending string.
        put(b, prefix, size);
        // The decoder adds one more entry on reading the last code.
        if (next == 1 << size && size < 12) size++;
        put(b, clear + 1, size);
        // Seven zero bits push out any partly filled byte; the padding bits are never read.
        put(b, 0, 7);
        // Writes the last short sub-block, then the zero-length terminator.
        if (blockLen > 0) {
            block[0] = (byte) blockLen;
            b.write(block, 0, blockLen + 1);
        }
        b.write(0);
    }

    private void put(ByteArrayOutputStream b, int code, int size) {
        // Bits go in least significant first; each full byte joins the current sub-block, which is
        // written with length 255 once full.
        bits |= code << bitCount;
        bitCount += size;
        for (; bitCount >= 8; bitCount -= 8, bits >>>= 8) {
            block[++blockLen] = (byte) bits;
            if (blockLen == 255) {
                block[0] = (byte) 255;
                b.write(block, 0, 256);
                blockLen = 0;
            }
        }
    }

    /**
     * Little-endian 16-bit value; write keeps only the low 8 bits of each argument.
     */
    private static void word(ByteArrayOutputStream b, int v) {
        b.write(v);
        b.write(v >> 8);
    }
}
