/*
 * Keeps team and kit images as PNG files in the app's files directory, keyed by name, and fetches
 * missing ones from Common.kitLink plus the name. setImageWithName shows a saved file or, failing
 * that, requests the image through the Volley queue and saves what arrives. loadSyncFromServer
 * downloads a batch on an AsyncTask for StartActivity, whose refresh indicator the task starts
 * after 1.5 seconds and ends when the batch is done or after 10 seconds. Every file path goes
 * through localFileForName, so names that resolve outside the files directory are neither read nor
 * written.
 */
package com.tallarix.livefootballresults;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class LoadImage {

    /**
     * Shared by all download tasks: false while a batch is downloading and set true when its loop
     * ends; the 1.5-second timer reads it.
     */
    private static boolean finishedLoading = false;

    public static void setImageWithName(Context context, String imageName, ImageView imageView) {
        if (isImageSavedLocally(imageName, context)) {
            imageView.setImageBitmap(loadFromLocalDirectoryForName(imageName, context));
        } else {
            loadAsyncFromServerForName(imageView, imageName, context);
        }
    }

    /**
     * Resolves the name against the canonical files directory and returns null when the result
     * lands outside it, as "../x" would, or when resolving fails; callers treat null as not saved.
     */
    private static File localFileForName(String name, Context context) {
        try {
            File base = context.getFilesDir().getCanonicalFile();
            File file = new File(base, name).getCanonicalFile();
            String basePath = base.getPath();
            String filePath = file.getPath();
            if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
                return null;
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean isImageSavedLocally(String name, Context context) {
        File file = localFileForName(name, context);
        return file != null && file.exists();
    }

    public static void saveInLocalDirectoryForName(Bitmap bmp, String name, Context context) {
        File imageFile = localFileForName(name, context);
        if (imageFile == null) {
            return;
        }
        FileOutputStream out;
        try {
            out = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality value 100 has no effect. A failed write leaves no
            // partial file to be read later as the saved image.
            boolean saved = bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            if (!saved) {
                imageFile.delete();
            }
        } catch (Exception e) {
            imageFile.delete();
        }
    }

    public static Bitmap loadFromLocalDirectoryForName(String name, Context context) {
        File imageFile = localFileForName(name, context);
        if (imageFile == null) {
            return null;
        }
        String imagePath = imageFile.getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at four bytes per pixel; decodeFile returns null when the file is missing or
        // cannot be decoded.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    public static void deleteFromUserDirectoryForName(String name, Context context) {
        if (isImageSavedLocally(name, context)) {
            File file = localFileForName(name, context);
            if (file != null) {
                file.delete();
            }
        }
    }

    public static void loadAsyncFromServerForName(final ImageView imageView, final String name, final Context context) {

        // Volley scales the image to fit within 50 by 50, and that scaled bitmap is what gets
        // saved, so later loads from disk also get the small version.
        ImageRequest req = new ImageRequest(Common.kitLink + name, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(final Bitmap response) {
                // Nothing is saved when the view is null, so such a request only downloads.
                if (response != null && imageView != null) {
                    imageView.setImageBitmap(response);
                    LoadImage.saveInLocalDirectoryForName(response, name, context);
                }
            }
        }, 50, 50, null, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("aa", "error");
            }
        });
        VolleySingleton.getInstance(context).addToRequestQueue(req);

    }

    public static void loadSyncFromServer(String[] imageNames, Activity activity) {
        DownloadImageTask syncTask = new DownloadImageTask(activity);
        syncTask.execute(imageNames);
    }

    private static class DownloadImageTask extends AsyncTask<String, Void, Void> {

        Activity activity;
        public DownloadImageTask asyncObject;

        public DownloadImageTask(Activity activity) {
            this.activity = activity;
        }

        protected Void doInBackground(String... args) {

            // Each image is fetched at full size; a failure is logged, and the loop goes on with
            // the next name.
            finishedLoading = false;
            for (int i = 0; i < args.length; i++) {
                try {
                    InputStream in = new URL(Common.kitLink + args[i]).openStream();
                    Bitmap img = BitmapFactory.decodeStream(in);
                    in.close();
                    if (img != null) {
                        saveInLocalDirectoryForName(img, args[i], activity);
                    }

                } catch (Exception e) {
                    Log.i("loading image", "error loading " + args[i] + " " + e.getMessage());
                }

            }
            finishedLoading = true;
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ((StartActivity) activity).endRefreshing();
                }
            });

            return null;
        }

        protected void onPreExecute() {

            // Kept so the timers below can query this task's status.
            asyncObject = this;
            // Every second for ten seconds, this timer ends refreshing if the task has finished;
            // at ten seconds a still-running task is cancelled without interrupting it, and
            // refreshing ends. cancel(false) lets the loop continue but stops onPostExecute from
            // running, and endRefreshing may be called several times for one batch.
            new CountDownTimer(10000, 1000) {
                @Override
                public void onTick(long l) {
                    if (asyncObject.getStatus() == Status.FINISHED)
                        ((StartActivity) activity).endRefreshing();
                }

                @Override
                public void onFinish() {
                    if (asyncObject.getStatus() == Status.RUNNING) {
                        asyncObject.cancel(false);
                        ((StartActivity) activity).endRefreshing();
                    }
                }

            }.start();
            // The indicator is started only if the batch is still loading after 1.5 seconds, so
            // short downloads never show it.
            new CountDownTimer(1500, 1000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    if (asyncObject.getStatus() == Status.RUNNING && !finishedLoading)
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ((StartActivity) activity).startRefreshing();
                            }
                        });
                }

            }.start();
        }

        protected void onPostExecute(Void result) {
            ((StartActivity) activity).endRefreshing();
        }
    }
}
