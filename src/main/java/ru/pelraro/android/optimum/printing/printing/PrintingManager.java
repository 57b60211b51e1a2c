/*
 * Runs print jobs on a background AsyncTask, one at a time, through a single shared instance. For
 * each item of a PrintingTaskInfo, it builds the printer and connection from the settings and
 * renders the form template page by page as text, as a raster or as collected PDF pages. When the
 * PDF printer wrote a file, that file is merged into a running combined PDF, which is opened in a
 * viewer at the end. A weakly held listener receives progress and the last exception, and
 * getException lets callers poll and clear that exception.
 */
package ru.pelraro.android.optimum.printing.printing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import com.tom_roush.pdfbox.multipdf.PDFMergerUtility;

import ru.pelraro.android.optimum.common.network.NetworkAddress;
import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.printing.PrintingTaskInfo;
import ru.pelraro.android.optimum.printing.log.Logger;
import ru.pelraro.android.optimum.printing.prefs.IPrinterSettings;
import ru.pelraro.android.optimum.printing.printing.connection.BluetoothConnection;
import ru.pelraro.android.optimum.printing.printing.connection.IConnection;
import ru.pelraro.android.optimum.printing.printing.connection.NowhereConnection;
import ru.pelraro.android.optimum.printing.printing.connection.WiFiConnection;
import ru.pelraro.android.optimum.printing.printing.form.Form;
import ru.pelraro.android.optimum.printing.printing.object.TextRaster;
import ru.pelraro.android.optimum.printing.printing.printers.HPPCL3GUIPrinter;
import ru.pelraro.android.optimum.printing.printing.printers.IPrinter;
import ru.pelraro.android.optimum.printing.printing.printers.IPrinterRaster;
import ru.pelraro.android.optimum.printing.printing.printers.IPrinterText;
import ru.pelraro.android.optimum.printing.printing.printers.PDFPrinter;
import ru.pelraro.android.optimum.printing.printing.printform.IPrintForm;
import ru.pelraro.android.optimum.printing.printing.storage.VariableStorage;

public class PrintingManager {
    /**
     * Minimum time in ms a text page is allowed before the next one; printText pads the pause to
     * reach it.
     */
    private static final int MIN_PAGE_PRINTING_TIME_TEXT = 6000;
    /** Background task for printing */
    private class PrintingTask extends AsyncTask <PrintingTaskInfo, Object, WeakReference<IPrintProgressListener>> {

        /**
         * Last failure among the items; a later failure overwrites an earlier one, and it is
         * cleared once delivered to a live listener or read through getException.
         */
        private Exception _exception = null;
        @Override
        protected WeakReference<IPrintProgressListener> doInBackground(PrintingTaskInfo ... infos) {
            // Gives the worker thread a Looper when it has none; prepare is guarded because it
            // throws on a thread that already has one.
            if (Looper.myLooper() == null)
                Looper.prepare();

            // Sent before any checks, so the listener hears of the start even when no info is
            // passed.
            publishProgress("");
            // Returning null here makes onPostExecute skip onComplete.
            if (infos == null || infos.length <= 0)
                return null;
            PrintingTaskInfo info = infos[0];
            // The PDF printer writes to a fixed path; _old holds the combined output of earlier
            // items and _merged is a copy of the latest item used as merge input.
            String realFileName = PDFPrinter.PATH.toString();
            String fileNameForOld = realFileName + "_old";
            String fileNameForNotOld = realFileName + "_merged";
            // Files from a previous run are removed so they are not merged into this job.
            FileUtils.deleteFileIfExists(realFileName);
            FileUtils.deleteFileIfExists(fileNameForOld);
            FileUtils.deleteFileIfExists(fileNameForNotOld);

            for (PrintingTaskInfo.Item i : info.getItems()) {

                IPrintForm form = i.getForm();
                // Items whose form asks for zero copies are skipped entirely.
                if (form != null && form.copies() == 0)
                    continue;
                Logger.info(TAG, "Going to print Document/Report");
                if (form != null) {
                    Logger.info(TAG, "FormType: id= %d name= %s", form.type().id(), form.type().name());
                    Logger.info(TAG, "FormKind: id= %d name= %s", form.kind().id(), form.kind().name());
                }
                // Clearing the output path first means the existence check below only sees a file
                // written for this item.
                FileUtils.deleteFileIfExists(realFileName);
                try {
                    VariableStorage storage = i.getStorage();
                    doPrint (form.template(), info.getSettings(), storage, form.copies(), info.getContext());
                } catch (Exception e) {
                    _exception = e;
                    String message = e.getMessage();
                    if (message == null)
                        message = new String();
                    Logger.error(TAG, message, e);
                }

                // The new PDF is copied to _merged, appended after _old when that exists, written
                // back to the output path, then saved as the new _old. Example: item one yields A,
                // so _old becomes A; item two yields B, so the output and _old become A+B.
                if (new File(PDFPrinter.PATH.toString()).exists()) {
                    PDFMergerUtility ut = new PDFMergerUtility();
                    try {
                        FileUtils.copyFile(PDFPrinter.PATH.toString(), fileNameForNotOld);
                        if (new File(fileNameForOld).exists())
                            ut.addSource(fileNameForOld);
                        ut.addSource(fileNameForNotOld);
                        ut.setDestinationFileName(PDFPrinter.PATH.toString());
                        ut.mergeDocuments();
                        FileUtils.copyFile(PDFPrinter.PATH.toString(), fileNameForOld);
                    } catch (FileNotFoundException e) {
                        Logger.warn(TAG, "Could not do merge. File not exists");
                    } catch (IOException e) {
                        Logger.warn(TAG, "Could not do merge. IOException.");
                    }
                }
            }
            // If the last item produced no PDF, the combined file from earlier items becomes the
            // result.
            File f = new File(PDFPrinter.PATH.toString());
            if (!f.exists())
                new File(fileNameForOld).renameTo(f);
            // Opens the result in an app that handles PDFs; NEW_TASK is required when starting an
            // activity from a context that is not an Activity.
            if (f.exists()) {
                Uri path = Uri.fromFile(f);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(path, "application/pdf");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                info.getContext().startActivity(intent);
            }
            // Non-null return is what makes onPostExecute report completion.
            return _listener;
        }

        public Exception getException() {
            return _exception;
        }
        public void resetException() {
            _exception = null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // Only single-value updates are forwarded, cast to String; the weak reference is
            // resolved each time because the listener may already be gone.
            if (values == null)
                return;
            if (_listener == null)
                return;
            if (values.length == 1) {
                IPrintProgressListener listener = _listener.get();
                if (listener != null)
                    listener.onProgress((String)values[0]);
            }
        }

        @Override
        protected void onPostExecute(WeakReference<IPrintProgressListener> reference) {
            if (reference != null) {
                IPrintProgressListener listener = _listener.get();
                if (listener != null) {
                    listener.onComplete(_exception);
                    _exception = null;
                }
            }
        }
    }
    public static final String TAG = "Printing";

    /**
     * Eagerly created singleton; the task and listener fields below are shared by all callers.
     */
    private static PrintingManager _instance = new PrintingManager();
    /**
     * Held weakly, so the manager does not keep the listener reachable; callbacks are dropped once
     * it is collected.
     */
    private WeakReference<IPrintProgressListener> _listener = null;

    private PrintingTask _task = null;
	public static PrintingManager getInstance () { return _instance; }
	
    public AsyncTask.Status getStatus () {
        // PENDING before the first print call, afterwards the state of the latest task.
        if (_task == null)
            return AsyncTask.Status.PENDING;
        return _task.getStatus();
    }
    public Exception getException () {
        if (_task == null)
            return null;
        // Reading clears the stored exception, so a second call returns null until another
        // failure.
        Exception res = _task.getException();
        _task.resetException();
        return res;
    }
    /** Set listener for printing process */
    public void setListener(IPrintProgressListener listener) {
        // Replaces any previous listener; a running task also reports to the new one because it
        // reads this field at callback time.
        _listener = new WeakReference<IPrintProgressListener>(listener);
    }
    /** Performs asynchronous printing 
     * @param info Structure with all required initial data
     * */
    public void print (PrintingTaskInfo info) {
        // && binds tighter than ||, so the call is refused when info is null or when an earlier
        // task has not finished.
        if (_task != null && _task.getStatus() != AsyncTask.Status.FINISHED || info == null) {
            Logger.warn(TAG, "Only one printing task canbe executed at the same time.");
            return;
        }
        // An AsyncTask instance can run only once, so each job gets a fresh task.
        _task = new PrintingTask();
        _task.execute(info);
    }
    /** Performs synchronous printing */
    private void doPrint(String template, IPrinterSettings settings, VariableStorage storage, int copies, Context context) throws IOException, NullPointerException {			
        Logger.info(TAG, "Printing started");
        // Checked before any printer or connection is built.
        if (template == null || storage == null) {
            throw new NullPointerException("Template and/or Storage could not be Null");
        }

        long start =  System.currentTimeMillis();
        // Negative copy counts become zero, which prints no pages.
        if (copies < 0) copies = 0;
        IConnection connection;
        IPrinter printer;
        // Fails with a configuration error before anything is created; callers see it as an
        // IOException.
        if (settings.getPrinterType() == null|| settings.getPrinterAddress() == null ) {
            throw new PrinterConfigurationException("Printer type or address did not specified!");
        }
        connection = createConnection (settings.getPrinterConnection(), settings.getPrinterAddress(), settings.isSecurity());
        printer = settings.getPrinterType().createPrinter(settings.getTypeface(), settings.getCodePage(), settings.getSendSpeed(), settings.getQuality());
        // Page size is fixed to A4, while paper type comes from settings and orientation, font
        // size and line spacing from the template.
        printer.setPageSize(PageSize.A4);
        printer.setPaperType(settings.getPaperType());
        // Only the PDF printer loads a font, and it needs the context to do so.
        if (printer instanceof PDFPrinter)
            ((PDFPrinter) printer).loadFont(context);
        PageOrientation orientation = Form.getOrientation(template);
        printer.setPageOrientation(orientation);
        double fontSize = Form.getFontSize(template);
        printer.setFontSize(fontSize);

        // A template line height of exactly 1 turns on tight lines; any other value leaves the
        // printer default.
        if (Form.getLineHeight(template) == 1) {
            printer.setTightLines(true);
        }
        // On failure the connection is closed here, since the finally block below is not yet
        // reached.
        try {
            printer.prepare(connection);
        } catch(IOException e) {
            Logger.info(TAG, "Could not do printing");
            connection.disconnect();
            throw e;
        }
        Form form = new Form(template, printer, storage);
        try {
            print (printer, connection, form, copies);
        } finally {
            // The connection is closed even when printing throws.
            connection.disconnect();
        }
        Logger.info(TAG, "Printing completed in " + String.format("%.2f", (System.currentTimeMillis() - start) / 1000.0f) + " s");
    }

    /**
     * Closes and reopens the link; used between pages for the HP PCL3 GUI printer over Wi-Fi.
     */
    private void refreshConnection(IConnection connection) throws IOException {
        connection.disconnect();
        connection.connect();
    }
    private void print(IPrinter printer, IConnection connection, Form form, int copies) throws IOException {
        // Pages for the PDF printer from every copy are gathered here and written as one document
        // at the end.
        List<String[]> docs = new ArrayList<>();
        for (int i = 0; i < copies; i++) {
            long start = System.currentTimeMillis();
            // Pages are requested by index from 0 until getPageText returns null, and each copy
            // requests the whole form again.
            String[] page = form.getPageText(0);
            Logger.info(TAG, "Pages prepared in %s s", String.format("%.2f", (System.currentTimeMillis() - start) / 1000.0f));
            int count = 0;
            while (page != null) {
                Logger.debug(PrintingManager.class.getSimpleName(), "Start printing page...");
                // PDFPrinter is checked inside the raster branch, so its pages are only collected,
                // not sent; a printer of neither kind prints nothing.
                if (printer instanceof IPrinterRaster) {
                    if (printer instanceof PDFPrinter) {
                        docs.add(page);
                    } else {
                        printRaster((IPrinterRaster)printer, connection, page);
                    }
                } else if (printer instanceof IPrinterText){
                    printText((IPrinterText)printer, connection, page);
                }
                page = form.getPageText(++count);
                Logger.debug(PrintingManager.class.getSimpleName(), "Page printing complete");
                // The connection is reopened after every page, the last one included.
                if (connection instanceof WiFiConnection && printer instanceof HPPCL3GUIPrinter)
                    refreshConnection(connection);
            }
        }
        if (docs.size() > 0 && (printer instanceof PDFPrinter)) {
            ((PDFPrinter)printer).print(docs);
        }
    }
    private void printText(IPrinterText printer, IConnection connection, String[] page) throws IOException{
        long start = System.currentTimeMillis();
        try {
            printer.prepare(connection);
        } catch(IOException e) {
            Logger.info(TAG, "Could not do printing");
            throw e;
        }
        // Trailing null lines are dropped, but nulls before the last non-null line are still sent.
        // Example: [a, null, b, null] sends a, null, b.
        int lastNotNull = -1;
        for (int j = page.length - 1; j >= 0; j--) {
            if (page[j] != null) {
                lastNotNull = j;
                break;
            }
        }
        for (int j = 0; j < lastNotNull + 1; j++) {
            printer.printText(page[j]);
            try {
                // A 100 ms pause after each line paces output to the printer.
                Thread.sleep(100);
            } catch (InterruptedException e) {}
        }
        printer.finish();
        long end = System.currentTimeMillis();
        long spendTime = end - start;
        // The pause after the page is 3 s plus whatever remains of the 6 s minimum. Example: a
        // page sent in 2 s waits 3 + 4 = 7 s, while one taking 8 s waits 3 s.
        long sleepTime = PAGE_TIME_SPAN;
        try {
            if (spendTime < MIN_PAGE_PRINTING_TIME_TEXT) {
                sleepTime = PAGE_TIME_SPAN + (MIN_PAGE_PRINTING_TIME_TEXT - spendTime);
            }
            Thread.sleep(sleepTime );
        } catch (InterruptedException e) {}
    }
    /**
     * Fixed pause in ms after each text or raster page.
     */
    private static final int PAGE_TIME_SPAN = 3000;

    private void printRaster(IPrinterRaster printer, IConnection connection, String[] page) throws IOException{

        try {
            printer.prepare(connection);
        } catch(IOException e) {
            Logger.info(TAG, "Could not do printing");
            throw e;
        }
        // The page text is drawn between startRaster and endRaster, then finish closes the page.
        printer.startRaster();
        final long start = System.currentTimeMillis();
        new TextRaster(page).draw(printer);
        Logger.info(TAG, "Raster prepared in " + String.format("%.2f", (System.currentTimeMillis() - start) / 1000.0f) + " s");
        printer.endRaster();
        printer.finish();
        try {
            Thread.sleep(PAGE_TIME_SPAN );
        } catch (InterruptedException e) {}
    }
    /**
     * Builds the transport for the configured type: Bluetooth uses the address as a MAC, Local
     * yields a NowhereConnection, and Wi-Fi parses the host from group 1 and the port from group 2
     * of the address pattern.
     */
    public static IConnection createConnection(RemoteSettings.ConnectionType type, NetworkAddress address, boolean security) {
        switch (type) {
            case Bluetooth:
                String mac = address.getAddress();
                return new BluetoothConnection(null, mac, security);
            case Local:
                return new NowhereConnection();
            case WiFi:
                // Port used when the address does not match the pattern; the host then stays null.
                int port = 9100;
                String ip = null;
                Matcher m = WiFiConnection.PATTER_ADDRESS.matcher(address.getAddress());
                if (m.find()) {
                    ip = m.group(1);
                    port = Integer.parseInt(m.group(2));
                }
                return new WiFiConnection(ip, port);
            // Any other connection type yields null.
            default:
                return null;
        }
    }

}
