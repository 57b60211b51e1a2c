/*
 * Places each marker by assuming a fixed character width. It then scales every found code, which
 * also encodes its matrix, so the returned codes are ready to draw.
 */
package ru.pelraro.android.optimum.printing.printing.object;

import android.graphics.PointF;

public class QRCodePDFParser extends QRCode.QRCodeParser {

    private final float _characterWidth;
    private final PointF _scale      ;
    private final PointF _offset     ;

    public QRCodePDFParser(String text, float characterWidth, PointF offset, PointF scale) {
        super(text);

        _characterWidth = characterWidth;
        _offset = offset;
        _scale = scale;
    }

    @Override
    public QRCode.QRCodeParseResult parse() {
        QRCode.QRCodeParseResult result = super.parse();

        for (QRCode code : result.getQRCodes()) {
            code.scaleSize(_scale.x, _scale.y);
        }

        return result;
    }

    @Override
    protected PointF calculateBarcodePosition(int end) {
        // x advances one character width per index: offset.x 10, width 6 and index 5 give 40. y
        // stays at offset.y.
        return new PointF(_offset.x + end * _characterWidth, _offset.y);
    }
}
