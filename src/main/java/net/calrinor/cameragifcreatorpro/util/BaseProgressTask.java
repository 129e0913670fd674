package net.calrinor.cameragifcreatorpro.util;

import android.os.AsyncTask;

/**
 * Base of the app's background tasks: an AsyncTask taking and giving plain objects.
 */
public abstract class BaseProgressTask extends AsyncTask<Object, Object, Object> {}
