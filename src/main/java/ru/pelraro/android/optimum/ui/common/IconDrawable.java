/*
 * Drawable that draws a column of icons by handing the canvas and its current index array to an
 * IconProvider, which also supplies every size this drawable reports. setIcons replaces the array,
 * and the new icons appear the next time draw runs.
 */
package ru.pelraro.android.optimum.ui.common;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

public class IconDrawable extends Drawable
{

    private int[] _iconIndexes;

    public IconDrawable(IconProvider provider, int[] iconIndexes)
    {
        _iconIndexes = iconIndexes;
        _provider = provider;
    }

    public void setIcons(int[] iconIndexes)
    {
        _iconIndexes = iconIndexes;
    }

    private IconProvider _provider;

    @Override
    public void draw(Canvas canvas)
    {
        _provider.draw(canvas, _iconIndexes);
    }

    /**
     * Alpha and color filters are ignored; the provider draws with its own settings.
     */
    public void setAlpha(int alpha)
    {

    }

    public void setColorFilter(ColorFilter cf)
    {

    }

    public int getOpacity()
    {
        return -1;
    }
    @Override
    public int getIntrinsicHeight()
    {
        // The intrinsic and minimum sizes are the same, so the view sizes this drawable to exactly
        // the stacked icons.
        return _provider.getHeight(_iconIndexes);
    }
    @Override
    public int getIntrinsicWidth()
    {
        return _provider.getWidth(_iconIndexes);
    }
    @Override
    public int getMinimumHeight()
    {
        return _provider.getHeight(_iconIndexes);
    }
    @Override
    public int getMinimumWidth()
    {
        return _provider.getWidth(_iconIndexes);
    }

}
