/*
 * Places barcodes for PDF output. A barcode's position is its marker's character index times a
 * fixed character width, plus a base offset. After the shared parsing step, every barcode is
 * scaled by the given factors.
 */
package ru.pelraro.android.optimum.printing.printing.object;

import android.graphics.PointF;

public class BarcodePDFParser extends Barcode.BarcodeParser {

	private PointF _offset;
	private PointF _scale;
	private float _characterWidth;
	
	public BarcodePDFParser(String text, float characterWidth, PointF offset, PointF scale) {
		super(text);
		this._characterWidth = characterWidth;
		this._offset = offset;
		this._scale = scale;
	}
	
	@Override
	public Barcode.BarcodeParseResult parse() {
		Barcode.BarcodeParseResult result = super.parse();
		for (Barcode barCode : result.getBarcodes())
			barCode.scaleSize(_scale.x, _scale.y);
		return result;
	}

	/**
	 * Вычисление позиции баркода (в PDF строках)
	 */
	@Override
	protected PointF calculateBarcodePosition(int startPos) {
		// For example, offset (10,20), character width 5 and startPos 4 give (30,20).
		return new PointF(_offset.x + startPos*_characterWidth, _offset.y);
	}

}
