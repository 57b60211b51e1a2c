/*
 * Sends a bitmap to a raster printer one pixel row at a time. Each row is stretched sideways by
 * the printer quality multiplier, packed into bytes with the first pixel in the highest bit, and
 * sent multiplier times so the image is also stretched downward. Only pixels exactly equal to
 * Color.BLACK print.
 */
package ru.pelraro.android.optimum.printing.printing.object;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.BitSet;

import ru.pelraro.android.optimum.printing.printing.printers.IPrinterRaster;

public class BitmapRaster implements IRaster {
    protected static final int BITS_COUNT = 8;
    
    protected Bitmap _bmp = null;
    protected int _multiplier = 1;
    
    public BitmapRaster(Bitmap bmp) {
        this._bmp = bmp;
    }
    
    @Override
    public void draw(IPrinterRaster rasterPrinter) {
        if (_bmp != null) {
            // The multiplier is read on each draw call and stored in a field, so getBytes uses the
            // same value when it expands pixels.
            _multiplier = rasterPrinter.getQuality().getMultiplier();
            int rasterWidth = _bmp.getWidth();
            int rasterHeight = _bmp.getHeight();
            for (int line=0; line<rasterHeight; line++) {
                int []pixels = new int[rasterWidth];
                _bmp.getPixels(pixels, 0, rasterWidth, 0, line, rasterWidth, 1);
                int bitsCount = rasterWidth*_multiplier;
                BitSet bits = getBytes(pixels, bitsCount);
                
                //  полная ширина одной строки из-за _multiplier 
                int countFull = rasterWidth * _multiplier;
                
                // Rounds up to whole bytes: a width of 10 with multiplier 2 gives 20 bits, which
                // needs 3 bytes.
                int bufSize = countFull / BITS_COUNT;
                if (countFull%BITS_COUNT > 0) bufSize++;

                //  преобразование BitSet в массив байтов
                byte []sendBytes = new byte[bufSize];
                // один сет для одной строки 
                int bitNum = 0;
                for (bitNum=0; bitNum<bitsCount; bitNum++) {
                    int index = bitNum/BITS_COUNT;
                    // Each bit is shifted in from the right, so the first pixel of every full byte
                    // ends in the most significant bit.
                    sendBytes[index] <<= 1;
                    if (bits.get(bitNum)) {
                        sendBytes[index] |= 1;
                    }
                }
                // Pads the last byte: after 20 bits it is shifted 4 more times so its 4 pixels sit
                // in the high nibble.
                while (bitNum%BITS_COUNT != 0) {
                    sendBytes[sendBytes.length-1] <<= 1;
                    bitNum++;
                }
                for (int i=0; i<_multiplier; i++) {
                    // The row is repeated multiplier times to match the sideways stretch.
                    rasterPrinter.printRaster(sendBytes);
                }
            }
        }
    }
    
    /**
     * Преобразование строки пикселей в биты: черный пиксель -> установленные биты
     */
    private BitSet getBytes(int []pixels, int bitsCount) {
        int rasterWidth = _bmp.getWidth();

        BitSet bits = new BitSet(bitsCount);
        for (int i=0; i<rasterWidth; i++) {
            // The check is exact equality, so grey or anti-aliased pixels print as white.
            if (pixels[i] == Color.BLACK) {
                for (int m=0; m<_multiplier; m++) {
                    bits.set(_multiplier*i+m);
                }
            }
        }
        return bits;
    }
    
    /**
     * Lets a subclass swap in each band bitmap before calling draw.
     */
    protected void setBitmap(Bitmap bmp) {
        _bmp = bmp;
    }
}
