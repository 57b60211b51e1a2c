/*
 * Lists the supported fiscal devices, each with a display label and a factory. Labels are read
 * from PrintService's context when the enum is first loaded, so PrintService.init must have run
 * before then.
 */
package ru.pelraro.android.optimum.printing.fiscal;

import ru.pelraro.android.optimum.printing.PrintService;
import ru.pelraro.android.optimum.printing.fiscal.mini54.Mini54;
import ru.pelraro.android.optimum.printing.fiscal.yarus.Yarus;
import ru.pelraro.android.optimum.R;

public enum FiscalDevices {
    MINI54(PrintService.getContext().getString(R.string.fiscal_mini54)) {
        @Override
        public IFiscalDevice createDevice() {
            return new Mini54();
        }
    },
    YARUS(PrintService.getContext().getString(R.string.fiscal_yarus)) {
        @Override
        public IFiscalDevice createDevice() {
            return new Yarus();
        }
    };

    /**
     * Each call builds a new device instance.
     */
    public abstract IFiscalDevice createDevice();
    private final String _name;

    private FiscalDevices(String name) {
        _name = name;
    }

    @Override
    public String toString() {
        return _name;
    }
}
