/*
 * Paper sizes kept in inches: the constructor multiplies millimetres by MM_TO_INCH, so A4's 210 by
 * 297 becomes about 8.27 by 11.69.
 */
package ru.pelraro.android.optimum.printing;

public enum PageSize
{
    A4(210, 297);

    public final double width;
    public final double height;

    public final static double MM_TO_INCH = 0.0393700787;

    private PageSize(double width, double height)
    {
        this.width = width * MM_TO_INCH;
        this.height = height * MM_TO_INCH;
    }
}
