/*
 * Builds an animated GIF from a list of image paths on a background thread, while a horizontal
 * progress dialog on the UI thread counts the frames. onPreExecute resets status and shows the
 * dialog, then doInBackground runs createGif, which samples, rotates and encodes each image and,
 * for a boomerang, replays kept copies backwards. The status field carries any failure code from
 * the background run to the UI callbacks. On failure or cancel, those callbacks delete the partial
 * file and show a toast; on success they notify the listener and have the media scanner index the
 * file.
 */
package net.calrinor.cameragifcreatorpro.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import net.calrinor.cameragifcreator.R;
import net.calrinor.cameragifcreatorpro.settings.AppSettings;
import net.calrinor.cameragifcreatorpro.util.FormatUtils;
import net.calrinor.cameragifcreatorpro.util.GifEncoder;

public class GifCreatorTask extends AsyncTask<Boolean, Integer, File> {
    Context context;
    /**
     * This is the caller's list itself, not a copy, so reverse mode reorders it in place and a
     * failed encoder start clears it.
     */
    private ArrayList<String> imagePaths;
    private AppSettings settings;
    private File outputFile;
    private ResultListener listener;
    // 0 = ok, 100 = out of memory, 200 = file not found, 300 = I/O error
    private int status;

    private CancelableProgressDialog progressDialog;

    public GifCreatorTask(Context context, ArrayList<String> paths, File outputFile, ResultListener listener, AppSettings settings) {
        this.context = context;
        imagePaths = paths;
        this.settings = settings;
        this.listener = listener;
        this.outputFile = outputFile;
    }

    /**
     * Reads only the image header, then finds the smallest whole divisor that brings either side
     * to its target. The longer side is compared with the width and the shorter side with the
     * height. For example, 4000x3000 against 640x480 still exceeds both targets at 6 (666 and
     * 500), but at 7 the longer side is 571, so 7 is returned. If the bounds can't be read, both
     * sides are -1 and 1 is returned.
     */
    private static int calculateSampleSize(int sizeQuality, String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int sampleSize = 1;
        int requiredLarger = AppSettings.SIZES[sizeQuality].width;
        int requiredSmaller = AppSettings.SIZES[sizeQuality].height;
        int largerSource, smallerSource;
        if (options.outWidth > options.outHeight) { // Landscape
            largerSource = options.outWidth;
            smallerSource = options.outHeight;
        } else { // Portrait
            largerSource = options.outHeight;
            smallerSource = options.outWidth;
        }
        while (largerSource / sampleSize > requiredLarger && smallerSource / sampleSize > requiredSmaller)
            sampleSize++;
        return sampleSize;
    }

    /**
     * Only the three pure rotations are mapped, so mirrored orientations and a missing tag give 0.
     */
    private static int readRotation(String path) throws IOException {
        ExifInterface exif = new ExifInterface(path);
        int rotationAngle = 0;
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;
        return rotationAngle;
    }

    /**
     * A status of 0, or any unlisted code, means the run was cancelled, so it gets the short
     * cancelled toast.
     */
    private void showErrorToast() {
        switch (status) {
            case 200:
                Toast.makeText(context, R.string.error_gif_file_not_found, Toast.LENGTH_LONG).show();
                break;
            case 300:
                Toast.makeText(context, R.string.error_io_during_process, Toast.LENGTH_LONG).show();
                break;
            case 100:
                Toast.makeText(context, R.string.error_out_of_memory, Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(context, R.string.process_cancelled, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks only that the path names an existing regular file; the file's content is not
     * inspected here.
     */
    private static boolean isImageFile(String fileName) {
        File file = new File(fileName);
        return file.exists() && file.isFile();
    }

    /**
     * Returns outputFile in every outcome, including failures; only status tells the callbacks
     * whether the run succeeded.
     */
    protected File createGif(Boolean... effects) {
        Bitmap currentFrame = null, rotatedFrame = null;
        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
        ArrayList<Integer> indexes = new ArrayList<Integer>();
        FileOutputStream out = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            float gifTotalSeconds;
            // Total playback time is either the frame count divided by the fixed frame rate, or
            // the set duration, and each is then scaled by the speed factor.
            if (!settings.isDuration()) {
                // Turning back writes 2n-1 frames, as the progress dialog counts them.
                int imageCount = settings.isTurningBack() ? imagePaths.size() * 2 - 1 : imagePaths.size();
                float secondsAtFps = imageCount / FormatUtils.toFrameRate(settings.getFixFps());
                gifTotalSeconds = secondsAtFps * FormatUtils.toSpeed(settings.getSpeed());
            } else {
                gifTotalSeconds = FormatUtils.toDuration(settings.getDuration()) *
                        FormatUtils.toSpeed(settings.getSpeed());
            }
            int sizeQuality = settings.getRealSize();
            int quality = settings.getQuality();
            boolean createBoomerang = settings.isTurningBack();
            if (settings.isReverse())
                Collections.reverse(imagePaths);
            int framedBitmapMaxIndex = 0;
            // Maps quality 0..100 onto the encoder's 20..0 scale with integer math: 0 gives 20, 50
            // gives 10 and 33 gives 14, while 100 gives 0, which is raised to 1.
            int encoderQuality = 20 - quality * 20 / 100;
            if (encoderQuality == 0) encoderQuality = 1;
            GifEncoder encoder = new GifEncoder();
            encoder.setQuality(encoderQuality);
            encoder.setDuration(gifTotalSeconds);
            encoder.setRepeat(settings.getRepeat());
            // With fewer than two paths, nothing is opened or written and status stays 0.
            if (imagePaths != null && imagePaths.size() > 1) {
                out = new FileOutputStream(outputFile);
                // Emptying the list means the loop encodes nothing, and status 300 then skips
                // finish().
                if (!encoder.start(out)) {
                    status = 300;
                    imagePaths.clear();
                }
                for (String imagePath : imagePaths) {
                    // Skipped paths get no progress tick, and once status is nonzero every
                    // remaining path is skipped.
                    if (imagePath == null || !isImageFile(imagePath) || status != 0)
                        continue;
                    // The sample size is recomputed only before the first successful decode or
                    // after a decode that returned null; otherwise the earlier value is reused.
                    if (rotatedFrame == null)
                        options.inSampleSize = calculateSampleSize(sizeQuality, imagePath);
                    int degrees = readRotation(imagePath);
                    currentFrame = BitmapFactory.decodeFile(imagePath, options);
                    if (degrees != 0) {
                        // The decoded frame is the one recycled if rotating fails
                        rotatedFrame = currentFrame;
                        Matrix matrix = new Matrix();
                        matrix.postRotate(degrees);
                        rotatedFrame = Bitmap.createBitmap(currentFrame, 0, 0,
                                currentFrame.getWidth(), currentFrame.getHeight(),
                                matrix, true);
                    } else
                        rotatedFrame = currentFrame;
                    if (rotatedFrame != null) {
                        // Boomerang mode keeps a copy of each forward frame with its position so
                        // it can be replayed after the forward pass.
                        if (createBoomerang) {
                            indexes.add(framedBitmapMaxIndex++);
                            bitmaps.add(Bitmap.createBitmap(rotatedFrame));
                        }
                        if (!encoder.addFrame(rotatedFrame)) {
                            status = 300;
                            break;
                        }
                        if (isCancelled()) break;
                    }
                    // Each path that reaches decoding gives one tick, even when its frame came
                    // back null.
                    publishProgress(1);
                }
                if (status == 0) {
                    // The last frame is dropped so it isn't shown twice at the turn: A B C plays
                    // as A B C B A.
                    if (!bitmaps.isEmpty()) {
                        bitmaps.remove(bitmaps.size() - 1);
                        indexes.remove(indexes.size() - 1);
                    }
                    // Walking from the end and removing each copy after use keeps the remaining
                    // indices valid.
                    for (int i = indexes.size() - 1; i >= 0; i--) {
                        Bitmap reverseFrame = bitmaps.get(i);
                        if (reverseFrame != null) {
                            if (!encoder.addFrame(reverseFrame)) {
                                status = 300;
                                break;
                            }
                            if (isCancelled()) break;
                        }
                        publishProgress(1);
                        bitmaps.remove(i);
                    }
                    if (!encoder.finish())
                        status = 300;
                }
            }
        } catch (FileNotFoundException e) {
            status = 200;
            return outputFile;
        } catch (OutOfMemoryError e) {
            // Catching this Error turns a decode that runs out of memory into status 100 instead
            // of ending the task.
            status = 100;
            return outputFile;
        } catch (IOException e) {
            status = 300;
            return outputFile;
        } finally {
            if (rotatedFrame != null)
                rotatedFrame.recycle();
            bitmaps.clear();
            // finish() closes the stream too; this closes it when a failure skips finish().
            if (out != null)
                try {
                    out.close();
                } catch (IOException ignore) {
                }
        }
        return outputFile;
    }

    /**
     * A null result, a cancelled task or a nonzero status counts as failure. Success notifies the
     * listener before asking the media scanner to index the GIF.
     */
    protected void handleResult(File result) {
        super.onPostExecute(result);
        if (progressDialog != null) {
            // dismiss() can throw IllegalArgumentException when the dialog's window is already
            // detached; ignoring it lets the result still be handled.
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException ignore) {
            }
        }
        if (result == null || isCancelled() || status != 0) {
            if (outputFile != null && outputFile.exists())
                outputFile.delete();
            showErrorToast();
        } else {
            if (listener != null)
                listener.onGifCreated(outputFile);
            MediaScannerConnection.scanFile(context, new String[]{outputFile.getAbsolutePath()}, new String[]{"image/*"}, null);
        }
    }

    /**
     * Adds the published step to the dialog's current value, so each publishProgress(1) moves the
     * bar forward one frame.
     */
    protected void updateProgress(Integer... progress) {
        int progValue = progressDialog.getProgress();
        progValue += progress[0];
        progressDialog.setProgress(progValue);
        super.onProgressUpdate(progress);
    }

    @Override
    protected File doInBackground(Boolean... params) {
        return createGif(params);
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute for a cancelled run. Status is usually
        // still 0 here, which gives the cancelled toast.
        super.onCancelled();
        if (outputFile != null && outputFile.exists())
            outputFile.delete();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        showErrorToast();
    }

    @Override
    protected void onPostExecute(File result) {
        handleResult(result);
    }

    @Override
    protected void onPreExecute() {
        status = 0;
        progressDialog = new CancelableProgressDialog(this, context);
        // For example, 10 images with turning back give a maximum of 19.
        if (settings.isTurningBack())
            progressDialog.setMax((imagePaths.size() * 2) - 1);
        else
            progressDialog.setMax(imagePaths.size());
        // Back and cancel() can abort the task, but taps outside the dialog cannot.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(context.getString(R.string.gif));
        progressDialog.setMessage(context.getString(R.string.creating) + " " + outputFile.getParent());
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_horizontal_holo_light));
        progressDialog.setOnCancelListener(new CancelListener(this));
        progressDialog.show();
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        updateProgress(progress);
    }
}
