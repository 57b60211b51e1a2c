/*
 * Single entry point that forwards fiscal operations to one current device, by default a new
 * Yarus. The listener set here is kept across device swaps: setDevice detaches it from the old
 * device and attaches it to the new one. Because the default device comes from FiscalDevices,
 * first use requires PrintService to be initialized.
 */
package ru.pelraro.android.optimum.printing.fiscal;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.options.IOptionsManager;
import ru.pelraro.android.optimum.printing.PrintService;
import ru.pelraro.android.optimum.printing.fiscal.data.IFiscalItem;
import ru.pelraro.android.optimum.printing.prefs.IFiscalSettings;
import ru.pelraro.android.optimum.R;

public class FiscalRegistrator {
    private static FiscalRegistrator _instance = new FiscalRegistrator();
    private IFiscalDevice _device = FiscalDevices.YARUS.createDevice();
    private IListener _listener = null;

    private FiscalRegistrator() {
    }

    public static FiscalRegistrator getInstance() {
        return _instance;
    }

    public void setListener(IListener listener) {
        _listener = listener;
        if (_device != null)
            _device.setListener(_listener);
    }

    public boolean isRunning() {
        boolean result = false;
        if (_device != null) {
            result = _device.isRunning();
        }

        return result;
    }

    public void register() {
        _device.registerUser();
    }

    protected void setDevice(IFiscalDevice device) {
        if (_device != null)
            _device.setListener(null);
        _device = device;
        _device.setListener(_listener);
    }

    public void connect(IFiscalSettings settings, IOptionsManager optionsManager) {
        _device.connect(settings, optionsManager);
    }

    public void disconnect() {
        _device.disconnect();
    }

    public void billCancel() {
        _device.billCancel();
    }

    public void billComplete() {
        _device.billComplete();
    }

    public void sellDocument(ArrayList<IFiscalItem> collection) {
        // Locking the device keeps one document's add, start and sell sequence from interleaving
        // with another sellDocument or sellPayment call.
        synchronized (_device) {
            int i;
            // Every item is added to the device before the bill starts, then each is sold in the
            // same order.
            for (i = 0; i < collection.size(); i++) {
                IFiscalItem item = collection.get(i);
                _device.add(item);
            }
            _device.billStart();
            for (i = 0; i < collection.size(); i++) {
                IFiscalItem item = collection.get(i);
                _device.sell(item);
            }
        }
    }

    public void sellPayment(double sum) {
        synchronized (_device) {
            // A payment is a one-line bill: the payment item is added, the bill started, and the
            // sum sold under PAYMENT_ID with quantity 1.0.
            _device.addPaymentItem(PrintService.getContext().getString(R.string.fiscal_payment_text), sum);
            _device.billStart();
            _device.sell(IFiscalDevice.PAYMENT_ID, sum, 1.0);
        }
    }

    public void report(IFiscalDevice.Report report) {
        _device.report(report);
    }

    public void report(IFiscalDevice.Report report, Date start, Date end) {
        _device.report(report, start, end);
    }

    public void moneyPull(double amount) {
        _device.moneyPull(amount);
    }

    public void moneyPush(double amount) {
        _device.moneyPush(amount);
    }
}
