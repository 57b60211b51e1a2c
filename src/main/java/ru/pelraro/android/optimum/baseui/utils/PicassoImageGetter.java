/*
 * Supplies images for Html.fromHtml by returning an empty placeholder drawable at once and letting
 * Picasso fill it asynchronously. When the placeholder, error or loaded bitmap arrives, the
 * placeholder sizes itself to the TextView and re-sets the text, so the spans lay out again with
 * the new bounds.
 */
package ru.pelraro.android.optimum.baseui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import ru.pelraro.android.optimum.baseui.R;

public class PicassoImageGetter implements Html.ImageGetter {
    private final Context context;
    private final Picasso picasso;
    private final TextView textView;
    private final boolean fitImageVertical;

    public PicassoImageGetter(Context context, TextView textView, boolean fitImageVertical) {
        this.context = context;
        this.picasso = Picasso.get();
        this.textView = textView;
        this.fitImageVertical = fitImageVertical;
    }

    /**
     *  Returns a placeholder drawable that is filled once Picasso loads the image
     */
    @Override
    public Drawable getDrawable(final String url) {
        BitmapDrawablePlaceHolder drawable = new BitmapDrawablePlaceHolder();

        // A failed load delivers the baseui_empty drawable to onBitmapFailed, so the placeholder
        // still gets content to draw.
        picasso.load(url).error(R.drawable.baseui_empty).into(drawable);

        return drawable;
    }

    /**
     *  Placeholder drawable that draws the loaded image scaled to fit the TextView
     */
    private class BitmapDrawablePlaceHolder extends BitmapDrawable implements Target {

        protected Drawable drawable;

        @Override
        public void draw(final Canvas canvas) {
            if(drawable != null) {
                checkBounds();
                drawable.draw(canvas);
            }
        }

        public void setDrawable(Drawable drawable) {
            // Null drawables are ignored, and whatever was shown before is kept.
            if (drawable != null) {
                this.drawable = drawable;
                checkBounds();
            }
        }

        private void checkBounds() {
            float ratio = (float)this.drawable.getIntrinsicWidth() / (float)this.drawable.getIntrinsicHeight();
            int imgWidth;
            int imgHeight;

            // Vertical fit caps the height at two text lines and derives the width from the aspect
            // ratio; otherwise the width is capped at the view width. For a 400x200 image with
            // 30px lines, vertical fit gives 60 high and 120 wide; in a 300px-wide view,
            // horizontal fit gives 300 wide and 150 high.
            if(fitImageVertical) {
                imgHeight = Math.min(textView.getLineHeight() * 2, drawable.getIntrinsicHeight());
                imgWidth = (int) (imgHeight * ratio);

            } else {
                imgWidth = Math.min(textView.getWidth(), drawable.getIntrinsicWidth());
                imgHeight = (int) (imgWidth / ratio);
            }

            // Bounds change and the text is re-set only on a real change. draw calls checkBounds
            // on every pass, so re-setting the text unconditionally would trigger layout over and
            // over.
            if (getBounds().right != imgWidth || getBounds().bottom != imgHeight) {
                setBounds(0, 0, imgWidth, imgHeight);
                drawable.setBounds(0, 0, imgWidth, imgHeight);

                textView.setText(textView.getText());
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            setDrawable(new BitmapDrawable(context.getResources(), bitmap));
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            setDrawable(errorDrawable);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            setDrawable(placeHolderDrawable);
        }


    }
}
