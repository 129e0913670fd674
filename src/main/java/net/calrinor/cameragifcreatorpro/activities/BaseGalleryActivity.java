/*
 * Hosts the gallery fragment under a toolbar with an up arrow and sends back presses and menu
 * choices to it. Back first asks the fragment to go up a folder and leaves the screen only when it
 * cannot. The menu switches folders, clears two disk caches, or toggles the sort order. The sort
 * toggle reads the settings captured in onCreate, so onCreate must run before any menu item is
 * handled.
 */
package net.calrinor.cameragifcreatorpro.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import net.calrinor.cameragifcreator.R;
import net.calrinor.cameragifcreatorpro.CameraGifCreator;
import net.calrinor.cameragifcreatorpro.settings.AppSettings;
import net.calrinor.cameragifcreatorpro.util.CacheCleaner;

public class BaseGalleryActivity extends AppCompatActivity {
  private AppSettings settings;

  @Override
  public void onBackPressed() {
    FragmentGallery gallery = (FragmentGallery) getSupportFragmentManager().findFragmentById(R.id.fragment_gallery);
    // When the fragment is null or hidden, nothing happens; super.onBackPressed runs only when the
    // gallery is visible and goUp returns false.
    if (gallery != null && gallery.isVisible() && !gallery.goUp()) {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_gallery);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(R.string.gallery);

    settings = ((CameraGifCreator) getApplication()).getSettings();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_gallery, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    FragmentGallery gallery = (FragmentGallery) getSupportFragmentManager().findFragmentById(R.id.fragment_gallery);
    if (gallery != null) {
      switch (item.getItemId()) {
        case android.R.id.home:
          // The up arrow calls the base back handling directly, so the goUp folder step in
          // onBackPressed is skipped.
          super.onBackPressed();
          break;
        case R.id.menu_show_gifs:
          gallery.goToPictures();
          break;
        case R.id.menu_show_camera_pictures:
          gallery.goToDcim();
          break;
        case R.id.action_clearcache:
          // A fresh cleaner opens, clears and closes the thumbnail cache, then another does the
          // same for the image cache, before the toast confirms.
          CacheCleaner cleaner = new CacheCleaner(this, 0);
          cleaner.openCache(this, "thumbnails");
          cleaner.clearCache();
          cleaner.closeCache();

          cleaner = new CacheCleaner(this, 0);
          cleaner.openCache(this, "images");
          cleaner.clearCache();
          cleaner.closeCache();
          Toast.makeText(this, R.string.cache_cleared, Toast.LENGTH_SHORT)
            .show();
          break;
        case R.id.menu_action_orderbyname:
          // From NAME_ASC the folder reloads as NAME_DESC; from any other order, a date order
          // included, it reloads as NAME_ASC.
          if (settings.getOrder().contentEquals("NAME_ASC")) { //$NON-NLS-1$
            gallery.reloadFolder("NAME_DESC"); //$NON-NLS-1$
          }
          else {
            gallery.reloadFolder("NAME_ASC"); //$NON-NLS-1$
          }
          break;
        case R.id.menu_action_orderbydate:
          if (settings.getOrder().contentEquals("DATE_ASC")) { //$NON-NLS-1$
            gallery.reloadFolder("DATE_DESC"); //$NON-NLS-1$
          }
          else {
            gallery.reloadFolder("DATE_ASC"); //$NON-NLS-1$
          }
          break;
      }
    }
    // Every item is reported as handled, even when the fragment is missing or the id is unknown.
    return true;
  }
}
