/*
 * Shows the about layout with the toolbar as its action bar and an up arrow that closes the
 * screen.
 */
package net.calrinor.cameragifcreatorpro.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import net.calrinor.cameragifcreator.R;

/**
 * About screen: the app name in the toolbar and a short text on the app.
 */
public class AboutActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		// getSupportActionBar is non-null here only because setSupportActionBar ran just before.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow only finishes this activity, so the user returns to whatever screen lies
		// below it on the back stack.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
