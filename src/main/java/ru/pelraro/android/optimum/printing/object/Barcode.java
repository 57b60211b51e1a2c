/*
 * Parses BARCODE(encoding,text,lineWidth,lineHeight,printText) markers out of a text line, builds
 * one Barcode per marker and returns the line with every marker removed. Each Barcode encodes its
 * text once in the constructor into a boolean module array through the chosen writer. draw then
 * fills one lineWidth-wide rectangle per true module and can add a centred caption below.
 * Positions are fixed at parse time from the measured width of the text before the marker, and
 * stay null when no Paint is given.
 */
package ru.pelraro.android.optimum.printing.object;

import android.graphics.Canvas;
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
 * Компонент, представляющий штрих-код.
 * <p>Поддерживает отрисовку штрих-кода конкретного типа {@link Encoding}.</p>
 *
 * @see Encoding
 */
public class Barcode {
    /**
     * The lazy text group stops at the first comma that is followed by three comma-separated
     * numbers and a closing parenthesis, so the text itself may contain commas.
     */
    public static final Pattern PATTERN = Pattern.compile("BARCODE\\(([a-zA-Z0-9]+),(.+?),([0-9]+),([0-9]+),([0-9]+)\\)");

    private String _text = null;
    private boolean[] _data = null;
    private PointF _globalPosition = null;

    private int _lineWidth = 1;
    private int _lineHeight = 1;

    private boolean _isPrintText = false;
    private Encoding _encoding = null;

    public static final float SINGLE_LINE_WIDHT = 0.11f;

    public enum Encoding {
        EAN13(new EAN13Writer()),
        Code128(new Code128Writer());

        public final OneDimensionalCodeWriter writer;

        Encoding(OneDimensionalCodeWriter w) {
            writer = w;
        }

        /**
         * Matching ignores case, so "ean13" and "CODE128" both resolve; an unknown name yields
         * null.
         */
        public static final Encoding forName(String name) {
            name = name.toLowerCase();
            for (Encoding e : Encoding.values()) {
                if (e.name().toLowerCase().equals(name)) {
                    return e;
                }
            }

            return null;
        }
    }

    public Barcode(String text, Encoding encoding, PointF globalPosition, int lineWidth, int lineHeight, boolean printText) {
        _encoding = encoding;
        _globalPosition = globalPosition;
        // Slashes are removed before encoding, so the stored and printed caption lacks them too.
        _text = text.replace("/", "");
        _data = encoding.writer.encode(_text);
        _lineWidth = lineWidth;
        _lineHeight = lineHeight;
        _isPrintText = printText;
    }

    public void draw(Canvas canva, Paint paint, float x, float y) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < _data.length; i++) {
            // Module i starts at x + lineWidth*i; with lineWidth 2, module 3 spans x+6 to x+8.
            float lineX = x + (_lineWidth * i);
            if (_data[i]) {
                canva.drawRect(lineX, y, lineX + _lineWidth, y + _lineHeight, paint);
            }
        }

        if (_isPrintText) {
            float heightOfText = fm.bottom - fm.top;
            float widthOfText = paint.measureText(_text);
            float widthOfBarcode = _data.length * _lineWidth;

            // Centres the caption under the bars: a 190-wide barcode with 90-wide text gives textX
            // = x+50; the baseline sits one full font height below the bars.
            float textX = x + ((widthOfBarcode - widthOfText) / 2f);
            float textY = y + _lineHeight + heightOfText;

            canva.drawText(_text, textX, textY, paint);
        }
    }

    public float getWidth() {
        return _data.length * _lineWidth;
    }

    public PointF getGlobalPosition() {
        return _globalPosition;
    }

    public static BarcodeParseResult create(String toParse, Paint paint, PointF global) {
        Matcher matcher = PATTERN.matcher(toParse);
        ArrayList<Barcode> barcodes = new ArrayList<Barcode>();

        int nextFindPosition = 0;
        while (matcher.find(nextFindPosition)) {
            // Resuming after the previous match keeps found markers from overlapping.
            nextFindPosition = matcher.end();
            Encoding encoding = Encoding.forName(matcher.group(1));
            String text = matcher.group(2);
            int lineWidth = Integer.valueOf(matcher.group(3));
            int lineHeight = Integer.valueOf(matcher.group(4));
            // Only a flag value equal to 1 enables the caption, so "01" counts but "2" does not.
            boolean printText = (Integer.valueOf(matcher.group(5)) == 1);
            PointF position = null;

            if (paint != null) {
                // The measured prefix is the raw line, so any earlier markers still in it add to
                // this offset.
                float widthBeforeDesc = paint.measureText(toParse.substring(0, matcher.start()));
                position = new PointF(global.x + widthBeforeDesc, global.y);
            }

            Barcode barcode = new Barcode(text, encoding, position, lineWidth, lineHeight, printText);
            barcodes.add(barcode);
        }

        BarcodeParseResult result = new BarcodeParseResult();
        // replaceAll rescans from the start and strips every marker, leaving only the plain text.
        result._parsed = matcher.replaceAll("");
        result._codes = barcodes;

        return result;
    }

    public String getText() {
        return _text;
    }

    public Encoding getEncoding() {
        return _encoding;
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
