/*
 * Image view that draws its content rotated about the canvas centre by a settable angle. It
 * notifies AnimatedDrawable instances, including those nested in layers, as they are shown or
 * replaced. Clearing the drawable on detach sends a last "not displayed" notice to whatever it was
 * showing.
 */
package net.calrinor.cameragifcreatorpro.activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.calrinor.cameragifcreatorpro.util.AnimatedDrawable;

public class RecyclingImageView extends ImageView {
	/**
	 * Rotation in degrees, applied on every draw. setAngle stores a new value and invalidates the
	 * view so it is redrawn.
	 */
	private int angle = 0;

	public RecyclingImageView(Context context) {
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Tells the drawable, or each drawable inside a layer, whether it is shown
	private static void notifyDrawable(Drawable drawable, boolean isDisplayed) {
		if (drawable instanceof AnimatedDrawable) {
			((AnimatedDrawable) drawable).setDisplayed(isDisplayed);
		} else if (drawable instanceof LayerDrawable) {
			LayerDrawable layerDrawable = (LayerDrawable) drawable;
			int layerNumber = layerDrawable.getNumberOfLayers();
			for (int i = 0; i < layerNumber; i++) {
				notifyDrawable(layerDrawable.getDrawable(i), isDisplayed);
			}
		}
	}

	protected void onDetachedFromWindow() {
		// Going through the overridden setter marks the outgoing drawable as no longer displayed.
		setImageDrawable(null);
		super.onDetachedFromWindow();
	}

	protected void onDraw(Canvas canvas) {
		canvas.save();
		// The rotation is wrapped in save and restore so that only this view's drawing is turned.
		canvas.rotate(angle, canvas.getWidth() / 2, canvas.getHeight() / 2);
		super.onDraw(canvas);
		canvas.restore();
	}

	public void setAngle(int angle) {
		this.angle = angle;
		invalidate();
	}

	public void setImageDrawable(Drawable drawable) {
		Drawable previousDrawable = getDrawable();
		
		super.setImageDrawable(drawable);
		// The new drawable is marked displayed before the previous one is marked hidden.
		notifyDrawable(drawable, true);
		notifyDrawable(previousDrawable, false);
	}
}
