/*
 * Operations a fiscal device driver offers: connection, bill building and selling, cash in and
 * out, reports, and parsing of incoming reply bytes.
 */
package ru.pelraro.android.optimum.printing.fiscal;

import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.options.IOptionsManager;
import ru.pelraro.android.optimum.printing.fiscal.data.IFiscalItem;
import ru.pelraro.android.optimum.printing.fiscal.exceptions.HandlingException;
import ru.pelraro.android.optimum.printing.prefs.IFiscalSettings;

public interface IFiscalDevice {
    void connect(IFiscalSettings settings, IOptionsManager optionsManager);

    void disconnect();

    /**
     * Item id used for payment sales; the value is Integer.MIN_VALUE, so it is negative.
     */
    int PAYMENT_ID = 0x80000000;

    public void registerUser();

    void add(IFiscalItem item);

    void addPaymentItem(String name, double sum);

    void billStart();

    void billCancel();

    void sell(IFiscalItem item);

    void sell(int id, double cost, double quantity);

    void billComplete();

    void moneyPull(final double sum);

    void moneyPush(final double sum);

    void report(Report report);

    void report(Report report, Date from, Date to);

    /**
     * ListenerTask calls this on every poll with all bytes read so far; the level of a thrown
     * HandlingException decides how it is logged.
     */
    List<Byte> handleResponse(List<Byte> bytes) throws HandlingException;

    boolean isRunning();

    void setListener(IListener listener);

    public enum Report {
        X,
        XLog,
        Z,
        FisacalReport
    }
}
