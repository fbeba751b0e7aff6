/*
 * Reads an image file fully into memory on an AsyncTask worker thread, decodes it, and hands the
 * bitmap to a Volley ImageListener on the main thread. A zero maximum width and height gives a
 * full-size decode; otherwise the image is downsampled and scaled to fit. doInBackground calls
 * readAndDecode, which uses openStream and decodeBitmap, and onPostExecute passes the result to
 * deliverResult. deliverResult stores a bitmap in the shared ImageLoader cache under the url field
 * before notifying the listener, and reports a null bitmap as an error.
 */
package com.ixravex.app1.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapLoadTask extends AsyncTask {

    private String url = null;
    private File file = null;
    private ImageListener listener;
    private final int maxHeight;
    private final int maxWidth;

    public BitmapLoadTask(File file, String url, ImageListener listener, int maxWidth, int maxHeight) {
        this.file = file;
        this.url = url;
        this.listener = listener;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    // largest power of two not above the smaller of the two downscale ratios
    static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        // Example: a 4000x3000 image and a 1000x750 target give ratios 4.0 and 4.0. The ratio
        // doubles 1, 2, 4 and stops because 8 > 4, giving 4. A target as large as the image gives
        // 1.
        float ratio = 1.0F;

        for(double ratioX = (double)width / (double)reqWidth; (double)(2.0F * ratio) <= Math.min(ratioX, (double)height / (double)reqHeight); ratio *= 2.0F) {
            ;
        }

        return (int)ratio;
    }

    /**
     * With both maxima zero, decodes at full size in RGB_565, two bytes per pixel. Otherwise a
     * bounds-only pass reads the size without allocating pixels, and a power-of-two subsampled
     * decode follows. A result still larger than the target is scaled to it exactly, and the
     * intermediate bitmap is recycled.
     */
    private Bitmap decodeBitmap(byte[] bytes) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        if(this.maxWidth == 0 && this.maxHeight == 0) {
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
            return bitmap;
        } else {
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
            int actualWidth = opts.outWidth;
            int actualHeight = opts.outHeight;
            int desiredWidth = calculateTargetDimension(this.maxWidth, this.maxHeight, actualWidth, actualHeight);
            // Arguments swapped so the same helper yields the height.
            int desiredHeight = calculateTargetDimension(this.maxHeight, this.maxWidth, actualHeight, actualWidth);
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = calculateInSampleSize(actualWidth, actualHeight, desiredWidth, desiredHeight);
            Bitmap tempBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
            if(tempBitmap != null && (tempBitmap.getWidth() > desiredWidth || tempBitmap.getHeight() > desiredHeight)) {
                Bitmap decodedBitmap = Bitmap.createScaledBitmap(tempBitmap, desiredWidth, desiredHeight, true);
                tempBitmap.recycle();
                return decodedBitmap;
            } else {
                return tempBitmap;
            }
        }
    }

    /**
     * Returns the primary side of a box that keeps the actual aspect ratio within the maxima; a
     * zero maximum leaves that side unbounded. Example: actual 4000x3000 within 1000x1000. The
     * width call gives 1000 because 1000*0.75=750 fits. The height call finds 1000*4000/3000≈1333
     * > 1000, so it returns 1000/(4000/3000)=750.
     */
    private static int calculateTargetDimension(int maxPrimary, int maxSecondary, int actualPrimary, int actualSecondary) {
        return maxPrimary == 0 && maxSecondary == 0?actualPrimary:(maxPrimary == 0?(int)((double)actualPrimary * ((double)maxSecondary / (double)actualSecondary)):(maxSecondary == 0?maxPrimary:(((double)maxPrimary * ((double)actualSecondary / (double)actualPrimary)) > (double)maxSecondary?(int)((double)maxSecondary / ((double)actualSecondary / (double)actualPrimary)):maxPrimary)));
    }

    /**
     * Copies the stream one byte at a time into memory. IOException, including a missing file from
     * openStream, and OutOfMemoryError both end in a null result.
     */
    protected Bitmap readAndDecode(Void... params) {
        Bitmap bitmap = null;

        try {
            InputStream in = this.openStream(this.file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int data;
            while((data = in.read()) != -1) {
                baos.write(data);
            }
            in.close();

            byte[] bytes = baos.toByteArray();
            baos.close();
            bitmap = this.decodeBitmap(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * The buffer keeps the single-byte reads in readAndDecode from each reaching the file.
     */
    protected InputStream openStream(File file) throws FileNotFoundException {
        return new BufferedInputStream(new FileInputStream(file));
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * Called from onPostExecute on the main thread. The listener receives an immediate response
     * whose container has an empty request url and no listener.
     */
    protected void deliverResult(Bitmap bitmap) {
        ImageContainer container;
        if(bitmap == null) {
            this.listener.onErrorResponse(new VolleyError("bitmap null"));
        } else if(this.isCancelled()) {
            this.listener.onErrorResponse(new VolleyError("cancel "));
        } else {
            ImageLoader.getInstance().cacheBitmap(this.url, bitmap);
            // ImageContainer is an inner class of Volley's ImageLoader, so it needs that instance,
            // which exists only after ImageLoader.init.
            container = ImageLoader.getInstance().getImageLoader().new ImageContainer(bitmap, "", null, null);
            this.listener.onResponse(container, true);
        }

    }

    @Override
    protected Object doInBackground(Object[] params) {
        // execute must be given a Void array, as ImageLoader does, or this cast fails.
        Bitmap bitmap = this.readAndDecode((Void[])params);
        return bitmap;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        this.deliverResult((Bitmap)result);
    }

    @Override
    protected void onPreExecute() {
    }
}
