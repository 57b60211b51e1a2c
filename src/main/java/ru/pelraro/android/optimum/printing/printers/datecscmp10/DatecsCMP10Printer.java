/*
 * Text-only printer driver that sends each text as one SendText command framed by Command.
 * printText replaces box-drawing characters with ASCII: junctions and corners become '+', vertical
 * lines '|' and horizontal lines '-'. prepare must run first: it sets a 32-character line and 1000
 * lines per page, opens the connection and marks the printer prepared. Paper type is ignored.
 */
package ru.pelraro.android.optimum.printing.printers.datecscmp10;

import java.io.IOException;

import ru.pelraro.android.optimum.printing.connection.IConnection;
import ru.pelraro.android.optimum.printing.printers.IPrinterText;
import ru.pelraro.android.optimum.printing.printers.PaperType;
import ru.pelraro.android.optimum.printing.printers.PrinterBase;

public class DatecsCMP10Printer extends PrinterBase implements IPrinterText {

    /**
     * Box-drawing crossings, tees and corners, all printed as PLUS.
     */
    char[] unsupported = new char[] { '\u253c', '\u2524', '\u251c', '\u252c',
            '\u2534', '\u250c', '\u2510', '\u2514', '\u2518' };

    public static final char COLUMN_DELIMETER = '\u2502';
    public static final char ROW_DELIMETER = '\u2500';
    public static final char PLUS = '+';

    @Override
    public void printText(String text) {
        try {
            String pText = text;
            if (pText != null) {
                for (int i = 0; i < unsupported.length; i++) {
                    pText = pText.replace(unsupported[i], PLUS);
                }
                pText = pText.replace(COLUMN_DELIMETER, '|').replace(ROW_DELIMETER,
                        '-');
            }
            // The frame allows at most 212 bytes of parameters including the delimiter, so text
            // over 211 encoded bytes makes create throw InvalidParameters, which is rethrown below
            // as a RuntimeException.
            Command cmd = Command.create(Commands.SendText,
                    new Parameter[] { Parameter.create(Parameter.Type.String,
                            pText) });
            sendDirect(cmd.getData());
            try {
                // 100 ms pause after each send.
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        } catch (InvalidParameters e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setPaperType(PaperType paperType) throws IllegalStateException {
        // do nothing
    }

    @Override
    public void prepare(IConnection connection) throws IOException {
        super.prepare(connection);
        _lineWidth = 32;
        _linesPerPage = 1000;
        _connection.connect();
        _prepared = true;
    }
}
