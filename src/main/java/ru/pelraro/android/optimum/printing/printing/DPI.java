/*
 * Printing resolutions with a halving chain 600 → 300 → 150 → 75, where the 75 and 100 levels have
 * no smaller half.
 */
package ru.pelraro.android.optimum.printing.printing;

import ru.pelraro.android.optimum.printing.log.Logger;

public enum DPI {
    DPI_75(75),
    DPI_100(100),
    DPI_150(150) {
        @Override
        public DPI divide() {
            return DPI_75;
        }
    },
    DPI_300(300) {
        @Override
        public DPI divide() {
            return DPI_150;
        }
    },
    DPI_600(600) {
        @Override
        public DPI divide() {
            return DPI_300;
        }
    };
	public final int dpi;
	DPI (int dpi){
		this.dpi = dpi;
	}
    /**
     * Scales a size given for 80 dpi to this resolution, e.g. size 10 at 300 dpi gives 10 / 80 *
     * 300 = 37.5.
     */
    public double getFontSize(double size) {
        return (1.0d * size / 80) * this.dpi;
    }
    /**
     * Default for levels without a half; the static divide catches it and stops there.
     */
    public DPI divide() throws Exception { throw new Exception("DPI could not be divided");};
    /**
     * Steps down one level per factor of two. Example: 600 with division 8 gives 300, 150, 75;
     * division 16 then fails at 75, logs and returns 75. Non-positive or non-power-of-two values
     * throw.
     */
    public static DPI divide(DPI source, int division) {
    	if (!isPowerOfTwo(division))
    		throw new IllegalArgumentException("Parameter have to be power of 2");
    	DPI res = source;
    	while (division > 1) {
    		try {
    			res= res.divide();
    		} catch (Exception e) {
    			Logger.debug("DPI", "DPI could not be divided");
    			break;
    		}
    		division/=2;
    	}
    	return res;
    }
    public static boolean isPowerOfTwo(int x)
    {
    	// A positive power of two has one set bit, so x & (x - 1) clears it and leaves zero.
    	return x > 0 && ((x & (x - 1)) == 0);
    }
}
