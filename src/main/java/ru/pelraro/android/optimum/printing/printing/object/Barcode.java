/*
 * Finds markers of the form BARCODE(encoding,text,width,height,flag) in a line of text, turns each
 * marker's text into a row of black and white modules using a ZXing one-dimensional writer, and
 * draws those modules either onto a Canvas or into a new Bitmap. BarcodeParser runs the matching
 * and removes every marker from the text; subclasses decide where each barcode sits through
 * calculateBarcodePosition. A Barcode is built by the parser, may be resized with scaleSize, and
 * only then drawn, because getWidth, draw and generateBitmap all read the current line width and
 * height.
 */
package ru.pelraro.android.optimum.printing.printing.object;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.OneDimensionalCodeWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Barcode.
 */
public class Barcode {
	
	public static final float SINGLE_LINE_WIDHT = 0.11f;
	/**
	 * The groups are: 1 the encoding name, 2 the text (lazy, so it ends at the comma that comes
	 * before three numbers), 3 the module width, 4 the bar height and 5 the print-text flag; for
	 * example "BARCODE(Code128,AB12,2,50,1)" gives Code128, "AB12", width 2, height 50 and printed
	 * text.
	 */
	public static final Pattern PATTERN = Pattern.compile("BARCODE\\(([a-zA-Z0-9]+),(.+?),([0-9]+),([0-9]+),([0-9]+)\\)");
	
	/**
	 * Each constant holds one writer instance, and that instance is reused for every barcode of
	 * that type.
	 */
	public enum Encoding {
		EAN13(new EAN13Writer()),
		Code128(new Code128Writer());
		public final OneDimensionalCodeWriter writer;
		Encoding(OneDimensionalCodeWriter writer) {
			this.writer = writer;
		}
		/**
		 * Получить кодировку по строке.
		 */
		public static final Encoding forName(String name) {
			// The match ignores case, so "ean13" and "EAN13" give the same constant; an unknown
			// name returns null, and the constructor needs a non-null encoding.
			name = name.toLowerCase();
			for (Encoding encoding : Encoding.values()) {
				if (encoding.name().toLowerCase().equals(name))
					return encoding;
			}
			return null;
		}
	}
	
	private String _text = null;
	/**
	 * One entry per module, where true means a black bar; the array length fixes the barcode width
	 * in modules.
	 */
	private boolean[] _data = null;
	private PointF _globalPosition = null;
	
	private int _lineWidth = 1;
	private int _lineHeight = 1;
	
	private boolean _isPrintText = false;
	
	private Encoding _encoding = null;
	
	/**
	 * Character index where the marker started in the text that was parsed.
	 */
	private int _offset;

	public Barcode(String text, Encoding encoding, PointF globalPosition, int lineWidth, int lineHeight, boolean isPrintText, int offset) {
		super();
		this._encoding = encoding;
		this._globalPosition = globalPosition;
		// Slashes are removed before encoding, so "A/B" is encoded and printed as "AB"; the ZXing
		// writer throws if the text is not valid for that encoding.
		this._text = text.replace("/","");
		this._data = encoding.writer.encode(_text);
		this._lineWidth = lineWidth;
		this._lineHeight = lineHeight;
		this._isPrintText = isPrintText;
		this._offset = offset;
	}
	/**
	 * Рисует линии шириной _lineWidth и высотой _lineHeight,
	 * при необходимости - текст под ними
	 */
	public void draw(Canvas canvas, Paint paint, float x, float y) {
		float left;
        Paint.FontMetrics fm = paint.getFontMetrics();
		// Module i covers x + i*_lineWidth up to the next module, so with width 2 module 3 spans
		// x+6 to x+8; white modules are not painted, so the background shows through.
		for (int i=0; i < _data.length; i++) {
			left = x + _lineWidth*i;
			if (_data[i])
				canvas.drawRect(left, y, left+_lineWidth, y+_lineHeight, paint);
		}
		if (_isPrintText) {
			float textHeight = fm.bottom - fm.top;
			float textWidth = paint.measureText(_text);
			// Centers the text under the bars: 95 modules at width 2 give 190, and text 100 wide
			// gives startX = x+45; the baseline sits one text height below the bars.
			float startX = x + (_data.length*_lineWidth - textWidth)/2;
			canvas.drawText(_text, startX, y + _lineHeight + textHeight, paint);
		}
	}
	
	/**
	 * Получить ширину баркода: число модулей, умноженное на ширину линии
	 */
	public float getWidth() {
		return _data.length * _lineWidth;
	}
	
	public int getOffset() {
		return _offset;
	}
	
	public float getLineHeight() {
		return _lineHeight;
	}
	
	public void scaleSize(float scaleX, float scaleY) {
		// Results are cut down to whole ints, so a width of 1 scaled by 0.5 becomes 0.
		this._lineWidth = (int)(_lineWidth*scaleX);
		this._lineHeight = (int)(_lineHeight*scaleY);
	}
	
	public boolean isPrintText() {
		return this._isPrintText;
	}
	
	public PointF getGlobalPosition() {
		return _globalPosition;
	}
	
	public String getText() {
		return _text;
	}
	
	public Encoding getEncoding() {
		return _encoding;
	}
	
	/**
	 * Создает битмап без текста
	 */
	public Bitmap generateBitmap() {
		return generateBitmap(null);
	}
	
	/**
	 * Создает битмап
	 * @param paint null, то без текста.
	 */
	public Bitmap generateBitmap(Paint paint) {
		int width = _data.length*_lineWidth;
		int height = _lineHeight;
		int []pixels = new int[width*height];
		for (int i=0; i < height; i++) {
			int offset = i *width;
			for (int j=0; j<width; j++) {
				// Pixel column j belongs to module j/_lineWidth; with width 3, columns 0 to 2 show
				// module 0.
				pixels[offset+j] = _data[j/_lineWidth] ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = null;
		// Text is added only when the barcode asks for it and a paint is given; otherwise the
		// bitmap holds just the bars.
		if (!(_isPrintText && paint != null)) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);	
		} else {
			Paint.FontMetrics fm = paint.getFontMetrics();
			float textWidth = paint.measureText(_text);
			float textHeight = fm.bottom - fm.top;
			
			// The bitmap is made taller by the text height and filled with white first, so the
			// strip under the bars is white before the text is drawn.
			bitmap = Bitmap.createBitmap(width, (int)(height + textHeight), Bitmap.Config.ARGB_8888);	
			bitmap.eraseColor(Color.WHITE);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			float left = (getWidth() - textWidth)/2;
			float top = textHeight + _lineHeight;
			new Canvas(bitmap).drawText(_text, left, top, paint);
		}
		return bitmap;
	}
	
	/**
	 * Base for parsers that pull barcode markers out of one text line; each subclass supplies the
	 * coordinate rule.
	 */
	public static abstract class BarcodeParser {
		private String _text;
		
		public BarcodeParser(String text) {
			this._text = text;
		}
		
		public BarcodeParseResult parse() {
			Matcher m = PATTERN.matcher(_text);
			List<Barcode> barcodes = new ArrayList<Barcode>();
			int offset = 0;
			// The search resumes at the end of the previous match, so markers never overlap and
			// each one is read once.
			while (m.find(offset)) {
				offset = m.end();
				Encoding encoding = Encoding.forName(m.group(1));
				String text = m.group(2);
				int w1 = Integer.valueOf(m.group(3));
				int h = Integer.valueOf(m.group(4));
				// Text is printed only when the flag is exactly 1.
				boolean isPrintText = Integer.valueOf(m.group(5)) == 1;
				// Both the position and the stored offset use the marker's index in the original
				// text, which still contains the markers.
				PointF position = calculateBarcodePosition(m.start(0));
				barcodes.add(new Barcode(text, encoding, position, w1, h, isPrintText, m.start(0)));
			}
			BarcodeParseResult result = new BarcodeParseResult();
			// replaceAll resets the matcher and removes every marker, so the returned text no
			// longer lines up with the stored offsets.
			result._parsed = m.replaceAll("");
			result._codes = barcodes;
			return result;
		}
		
		protected abstract PointF calculateBarcodePosition(int startPos); 
		
		public String getTextToParse() {
			return _text;
		}
	}
	
	public static class BarcodeParseResult {
		private String _parsed = null;
		private List<Barcode> _codes = null;
		
		public String getParsed() {
			return _parsed;
		}
		public List<Barcode> getBarcodes() {
			return _codes;
		}
	}
	
}
