package ru.pelraro.android.optimum.printing.object;

import ru.pelraro.android.optimum.printing.printers.IPrinterRaster;

/**
 * Конструкция печати растра.
 * <p>Требует реализации единственного метода - отрисовки в стиле, определенном
 * в {@link IPrinterRaster}.</p>
 *
 */
public interface IRaster {
    /**
     * Метод отрисовки для принтера.
     * <p>Заставляет объект, который его реализует, нарисовать себя
     * на принтере.</p>
     * @param printer Принтер, на который осуществляется отрисовка.
     */
    public void draw(IPrinterRaster printer);
}
