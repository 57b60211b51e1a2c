/*
 * Places each marker by measuring the text before it with a Paint, with y fixed at the given
 * global point. It does not scale the codes, so scaleSize is still needed before drawing.
 */
package ru.pelraro.android.optimum.printing.printing.object;

import android.graphics.Paint;
import android.graphics.PointF;

public class QRCodeRasterParser extends QRCode.QRCodeParser {

    private final Paint _paint;
    private final PointF _global;

    public QRCodeRasterParser(String text, Paint paint, PointF global) {
        super(text);

        _paint = paint;
        _global = global;
    }

    @Override
    protected PointF calculateBarcodePosition(int end) {
        if (_paint != null) {

            String textToParse = getTextToParse();
            float beginRelative = _paint.measureText(textToParse.substring(0, end));

            return new PointF(_global.x + beginRelative, _global.y);

        } else {
            // Without a paint no position is computed, and the code gets null.
            return null;
        }
    }

}
