/*
 * Places barcodes in raster output at the measured width of the text before each marker, shifted
 * by a global origin. Without a paint, no position can be measured and null is returned.
 */
package ru.pelraro.android.optimum.printing.printing.object;

import android.graphics.Paint;
import android.graphics.PointF;

public class BarcodeRasterParser extends Barcode.BarcodeParser {

	private PointF _global;
	private Paint _paint;
	
	public BarcodeRasterParser(String text, Paint paint, PointF global) {
		super(text);
		this._paint = paint;
		this._global = global;
	}

	@Override
	protected PointF calculateBarcodePosition(int startPos) {
		if (_paint != null) {
			// Measures the prefix with the same paint that draws the line, so the barcode starts
			// where that prefix text would end.
			String substring = getTextToParse().substring(0, startPos);
			float width = _paint.measureText(substring);
			return new PointF(_global.x + width, _global.y);
		}
		return null;
	}

}
