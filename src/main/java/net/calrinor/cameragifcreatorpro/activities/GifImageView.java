/*
 * Custom view that plays a GIF decoded by GifDecoder. A thread started on attach asks for a redraw
 * and then sleeps for the current frame's delay. Each onDraw paints the current frame, scaled and
 * centred and rotated by the fragment's rotationAngle, then takes the next frame and advances
 * frameIndex, wrapping at frameCount. Clearing timer on detach ends the loop.
 */
package net.calrinor.cameragifcreatorpro.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import net.calrinor.cameragifcreatorpro.util.GifDecoder;

public class GifImageView extends View implements Runnable {
	private Bitmap currentFrame;
	final ImageDetailFragments fragment;
	
	private GifDecoder decoder;
	private int frameCount;
	/**
	 * Chooses which frame's delay the timer sleeps for; it is kept in step with the nextFrame
	 * calls in onDraw.
	 */
	private int frameIndex;
	// The redraw thread runs while this is it: from attach to detach of the view.
	private volatile Thread timer;

	private Paint paint;

	private int viewHeight;

	private int viewWidth;

	public GifImageView(ImageDetailFragments fragment,Context context, String path) {
		super(context);
		this.fragment = fragment;
		decoder = new GifDecoder();
		decoder.load(path);
		frameIndex = 0;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		frameCount = decoder.getFrameCount();
		currentFrame = decoder.getFrame(0);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		timer = new Thread(this);
		timer.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		timer = null;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (currentFrame != null) {
			int frameWidth = currentFrame.getWidth();
			int frameHeight = currentFrame.getHeight();
			// Scale is the smaller of the width and height ratios, with 40 pixels of margin added
			// to the frame, and is capped at 3.5. For example, a 100x50 frame in a 480x800 view
			// gives 480/140≈3.43 and 800/90≈8.9, so it draws at 342x171 with left 69 and top 314.
			float widthResize = (float) viewWidth / (frameWidth + 40);
			float heightResize = (float) viewHeight / (frameHeight + 40);

			float maxScale = 3.5F;

			float scale = widthResize > heightResize ? heightResize
					: widthResize;
			scale = scale > maxScale ? maxScale : scale;
			// optionally scale gif up if smaller than screen
			int scaledWidth = (int) (frameWidth * scale);
			int scaledHeight = (int) (frameHeight * scale);

			int left = viewWidth - scaledWidth > 0 ? (viewWidth - scaledWidth) / 2
					: 0;
			int top = viewHeight - scaledHeight > 0 ? (viewHeight - scaledHeight) / 2
					: 0;

			canvas.save();
			// Rotation pivots on the canvas centre, and save and restore keep it from affecting
			// later drawing.
			canvas.rotate(this.fragment.rotationAngle, canvas.getWidth() / 2,
					canvas.getHeight() / 2);
			canvas.drawBitmap(currentFrame, null, new Rect(left, top,
					left + scaledWidth, top + scaledHeight), paint);
			canvas.restore();

			currentFrame = decoder.nextFrame();
			frameIndex += 1;
			if (frameIndex == frameCount) {
				frameIndex = 0;
			}
		}
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth,
			int oldHeight) {
		viewWidth = width;
		viewHeight = height;
		super.onSizeChanged(width, height, oldWidth, oldHeight);
	}

	public void run() {
		// The loop compares thread identity, so null after detach, or a newer thread from a later
		// attach, stops this one after its current sleep.
		while (Thread.currentThread() == timer) {
			try {
				postInvalidate();
				Thread.sleep(decoder.getDelay(frameIndex));
			} catch (Exception e) {
				Log.e("GifDecoder", "Error decoding gif");
			}
		}
	}
}
