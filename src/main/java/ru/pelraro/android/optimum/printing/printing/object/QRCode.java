/*
 * Finds inline markers of the form QRCode(data,size) in text meant for printing. Each marker
 * becomes a QRCode holding its data, requested size, position and character offset, and the text
 * comes back with every marker removed. Subclasses of QRCodeParser compute the position from the
 * marker's start index. A QRCode encodes its matrix only in scaleSize, so the width, height and
 * bitmap accessors need that call first, because _data stays null until then.
 */
package ru.pelraro.android.optimum.printing.printing.object;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QRCode {

    public static class QRCodeParseResult {

        /**
         * Both fields are filled only by QRCodeParser.parse.
         */
        private String _parsed = null;
        private List<QRCode> _codes = null;

        public String getParsed() {
            return _parsed;
        }

        public List<QRCode> getQRCodes() {
            return _codes;
        }

    }

    public static abstract class QRCodeParser {

        private final String _text;

        public QRCodeParser(String text) {
            _text = text;
        }

        /**
         * Each find(iterator) restarts the search at the previous match's end. Positions use start
         * indexes in the original text, where earlier markers are still present.
         */
        public QRCodeParseResult parse() {
            Matcher match = PATTERN.matcher(_text);
            int iterator = 0;

            ArrayList<QRCode> codes = new ArrayList<QRCode>();

            while (match.find(iterator)) {
                iterator = match.end();

                String qrCodeData = match.group(1);
                // A digit run beyond int range makes parseInt throw NumberFormatException.
                int size = Integer.parseInt(match.group(2));

                PointF position = calculateBarcodePosition(match.start(0));

                QRCode qrCode = new QRCode(qrCodeData, position, size, match.start(0));
                codes.add(qrCode);
            }

            QRCodeParseResult parsed = new QRCodeParseResult();
            // replaceAll resets the matcher and drops every marker, so the stored offsets refer to
            // the original text, not to this shortened one.
            parsed._parsed = match.replaceAll("");
            parsed._codes = codes;

            return parsed;
        }

        public String getTextToParse() {
            return _text;
        }

        protected abstract PointF calculateBarcodePosition(int end);

    }

    /**
     * The lazy data group stops at the earliest comma that is followed by digits and ")":
     * "QRCode(a,b,50)" yields data "a,b" and size 50.
     */
    public static final Pattern PATTERN = Pattern.compile("QRCode\\((.*?),([0-9]+)\\)");
    private final BarcodeEncoder encoder = new BarcodeEncoder();

    private BitMatrix _data   = null;
    private PointF    _globalPosition;
    private int       _size;
    private String    _text;
    /**
     * Start index of the marker in the original, unstripped text.
     */
    private int       _offset;

    public int getWidth() {
        return _data.getWidth();
    }

    public int getOffset() {
        return _offset;
    }

    public int getHeight() {
        return _data.getHeight();
    }

    public PointF getGlobalPosition() {
        return _globalPosition;
    }

    public String getText() {
        return _text;
    }

    public QRCode(String text, PointF globalPosition, int size, int offset) {
        _globalPosition = globalPosition;
        _text = text;

        // Empty data becomes a single space, so the encoder always receives non-empty content.
        if (_text.isEmpty()) {
            _text = " ";
        }

        _size = size;
        _offset = offset;
    }

    public void scaleSize(float widthScale, float heightScale) {
        // The compound assignment truncates to int: size 100 with scales 1.33 and 1.2 becomes 133.
        // Repeated calls compound on the already scaled size.
        _size *= Math.max(widthScale, heightScale);

        try {
            Map<EncodeHintType, Integer> hintMap = new EnumMap<EncodeHintType, Integer>(EncodeHintType.class);
            // A zero margin removes the quiet zone around the code.
            hintMap.put(EncodeHintType.MARGIN, 0);

            _data = encoder.encode(_text, BarcodeFormat.QR_CODE, _size, _size, hintMap);
        } catch (WriterException e) {
            // If encoding fails, _data keeps its previous value, which is null on the first call.
            e.printStackTrace();
        }
    }

    public Bitmap generateBitmap() {
        return encoder.createBitmap(_data);
    }

    public int getSize() {
        return _size;
    }

}
