package com.free.radiofm.live.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.squareup.picasso.Transformation;

/**
 * Picasso blur step run through one RenderScript context made at construction and reused for every
 * bitmap.
 */
public class BlurTransformationPicasso implements Transformation {
    RenderScript rs;

    public BlurTransformationPicasso(Context context) {
        super();
        rs = RenderScript.create(context);
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        try {
            //check the required version of sdk (should be 17 or higher, if not no transform)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return bitmap;
            }

            // Create another bitmap that will hold the results of the filter.
            Bitmap blurredBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            // Allocate memory for Renderscript to work with
            Allocation input = Allocation.createFromBitmap(rs, blurredBitmap, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
            Allocation output = Allocation.createTyped(rs, input.getType());

            // Load up an instance of the specific script that we want to use.
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setInput(input);

            // Set the blur radius
            script.setRadius(25f);

            // Start the ScriptIntrinsicBlur
            script.forEach(output);

            // Copy the output to the blurred bitmap
            output.copyTo(blurredBitmap);
            input.destroy();
            output.destroy();
            script.destroy();

            // Picasso requires the source to be recycled when a new bitmap is returned; the copy
            // above keeps the result independent of it.
            bitmap.recycle();

            return blurredBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the untouched source is returned, so the image loads unblurred rather
            // than failing.
            return bitmap;
        }
    }

    @Override
    public String key() {
        // Picasso uses this key in its cache; every instance shares it, so changing the radius
        // needs a new key.
        return "blur";
    }
}
