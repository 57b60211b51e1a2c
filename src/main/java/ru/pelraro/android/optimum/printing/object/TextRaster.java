package ru.pelraro.android.optimum.printing.object;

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

import ru.pelraro.android.optimum.printing.DPI;
import ru.pelraro.android.optimum.printing.PageOrientation;
import ru.pelraro.android.optimum.printing.form.Tags;
import ru.pelraro.android.optimum.printing.printers.IPrinterRaster;

/**
 * Компонент, отвечающий за печать текста.
 * <p>Поддерживает стилизацию текста тегами.</p>
 *
 * @see #printLine(Canvas, String, double, double, Paint)
 * @see Tags
 */
public class TextRaster extends BitmapRaster {
    /**
     * Константа, отвечающая за количество линий текста на итерацию
     */
    protected static final int LINES_PER_BITMAP = 5;
    protected static final double FONT_SIZE_MAX = 35.0;
    protected static final double FONT_SIZE_MIN = 5.0;
    protected static final double FONT_SIZE_STEP = 0.1f;

    private static final char LETTER_A = 'a';
    private static final char LETTER_SHWA = '\u0259';
    private static final char LETTER_CAPITAL_A = 'A';
    private static final char LETTER_CAPITAL_SHWA = '\u018f';

    /**
     * Массив строк, которые необходимо распечатать.
     * <p>Формат этой строки учитывает хранение текстовых стилей в виде тегов.</p>
     */
    protected String[] _text = null;
    private List<Barcode> _barcodes = new ArrayList<Barcode>();

    /**
     * Конструктор от массива строк.
     * <p>Принимает некий набор строк <i>text</i> и пытается их напечатать.</p>
     * @param text Массив строк для печати
     */
    public TextRaster(String[] text) {
        super(null);
        _text = text;

        // Below API level 13 the schwa letters are replaced with Latin a/A before drawing; this
        // changes the caller's array in place.
        if ( _text != null && Build.VERSION.SDK_INT < 13 ) {
            int size = _text.length;
            for ( int idx = 0; idx < size; ++idx ) {
                if ( _text[idx] != null ) {
                    _text[idx] = _text[idx].replace(LETTER_SHWA, LETTER_A);
                    _text[idx] = _text[idx].replace(LETTER_CAPITAL_SHWA, LETTER_CAPITAL_A);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     * <p>Если текст задан, вызывает {@link #prepareImage(IPrinterRaster)},
     * который и является ядром.</p>
     */
    public void draw(IPrinterRaster printer) {
        if (_text != null) {
            prepareImage(printer);
        }
    }

    /**
     * Отрисовка текста на растр.
     * <p>В зависимости от ориентации страницы вызывает определенный метод: либо
     * портретный, либо ланшафтный.</p>
     *
     * @param printer Печатающее устройство, на которое происходит отрисовка.
     * @see #printPortrait(Bitmap, IPrinterRaster, Paint)
     * @see #printLandscape(Bitmap, IPrinterRaster, Paint)
     */
    protected void prepareImage(IPrinterRaster printer) {
        PageOrientation orientation = printer.getPageOrientation();

        //определяемся с шириной печатной зоны в пикселях
        final int width;
        if (orientation == PageOrientation.PORTRAIT) {
            width = (int) printer.getRasterWidth();
        } else {
            width = (int) printer.getRasterHeight();
        }

        //определяемся с параметрами печати текста
        final Paint paintB = new Paint();
        paintB.setColor(Color.BLACK);
        paintB.setTypeface(printer.getTypeface());

        // DPI is divided by the quality multiplier because BitmapRaster later scales every pixel
        // up by that factor.
        final DPI dpiObj = DPI.divide(printer.getDPI(), printer.getQuality().getMultiplier());
        paintB.setTextSize((float) dpiObj.getFontSize(printer.getFontSize()));

        //определяем высоту растра
        double lineHeight = printer.getLineHeight();
        // The bitmap holds LINES_PER_BITMAP lines and is cast to int, so for example a line height
        // of 24.6 gives 123 pixels.
        final double bmpHeight = (int) (LINES_PER_BITMAP * lineHeight);

        //создаем растр для распечатки
        Bitmap bmp = Bitmap.createBitmap(width, (int) bmpHeight, Bitmap.Config.RGB_565);

        //заливаем фон белым
        bmp.eraseColor(Color.WHITE);

        if (orientation == PageOrientation.PORTRAIT) {
            printPortrait(bmp, printer, paintB);
        } else {
            printLandscape(bmp, printer, paintB);
        }

        // The bitmap is recycled only after every band has been sent; the inherited _bmp field
        // still refers to it afterwards.
        bmp.recycle();
    }

    /**
     * Печать альбомного варианта.
     * <p>В текущей реализации использует
     * {@link #printLine(Canvas, String, double, double, Paint)} присланные параметры
     * для отрисовки блоков.
     *
     * @param bmp Изображение, на которое происходит отрисовка текста в формате
     *            альбомной ориентации.
     * @param printer Печатающее устройство.
     * @param paint Настройки отрисовки текста, в том числе тайп-фейс.
     * @see #printPortrait(Bitmap, IPrinterRaster, Paint)
     * @see #printLine(Canvas, String, double, double, Paint)
     */
    protected void printLandscape(Bitmap bmp, IPrinterRaster printer, Paint paint) {
        double lineHeight = printer.getLineHeight();

        Canvas canva = new Canvas(bmp);
        // Поворачиваем канвас на 90 градусов
        canva.rotate(90);

        double pageHeight = printer.getRasterWidth();//высота вместо ширины (потому что поворот)
        // There is one band per bitmap height along the page plus one extra, so 500/123 gives 5
        // bands.
        int rasterCount = (int) (pageHeight / bmp.getHeight()) + 1;

        for (int j = 0; j < rasterCount; j++) {
            bmp.eraseColor(Color.WHITE);
            for (int i = 0; i < _text.length; i++) {
                if (_text[i] != null) {
                    // After the 90-degree rotation, negative y reaches the visible area and x
                    // moves along the page for each band j.
                    double y = -bmp.getWidth() + i * lineHeight + printer.getFontAscent();
                    double x = -j * bmp.getHeight();

                    PointF global = new PointF(0, (float)y);
                    // Barcodes are parsed again on every band pass; after the first pass _text[i]
                    // no longer contains tokens, so later passes add none.
                    Barcode.BarcodeParseResult result = Barcode.create(_text[i], paint, global);
                    _barcodes.addAll(result.getBarcodes());
                    _text[i] = result.getParsed();

                    printLine(canva, result.getParsed(), x, y, paint);
                }
            }

            printBarcodesLandsacpe(canva, paint, j, bmp, pageHeight);

            setBitmap(bmp);
            super.draw(printer);
        }

        // A trailing blank band is printed after the text.
        bmp.eraseColor(Color.WHITE);
        setBitmap(bmp);
        super.draw(printer);
    }

    /**
     * Печать портретного варианта.
     * <p>В текущей реализации использует
     * {@link #printLine(Canvas, String, double, double, Paint)} присланные параметры
     * для отрисовки блоков.
     *
     * @param bmp Изображение, на которое происходит отрисовка текста в формате
     *            портретной ориентации.
     * @param printer Печатающее устройство.
     * @param paint Настройки отрисовки текста, в том числе тайп-фейс.
     * @see #printLandscape(Bitmap, IPrinterRaster, Paint)
     * @see #printLine(Canvas, String, double, double, Paint)
     */
    protected void printPortrait(Bitmap bmp, IPrinterRaster printer, Paint paint) {
        double lineHeight = printer.getLineHeight();

        Canvas canva = new Canvas(bmp);

        int linesOnBmp = 0;
        int bmpCounter = 0;
        for (int i = 0; i < _text.length; i++) {
            // Once the bitmap holds LINES_PER_BITMAP lines it is flushed before line i is drawn,
            // so every line lands on exactly one band.
            if ((linesOnBmp != 0) && (linesOnBmp % LINES_PER_BITMAP == 0)) {
                // Every barcode collected so far is drawn into every band; getLocal shifts it so
                // that only the part overlapping this band shows up on the bitmap.
                printBarcodesPortret(canva, paint, bmpCounter, bmp, bmp.getWidth());

                setBitmap(bmp);
                super.draw(printer);// печать сформированного растра

                bmp.eraseColor(Color.WHITE);
                linesOnBmp = 0;
                bmpCounter++;
            }

            if (_text[i] != null) {
                double x = 0;
                double y = linesOnBmp * lineHeight + printer.getFontAscent();

                // Barcode positions are stored in page coordinates so they can be redrawn in later
                // bands at the right offset.
                PointF global = getGlobalPortret(new PointF((float) x, (float) y), bmpCounter, bmp);
                Barcode.BarcodeParseResult result = Barcode.create(_text[i], paint, global);
                _barcodes.addAll(result.getBarcodes());
                _text[i] = result.getParsed();

                printLine(canva, result.getParsed(), x, y, paint);
            }

            linesOnBmp++;
        }

        // The last band may be only partly filled; it is flushed here, and then one blank band
        // follows.
        printBarcodesPortret(canva, paint, bmpCounter, bmp, bmp.getWidth());

        setBitmap(bmp);
        super.draw(printer);// печать последнего канваса, который надо нарисовать

        bmp.eraseColor(Color.WHITE);
        setBitmap(bmp);
        super.draw(printer);// печать пустого растра
    }

    private void printBarcodesPortret(Canvas canva, Paint paint, int bmpCounter, Bitmap bmp, double printableWidth) {
        for (Barcode barcode : _barcodes) {
            PointF global = barcode.getGlobalPosition();
            double padding = 0.01 * printableWidth;
            // A barcode that would extend past the right edge is shifted left, leaving a padding
            // of 1% of the width.
            double dif = printableWidth - (global.x + barcode.getWidth() + padding);
            if (dif < 0) {
                // This changes the barcode's stored position, so the shift stays in effect for the
                // later bands.
                global.x += dif;
            }

            PointF local = getLocal(global, bmpCounter, bmp);
            barcode.draw(canva, paint, local.x, local.y);
        }
    }

    private void printBarcodesLandsacpe(Canvas canva, Paint paint, int bmpCounter, Bitmap bmp, double printableHeight) {
        for (Barcode barcode : _barcodes) {
            PointF global = barcode.getGlobalPosition();
            double padding = 0.01 * printableHeight;
            double dif = printableHeight - (global.x + barcode.getWidth() + padding);
            if (dif < 0) {
                global.x += dif;
            }

            PointF local = getLocalLandscape(global, bmpCounter, bmp);
            barcode.draw(canva, paint, local.x, local.y);
        }
    }

    private PointF getLocalLandscape(PointF global, int bmpNumber, Bitmap bmp) {
        PointF local = new PointF(global.x, global.y);

        local.x += -bmpNumber * bmp.getHeight();

        return local;
    }

    private PointF getLocal(PointF global, int bmpNumber, Bitmap bmp) {
        PointF local = new PointF(global.x, global.y);

        // Page y becomes band y by subtracting the heights of the earlier bands; the result is
        // negative for bands after the barcode.
        local.y -= bmp.getHeight() * bmpNumber;

        return local;
    }

    private PointF getGlobalPortret(PointF local, int bmpNumber, Bitmap bmp) {
        PointF global = new PointF(local.x, local.y);
        global.y += bmp.getHeight() * bmpNumber;
        return global;
    }

    /**
     * Печать строки в формате стилизации тегов.
     * <p>Особенности стилизации:
     * <ol>
     *     <li>Текст между тегами отрисовывается отдельными кусками, каждый
     *     со своим стилем.</li>
     *     <li>Теги не вложенные. Они вполне могут быть пересекающиеся.</li>
     * </ol></p>
     *
     * @param canva Канвас для отрисовки
     * @param text Строка с тегами и буквами
     * @param x Сдвиг по x
     * @param y Сдвиг по y
     * @param paint Настройки отрисовки
     * @see Tags
     */
    private void printLine(Canvas canva, String text, double x, double y, Paint paint) {
        StringBuilder builder = new StringBuilder(text);

        // Styled pieces are placed using the width of "w" per character, so proportional fonts may
        // leave gaps or overlaps between pieces.
        double symbolWidth = paint.measureText("w");

        Pattern pattern = Pattern.compile("(<[\\s\\S]+?>)");
        Matcher matcher = pattern.matcher(text);
        int currentStyle = 0;
        int iteration = 0;
        Paint p;
        getPaint(paint, currentStyle);

        while (matcher.find()) {
            String m = matcher.group();
            for (Tags tag : Tags.values()) {
                int newStyle = currentStyle;
                int length;
                if (tag.begin.equals(m)) {
                    newStyle |= tag.style;
                    length = tag.begin.length();
                } else if (tag.end.equals(m)) {
                    // XOR toggles the bit, so a closing tag without a matching opening tag turns
                    // the style on.
                    newStyle ^= tag.style;
                    length = tag.end.length();
                } else {
                    continue;
                }

                int end = matcher.start();
                String pText = builder.substring(0, end);
                p = getPaint(paint, currentStyle);
                canva.drawText(pText, (float) (iteration * symbolWidth + x), (float) y, p);

                // The printed piece and the tag are removed, and then the matcher is rebuilt on
                // the shortened text, because earlier match offsets no longer apply.
                builder.delete(0, pText.length() + length);
                matcher = pattern.matcher(builder);
                iteration += pText.length();
                currentStyle = newStyle;
                break;
            }
        }

        if (builder.length() > 0) {
            p = getPaint(paint, currentStyle);
            canva.drawText(builder.toString(), (float) (iteration * symbolWidth + x), (float) y, p);
        }
    }

    /**
     * This changes the shared paint in place and returns it, so the style carries over to anything
     * drawn afterwards, including barcodes.
     */
    private Paint getPaint(Paint paint, int style) {
        if ((style & Tags.BOLD.style) != 0) {
            paint.setFakeBoldText(true);
        } else {
            paint.setFakeBoldText(false);
        }

        if ((style & Tags.UNDERLINE.style) != 0) {
            paint.setUnderlineText(true);
        } else {
            paint.setUnderlineText(false);
        }

        if ((style & Tags.ITALIC.style) != 0) {
            paint.setTextSkewX(-0.25f);
        } else {
            paint.setTextSkewX(0);
        }

        return paint;
    }
}
