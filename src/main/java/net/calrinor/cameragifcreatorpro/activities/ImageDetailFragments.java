/*
 * Fragment that shows one image from a path passed in its arguments, with its date, time, byte
 * size and pixel size. onCreate reads the path and onCreateView binds the views. onActivityCreated
 * starts loading, but only inside ImageDetailsActivity: GIFs go through a GifLoadTask that adds an
 * animated view to gifFrame, and other files go through the activity's image loader, which calls
 * hideLoading when done. The menu rotates the image in 90-degree steps or shares it. onDestroy
 * cancels a running GIF task and releases the image.
 */
package net.calrinor.cameragifcreatorpro.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import net.calrinor.cameragifcreator.R;
import net.calrinor.cameragifcreatorpro.util.FormatUtils;
import net.calrinor.cameragifcreatorpro.util.ImageLoadListener;
import net.calrinor.cameragifcreatorpro.util.ImageRecycler;

public class ImageDetailFragments extends Fragment implements
		ImageLoadListener {

	private String imagePath;
	private RecyclingImageView imageView;
	ProgressBar loadingBar;
	FrameLayout gifFrame;
	private TextView infoText;
	FrameLayout.LayoutParams gifFrameParams;
	/**
	 * Angle in degrees, cycling through 0, 90, 180 and 270. GifImageView reads it on every draw,
	 * and the still image receives it through setAngle.
	 */
	int rotationAngle = 0;
	private GifLoadTask gifTask;

	/**
	 * Sizes below the unit print as whole bytes. Otherwise exp is the whole power of unit that
	 * fits in size and selects the prefix. For example, 1,500,000 with si gives exp 2 and "1.5
	 * MB"; without si, 1,500,000/1,048,576 gives "1.4 MiB". String.format uses the default locale,
	 * so the decimal separator can differ.
	 */
	public static String formatFileSize(long size, boolean si) {
		int unit;
		if (si) {
			unit = 1000;
		} else {
			unit = 1024;
		}
		if (size < unit) {
			return size + " B";
		}
		int exp = (int) (Math.log(size) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1)
				+ (si ? "" : "i");
		return String.format("%.1f %sB", size / Math.pow(unit, exp), pre);
	}

	public static ImageDetailFragments newInstance(String imagePath) {
		ImageDetailFragments f = new ImageDetailFragments();
		Bundle args = new Bundle();
		args.putString("extra_image_data", imagePath);
		f.setArguments(args);
		return f;
	}

	private void showFileInfo(File file) {
		Calendar c = Calendar.getInstance(Locale.getDefault());
		c.setTimeInMillis(file.lastModified());
		String fileDate = DateFormat.getDateFormat(
				getActivity().getApplicationContext()).format(c.getTime());
		String fileTime = DateFormat.getTimeFormat(
				getActivity().getApplicationContext()).format(c.getTime());
		String fileSize = formatFileSize(file.length(), true);
		String fileExtraData = readImageSize(file);
		infoText.setText(fileDate + " - " + fileTime + "\n" + fileSize + " - "
				+ fileExtraData);
	}

	private String readImageSize(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inJustDecodeBounds makes decodeFile read only the dimensions into options without
		// building a bitmap.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int resolutionWidth = options.outWidth;
		int resolutionHeight = options.outHeight;
		return resolutionWidth + "x" + resolutionHeight;
	}

	protected void shareImage() {
		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_STREAM,
				Uri.fromFile(new File(this.imagePath)));
		share.setType("image/*");
		startActivity(Intent.createChooser(share, getResources().getText(
				R.string.send_to)));
	}

	protected void rotateImage() {
		rotationAngle = rotationAngle + 90;
		if (rotationAngle == 360) {
			rotationAngle = 0;
		}
		// The GIF view picks up the new angle on its next draw, while the still image gets it
		// through setAngle.
		gifFrame.invalidate();
		imageView.setAngle(rotationAngle);
	}

	@Override
	public void hideLoading() {
		loadingBar.setVisibility(View.GONE);

	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading starts only inside ImageDetailsActivity, whose image loader handles non-GIF
		// files. A missing path or a directory leaves the loading bar showing and no info.
		if (getActivity() instanceof ImageDetailsActivity) {
			loadingBar.setVisibility(View.VISIBLE);
			File file = new File(this.imagePath);
			if (file.exists() && !file.isDirectory()) {
				showFileInfo(file);
				if (file.getName().toLowerCase(Locale.getDefault())
						.endsWith("gif")) {
					// An unfinished earlier GIF task is cancelled first; showGif skips adding a
					// view for a cancelled task.
					if (gifTask != null
							&& gifTask.getStatus() != AsyncTask.Status.FINISHED) {
						gifTask.cancel(true);
					}
					gifTask = new GifLoadTask(this);
					gifTask.execute(new String[] { imagePath });
				} else {
					((ImageDetailsActivity) this.getActivity())
							.getImageLoader().loadImage(imagePath,
									imageView, this);
				}
			}
		}
		// The activity gets image clicks only if it is a click listener and
		// FormatUtils.isFeatureAvailable returns true.
		if (getActivity() instanceof View.OnClickListener
				&& FormatUtils.isFeatureAvailable()) {
			imageView.setOnClickListener((View.OnClickListener) getActivity());
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		if (getArguments() != null) {
			this.imagePath = getArguments().getString("extra_image_data");
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_viewer, menu);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_details, container, false);
		imageView = (RecyclingImageView) v.findViewById(R.id.imageView);
		loadingBar = (ProgressBar) v.findViewById(R.id.pbLoading);
		gifFrame = (FrameLayout) v.findViewById(R.id.gif_frame);
		infoText = (TextView) v.findViewById(R.id.gif_textinfo);
		gifFrameParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// imageView is null if the view was never created, and in that case none of this cleanup
		// runs.
		if (imageView != null) {
			ImageRecycler.recycle(imageView);
			if (gifTask != null
					&& gifTask.getStatus() != AsyncTask.Status.FINISHED) {
				gifTask.cancel(true);
			}
			imageView.setImageDrawable(null);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_rotate:
			rotateImage();
			break;
		case R.id.action_share:
			shareImage();
			break;
		}
		// Returns true for every item, including ids that match neither case.
		return true;
	}
}
