/*
 * Scales an image to a mask's size and paints it over the mask with SRC_ATOP. The result shows the
 * image only where the mask has alpha and keeps the mask's transparency.
 */
package com.cyvevio.d5.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class BitmapUtl {
    public static Bitmap combineImages(Bitmap mask, Bitmap img ) {
        Bitmap cs;

        int width, height;
       width  = mask.getWidth();
        height = mask.getHeight();

        // For example, a 200x100 mask and a 400x400 image give scale factors of 0.5 and 0.25.
        float scaleWidth = ((float) width) / img.getWidth();
        float scaleHeight = ((float) height) / img.getHeight();
// create a matrix for the manipulation
        Matrix matrix = new Matrix();
// resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);

        // The last argument turns on filtering, which smooths the resized pixels.
        Bitmap tmpDog= Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);


        width = mask.getWidth();
        height = mask.getHeight();
        // ARGB_8888 keeps an alpha channel, which SRC_ATOP needs in order to read the mask's
        // transparency.
        cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        Canvas comboImage = new Canvas(cs);

        // The mask must be drawn first, because SRC_ATOP keeps the alpha that is already on the
        // canvas.
        comboImage.drawBitmap(mask, 0f, 0f, null);
        comboImage.drawBitmap(tmpDog, 0f, 0f, paint);

        return cs;
    }
}
