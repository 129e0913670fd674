/*
 * Fills the gallery grid with one cell per File. A folder shows a folder icon with its name at the
 * bottom. A file gets an asynchronous thumbnail and, when selected, its 1-based position in the
 * selection. Cells are recycled through a ViewHolder kept in the view tag. The row height set from
 * outside builds one shared layout params object that each thumbnail adopts, and it is also passed
 * to the thumbnail loader's setMaxHeight. The column count is only stored here for the gallery to
 * read.
 */
package net.calrinor.cameragifcreatorpro.activities;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.Locale;

import net.calrinor.cameragifcreator.R;

class ImageGridAdapter extends ArrayAdapter {
  final FragmentGallery gallery;
  /**
   * All thumbnails share this object; it is replaced whenever the row height changes, and cells
   * compare their height against rowHeight.
   */
  private RelativeLayout.LayoutParams params;
  private List items;
  private int rowHeight = 0;
  private LayoutInflater inflater;
  /**
   * This stays 0 until setNumColumns is called; the gallery layout listener treats 0 as not yet
   * set up.
   */
  private int numColumns = 0;


  public ImageGridAdapter(FragmentGallery gallery, Context context, List list) {
    super(context, R.layout.row, list);
    this.gallery = gallery;
    items = list;
    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT);
    inflater = (LayoutInflater) gallery.getActivity()
        .getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);
  }

  public int getNumColumns() {
    return numColumns;
  }

  public void setRowHeight(int height) {
    // A call with an unchanged height does nothing, so it causes no full redraw.
    if (height != rowHeight) {
      rowHeight = height;
      params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
          rowHeight);

      gallery.thumbnailLoader.setMaxHeight(height);
      notifyDataSetChanged();
    }
  }

  public void setNumColumns(int columns) {
    numColumns = columns;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    // items is the same list given to the ArrayAdapter constructor, so adapter.remove calls show
    // up here.
    File f = (File) items.get(position);
    ViewHolder holder;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.row, parent, false);
      holder = new ViewHolder();
      holder.nameView = (TextView) convertView
          .findViewById(R.id.tv_row);
      holder.thumbnailView = (RecyclingImageView) convertView
          .findViewById(R.id.thumbnail);
      holder.thumbnailView.setLayoutParams(params);
      holder.counterView = (TextView) convertView
          .findViewById(R.id.tv_contador);
      convertView.setTag(holder);
    }
    else {
      holder = (ViewHolder) convertView.getTag();
    }

    // A recycled view may hold params from an older row height, so it is reset whenever its height
    // differs.
    if (holder.thumbnailView.getLayoutParams().height != rowHeight) {
      holder.thumbnailView.setLayoutParams(params);
    }

    // The counter starts hidden so a recycled cell does not keep a count from a file selected
    // earlier.
    holder.counterView.setVisibility(TextView.GONE);

    holder.nameView.setText(f.getName());
    holder.file = f;

    if (!f.isDirectory()) {
      holder.thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      gallery.thumbnailLoader.loadImage(f.getAbsolutePath(),
          holder.thumbnailView, null);
      // The counter shows the selection order: a path at index 2 of selectedPaths displays 3.
      if (gallery.selectedPaths.contains(holder.file.getAbsolutePath())) {
        holder.counterView
            .setText(String.valueOf(gallery.selectedPaths.indexOf(holder.file
                .getAbsolutePath()) + 1));
        holder.counterView.setVisibility(TextView.VISIBLE);
      }
      // A GIF file gets a centered GIF badge in white text; any other file hides its label.
      if (holder.file.getName().toLowerCase(Locale.getDefault()).endsWith("gif")) { //$NON-NLS-1$
        holder.nameView.setText("GIF"); //$NON-NLS-1$
        holder.nameView.setVisibility(View.VISIBLE);
        holder.nameView.setTextColor(gallery.getResources().getColor(
            android.R.color.white));
        holder.nameView.setBackgroundResource(R.drawable.giftext_background);
        ((RelativeLayout.LayoutParams) holder.nameView.getLayoutParams())
            .addRule(RelativeLayout.CENTER_IN_PARENT);
      }
      else {
        holder.nameView.setVisibility(View.GONE);
      }
    }
    else {
      // Folder cells undo GIF styling that a recycled view may carry: black text, no background,
      // and new bottom-center params in place of the centered rule.
      holder.nameView.setTextColor(gallery.getResources().getColor(
          android.R.color.black));

      // setBackground exists from API 16; older versions fall back to setBackgroundDrawable.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        holder.nameView.setBackground(null);
      }
      else {
        holder.nameView.setBackgroundDrawable(null);
      }

      RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
          RelativeLayout.LayoutParams.WRAP_CONTENT);
      labelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
      labelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      holder.nameView.setLayoutParams(labelParams);

      holder.nameView.setVisibility(View.VISIBLE);
      holder.thumbnailView.setScaleType(ImageView.ScaleType.CENTER);
      holder.thumbnailView.setImageResource(R.drawable.ic_grid_folder);
    }

    return convertView;
  }

}
