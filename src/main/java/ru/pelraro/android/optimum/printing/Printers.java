/*
 * Catalogue of supported printer models: each constant records which code pages, paper types, send
 * speeds and qualities it accepts, and builds its matching IPrinter through createPrinter. The
 * overloaded constructors chain down to the four-argument one, filling in paper type LIST or nulls
 * for omitted lists, and a null list means the model offers no choice there. Each createPrinter
 * override passes on only the settings its printer class takes and ignores the rest.
 */
package ru.pelraro.android.optimum.printing;

import ru.pelraro.android.optimum.printing.printers.CanonPrinterIP100;
import ru.pelraro.android.optimum.printing.printers.CanonPrinterIP90;
import ru.pelraro.android.optimum.printing.printers.EpsonLX300;
import ru.pelraro.android.optimum.printing.printers.HPPCL3GUIPrinter;
import ru.pelraro.android.optimum.printing.printers.HPPrinter;
import ru.pelraro.android.optimum.printing.printers.IPrinter;
import ru.pelraro.android.optimum.printing.printers.PaperType;
import ru.pelraro.android.optimum.printing.printers.text.DatecsCMP10Printer;
import ru.pelraro.android.optimum.printing.printers.text.DatecsCMP30Printer;
import ru.pelraro.android.optimum.printing.printers.text.Woosim;
import ru.pelraro.android.optimum.printing.utils.Utils;

public enum Printers
{       
    /**
     * Offers every send speed; qualities stay null, paper is LIST, and only the speed reaches the
     * printer.
     */
    HP(SendSpeed.values())
    {
        @Override
        public IPrinter createPrinter(String codePage, SendSpeed speed, Quality quality)
        {
            return new HPPrinter(speed);
        }
    },
    /**
     * Offers every send speed and quality on LIST paper, and both reach the printer.
     */
    HPPCL3GUI(SendSpeed.values(), Quality.values())
    {
        @Override
        public IPrinter createPrinter(String codePage, SendSpeed speed, Quality quality)
        {
            return new HPPCL3GUIPrinter(speed, quality);
        }
    },
    /**
     * Resolves to the send-speed-and-quality constructor with a null speed list, so only quality
     * is offered and passed on.
     */
    CanonIP90(Quality.values())
    {
        @Override
        public IPrinter createPrinter(String codePage, SendSpeed speed, Quality quality)
        {
            return new CanonPrinterIP90(quality);
        }
    },
    CanonIP100(Quality.values())
    {
        @Override
        public IPrinter createPrinter(String codePage, SendSpeed speed, Quality quality)
        {
            return new CanonPrinterIP100(quality);
        }
    },
    /**
     * Roll paper only, with no code page, speed or quality lists, and all three arguments are
     * ignored.
     */
    DatecsCMP10Printer(null, new PaperType[]{PaperType.ROLL})
    {
        @Override
        public IPrinter createPrinter(String codePage,
                                      SendSpeed speed,
                                      Quality quality)
        {
            return new DatecsCMP10Printer();
        }
    },
    DatecsCMP30Printer(null, new PaperType[]{PaperType.ROLL})
    {
        @Override
        public IPrinter createPrinter(String codePage, SendSpeed speed, Quality quality)
        {
            return new DatecsCMP30Printer();
        }
    },
    WoosimWSPi350(null, new PaperType[]{PaperType.ROLL})
    {
        @Override
        public IPrinter createPrinter(String codePage, SendSpeed speed, Quality quality)
        {
            return new Woosim();
        }

    },
    /**
     * Offers three code page names and three paper types; the chosen code page is the only
     * argument passed to the printer.
     */
    EpsonLX300(
            new String[]
                    {Utils.CodePage.CP855.name(), Utils.CodePage.CP866.name(), Utils.CodePage.ISO8859_5
                            .name()},
            new PaperType[]{PaperType.LIST, PaperType.ROLL, PaperType.THERMO4})
    {
        @Override
        public IPrinter createPrinter(String codePage,
                                      SendSpeed speed,
                                      Quality quality)
        {
            return new EpsonLX300(codePage);
        }
    };

    public final String[] codePages;
    public final PaperType[] paperTypes;
    public final SendSpeed[] sendSpeed;
    public final Quality[] qualities;

    /**
     * Models with speed or quality options print on LIST paper and take no code page.
     */
    Printers(SendSpeed[] sendSpeed, Quality[] qualities)
    {
        this(null, new PaperType[]{PaperType.LIST}, sendSpeed, qualities);
    }

    Printers(Quality[] qualities)
    {
        this(null, qualities);
    }

    Printers(SendSpeed[] sendSpeed)
    {
        this(sendSpeed, null);
    }

    Printers(String[] codePages)
    {
        this(codePages, new PaperType[]{PaperType.LIST});
    }

    /**
     * Leaves send speeds and qualities null.
     */
    Printers(String[] codePages, PaperType[] paperTypes)
    {
        this(codePages, paperTypes, null, null);
    }

    Printers(
            String[] codePages,
            PaperType[] paperTypes,
            SendSpeed[] sendSpeed,
            Quality[] qualities)
    {
        this.codePages = codePages;
        this.paperTypes = paperTypes;
        this.sendSpeed = sendSpeed;
        this.qualities = qualities;
    }

    /**
     * Arguments a model does not use have no effect and may be null.
     */
    public abstract IPrinter createPrinter(String codePage, SendSpeed speed, Quality quality);
}
