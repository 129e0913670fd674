/*
 * Callback that receives the GIF file after a successful creation run.
 */
package net.calrinor.cameragifcreatorpro.task;

import java.io.File;

public interface ResultListener {
    public void onGifCreated(File gifFile);
}
