/*
 * Builds a GifImageView for one path off the UI thread and adds it to the fragment's gifFrame. The
 * loading bar is hidden either way. An OutOfMemoryError while decoding is caught and recorded in
 * outOfMemory, so a null result shows an out-of-memory toast instead of a view.
 */
package net.calrinor.cameragifcreatorpro.activities;

import android.view.View;
import android.widget.Toast;

import net.calrinor.cameragifcreator.R;
import net.calrinor.cameragifcreatorpro.util.BaseProgressTask;

public class GifLoadTask extends BaseProgressTask {
	final ImageDetailFragments fragment;
	private boolean outOfMemory = false;

	protected GifLoadTask(ImageDetailFragments fragment) {
		this.fragment = fragment;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return decodeGif((String[]) params);
	}

	protected GifImageView decodeGif(String... params) {
		GifImageView viewGif = null;
		if (params != null) {
			try {
				viewGif = new GifImageView(fragment,fragment.getActivity(),
						params[0]);
			} catch (OutOfMemoryError e) {
				outOfMemory = true;
			}
		}
		return viewGif;
	}

	@Override
	protected void onCancelled() {
		// After running out of memory, a cancelled task shows the trying_to_cancel_process
		// message, if the fragment is still attached.
		if (outOfMemory && fragment.getActivity() != null) {
			Toast.makeText(fragment.getActivity(),
					R.string.trying_to_cancel_process, Toast.LENGTH_LONG)
					.show();
		}
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object result) {
		GifImageView gif = (GifImageView) result;
		showGif(gif);
	}

	protected void showGif(GifImageView gif) {
		fragment.loadingBar.setVisibility(View.GONE);
		// A view decoded by a task that has since been cancelled is not added.
		if (gif != null && !isCancelled()) {
			fragment.gifFrame.addView(gif, fragment.gifFrameParams);
		} else {
			if (outOfMemory && fragment.getActivity() != null) {
				Toast.makeText(fragment.getActivity(),
						R.string.out_of_memory_viewgif, Toast.LENGTH_LONG)
						.show();
			}
		}
		super.onPostExecute(gif);
	}
}
