/*
 * Supported printer models, each acting as a factory that builds its IPrinter from the typeface,
 * code page, send speed and quality, using only the arguments that model takes. Each constant also
 * carries the option lists that apply to it: send speeds, code pages, paper types and qualities,
 * with null meaning the model has no such option. The private constructors chain into the
 * four-argument one, filling unspecified lists with null and defaulting paper types to LIST unless
 * a list is given.
 */
package ru.pelraro.android.optimum.printing.printing;

import android.graphics.Typeface;

import ru.pelraro.android.optimum.printing.PrintUtils;
import ru.pelraro.android.optimum.printing.printing.printers.CanonPrinterIP100;
import ru.pelraro.android.optimum.printing.printing.printers.CanonPrinterIP90;
import ru.pelraro.android.optimum.printing.printing.printers.EpsonLX300;
import ru.pelraro.android.optimum.printing.printing.printers.HPPCL3GUIPrinter;
import ru.pelraro.android.optimum.printing.printing.printers.HPPrinter;
import ru.pelraro.android.optimum.printing.printing.printers.IPrinter;
import ru.pelraro.android.optimum.printing.printing.printers.PDFPrinter;
import ru.pelraro.android.optimum.printing.printing.printers.PaperType;
import ru.pelraro.android.optimum.printing.printing.printers.text.DatecsCMP10Printer;
import ru.pelraro.android.optimum.printing.printing.printers.text.DatecsCMP30Printer;
import ru.pelraro.android.optimum.printing.printing.printers.text.Woosim;

public enum Printers {
	/**
	 * The cast selects the Quality[] constructor, so PDF gets no speeds, no qualities and paper
	 * type LIST; only the typeface reaches PDFPrinter.
	 */
	PDF((Quality[]) null) {
		@Override
		public IPrinter createPrinter(Typeface tf, String codePage, SendSpeed speed, Quality quality) {
			return new PDFPrinter(tf);
		}
	},
    /**
     * Offers every send speed; qualities stay null and paper type defaults to LIST.
     */
    HP(SendSpeed.values()) {
        @Override
		public IPrinter createPrinter (Typeface tf, String codePage, SendSpeed speed, Quality quality) {
			return new HPPrinter(tf, speed);
		}
    },
    /**
     * Offers both send speed and quality, and both are passed to the printer along with the
     * typeface.
     */
    HPPCL3GUI(SendSpeed.values(), Quality.values()) {
        @Override
		public IPrinter createPrinter (Typeface tf, String codePage, SendSpeed speed, Quality quality) {
			return new HPPCL3GUIPrinter(tf, speed, quality);
		}
    },
    /**
     * The Canon models offer quality only; send speed and code page are ignored.
     */
    CanonIP90(Quality.values()) {
        @Override
        public IPrinter createPrinter(Typeface tf, String codePage, SendSpeed speed, Quality quality) {
            return new CanonPrinterIP90(tf, quality);
        }
    },
    CanonIP100(Quality.values()) {
        @Override
        public IPrinter createPrinter(Typeface tf, String codePage, SendSpeed speed, Quality quality) {
            return new CanonPrinterIP100(tf, quality);
        }
    },
    /**
     * The roll printers offer only ROLL paper and take none of the factory arguments.
     */
    DatecsCMP10Printer(null, new PaperType[] {PaperType.ROLL}) {
        @Override
        public IPrinter createPrinter(Typeface tf, String codePage, SendSpeed speed, Quality quality) {
            return new DatecsCMP10Printer();
        }
    },
    DatecsCMP30Printer(null, new PaperType[] {PaperType.ROLL}) {
        @Override
        public IPrinter createPrinter(Typeface tf, String codePage, SendSpeed speed, Quality quality) {
            return new DatecsCMP30Printer();
        }
    },
    WoosimWSPi350 (null, new PaperType[] {PaperType.ROLL}) {
        @Override
        public IPrinter createPrinter(Typeface tf, String codePage, SendSpeed speed, Quality quality) {
            return new Woosim();
        }
    },
    /**
     * The only model with code page choices, stored as CodePage enum names; the selected code page
     * is passed to EpsonLX300 and the typeface is ignored.
     */
    EpsonLX300 (new String[]{PrintUtils.CodePage.CP855.name(),
			PrintUtils.CodePage.CP866.name(), PrintUtils.CodePage.ISO8859_5.name()},
            new PaperType[] {PaperType.LIST, PaperType.ROLL, PaperType.THERMO4}) {
        @Override
        public IPrinter createPrinter(Typeface tf, String codePage, SendSpeed speed, Quality quality) {
            return new EpsonLX300(codePage);
        }
    };

    /**
     * Called by PrintingManager.doPrint with values from IPrinterSettings; each implementation
     * ignores the arguments its model does not use.
     */
    public abstract IPrinter createPrinter (Typeface tf, String codePage, SendSpeed speed, Quality quality);
    /**
     * Option lists describing what each model accepts; null means the option does not apply.
     */
    public final SendSpeed[] sendSpeed;
    public final String[] codePages;
    public final PaperType[] paperTypes;
    public final Quality[] qualities;

    /**
     * Models given speeds and/or qualities get paper type LIST and no code pages.
     */
    private Printers(SendSpeed[] speeds, Quality[] qualities) {
        this(null, new PaperType[]{PaperType.LIST}, speeds, qualities);
    }

    private Printers(Quality[] qualities) {
        this(null, qualities);
    }

    private Printers(SendSpeed[] speeds) {
        this(speeds, null);
    }

    private Printers(String[] codePages) {
        this(codePages, new PaperType[]{PaperType.LIST});
    }

    private Printers(String[] codePages, PaperType[] paperTypes) {
        this(codePages, paperTypes, null, null);
    }

    /**
     * Every constructor ends here; the arrays are stored as given, not copied.
     */
    private Printers(String[] codePages, PaperType[] paperTypes, SendSpeed[] speeds, Quality[] qualities) {
        this.codePages = codePages;
        this.paperTypes = paperTypes;
        this.sendSpeed = speeds;
        this.qualities = qualities;
    }
}
