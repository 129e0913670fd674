/*
 * Pages through the activity's imagePaths, with one detail fragment per position. The count is
 * fixed at construction, so it must match the list size for getItem to stay in range.
 */
package net.calrinor.cameragifcreatorpro.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

class ImagePagerAdapter extends FragmentStatePagerAdapter {

  final ImageDetailsActivity activity;
  private final int count;

  public ImagePagerAdapter(ImageDetailsActivity activity, FragmentManager fm, int numImages) {
    super(fm);
    this.activity = activity;
    count = numImages;
  }

  @Override
  public int getCount() {
    return count;
  }

  @Override
  public Fragment getItem(int position) {
    return ImageDetailFragments.newInstance(activity.imagePaths.get(position));
  }
}
