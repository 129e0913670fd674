/*
 * Per-cell holder for a file together with its counter, name and thumbnail views.
 */
package net.calrinor.cameragifcreatorpro.activities;

import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

class ViewHolder {
	File file;
	TextView counterView;
	TextView nameView;
	ImageView thumbnailView;
}
