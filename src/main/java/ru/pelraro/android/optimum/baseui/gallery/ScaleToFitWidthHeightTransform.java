/*
 * Picasso transformation that resizes a bitmap so that either its height or its width equals a
 * fixed size, and scales the other side by the same ratio.
 */
package ru.pelraro.android.optimum.baseui.gallery;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class ScaleToFitWidthHeightTransform implements Transformation {

    private final int mSize;
    private final boolean isHeightScale;

    public ScaleToFitWidthHeightTransform(int size, boolean scaleByHeight) {
        mSize = size;
        isHeightScale = scaleByHeight;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result;
        if(isHeightScale) {
            // For example, size 200 on a 400x300 source gives a ratio of 200/300 ≈ 0.667, so the
            // width becomes round(266.7) = 267.
            float scaleRatio = mSize / (float) source.getHeight();
            result = Bitmap.createScaledBitmap(source, Math.round(source.getWidth() * scaleRatio), mSize, true);
        } else {
            float scaleRatio = mSize / (float) source.getWidth();
            result = Bitmap.createScaledBitmap(source, mSize, Math.round(source.getHeight() * scaleRatio), true);
        }

        // createScaledBitmap can return the source itself when the size does not change, and
        // recycling it then would free the bitmap being returned.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "scaleRespectRatio" + mSize + isHeightScale;
    }
}
