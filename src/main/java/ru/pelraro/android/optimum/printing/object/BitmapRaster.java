package ru.pelraro.android.optimum.printing.object;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.BitSet;

import ru.pelraro.android.optimum.printing.printers.IPrinterRaster;

/**
 * Компонент, представляющий растр
 * <p>Для печати растра он разбивается на массив байтов и передаётся принтеру
 * в процедуре {@link #draw(IPrinterRaster)}.</p>
 *
 */
public class BitmapRaster implements IRaster {
    /**
     * Количество бит в байте
     */
    protected static final int BITS_COUNT = 8;

    /**
     * Растр, который необходимо напечатать.
     */
    protected Bitmap _bmp = null;

    /**
     * Коэффициент умножения.
     * <p>Хранится в поле, т.к. необходим не только для
     * внутренней работы, но и в наследниках.</p>
     */
    protected int _multiplier = 1;

    /**
     * Конструктор, принимающий на вход растр
     * @param bitmap Растр для дальнейшей работы
     */
    public BitmapRaster(Bitmap bitmap) {
        _bmp = bitmap;
    }

    /**
     * {@inheritDoc}
     * <p>Разделяет растр на байты и передаёт их в параметр <i>printer</i> для
     * отрисовки построчно.</p>
     */
    public void draw(IPrinterRaster printer) {
        if (_bmp != null) {
            //Коэффициент умножения нужен, чтобы учесть качество печати.
            _multiplier = printer.getQuality().getMultiplier();
            int width = _bmp.getWidth();
            int  height = _bmp.getHeight();

            for (int i = 0; i < height; i++) {
                //Получение очередной линии изображения.
                int pixels[] = new int[width];
                // Only one pixel row is read at a time, so memory use stays at one row regardless
                // of the bitmap height.
                _bmp.getPixels(pixels, 0, width, 0, i, width, 1);

                //Получение массива бит, строго в одну линию. Длинна с учетом коэффициента умножения
                int bitsetLength = width * _multiplier;
                BitSet bitset = getBytes(pixels, bitsetLength);

                // Rounds up to whole bytes: a width of 10 with multiplier 2 gives 20 bits, which
                // becomes 3 bytes.
                int bytesLenght = _multiplier * width / BITS_COUNT;
                if (_multiplier * width % BITS_COUNT > 0) {
                    bytesLenght++;
                }

                byte[] bytes = new byte[bytesLenght];

                int b = 0, currentBitsCount = 0;
                for (; b < bitsetLength; b++) {
                    int byteI = b / BITS_COUNT;
                    // Bits are shifted in from the right, so the first pixel ends up in the most
                    // significant bit of each byte once the byte is full.
                    bytes[byteI] = (byte) (bytes[byteI] << 1);
                    if (bitset.get(b)) {
                        bytes[byteI] = (byte) (bytes[byteI] | 1);
                    }
                    currentBitsCount = b + 1;
                }

                //Дополняем последний байт нулевыми битами, если изображение не делится на 8 нацело.
                while (currentBitsCount % BITS_COUNT != 0) {
                    // Without this left shift a partial final byte would be right-aligned; 4
                    // remaining bits b3..b0 become b3b2b1b0 0000.
                    bytes[bytes.length - 1] = (byte) (bytes[bytes.length - 1] << 1);
                    currentBitsCount++;
                }

                //Повторяем линию столько раз, сколько задаёт коэффициент умножения.
                for (int k = 0; k < _multiplier; k++) {
                    // Repeating each row multiplier times scales the image vertically by the same
                    // factor used horizontally in getBytes.
                    printer.printRaster(bytes);
                }
            }
        }
    }

    /**
     * Метод для форматирования растра в <i>BitSet</i>.
     * @param pixels Пиксели изображения на одной линии
     * @return Битовый массив, пригодный для дальнейшей обработки
     */
    private BitSet getBytes(int[] pixels, int bitsetLenght) {
        int width = _bmp.getWidth();

        BitSet bitset = new BitSet(bitsetLenght);
        for (int j = 0; j < width; j++) {
            // Only pixels exactly equal to opaque black are set; any other colour, including dark
            // grey, prints as white.
            if (pixels[j] == Color.BLACK) {
                //Каждый чёрный пиксель занимает _multiplier бит подряд
                for (int k = 0; (k < _multiplier); k++) {
                    bitset.set(_multiplier * j + k);
                }
            }
        }

        return bitset;
    }

    protected void setBitmap(Bitmap bmp) {
        _bmp = bmp;
    }
}
