package ru.pelraro.android.optimum.printing.printing.printers;

import java.io.IOException;
import java.io.OutputStream;

import ru.pelraro.android.optimum.common.util.ByteBuffer;
import ru.pelraro.android.optimum.printing.log.Logger;
import ru.pelraro.android.optimum.printing.printing.PageOrientation;
import ru.pelraro.android.optimum.printing.printing.PageSize;
import ru.pelraro.android.optimum.printing.printing.connection.IConnection;

/**
 * Abstract. Base class for those printers, which support
 * simple text printing.
 */
public abstract class PrinterBase implements IPrinter {

    /**
     * Printer sends real data only after whole packet collects.
     */
    protected static final int PACKAGE_SIZE = 512;
    /**
     * Number of write attempts; a reconnect comes between them.
     */
    private static final int TRY_TO_RECONNECT = 2;
    private static final int RECONNECT_TIMEOUT = 2500; // ms
    private static final double DEFAULT_FONT = 8;
    /**
     * Only stored and returned here; any effect is up to subclasses.
     */
    protected boolean _isTightLines = false;

    /**
     * Pause in ms after each packet sent directly, giving the device time to take in the data; 0
     * turns it off.
     */
    protected int _timeout = 30;

    /**
     * Package buffer.
     */
    protected ByteBuffer _buffer = new ByteBuffer(PACKAGE_SIZE * 3 / 2);
    /**
     * Connection for the work.
     */
    protected IConnection _connection = null;
    protected OutputStream _stream = null;
    protected PageOrientation _pageOrientation = PageOrientation.LANDSCAPE;
    protected double _fontSize = DEFAULT_FONT;
    protected PageSize _pageSize = PageSize.A4;
    protected boolean _prepared = false;
    protected int _linesPerPage = 0;
    protected int _lineWidth = 0;

    /**
     * @return the amount of symbols in one line.
     */
    @Override
    public int getLineWidth() {
        return _lineWidth;
    }

    /**
     * @return the amount of lines on page.
     */
    @Override
    public int getLinesPerPage() {
        return _linesPerPage;
    }

    @Override
    public void setPageOrientation(PageOrientation orientation) {
        // Page settings are fixed once the printer has been prepared.
        if (isPrepared()) {
            throw new IllegalStateException("Can not change settings of Prepared Printer.");
        }

        _pageOrientation = orientation;
    }

    @Override
    public PageOrientation getPageOrientation() {
        return _pageOrientation;
    }

    /**
     * @return actual page size on printer.
     */
    @Override
    public PageSize getPageSize() {
        return _pageSize;
    }

    @Override
    public void setPageSize(PageSize size) throws IllegalStateException {
        if (isPrepared()) {
            throw new IllegalStateException("Can not change settings of Prepared Printer.");
        }
        _pageSize = size;
    }

    /**
     * @return true - if printer is ready to print data.
     */
    @Override
    public boolean isPrepared() {
        return _prepared;
    }

    /**
     * Prepare printer to print.
     * @param connection - connection for interactions.
     */
    @Override
    public void prepare(IConnection connection) throws IOException {
        _connection = connection;
        // _prepared is not set here; subclasses are expected to set it.
        _buffer = new ByteBuffer(3 * PACKAGE_SIZE / 2);
    }

    /**
     * Refresh Printer.
     */
    @Override
    public void finish() {
        flush();
        _prepared = false;
        _stream = null;
    }

    /**
     * Send <code>data</code> to the printer.
     * @param data - data for send.
     */
    protected void sendData(byte[] data) {
        // Goes through the buffer: nothing reaches the device until PACKAGE_SIZE bytes have
        // gathered or flush is called.
        sendData(data, data.length);
    }

    /**
     * Send <code>data</code> to the printer.
     * @param data - data for send.
     */
    protected void sendData(String data) {
        // Uses the platform default charset, so non-ASCII text depends on the device.
        byte[] b = data.getBytes();
        sendData(b, b.length);
    }

    /**
     * Send <code>size</code> bytes to the printer.
     * @param data data for send
     * @param size size of data
     */
    protected void sendData(byte[] data, int size) {
        _buffer.write(data, size);
        // A package that was not sent stays in the buffer, to go with the next one or at flush.
        if (_buffer.getLength() >= PACKAGE_SIZE && sendDirect(_buffer.getBytes(), _buffer.getLength())) {
            // A new, larger buffer follows the first one; the capacity is only an initial size.
            _buffer = new ByteBuffer(PACKAGE_SIZE * 4);
        }
    }

    /**
     * Send <code>data</code> directly to the printer.
     * @param data - data, which will be sent.
     * @return true if data was sent successfully.
     */
    protected boolean sendDirect(byte[] data) {
        return sendDirect(data, data.length);
    }

    /**
     * Send <code>size</code> bytes to the printer.
     * @param data data for send
     * @param size size of data
     * @return true if data was sent successfully.
     */
    protected boolean sendDirect(byte[] data, int size) {

        // With no connection the data is dropped and false is returned without a retry.
        if (_connection.isConnected()) {
            try {
                if (_stream == null)
                    _stream = _connection.getOutputStream();

                // Try to write 2 times
                boolean sent = false;
                for (int i = 0; i < TRY_TO_RECONNECT; ++i) {
                    try {
                        _stream.write(data, 0, size);
                        _stream.flush();
                        sent = true;
                        break;
                    } catch (Exception e) {
                        Logger.error("PrinterBase", e.getLocalizedMessage());
                        Logger.info("PrinterBase", "Try to reconnect : %d", i + 1);

                        // Reconnect and pause before the next attempt
                        _connection.disconnect();
                        _connection.connect();
                        _stream = _connection.getOutputStream();
                        try {
                            Thread.sleep(RECONNECT_TIMEOUT);
                        } catch (InterruptedException e1) {
                            // An interrupted pause goes on to the next attempt at once.
                            continue;
                        }
                    }
                }

                if (!sent) {
                    return false;
                }

                if (_timeout != 0) {
                    try {
                        Thread.sleep(_timeout);
                    } catch (InterruptedException e) {
                        // An interrupt during the pause after a successful write still counts as
                        // success.
                        return true;
                    }
                }

                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    protected void flush() {
        // flush last buffer data
        if (_buffer.getLength() > 0) {
            sendDirect(_buffer.getBytes(), _buffer.getLength());
        }
        // After flush the buffer is null, so sendData fails until prepare creates a new buffer.
        _buffer = null;
    }

    /**
     * Set font size.
     * @param size font size (pt).
     */
    @Override
    public void setFontSize(double size) {
        // Zero or negative sizes fall back to 8 pt.
        _fontSize = size <= 0 ? DEFAULT_FONT : size;
    }

    /**
     * @return font size.
     */
    @Override
    public double getFontSize() {
        return _fontSize;
    }

    /**
     * Set tight lines (with line spaces).
     * @param tight true, if you whant tight lines.
     */
    @Override
    public void setTightLines(boolean tight) {
        _isTightLines = tight;
    }


    /**
     * @return true, if line spaces are activated.
     */
    @Override
    public boolean isTightLines() {
        return _isTightLines;
    }
}
