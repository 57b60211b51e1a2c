/*
 * Draws up to three icons, taken from a vertical strip of 32x32 images in a raw resource, stacked
 * top to bottom on a canvas. The strip is decoded once into a static bitmap that all instances
 * share, and _maxIndex is the last row it holds.
 */
package ru.pelraro.android.optimum.ui.common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

import ru.pelraro.android.optimum.R;

public class IconProvider
{
    private static final int ICON_HEIGHT = 32;
    private static final int ICON_WIDTH = 32;
    private static final int MAX_ICON_COUNT = 3;
    private static Bitmap bitmap = null;
    private static int _maxIndex = 0;

    public IconProvider(Resources resources)
    {
        if (bitmap == null)
        {
            InputStream is = resources.openRawResource(R.raw.icons);
            bitmap = BitmapFactory.decodeStream(is);
            try
            {
                is.close();
            }
            catch (IOException e)
            {}

            // Number of rows minus one; a 320-pixel-high strip gives 10 icons, so _maxIndex is 9.
            _maxIndex = bitmap != null ? bitmap.getHeight()/ICON_HEIGHT - 1 : 0;
        }
    }

    public void draw(Canvas canvas, int[] iconIndexes)
    {
        // Indexes past the third are ignored; getHeight uses the same limit, so the drawing fits
        // the reported size.
        int count = Math.min(iconIndexes.length, MAX_ICON_COUNT);
        for (int i = 0; i < count; i++)
            draw(canvas, i, iconIndexes[i]);
    }

    private void draw(Canvas canvas, int position, int iconIndex)
    {
        // Icon n is read from y = 32n; index 2 reads rows 64 to 96 and, drawn at position 1, lands
        // at y 32 to 64.
        Rect src = new Rect(0, iconIndex*ICON_HEIGHT, ICON_WIDTH,
                iconIndex*ICON_HEIGHT + ICON_HEIGHT);
        Rect dst = new Rect(0, position*ICON_HEIGHT, ICON_WIDTH,
                position*ICON_HEIGHT + ICON_HEIGHT);

        // An index outside the strip is drawn as a white square so the icon's slot keeps its
        // place.
        if (iconIndex < 0 || iconIndex > _maxIndex)
        {
            Paint p = new Paint();
            p.setColor(0xffffffff);
            canvas.drawRect(dst, p);            
        }
        else
        {
            canvas.drawBitmap(bitmap, src, dst, null);
        }
    }

    public int getHeight(int[] iconIndexes)
    {
        // Five indexes give min(5, 3) * 32 = 96 pixels.
        return Math.min(iconIndexes.length, MAX_ICON_COUNT) * ICON_HEIGHT;
    }
    public int getWidth(int[] iconIndexes)
    {
        return ICON_WIDTH;
    }
}
