/*
 * Paper sizes given in millimetres and stored in inches; A4 becomes about 8.27 by 11.69.
 */
package ru.pelraro.android.optimum.printing.printing;

public enum PageSize {
	A4(210, 297);
	
	public final double width;
	public final double height;
	
	public static final double MM_TO_INCH = 0.0393700787;
	PageSize(double w, double h){
		width = w * MM_TO_INCH;
		height = h * MM_TO_INCH;
	}
}
