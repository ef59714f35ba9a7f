/*
 * Decodes a drawable resource into an ImageView at reduced size. loadResource first reads only the
 * image bounds, then asks calculateSampleSize for a power-of-two divisor, then decodes the pixels.
 * The static maxWidth and maxHeight cap the target size, and 1024 is used when a cap is zero or
 * negative.
 */
package com.mivorio.dev260045.app399342;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public final class ImageLoader {
    static int maxWidth;
    static int maxHeight;

    // Smallest power-of-two sample size that fits the image within the requested size and the max texture size.
    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int sampleSize = 1;

        int realWidth;
        int realHeight;
        if(maxWidth > 0) {
            realWidth = maxWidth;
        } else {
            realWidth = 1024;
        }

        if(maxHeight > 0) {
            realHeight = maxHeight;
        } else {
            realHeight = 1024;
        }

        // The request shrinks only for caps below 1024. With maxWidth 512, a 2000x1000 image
        // halves from 2000 to 1000 to 500 wide, giving sample size 4.
        if(1024 > realWidth) {
            reqWidth = realWidth;
        }

        if(1024 > realHeight) {
            reqHeight = realHeight;
        }

        while(height / sampleSize > reqHeight || width / sampleSize > reqWidth) {
            sampleSize *= 2;
        }

        return sampleSize;
    }

    public static void loadResource(ImageView imageView, Resources resources, int resId) {
        if(imageView != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This pass fills outWidth and outHeight without allocating pixels, which the
            // sample-size calculation needs.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(resources, resId, options);
            options.inSampleSize = calculateSampleSize(options, 1024, 1024);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeResource(resources, resId, options);
            // A failed decode leaves the view's current image in place.
            if(bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
