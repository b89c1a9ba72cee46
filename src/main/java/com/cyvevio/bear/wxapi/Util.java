package com.cyvevio.bear.wxapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

    /**
     * PNG bytes of bmp (for a WeChat thumbnail); recycles bmp when needRecycle is set.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect; bmp must not already be recycled.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // Recycled only after compressing; the caller cannot use bmp afterwards.
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
