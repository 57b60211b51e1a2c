/*
 * Prints text lines as raster bands. Lines are drawn onto a white bitmap band LINES_PER_BITMAP
 * lines tall, and each finished band is sent through BitmapRaster.draw. Each line is parsed for
 * barcode markers first; the text without markers is drawn with bold, underline and italic tags
 * applied, and the barcodes collected so far are drawn on top. Portrait fills bands from top to
 * bottom, while landscape turns the canvas and redraws every line on each band with a shift.
 */
package ru.pelraro.android.optimum.printing.printing.object;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.android.optimum.printing.printing.DPI;
import ru.pelraro.android.optimum.printing.printing.PageOrientation;
import ru.pelraro.android.optimum.printing.printing.form.Tags;
import ru.pelraro.android.optimum.printing.printing.printers.IPrinterRaster;

public class TextRaster extends BitmapRaster {

	private static final char LETTER_SHWA = (char) 0x0259;
	private static final char LETTER_A = (char) 0x0061;
	private static final char LETTER_CAPITAL_SHWA = (char) 0x018f;
	private static final char LETTER_CAPITAL_A = (char) 0x0041;
	
	/**
	 * Максимальный размер текста
	 */
	protected static final double FONT_SIZE_MAX = 35.0;
	/**
	 * Минимальный размер текста
	 */
	protected static final double FONT_SIZE_MIN = 5.0;
	/**
	 * Шаг размера текста
	 */
	protected static final double FONT_SIZE_STEP = 0.10000000149011612;
	
	/**
	 * Количество строк в одном битмапе
	 */
	protected static final int LINES_PER_BITMAP = 5;
	
	/**
	 * Entries are replaced with their marker-free text, and because the caller's array is stored,
	 * the caller's array changes too.
	 */
	protected String []_text =null;
	/**
	 * List of parsed barCodes
	 */
	private List<Barcode> _barcodes;
	
	public TextRaster(String []text) {
		super(null);
		this._barcodes = new ArrayList<Barcode>();
		this._text = text;
		// на старых версиях Android шва заменяется на латинскую букву a
		if (_text != null && Build.VERSION.SDK_INT < 13) {
			for (int i = 0; i < _text.length; i++) {
				if(_text[i]!=null){
					_text[i] = _text[i]. replace(LETTER_SHWA, LETTER_A);
					_text[i] = _text[i].replace(LETTER_CAPITAL_SHWA, LETTER_CAPITAL_A);
				}
			}
		}
	}
	
	@Override
	public void draw(IPrinterRaster rasterPrinter) {
		if (_text != null) {
			prepareImage(rasterPrinter);
		}
	}

	protected void prepareImage(IPrinterRaster rasterPrinter) {
		PageOrientation pagesOrientation = rasterPrinter.getPageOrientation();
		// In landscape the canvas is turned, so the printer's raster height becomes the bitmap
		// width.
		int rasterWidth = (int)(pagesOrientation == PageOrientation.PORTRAIT ? rasterPrinter.getRasterWidth() : rasterPrinter.getRasterHeight()); 
		
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTypeface(rasterPrinter.getTypeface());
		// The font size uses the DPI divided by the quality multiplier, because BitmapRaster later
		// stretches each pixel by that multiplier.
		double fontSize = DPI.divide(rasterPrinter.getDPI(), rasterPrinter.getQuality().getMultiplier()).getFontSize(
                            rasterPrinter.getFontSize());
		paint.setTextSize((float)fontSize);

		int bitmapHeight = (int)(rasterPrinter.getLineHeight()*LINES_PER_BITMAP);

		Bitmap bitmap = Bitmap.createBitmap(rasterWidth, bitmapHeight, Bitmap.Config.RGB_565);
		bitmap.eraseColor(Color.WHITE);
		
		if (pagesOrientation == PageOrientation.PORTRAIT) {
			printPortrait(bitmap, rasterPrinter, paint);
		} else {
			printLandscape(bitmap, rasterPrinter, paint);
		}
		// Called after all bands have been sent; the bitmap cannot be used after this.
		bitmap.recycle();
	}
	
	protected void printLandscape(Bitmap bitmap, IPrinterRaster rasterPrinter, Paint paint) {
		double lineHeight = rasterPrinter.getLineHeight();
		
		Canvas canvas = new Canvas(bitmap);
		// After rotate(90), canvas x runs down the bitmap and canvas y maps to minus the bitmap
		// column, which is why posY starts at minus the bitmap width.
		canvas.rotate(90);
		double fullWidth = rasterPrinter.getRasterWidth();
		// For example, a raster width of 800 and a band height of 150 give 5 + 1 = 6 bands.
		int count = (int)(fullWidth/bitmap.getHeight()) + 1;
		for (int line=0; line< count; line++) {
			bitmap.eraseColor(Color.WHITE);
			for (int i=0; i<_text.length; i++) {
				if (_text[i]!=null){
					double posY = -bitmap.getWidth() + lineHeight * i + rasterPrinter.getFontAscent();
					// Moves the text back by one band height per band, so each band shows the next
					// slice of the lines.
					double offsetX = -line*bitmap.getHeight();
					// Only the first band finds markers; after that _text[i] no longer has any, so
					// each barcode is collected once.
					Barcode.BarcodeParseResult result = new BarcodeRasterParser(_text[i], paint, new PointF(0, (float)posY)).parse();
					_barcodes.addAll(result.getBarcodes());
					_text[i] = result.getParsed();
					
					printLine(canvas, result.getParsed(), offsetX, posY, paint);
				}
			}
			printBarcodesLandscape(canvas, paint, line, bitmap, fullWidth);
			
			setBitmap(bitmap);
			super.draw(rasterPrinter);
		}
		// A blank band follows the content.
		bitmap.eraseColor(Color.WHITE);
		setBitmap(bitmap);
		super.draw(rasterPrinter);
	}
	
	protected void printPortrait(Bitmap bitmap, IPrinterRaster rasterPrinter, Paint paint) {
		double lineHeight = rasterPrinter.getLineHeight();
		int countBitmap = 0;
		int countShow = 0;
		
		Canvas canvas = new Canvas(bitmap);
		for (int z = 0; z < _text.length; z++) {
			// A band is sent every five rows, before the sixth row is drawn; null lines still
			// count, so they leave an empty row.
			if (countShow != 0 && countShow%LINES_PER_BITMAP == 0) {
				printBarcodesPortrait(canvas, paint, countBitmap, bitmap, bitmap.getWidth());
				
				setBitmap(bitmap);
				super.draw(rasterPrinter);
				bitmap.eraseColor(Color.WHITE);
				countShow = 0;
				countBitmap++;
			}
			if (_text[z]!=null){
				double posY = lineHeight * countShow + rasterPrinter.getFontAscent();
		
				// Band-local y becomes page y: band 2 with height 150 and posY 40 gives 340.
				PointF global = getGlobalPortrait(new PointF(0, (float)posY), countBitmap, bitmap);
				Barcode.BarcodeParseResult result = new BarcodeRasterParser(_text[z], paint, global).parse();
				_barcodes.addAll(result.getBarcodes());
				_text[z] = result.getParsed();
				
				printLine(canvas, result.getParsed(), 0, posY, paint);
			}
			countShow++;
		}
		
		
		// Sends the last, partly filled band, then one blank band.
		printBarcodesPortrait(canvas, paint, countBitmap, bitmap, bitmap.getWidth());
		setBitmap(bitmap);
		super.draw(rasterPrinter);
		bitmap.eraseColor(Color.WHITE);
		setBitmap(bitmap);
		super.draw(rasterPrinter);

	}
	
	private void printBarcodesPortrait(Canvas canvas, Paint paint, int countBitmap, Bitmap bitmap, double fullWidth) {
		for (Barcode barcode : _barcodes) {
			PointF p = barcode.getGlobalPosition();
			
			// Moves a barcode left when its right edge would come within 1% of the full width:
			// width 400, x 300 and barcode width 120 give delta 400-(300+120+4) = -24, so x
			// becomes 276; the stored position itself changes.
			double delta = fullWidth - (p.x + barcode.getWidth() + 0.01*fullWidth);
			if (delta < 0) {
				p.x += delta;
			}
			
			// Barcodes from other bands get coordinates outside this bitmap, so the canvas clips
			// them.
			PointF local = getLocal(p, countBitmap, bitmap);

			barcode.draw(canvas, paint, local.x, local.y);
		}
	}
	
	private void printBarcodesLandscape(Canvas canvas, Paint paint, int countBitmap, Bitmap bitmap, double fullWidth) {
        for (Barcode barcode : _barcodes) {
            PointF p = barcode.getGlobalPosition();

            double delta = fullWidth - (p.x + barcode.getWidth() + 0.01*fullWidth);
            if (delta < 0) {
                p.x += delta;
            }
            
            PointF local = getLocalLandscape(p, countBitmap, bitmap); 

            barcode.draw(canvas, paint, local.x, local.y);
        }
    }
	
	private PointF getLocalLandscape(PointF p, int countBitmap, Bitmap bitmap) {
	    PointF res = new PointF(p.x, p.y);
	    // In landscape the band step is applied along x, because the canvas is turned.
	    res.x -= countBitmap * bitmap.getHeight(); 
        return res;
    }

    private PointF getLocal(PointF p, int countBitmap, Bitmap bitmap) {
		PointF res = new PointF(p.x, p.y);
		res.y -= countBitmap * bitmap.getHeight(); 
		return res;
	}

	private PointF getGlobalPortrait(PointF p, int countBitmap, Bitmap bitmap) {
		PointF res = new PointF(p.x, p.y);
		res.y += countBitmap * bitmap.getHeight(); 
		return res;
	}

	private void printLine(Canvas canvas, String text, double x, double y, Paint paint) {
		StringBuilder sb = new StringBuilder(text);
		
		// Each character moves the pen by the width of "w", whatever its real width.
		double widthOfLetter = paint.measureText("w");
		
		// Any text inside angle brackets is matched; tags that are not in Tags stay in the text
		// and are drawn as they are.
		Pattern p = Pattern.compile("(<[\\s\\S]+?>)");
 		Matcher m = p.matcher(text);
		int start = 0;
		Paint currentPaint = getPaint(paint, start);
		int count = 0;
		int offset;
		
		while (m.find()) {
			String tag = m.group();
			for (Tags tags : Tags.values()) {
				if (tags.begin.equals(tag)) {
					// текст до тега рисуется в прежнем стиле
					String res = sb.substring(0, m.start());
					currentPaint = getPaint(paint, start);
					canvas.drawText(res, (float)(x + (double)count * widthOfLetter), (float)y, currentPaint);
					
					offset = tags.begin.length();
					sb.delete(0, res.length() + offset);

					// A new matcher is needed because the buffer was cut, and matching starts
					// again at the front of what is left.
					m = p.matcher(sb);	
					count += res.length();

					start = start | tags.style;
					break;
				} 
				else if (tags.end.equals(tag)) {
					String res = sb.substring(0, m.start());
					currentPaint = getPaint(paint, start);
					canvas.drawText(res, (float)(x + (double)count * widthOfLetter), (float)y, currentPaint);
					
					offset = tags.end.length();
					sb.delete(0, res.length() + offset);

					m = p.matcher(sb);	
					count += res.length();
					
					// XOR clears the style bit that the matching begin tag set.
					start = start ^ tags.style;
					break;
				}
			}
			
		}
		if (sb.length() > 0) {
			currentPaint = getPaint(paint, start);
			String res = sb.toString();
			canvas.drawText(res, (float)(x + (double)count * widthOfLetter), (float)y, currentPaint);
		}
	}
	
	private Paint getPaint(Paint paint, int flags) {
		if ((Tags.BOLD.style & flags) != 0) {
			paint.setFakeBoldText(true);
		} else {
			paint.setFakeBoldText(false);
		}
		if ((Tags.UNDERLINE.style & flags) != 0) {
			paint.setUnderlineText(true);
			
		} else {
			paint.setUnderlineText(false);
		}
		if ((Tags.ITALIC.style & flags) != 0) {
			// A negative skew leans the glyph tops to the right, which looks like italic.
			paint.setTextSkewX(-0.25f);
		} else {
			paint.setTextSkewX(0f);
		}
		return paint;
	}
	
}
