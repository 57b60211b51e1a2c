/*
 * Turns a barcode into a bitmap and packs it into bytes. The constructor scales the barcode by one
 * horizontally and DOT_HEIGHT vertically before generating the bitmap. getnH and getnL split the
 * bitmap width into a high and a low byte, and getM clamps the barcode's parameter. getBytes cuts
 * the bitmap into 8-pixel bands, one byte per column, using the same opacity and luminance test as
 * the console dump in printImage.
 */
package ru.pelraro.android.optimum.printing.printing.printers;

import android.graphics.Bitmap;

import ru.pelraro.android.optimum.printing.printing.object.Barcode;

public class EpsonBarcodeImage
{
    /**
     * Pixel rows packed into one output byte, and the vertical scale given to the barcode.
     */
    private final static int DOT_HEIGHT = 8;
    public Barcode _barcode;
    public Bitmap _bitmap;

    public EpsonBarcodeImage(Barcode barcode)
    {
        _barcode = barcode;
        _barcode.scaleSize(1, DOT_HEIGHT);
        _bitmap = _barcode.generateBitmap();
    }

    /**
     * Width divided by 256; for example, a width of 300 gives 1.
     */
    public int getnH()
    {
        return _bitmap.getWidth() / 256;
    }

    /**
     * Remainder after nH*256, so nH*256 + nL equals the width; a width of 300 gives 44.
     */
    public int getnL()
    {
        return _bitmap.getWidth() - getnH() * 256;
    }

    /**
     * Values below 0 or above 4 fall back to 0.
     */
    public int getM()
    {
        int tempM = _barcode.tempParam();
        if ((tempM < 0) || (tempM > 4))
        {
            tempM = 0;
        }
        return tempM;
    }

    /**
     * Rows form one array per full 8-pixel band, so any leftover bottom rows are dropped; a height
     * of 20 gives 2 bands covering rows 0 to 15.
     */
    public byte[][] getBytes()
    {
        final int w = _bitmap.getWidth();
        final int h = _bitmap.getHeight();
        final int n = h / DOT_HEIGHT;
        byte[][] bytes = new byte[n][w];
        for (int r = 0; r < n; ++r)
        {
            for (int c = 0; c < w; ++c)
            {
                bytes[r][c] = calcByte(_bitmap, r * DOT_HEIGHT, c);
            }
        }
        return bytes;
    }

    private byte calcByte(Bitmap bitmap, int row, int column)
    {
        byte out = 0;
        for (int h = 0; h < DOT_HEIGHT; ++h)
        {
            byte pixel = shouldPrintColor(bitmap.getPixel(column, row + h)) ? (byte) 1 : 0;
            // The band's top pixel lands in bit 7 and its eighth in bit 0; h=0 gives 128, which
            // the compound assignment narrows back to a byte.
            out |= pixel << (7 - h);
        }
        return out;
    }

    private String toBits(byte b)
    {
        StringBuffer buffer = new StringBuffer();
        for (int i = 7; i >= 0; --i)
        {
            if (((1 << i) & b) > 0)
            {
                buffer.append("#");
            } else
            {
                buffer.append(".");
            }
        }
        return buffer.toString();
    }

    public void printImage(Bitmap bitmap)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        for (int h = 0; h < height; ++h)
        {
            System.out.print("row: " + (h < 10 ? " " : "") + h + "   ");
            for (int w = 0; w < width; ++w)
            {
                System.out.print(" ");
                if (shouldPrintColor(bitmap.getPixel(w, h)))
                {
                    System.out.print("#");
                }
                else
                {
                    System.out.print(".");
                }
            }
            System.out.println();
        }
    }

    /**
     * A pixel that is not fully opaque never prints. Otherwise a weighted luma below 127 prints:
     * pure red gives 76 and prints, white gives 255 and does not.
     */
    private boolean shouldPrintColor(int colorInt)
    {
        int alpha = (colorInt >> 24) & 0xff;
        if (alpha != 255)
        {
            return false;
        }
        int l = (int) ((0.299 * ((colorInt >> 16) & 0xff)) + (0.587 * ((colorInt >> 8) & 0xff)) + (0.114 * (colorInt & 0xff)));
        return l < 127;
    }
}
