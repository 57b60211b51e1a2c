/*
 * Renders rows of text lines into a PDF with PdfBox-Android, giving each String[] passed to print
 * its own page, and saves the document to PATH. loadFont has to run before print, because _font
 * starts null and print reads its metrics and sets it on every page. For each line, barcode markup
 * is first parsed out by BarcodePDFParser, then underline tags are stripped by getUnderlines. The
 * text is then shown, and underlines and barcode images are drawn over it once the page's text
 * block is closed. Landscape pages are drawn with rotated coordinates throughout. print closes the
 * document after saving it, and the document is created only in the constructor.
 */
package ru.pelraro.android.optimum.printing.printing.printers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.font.PDFont;
import com.tom_roush.pdfbox.pdmodel.font.PDType0Font;
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;
import com.tom_roush.harmony.awt.geom.AffineTransform;

import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.printing.log.Logger;
import ru.pelraro.android.optimum.printing.printing.PageOrientation;
import ru.pelraro.android.optimum.printing.printing.form.Tags;
import ru.pelraro.android.optimum.printing.printing.object.Barcode;
import ru.pelraro.android.optimum.printing.printing.object.BarcodePDFParser;

public class PDFPrinter extends PrinterRaster {

    /**
     * print saves the whole document to this file in the external storage root.
     */
    public static final String PATH = FileUtils.buildPath(Environment
            .getExternalStorageDirectory().toString(), "form.pdf");
    private static final String TAG = "PDFPrinter";
    /**
     * Offsets in PDF points: MARGIN is the left text offset, and MARGIN_TOP is the distance from
     * the top edge to the first line's baseline.
     */
    private static final int MARGIN = 50;
    private static final int MARGIN_TOP = 30;
    /**
     * Underlines sit this many points below the text baseline.
     */
    private static final int MARGIN_UNDERLINE = 1;
    /**
     * Space kept between a barcode and the right edge when injectBarcodeHint clamps it.
     */
    private static final int MARGIN_BARCODE = 10;
    private static final String FONT_PATH = "fonts/UbuntuMono.ttf";

    /**
     * Stays null until loadFont succeeds, and print dereferences it.
     */
    private PDFont _font;
    /**
     * Receives every page; it is closed at the end of print.
     */
    private PDDocument _document = null;

    public PDFPrinter(Typeface typeface) {
        super(typeface);
        _font = null;
        _document = new PDDocument();
    }

    @Override
    public void startRaster() {

    }

    @Override
    public void printRaster(byte[] data) {

    }

    @Override
    public void endRaster() {

    }

    @Override
    public void setPaperType(PaperType type) throws IllegalStateException {

    }

    @Override
    public double getOffsetTop() {
        return 0.393700787;
    }

    @Override
    public double getOffsetLeft() {
        return 0.0393700787;
    }

    @Override
    public double getOffsetRight() {
        return 0.0393700787;
    }

    @Override
    public double getOffsetBottom() {
        return 0.393700787;
    }

    @Override
    public double getFontSize() {
        // Text is drawn at 80% of the configured size, so the 8 pt default becomes 6.4 pt; print
        // also derives line height and column width from this value.
        return _fontSize * 0.8;
    }

    /**
     * Opens a page without a previous stream to finish.
     */
    private PDPageContentStream makeNewPage(float margin) throws IOException {
        return makeNewPage(null, margin);
    }

    /**
     * Appends a page and returns a new stream with the font set and an open text object positioned
     * at the first line. The caller must call endText and close on it.
     */
    private PDPageContentStream makeNewPage(PDPageContentStream contentStream, float margin) throws IOException {
        PDPage page = new PDPage();
        _document.addPage(page);

        if (contentStream != null) {
            contentStream.endText();
            contentStream.close();
        }

        contentStream = new PDPageContentStream(_document, page);
        contentStream.setFont(_font, (float) getFontSize());
        contentStream.setLeading(14.399999999999999);
        contentStream.beginText();

        float start;
        if (getPageOrientation() == PageOrientation.LANDSCAPE) {
            // The matrix maps text-space x to run down the page from the top edge and text-space y
            // to run across the page width. Lines therefore stack across the width and read
            // rotated.
            contentStream.setTextMatrix(0, -1, 1, 0, 0, page.getMediaBox().getHeight());
            // The start is measured across the width because landscape lines stack along that
            // axis.
            start = page.getMediaBox().getWidth() - MARGIN_TOP + margin;
        } else {
            start = page.getMediaBox().getHeight() - MARGIN_TOP + margin;
        }

        contentStream.newLineAtOffset(MARGIN, start);

        return contentStream;
    }

    /**
     * Removes Tags begin and end markers from sb in place and returns (column, row) pairs for
     * underline start and end in the stripped text. Example with begin marker B and end marker E:
     * "ab"+B+"cd"+E puts B at index 2, giving start (2,row), which leaves "abcd"+E. E is then
     * found at index 4, giving end (4,row).
     */
    public List<Pair<Point, Point>> getUnderlines(int index, StringBuilder sb) {
        List<Pair<Point, Point>> underlines = new ArrayList<>();
        Point point = null;
        // The non-greedy match takes each <...> token separately, and [\s\S] lets a token span
        // line breaks.
        Pattern pattern = Pattern.compile("(<[\\s\\S]+?>)");
        Matcher matcher;
        matcher = pattern.matcher(sb.toString());
        ArrayList<String> found = new ArrayList<>();

        while (matcher.find()) {
            String tmp = matcher.group();

            // Tokens already known not to be tags are skipped. Because every removal restarts the
            // scan from the beginning, they would otherwise be examined again on each pass.
            if (found.contains(tmp)) {
                continue;
            }

            int offset = -1;
            int startIndex = matcher.start();

            for (Tags tag : Tags.values()) {
                if (tag.begin.equals(tmp)) {
                    offset = tag.begin.length();
                    point = new Point(startIndex, index);
                } else if (tag.end.equals(tmp)) {
                    offset = tag.end.length();
                    Point end = new Point(startIndex, index);
                    underlines.add(new Pair<>(point, end));
                }
            }

            if (offset != -1) {
                // Removing the tag keeps later column indices aligned with the text that is
                // actually shown.
                sb.replace(startIndex, startIndex + offset, "");
            } else {
                found.add(tmp);
            }

            // Indices have shifted, so the scan restarts on the current text.
            matcher = pattern.matcher(sb.toString());
        }

        return underlines;
    }

    public void print(List<String[]> data) throws IOException {
        PDPageContentStream contentStream = null;
        PDRectangle rect;
        float height, width, charWidth;
        File file;
        List<Pair<Point, Point>> underlines;
        List<Barcode> allBarcodes;

        try {
            // Line height comes from the font bounding box (in 1/1000 em units) scaled to the font
            // size, plus 5%. For example, a box height of 1000 at 6.4 pt gives 6.72 points.
            height = (float) (_font.getBoundingBox().getHeight() / 1000 * getFontSize() * 1.05F);
            // Columns are measured with one fixed width, the width of "W", and both underlines and
            // barcode hints use it.
            charWidth = (float) (_font.getStringWidth("W") / 1000 * getFontSize());
            width = charWidth;
            underlines = new ArrayList<>();
            allBarcodes = new ArrayList<>();

            for (String[] row : data) {
                // Underlines and barcodes are collected per row, because each row is its own page.
                allBarcodes.clear();
                underlines.clear();
                contentStream = makeNewPage(height);
                // This is the page makeNewPage has just appended.
                PDPage currentPage = _document.getPage(_document.getNumberOfPages() - 1);
                rect = currentPage.getMediaBox();
                // Barcode coordinates are scaled from raster units to page points.
                PointF multipliers = getScaleMultipliers(rect);

                for (int i = 0; i < row.length; ++i) {
                    String line = row[i];
                    if (line != null) {
                        // First, we isolate and calculate barcode in the string.
                        BarcodePDFParser barcodeParser = new BarcodePDFParser(line, charWidth, new PointF(0, i * height), multipliers);
                        Barcode.BarcodeParseResult result = barcodeParser.parse();
                        List<Barcode> barcodes = result.getBarcodes();
                        for (Barcode barcode : barcodes) {
                            // This may shift the barcode and write its text into a later line of
                            // row, which is printed when the loop reaches it.
                            injectBarcodeHint(rect, barcode, row, charWidth, height);
                        }
                        allBarcodes.addAll(barcodes);
                        // The line now has its barcode markup replaced.
                        line = result.getParsed();
                        // strip the formatting tags from the string and collect underlines
                        StringBuilder sb = new StringBuilder(line);
                        List<Pair<Point, Point>> newUnderlines = getUnderlines(i, sb);
                        underlines.addAll(newUnderlines);
                        line = sb.toString();
                        // and now draw these lines
                    }

                    if (contentStream == null) {
                        throw new IOException("Error:Expected non-null content stream.");
                    }
                    // Each line first steps down one line height, so the first step cancels the
                    // offset added in makeNewPage.
                    contentStream.newLineAtOffset(0, -height);
                    if (line != null) {
                        contentStream.showText(line);
                    } else {
                        // A null line still takes up a line.
                        contentStream.showText("");
                    }
                }

                if (contentStream != null) {
                    // The text object is ended first, because PDF does not allow line drawing
                    // inside a text object.
                    contentStream.endText();
                    for (Pair<Point, Point> underline : underlines) {
                        float[] first, second;
                        if (getPageOrientation() == PageOrientation.LANDSCAPE) {
                            // Landscape: rows are measured in from the right edge and columns down
                            // from the top, matching the rotated text matrix.
                            first = new float[]{
                                    rect.getWidth() - underline.first.y * height - MARGIN_TOP - MARGIN_UNDERLINE,
                                    rect.getHeight() - underline.first.x * width - MARGIN
                            };
                            second = new float[]{
                                    rect.getWidth() - underline.second.y * height - MARGIN_TOP - MARGIN_UNDERLINE,
                                    rect.getHeight() - underline.second.x * width - MARGIN
                            };
                        } else {
                            // Portrait: x matches the text column, and y sits MARGIN_UNDERLINE
                            // below the row's baseline.
                            first = new float[]{
                                    underline.first.x * width + MARGIN,
                                    rect.getHeight() - underline.first.y * height - MARGIN_TOP - MARGIN_UNDERLINE
                            };
                            second = new float[]{
                                    underline.second.x * width + MARGIN,
                                    rect.getHeight() - underline.second.y * height - MARGIN_TOP - MARGIN_UNDERLINE
                            };
                        }
                        contentStream.drawLine(first[0], first[1], second[0], second[1]);
                    }
                    // Barcodes are drawn last, over the text and underlines.
                    drawBarcodes(contentStream, allBarcodes, rect);
                    contentStream.close();
                }

            }
            file = new File(PATH);
            // The document is closed even if saving fails, so a further print on this instance
            // finds it closed.
            try {
                // Save the PDF to the specified location
                _document.save(file);
            } finally {
                // Close the PDF document
                _document.close();
            }
        } catch (IOException e) {
            // The exception is rethrown unchanged to the caller.
            throw e;
        }
    }

    /**
     * Rotates a quarter turn clockwise: (x, y) becomes (y, -x), so (1, 0) maps to (0, -1).
     */
    private float[] rotate(float[] point) {
        return rotate(point, (float) -Math.PI/2);
    }

    /**
     * Multiplies the point by the standard counterclockwise rotation matrix for the given angle.
     */
    private float[] rotate(float[] point, float radians) {
        float[] output = new float[2];
        double[][] rotate = {
                {Math.cos(radians), -Math.sin(radians)},
                {Math.sin(radians), Math.cos(radians)}
        };
        output[0] = (float) (rotate[0][0] * point[0] + rotate[0][1] * point[1]);
        output[1] = (float) (rotate[1][0] * point[0] + rotate[1][1] * point[1]);
        return output;
    }

    /**
     * Loads the font asset into _document. On an IOException it only logs, which leaves _font null
     * for print.
     */
    public void loadFont(Context context) {
        InputStream inputStream = null;
        try {
            // The library reads its cmaps (Identity-H of the embedded font) from the app's assets.
            PDFBoxResourceLoader.init(context);
            inputStream = context.getAssets().open(FONT_PATH);
            _font = PDType0Font.load(_document, inputStream);
        } catch (IOException e) {
            Logger.error(TAG, "Could not read font");
        } finally {
            if (inputStream != null) {
                try {
                    // The asset stream is closed whether or not loading succeeded.
                    inputStream.close();
                } catch (IOException ignored) {}
            }
        }
    }

    /**
     * Gives page points per raster unit on each axis, with the raster axes swapped for landscape.
     * For example, a page 612 wide over a raster 1224 wide gives 0.5.
     */
    private PointF getScaleMultipliers(PDRectangle rect) {
        double pageWidth = getPageOrientation() == PageOrientation.LANDSCAPE ? getRasterHeight() : getRasterWidth();
        double pageHeight = getPageOrientation() == PageOrientation.LANDSCAPE ? getRasterWidth() : getRasterHeight();
        double multiplierX = rect.getWidth() / pageWidth;
        double multiplierY = rect.getHeight() / pageHeight;
        return new PointF((float) multiplierX, (float) multiplierY);
    }

    /**
     * Embeds each barcode bitmap as a JPEG image at its global position relative to the margins.
     * Barcodes whose bitmap is null are skipped.
     */
    private void drawBarcodes(PDPageContentStream contentStream, List<Barcode> barcodes, PDRectangle rect) throws IOException {
        PDImageXObject xObject;

        for (Barcode barcode : barcodes) {
            Bitmap bitmap = barcode.generateBitmap();
            if (bitmap != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The bitmap is re-encoded at quality 100 because JPEGFactory reads a JPEG byte
                // stream.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                InputStream in = new ByteArrayInputStream(bos.toByteArray());
                xObject = JPEGFactory.createFromStream(_document, in);
                PointF position = barcode.getGlobalPosition();

                if (getPageOrientation() == PageOrientation.LANDSCAPE) {
                    // The matrix scales by the bitmap size and translates to the landscape
                    // position (position.y in from the right edge, position.x down from the top).
                    // The rotation then aligns the image with the rotated text.
                    AffineTransform at = new AffineTransform(-((double) bitmap.getHeight()), 0, 0, bitmap.getWidth(),
                            (rect.getWidth() - position.y - MARGIN_TOP),
                            (rect.getHeight() - position.x - MARGIN));
                    at.rotate(-Math.PI / 2);
                    contentStream.drawXObject(xObject, at);
                } else {
                    // Portrait: the image's lower-left corner sits position.y below the top
                    // margin, and its size in points equals the bitmap's pixel size.
                    contentStream.drawImage(xObject, MARGIN + position.x, rect.getHeight() - position.y - MARGIN_TOP, bitmap.getWidth(), bitmap.getHeight());
                }
            }
        }
    }

    /**
     * Assigns to the PointF returned by getGlobalPosition to pull the barcode back inside the
     * page. If the barcode prints its text, that text is written centred under it into a later
     * line of row.
     */
    private void injectBarcodeHint(PDRectangle rect, Barcode barcode, String[] row, float charWidth, float lineHeight) {
        PointF position = barcode.getGlobalPosition();

        // Shift the barcode left if it would go past the right edge of the page
        if (getPageOrientation() == PageOrientation.LANDSCAPE) {
            // In landscape the usable length along a line is the page height minus both margins.
            if (rect.getHeight() - position.x - MARGIN * 2 - barcode.getWidth() - MARGIN_BARCODE < 0) {
                position.x = rect.getHeight() - MARGIN * 2 - barcode.getWidth() - MARGIN_BARCODE;
            }
        } else if (rect.getWidth() < position.x + MARGIN + barcode.getWidth() + MARGIN_BARCODE) {
            position.x = rect.getWidth() - MARGIN - barcode.getWidth() - MARGIN_BARCODE;
        }

        if (!barcode.isPrintText()) {
            return;
        }

        String text = barcode.getText();
        // Start column is the barcode centre minus half the text width, in character cells.
        // Example: x 100, width 80, 10 chars at 4 points gives (100 + 20) / 4 = column 30.
        int x = (int) ((position.x + (barcode.getWidth() - text.length() * charWidth) / 2) / charWidth);
        // Row just below the barcode. Example: y 40, barcode line height 30, line height 10 gives
        // (40 + 30 + 10) / 10 = row 8.
        int y = (int) ((position.y + barcode.getLineHeight() + lineHeight) / lineHeight);
        int width = (int) ((getPageOrientation() == PageOrientation.LANDSCAPE
                ? rect.getHeight() - MARGIN * 2
                : rect.getWidth() - MARGIN_TOP) / charWidth);

        // Text that falls outside the rows or the line width is not written.
        if (y < 0 || y >= row.length || x < 0 || x + text.length() > width) {
            return;
        }

        if (row[y] == null) {
            // Null or short lines are padded with spaces to the full width, so the substring
            // indices below stay valid.
            row[y] = repeat(width);
        }
        if (row[y].length() < width) {
            row[y] = row[y] + repeat(width - row[y].length());
        }
        // Overwrites exactly text.length() columns starting at x.
        row[y] = row[y].substring(0, x) + text + row[y].substring(x + text.length(), row[y].length());
    }

    private String repeat(int repeat, String token) {
        // Fills a char array of NULs and replaces each one with the token, so repeat(3, " ") gives
        // three spaces.
        return new String(new char[repeat]).replace("\0", token);
    }

    private String repeat(int repeat) {
        return repeat(repeat, " ");
    }
}
