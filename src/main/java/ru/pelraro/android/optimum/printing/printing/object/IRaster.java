/*
 * Something that can render itself to a raster printer through draw.
 */
package ru.pelraro.android.optimum.printing.printing.object;

import ru.pelraro.android.optimum.printing.printing.printers.IPrinterRaster;

public interface IRaster {
    public void draw(IPrinterRaster rasterPrinter);
}
