/*
 * Downloads an image from a URL into the app's files directory, adds it to the device image store,
 * and reports one outcome to a callback on the main thread. The constructor starts the work at
 * once on a new single-thread executor. downloadAndStore reads the Content-Type header to pick a
 * file extension and copies the body to the file in 1024-byte chunks. It then checks that external
 * storage is mounted and calls MediaStore.Images.Media.insertImage. Each place that sets outcome
 * is followed by finish, which posts callback.onTaskFinished with that outcome.
 */
package com.zendelia.visx.sdk.mraid.storepicture;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StorePictureTask {

    public final Context context;

    public final URL url;
    public final Callback callback;
    /**
     * Written on the executor thread before finish runs, and read later by the callback posted to
     * the main thread.
     */
    public StorePictureTaskOutcome outcome;

    /**
     * start is called only after all three fields are assigned, so the background work sees them
     * set. Building the object is enough to begin the download.
     */
    public StorePictureTask(URL url, Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
        this.url = url;

        this.start();
    }

    private void downloadAndStore() {
        // A null or empty URL skips all network work and reaches the final finish with
        // ERROR_INVALID_ARGUMENT.
        if (url == null || url.toString().isEmpty()) {
            this.outcome = StorePictureTaskOutcome.ERROR_INVALID_ARGUMENT;
        }
        else {
            URL url = this.url;
            String urlString = url.toString();

            String contentType = "";
            // A failure while reading headers is only logged. contentType stays empty and the
            // download still goes ahead.
            try {

                URLConnection headerConnection;
                URL u = new URL(urlString);
                headerConnection = u.openConnection();

                Map<String, List<String>> map = headerConnection.getHeaderFields();
                for (int i = 0; i < map.size(); i++) {

                    // Only the first Content-Type value is used.
                    if (map.get("Content-Type") != null) {
                        if (map.get("Content-Type").get(0) != null) {
                            contentType = map.get("Content-Type").get(0);
                        }
                    }
                }
            }
            catch (Exception e) {
                Log.e("VISX-SDK", "getContentType with error: " + e);
            }

            // The name ends in a random number from 0 to 999. For example, Math.random() returning
            // 0.4217 gives 421.7, which the cast truncates to 421.
            String filePath = context.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + "visx_sdk_mraid_tmpfile_" + (int) (Math.random() * 1000);
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType);
            // An unknown content type leaves the name without a suffix.
            if (extension != null) {
                filePath += "." + extension;
            }

            // An IOException while connecting, reading or writing ends the task with
            // ERROR_CONNECTION.
            try {
                final URLConnection imageConnection = url.openConnection();

                imageConnection.setRequestProperty("Content-Type", "image/*");
                imageConnection.setRequestProperty("Accept", "image/*");

                imageConnection.connect();

                InputStream in = new BufferedInputStream(url.openStream());
                OutputStream out = new FileOutputStream(filePath);

                byte[] buf = new byte[1024];
                int n = 0;
                while (-1 != (n = in.read(buf))) {
                    out.write(buf, 0, n);
                }

                out.flush();
                out.close();
                in.close();
            }
            catch (IOException e) {
                this.outcome = StorePictureTaskOutcome.ERROR_CONNECTION;
                this.finish();
                return;
            }

            // The storage check comes after the download, so the file already exists in the files
            // directory when ERROR_NO_SD_CARD is returned.
            String sdcardState = Environment.getExternalStorageState();

            // on SDCard?
            if (!sdcardState.equals(Environment.MEDIA_MOUNTED)) {
                this.outcome = StorePictureTaskOutcome.ERROR_NO_SD_CARD;
                this.finish();
                return;
            }

            try {
                // Each failure below deletes the downloaded file and finishes with an error. Only
                // OutOfMemoryError maps to ERROR_IMAGE_TOO_BIG. The image store reports some
                // failures only by returning null.
                if (null == MediaStore.Images.Media.insertImage(this.context.getContentResolver(), filePath, "", "")) {
                    throw new FileNotFoundException("The image store did not take " + filePath);
                }
            }
            catch (FileNotFoundException e) {
                File file = new File(filePath);
                file.delete();
                Log.w("VISX_SDK --->", "FileNotFoundException " + e);
                this.outcome = StorePictureTaskOutcome.ERROR_SAVING;
                this.finish();
                return;
            }
            catch (NullPointerException e) {
                File file = new File(filePath);
                file.delete();
                Log.w("VISX_SDK --->", "NullPointerException " + e);
                this.outcome = StorePictureTaskOutcome.ERROR_SAVING;
                this.finish();
                return;
            }
            catch (OutOfMemoryError e) {
                File file = new File(filePath);
                file.delete();
                Log.w("VISX_SDK --->", "OutOfMemoryError " + e);
                this.outcome = StorePictureTaskOutcome.ERROR_IMAGE_TOO_BIG;
                this.finish();
                return;
            }
            catch (IllegalArgumentException e) {
                File file = new File(filePath);
                file.delete();
                Log.w("VISX_SDK --->", "IllegalArgumentException " + e);
                this.outcome = StorePictureTaskOutcome.ERROR_SAVING;
                this.finish();
                return;
            }

            // Reached only when insertImage returned a non-null value and none of the four caught
            // throwables occurred.
            this.outcome = StorePictureTaskOutcome.SUCCESS;
        }

        this.finish();
    }

    public final void start() {
        // Each task gets its own single-thread executor, which ends once the task has run.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(this::downloadAndStore);
        executor.shutdown();
    }

    /**
     * Posting through a main-looper Handler means the callback runs on the main thread, whichever
     * thread or exit path called finish.
     */
    private void finish() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> this.callback.onTaskFinished(this.outcome));
    }

    /**
     * Implemented by the caller to receive the outcome, which is delivered on the main thread.
     */
    public interface Callback {
        void onTaskFinished(StorePictureTaskOutcome outcome);
    }

}
