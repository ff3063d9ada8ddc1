/*
 * Shows a picture in an image view by decoding it on two background threads and posting the result
 * to the main thread through App's handler. displayImage tags the view with the path, clears it
 * and queues decode. decode first downloads URLs through RestClient's OkHttp client, then reads
 * only the bounds, picks a power-of-two sample size and decodes for real. The camera tile skips
 * all of this and shows a drawable.
 */
package com.norrovel.dating.imagepicker.loader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.norrovel.dating.imagepicker.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.Flog;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Decodes local files and downloaded URLs off the main thread, scaled down near the size asked.
 */
public class BitmapImageLoader implements ImageLoader {
    /**
     * Path value that stands for the camera tile rather than a file; it is matched exactly, case
     * included.
     */
    private static final String CAMERA = "Camera";
    /**
     * Shared by every display call on this loader, so at most two pictures decode at once and the
     * rest wait in the queue.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);

    @Override
    public void displayImage(Activity activity, final String path, final ImageView imageView, final int width, final int height) {
        // The view may be recycled for another picture before this one is decoded: the tag tells.
        imageView.setTag(R.id.image_loader_path, path);
        if (CAMERA.equals(path)) {
            imageView.setImageResource(R.drawable.ic_take_picture);
            return;
        }
        // Clears the recycled view so its previous picture does not stay visible while the new one
        // decodes.
        imageView.setImageDrawable(null);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path, width, height);
                App.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // A null bitmap, from a failed read, leaves the view empty.
                        if (bitmap != null && path.equals(imageView.getTag(R.id.image_loader_path))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decode(String path, int width, int height) {
        try {
            byte[] bytes = null;
            // URLs are fetched once into memory so both decoding passes below read the same bytes;
            // any other path is decoded from the file.
            if (path.startsWith("http")) {
                try (Response response = RestClient.getOkHttpClient().newCall(new Request.Builder().url(path).build()).execute()) {
                    bytes = response.body().bytes();
                }
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(path, bytes, options);
            options.inSampleSize = 1;
            // Doubles the sample size while halving again would still leave both sides at least
            // the asked size; a 4000x3000 picture asked at 360x360 goes 1, 2, 4, 8 and stops,
            // since 4000/16 is 250, so it decodes at about 500x375.
            while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            return decode(path, bytes, options);
        } catch (IOException e) {
            Flog.d("BitmapImageLoader", "cannot load " + path + ": " + e);
            return null;
        }
    }

    private static Bitmap decode(String path, byte[] bytes, BitmapFactory.Options options) {
        return bytes == null ? BitmapFactory.decodeFile(path, options) : BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }
}
