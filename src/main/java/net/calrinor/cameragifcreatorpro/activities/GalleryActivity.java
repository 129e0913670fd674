/*
 * Gallery screen that adds an ad view on top of BaseGalleryActivity. The ad is requested once in
 * onCreate. The view is paused before the activity pauses, resumed after it resumes, and destroyed
 * before the activity is torn down.
 */
package net.calrinor.cameragifcreatorpro.activities;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import net.calrinor.cameragifcreator.R;

public class GalleryActivity extends BaseGalleryActivity {

	AdView adView;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		// The ad listener receives this activity, so it can act on the screen when ad events
		// arrive.
		adView.setAdListener(new GalleryAdVisibilityListener(this));
		adView.loadAd(adRequest);
	}

	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	
}
