/*
 * Draws the source through a bitmap shader into a rounded rectangle of the same size, so the
 * pixels outside the corners stay transparent.
 */
package ru.pelraro.android.optimum.core.view.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the corners of the image with the given radius, in pixels.
 */
public class RoundCornersTransform implements Transformation {

    private final float radius;

    public RoundCornersTransform(float radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        if (output != source) {
            // Picasso expects a transformation that returns a new bitmap to recycle the source.
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        // The key holds the radius, so Picasso caches each radius separately; a radius of 8 gives
        // round_corners(8.0).
        return "round_corners(" + radius + ")";
    }
}
