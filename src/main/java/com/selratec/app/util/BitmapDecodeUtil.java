/*
 * Decodes an image file into a bitmap shrunk by a power-of-two sample size, so the decoded width
 * stays near a requested width rather than at full resolution.
 */
package com.selratec.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDecodeUtil {

    public static final String TAG = "BitmapDecodeUtil";

    /**
     * Two passes over the same file: the first reads only the dimensions into options, the second
     * decodes pixels using the sample size computed from them.
     */
    public static Bitmap decodeSampledBitmapFromPath(String iamgePath, int reqWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(iamgePath, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth);

        // Must be reset, or the second decode would again return only bounds and no bitmap.
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(iamgePath, options);
    }

    /**
     * Only width is compared. For example, width 4000 and reqWidth 500 give halfWidth 2000, and
     * the factor doubles 1, 2, 4; 2000/4 is 500, not above 500, so 4 is returned. A width at or
     * below reqWidth yields 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (width > reqWidth) {
            final int halfWidth = width / 2;
            // Largest power of 2 that keeps the halved width above the requested width.
            while ((halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
