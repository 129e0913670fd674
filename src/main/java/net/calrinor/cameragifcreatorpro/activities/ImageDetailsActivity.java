/*
 * Full-screen pager for one or more images, fed by the extra_image path list or, failing that, the
 * intent's data URI. onCreate builds a CacheCleaner loader sized from the screen and backed by the
 * images cache. ImagePagerAdapter gets the activity and the page count, and getImageLoader returns
 * the loader. Taps toggle low-profile system UI, and SystemUiVisibilityListener gets the action
 * bar to respond to those changes. The loader is paused and flushed on pause, resumed on resume,
 * and its cache closed on destroy.
 */
package net.calrinor.cameragifcreatorpro.activities;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.ArrayList;

import net.calrinor.cameragifcreator.R;
import net.calrinor.cameragifcreatorpro.util.CacheCleaner;
import net.calrinor.cameragifcreatorpro.util.FormatUtils;
import net.calrinor.cameragifcreatorpro.util.ImageCacheParams;

public class ImageDetailsActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Paths shown by the pager. The page count and the starting position are derived from this
	 * list.
	 */
	ArrayList<String> imagePaths;
	private ViewPager pager;
	private CacheCleaner imageLoader;

	public CacheCleaner getImageLoader() {
		return this.imageLoader;
	}

	/**
	 * Each tap toggles the pager's system UI between low profile and visible. The listener set in
	 * onCreate receives the change.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void onClick(View view) {
		if ((this.pager.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0) {
			this.pager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			return;
		}
		this.pager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;
		// Takes the larger screen side and halves it. For a 1080 by 1920 screen this gives 1920 /
		// 2 = 960, which is passed to the loader.
		if (height <= width) {
			height = width;
		}
		height /= 2;
		ImageCacheParams imageCacheParams = new ImageCacheParams(this,
				"images");
		imageCacheParams.setMemoryCacheFraction(0.25f);
		this.imageLoader = new CacheCleaner(this,
				height);
		this.imageLoader.addImageCache(getSupportFragmentManager(), imageCacheParams);
		this.imageLoader.setFadeIn(false);
		// If no path list arrives, a data URI yields a one-item list. With neither, an error toast
		// is shown and the activity finishes before any pager setup.
		this.imagePaths = getIntent().getStringArrayListExtra("extra_image");
		if (this.imagePaths == null) {
			Uri uri = getIntent().getData();
			if (uri == null) {
				Toast.makeText(this, R.string.error_decoding_gif, Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			this.imagePaths = new ArrayList<String>();
			this.imagePaths.add(uri.getPath());
		}
		ImagePagerAdapter adapter = new ImagePagerAdapter(this,
				getSupportFragmentManager(), this.imagePaths.size());
		this.pager = (ViewPager) findViewById(R.id.pager);
		this.pager.setAdapter(adapter);
		this.pager.setPageMargin((int) getResources().getDimension(R.dimen.image_detail_pager_margin));
		// Keeps two pages on each side of the current one in memory.
		this.pager.setOffscreenPageLimit(2);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Only where system UI visibility is supported does the pager start in low profile and the
		// action bar hidden.
		if (FormatUtils.hasSystemUiVisibility()) {
			this.pager.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this,
					actionBar));
			this.pager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			actionBar.hide();
		}
		// Opens on the requested path only if it is non-empty and present in the list. Otherwise
		// the pager starts at the first image.
		String pos = getIntent().getStringExtra("extra_image_pos");
		if ((pos != null) && (!TextUtils.isEmpty(pos)) && (this.imagePaths.contains(pos))) {
			this.pager.setCurrentItem(this.imagePaths.indexOf(pos));
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		this.imageLoader.closeCache();
	}

	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case android.R.id.home:
			// The home button acts like back. The method returns false for every item.
			super.onBackPressed();
			break;
		}
		return false;
	}

	protected void onPause() {
		super.onPause();
		// Loading is paused and pending cache writes are flushed while the screen is hidden.
		this.imageLoader.setPaused(true);
		this.imageLoader.flushCache();
	}

	public void onResume() {
		super.onResume();
		this.imageLoader.setPaused(false);
	}
}
