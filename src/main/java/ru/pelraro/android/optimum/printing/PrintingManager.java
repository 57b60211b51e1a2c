package ru.pelraro.android.optimum.printing;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.ActionLog;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.logic.IPrintForm;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.exception.PrinterConfigurationException;
import ru.pelraro.android.optimum.printing.connection.BluetoothConnection;
import ru.pelraro.android.optimum.printing.connection.IConnection;
import ru.pelraro.android.optimum.printing.connection.WiFiConnection;
import ru.pelraro.android.optimum.printing.form.Form;
import ru.pelraro.android.optimum.printing.object.TextRaster;
import ru.pelraro.android.optimum.printing.printers.HPPCL3GUIPrinter;
import ru.pelraro.android.optimum.printing.printers.IPrinter;
import ru.pelraro.android.optimum.printing.printers.IPrinterRaster;
import ru.pelraro.android.optimum.printing.printers.IPrinterText;
import ru.pelraro.android.optimum.printing.storage.StorageFactory;
import ru.pelraro.android.optimum.printing.storage.VariableStorage;
import ru.pelraro.android.optimum.sync.NetworkAddress;
import ru.pelraro.android.optimum.ui.common.IProgressListener;
import ru.pelraro.android.optimum.ui.reports.IPrintableReport;

/**
 * <p>Printing manager.</p>
 * <p>Manager works through {@link ru.pelraro.android.optimum.printing.PrintingManager.PrintingTask} and
 * all calculations (creation of raster, sending, etc.)
 * must be performed in {@link PrintingTask#doInBackground(PrintingTaskInfo...)}</p>
 * <p>Initially manager must be created {@link #getInstance()}</p>
 */
public class PrintingManager
{
    /**
     * Used for information in log.
     */
    public final static String TAG = "Printing";

    /**
     * Pause after every page, in milliseconds.
     */
    private final static int PAGE_TIME_SPAN = 3000;
    /**
     * Text pages are padded so that each one takes at least this long plus PAGE_TIME_SPAN; a page
     * sent in 2000 ms then waits 3000 + 4000 ms.
     */
    private final static int MIN_PAGE_PRINTING_TIME_TEXT = 6000;

    /**
     * Eagerly created singleton; every print request shares this instance and its single task
     * slot.
     */
    private static PrintingManager _instance = new PrintingManager();
    /**
     * A weak reference, so the manager never keeps a UI listener alive.
     */
    private WeakReference<IProgressListener> _listener = null;

    private PrintingTask _task = null;

    /**
     * Returns instance of this class.
     *
     * @return instance of PrintingManager
     */
    public static PrintingManager getInstance()
    {
        return _instance;
    }

    /**
     * Returns status of PrintingTask
     *
     * @return {@link #getStatus()}
     */
    public AsyncTask.Status getStatus()
    {
        // Reports PENDING before the first task exists.
        return (_task == null) ? AsyncTask.Status.PENDING : _task.getStatus();
    }

    /**
     * Returns and reset exception of PrintingTask.
     *
     * @return {@link ru.pelraro.android.optimum.printing.PrintingManager.PrintingTask#getException()}
     */
    public Exception getException()
    {
        // Reading the exception also clears it, so a second call returns null until the next
        // failure.
        Exception res = null;

        if (_task != null)
        {
            res = _task.getException();
            _task.resetException();
        }

        return res;
    }

    /**
     * Sets {@link ru.pelraro.android.optimum.ui.common.IProgressListener}.
     *
     * @param listener
     */
    public void setListener(IProgressListener listener)
    {
        // Replaces any earlier listener; progress goes to the latest one set.
        _listener = new WeakReference<IProgressListener>(listener);
    }

    /**
     * Start a new printing task in UI thread. New task cannot be started
     * if previous one isn't complete.
     *
     * @param params {@link PrintingTaskInfo}
     */
    public void print(PrintingTaskInfo params)
    {
        // A new task starts only when none exists or the previous one has finished; a null params
        // value is ignored and only logged.
        if ((_task == null || _task.getStatus() == AsyncTask.Status.FINISHED) && params != null)
        {
            // AsyncTask instances are single use, so each job gets a fresh one.
            _task = new PrintingTask();
            _task.execute(params);
        }
        else
        {
            Logger.warn("PrintingManager", "Only one printing task can" +
                    "be executed at the same time.");
        }
    }

    /**
     * Prints form
     * @param templateNumber form template number
     * @param vars storage with variables
     * @param copies number of form copies
     * @throws IOException
     */
    private void doPrint(String templateNumber, VariableStorage vars, int copies)
            throws IOException, NullPointerException
    {
        Logger.info(TAG, "Printing started");
        // Null arguments are refused before any connection is opened.
        if (templateNumber == null || vars == null)
        {
            throw new NullPointerException("Template and/or Storage could not be Null");
        }
        
        long pt = System.currentTimeMillis();
        
        // Negative copy counts are clamped to zero, which prints nothing but still connects and
        // prepares the printer.
        if (copies < 0)
        {
            copies = 0; // just for safety
        }
        
        Settings pref = OptimumApplication.app().getPrinterSettings();
        IConnection connection = null;

        // init printer and connection
        if (pref.printer() != null && pref.address() != null)
        {
            // Both the printer type and the address must be configured, otherwise a configuration
            // exception is raised.
            connection = createConnection(pref.connectionType(), pref.address(), pref.isSecure());
        }
        else
        {
            throw new PrinterConfigurationException("Printer type or address "
                    + "did not specified!");
        }
        
        IPrinter printer = pref.printer()
                .createPrinter(pref.codePage(), pref.getSpeed(), pref.getQuality());
        // Page size is always A4, whatever the paper type is.
        printer.setPageSize(PageSize.A4);
        printer.setPaperType(pref.paper());
        printer.setPageOrientation(Form.getOrientation(templateNumber));   
        printer.setFontSize(Form.getFontSize(templateNumber));
        // Only an exact line height of 1.0 switches to tight lines.
        if (Form.getLineHeight(templateNumber) == 1.0f) {
        	printer.setTightLines(true);
        }
        
        try {
        try {
        	// A preparation failure is logged and rethrown; the connection is still disconnected.
        	printer.prepare(connection);
        } catch (IOException e) {
        	Logger.info(TAG, "Could not do printing");
        	throw e;
        }
        
        Form form = new Form(templateNumber, printer, vars);
        // The connection is closed whether printing succeeds or fails.
        print(printer, connection, form, copies);
        } finally {
        connection.disconnect();
        }

        Logger.info(TAG, "Printing completed in " + String.format("%.2f",
                (float) (System.currentTimeMillis() - pt) / 1000)
                + " s");
    }

    /**
     * Reopens the link by fully disconnecting and connecting again.
     */
    private void refreshConnection(IConnection conn) throws IOException
	{
		conn.disconnect();
		conn.connect();
	}

	/**
	 * Prints every page of the form once per copy; page numbers restart at 0 for each copy.
	 */
	private void print(IPrinter printer, IConnection connection, Form form, int copies) throws IOException
    {
    	for (int c = 0; c < copies; c++) {
    		int pagenum = 0;
        	// prepare pages to print
            long pp = System.currentTimeMillis();
        	// getPageText returns null after the last page, which ends the loop; if page 0 is
        	// null, nothing is printed.
        	String[] page = form.getPageText(pagenum);
        	Logger.info(TAG, "Pages prepared in %s s",
        			String.format("%.2f", (float) (System.currentTimeMillis() - pp)/1000));
        	
        	while (page != null)
        	{        		
        		Logger.debug("PrintingManager", "Start printing page...");
        		// A printer that is neither raster nor text is skipped without error.
        		if (printer instanceof IPrinterRaster)
        		{
        			printRaster((IPrinterRaster) printer, connection, page);
        		}
        		else if (printer instanceof IPrinterText)
        		{
        			printText((IPrinterText) printer, connection, page);
        		}
        		
        		pagenum++;
        		page = form.getPageText(pagenum);
        		Logger.debug("PrintingManager", "Page printing complete");

                // Over Wi-Fi the connection is reopened after each page for the HPPCL3GUI printer
                // only.
                if (connection instanceof WiFiConnection){
                    if (printer instanceof HPPCL3GUIPrinter){
                        refreshConnection(connection);
                    }
                }
        	}    	
    	}
    }    

    /**
     * Print page with text printer.
     * @param printer
     * @param connection
     * @param page
     * @throws IOException
     */
    private void printText(IPrinterText printer, IConnection connection, String[] page) throws IOException
    {
		long bpp = System.currentTimeMillis();
		long bep;
		try {
			// The printer is prepared again for every page, besides the preparation done in
			// doPrint.
			printer.prepare(connection); 
		} catch (IOException e) {
        	Logger.info(TAG, "Could not do printing");
        	throw e;
        }
		// Lines after the last non-null entry are not sent, but null lines before it are still
		// passed to printText.
		int lastLine = -1;
		for (int i = page.length-1; i >= 0; i--) {
			if (page[i] != null) {
				lastLine = i;
				break;
			}
		}
		// If every line is null or the page is empty, lastLine stays -1 and no line is sent.
		for (int i = 0; i < lastLine+1; i++) {
			printer.printText(page[i]);
			try
        	{
        		// 100 ms pause between lines; an interrupt only shortens this pause.
        		Thread.sleep(100);
        	}
        	catch (InterruptedException e2)
        	{
        	}
		}
		printer.finish();
		bep = System.currentTimeMillis() - bpp;
		long timeSpan2 = PAGE_TIME_SPAN;
		// Pads short pages up to the minimum text page time before the usual gap is added.
		if (bep < MIN_PAGE_PRINTING_TIME_TEXT) timeSpan2 += MIN_PAGE_PRINTING_TIME_TEXT - bep;
		try
    	{
    		Thread.sleep(timeSpan2);
    	}
    	catch (InterruptedException ex)
    	{
    	}
    }
    
    /**
     * Print page with raster printer.
     * @param printer
     * @param connection
     * @param page
     * @throws IOException
     */
    private void printRaster(IPrinterRaster printer, IConnection connection, String[] page) throws IOException
    {		
		// Each raster page prepares the printer again before its raster starts.
		try {
			printer.prepare(connection);
		} catch (IOException e) {
        	Logger.info(TAG, "Could not do printing");
        	throw e;
        }
		
		// startRaster and endRaster enclose the drawing, and finish is called after endRaster.
		printer.startRaster();  
			
		// render and send page
		long rp = System.currentTimeMillis();
		TextRaster text = new TextRaster(page);
		text.draw(printer);
		
		
		Logger.info(TAG, "Raster prepared in "
				+ String.format("%.2f", (float)
						(System.currentTimeMillis() - rp)/1000)
						+ " s");
		
		printer.endRaster();
		printer.finish();
		
		long timeSpan = PAGE_TIME_SPAN;
    	try
    	{
    		Thread.sleep(timeSpan);
    	}
    	catch (InterruptedException ex)
    	{
    	}
		    		
    }
    
    /**
     * Prints report on printer.
     * @param templateNumber form template number
     * @param printableReport report for printing
     * @param numberOfCopies number of copies
     * @throws NullPointerException
     * @throws IOException
     */
    private void doPrint(String templateNumber,
                         IPrintableReport printableReport, int numberOfCopies)
            throws NullPointerException, IOException
    {
        if (printableReport == null)
            throw new NullPointerException("Report couldnot be null");
        VariableStorage vars = StorageFactory.createStorage(printableReport, OptimumApplication.app());
        doPrint(templateNumber, vars, numberOfCopies);
    }

    /**
     * Prints document on printer.
     * @param templateNumber form template number
     * @param document document for printing
     * @param numberOfCopies number of copies
     * @throws NullPointerException
     * @throws IOException
     */
    private void doPrint(String templateNumber, Document document, int numberOfCopies)
            throws NullPointerException, IOException
    {
        if (document == null)
            throw new NullPointerException("Document couldnot be null");
        // Document variables are built in the language of the chosen template.
        VariableStorage vars = StorageFactory.createStorage(document, OptimumApplication.app(), Form.getLanguage(templateNumber).toString());
        doPrint(templateNumber, vars, numberOfCopies);
    }

    /**
     * Creates appropriate connection object, which is used by PrintableVisitor object.
     * @param connType
     */
    public static IConnection createConnection(RemoteSettings.ConnectionType connType, NetworkAddress addr, boolean isSecure)
    {
        IConnection conn = null;
        
        // Turns the configured connection type into a concrete connection; any other value leaves
        // the result null.
        switch (connType)
        {
            case Bluetooth:
            	String mac = null;
            	String name = addr.getAddress();
            	// The stored address is passed as the device name and the MAC stays null.
            	conn = new BluetoothConnection(mac, name, isSecure);
                break;
            case WiFi:
            	String addrWiFi = null;
            	// Port 9100 is used when the address does not match the IP:port pattern, and then
            	// the host is null as well.
            	int port = 9100;
            	Matcher m = WiFiConnection.PATTER_ADDRESS.matcher(addr.getAddress());
            	if (m.find())
            	{
            		addrWiFi = m.group(1);
            		port = Integer.parseInt(m.group(2));
            	}
              // A port from the pattern that is not a number makes parseInt throw.
              conn = new WiFiConnection(addrWiFi, port);
                break;
        }
        
        return conn;
    }
    
    /**
     * <p>Document(Report) printing task.</p>
     * <p>Prints data received from {@link ru.pelraro.android.optimum.printing.PrintingManager.PrintingTaskInfo}</p>
     * <p>0 or more Documents (Reports) can be sent to printing.<br/>
     * Each Document (Report) can be sent in more that 1 form or template number <br/>
     * (especially {@link ru.pelraro.android.optimum.ui.reports.IPrintableReport}
     * only has 1 (default) template).<br/>
     * The same Document (Report) in different forms can be sent multiple times (but
     * this use case is never used).<br/>
     * Each From can be sent more that 1 time (by copies - {@link IPrintForm#copies()}<br/>
     * Only if copies > 0.
     * </p>
     * <p>Each printing form requires:<br/>
     * <ul>
     * <li>Printer type
     * <li>Connection type (Bluetooth or Wi-Fi). Connection type must be
     * the same for all printing Documents (Reports).
     * <li>Connection address (MAC or 'IP:port').
     * <li>Printer information (code table, feed type, etc)
     * </ul>
     * </p>
     */
    private class PrintingTask extends
            AsyncTask<PrintingTaskInfo,
                    Object, WeakReference<IProgressListener>>
    {
        private Exception _exception = null;

        /**
         * Returns exception
         */
        public Exception getException()
        {
            return _exception;
        }

        /**
         * Reset exception.
         */
		public void resetException() {
			_exception = null;
		}

        /**
         * Called in background thread.
         */
		@Override
        protected WeakReference<IProgressListener> doInBackground(
                PrintingTaskInfo... params)
        {
            // Gives the worker thread a looper before printing code runs on it.
            if (Looper.myLooper() == null)
                Looper.prepare();
            // A single empty message goes to the progress listener as the task begins.
            publishProgress("");

            // params.length == 1 - current printing routine supports only one printing task
            // per time
            WeakReference<IProgressListener> listener = null;
			// Only params[0] is printed; further task infos are ignored.
			if (params != null && params.length > 0) {
				// only first printing info is supported
				PrintingTaskInfo task = params[0];
				for (PrintingTaskInfo.Item item : task.items) {
					for (IPrintForm printForm : item.forms) {
						
						// printForm is present only in Document Properties (with printing option) and
						// if printing Document (non only Report)
                        if (printForm.copies() != 0)
                        {
                            Logger.info(TAG, "Going to print Document/Report");
                            // printForm was already dereferenced on the line above, so this check
                            // never prevents a null call.
                            if (printForm != null) {
                            	Logger.info(TAG, "FormType: id= %d name= %s", printForm.type().id(), printForm.type().name());
                            	Logger.info(TAG, "FormKind: id= %d name= %s", printForm.kind().id(), printForm.kind().name());
                            }
                            // Failures are caught per form, so later forms still print; only the
                            // last exception is kept.
                            try {
								// Document Properties can be printed
								if (item.data instanceof Document) {
									Document doc = (Document) item.data;
									
									// Logger
									if (doc != null) {
										Document.ID id = doc.getId();
										if (id != null) {
                                            Logger.info(TAG, "Document number: %s (%s)", doc
                                                            .getDocumentNumber().toString(),
                                                    id.toString());
										}
									}																

                                    // increment PrintsCount
                                    publishProgress("", doc.getId().id(), doc
                                            .getType(), doc.getDocumentNumber().toString(), printForm
                                            .kind().id(), printForm.type().name());

                                    // show ProgressDialog
                                    publishProgress(task.context
                                            .getString(R.string.printing_process));

								    // Document are printed (even Info Sheet)
								    doPrint(printForm.template(), doc,
										printForm.copies());
								    
                                }

								// Reports are printed
								else
								if (item.data instanceof IPrintableReport) {
									IPrintableReport report = (IPrintableReport) item.data;
									Logger.info(TAG, "Printing Report");

									// show ProgressDialog
									publishProgress(task.context
											.getString(R.string.printing_process));
																	
									doPrint(printForm.template(), report, printForm.copies());

								}
							} catch (Exception ex) {

								// possible printing exceptions
								_exception = ex;

								// An exception without a message is logged with an empty string.
								String message = ex.getMessage();
								if (message == null)
									message = new String();

								Logger.error(TAG, message, ex);
							}
						}
					}
				}
				// The listener is handed to onPostExecute only when at least one task info was
				// given.
				listener = PrintingManager.this._listener;
			}
			return listener;
        }

        @Override
        protected void onProgressUpdate(Object... values)
        {
            if (values != null)
            {
                // Six values carry print data for the action log, and one value is a progress
                // message; other lengths are ignored.
                if (values.length == 6)
                {
                    // document print info for the action log
                    ActionLog.logDocPrint((Integer) values[1],
                            (Integer) values[2], (String) values[3],
                            (Integer) values[4], (String) values[5]);
                }
                else if (_listener != null && values.length == 1)
                {
                    // message, that must be sent to ProgressDialog
                    IProgressListener listener = _listener.get();
                    if (listener != null)
                    {
                        listener.onProgress((String) values[0]);
                    }
                }
            }
        }

        /**
         * Called in UI thread.
         * Notifies the listener about completion.
         */
        @Override
        protected void onPostExecute(WeakReference<IProgressListener> result)
        {
            // Reads the current listener field rather than result; the exception is cleared only
            // after a listener has received it.
            if (result != null)
            {
                IProgressListener listener = _listener.get();
                if (listener != null)
                {
                    listener.onComplete(_exception);
                    _exception = null;
                }
            }
        }
    }

    /**
     * Storage of serial order of documents (reports) to be printed.<br/>
     * Documents (reports) must be printed in order it is stored<br/>
     * in {@link PrintingTaskInfo#items}.<br/>
     * Many task can be created and executed independently.<br/>
     * <p><b>Note: </b>This class is static and nested to avoid Memory leaks<br/>
     * Memory leaks take place only with non-static nested classes.<br/>
     * Even if these class is not Serializable, it does not have hidden parent.</p>
     */
    public static final class PrintingTaskInfo
    {
        /**
         * Need for printing
         * {@link Context#getString(int)}
         */
        private final Context context;

        /**
         * All items, that must be printed in this task
         */
        private final List<Item> items;

        /**
         * Creates printing task for printing 1 report
         * Otherwise requires explicit invoking
         * {@link #addTaskItem(Item)}
         *
         * @param context
         * @param report
         */
        public PrintingTaskInfo(Context context, IPrintableReport report)
        {
            // A report item always has exactly one form, the report's own print form.
            this(context, new Item(report));
        }

        /**
         * Creates printing task for printing 1 Document
         * Otherwise requires explicit invoking
         * {@link #addTaskItem(Item)}
         *
         * @param context
         * @param item
         */
        public PrintingTaskInfo(Context context, Item item)
        {
            // Presizes the list for one item.
            this(context, 1);
            items.add(item);
        }

        /**
         * itemsCount only sets the initial capacity; the list starts empty and is filled in order
         * with addTaskItem.
         */
        public PrintingTaskInfo(Context context, int itemsCount)
        {
            this.context = context;
            this.items = new ArrayList<Item>(itemsCount);
        }

        /**
         * Add to the end of print queue in this PrintingTask.
         *
         * @param item
         */
        public void addTaskItem(Item item)
        {
            this.items.add(item);
        }

        public static final class Item
        {
            /**
             * Always contains 1 Document (Report) object.<br/>
             * Presented as Object to avoid casting operations.
             */
            final Object data;

            /**
             * List of forms to print a single Document (Report).<br/>
             * Even single Report is presented as a list.
             */
            final List<IPrintForm> forms;

            /**
             * Creates single Item with a single Report<br/>
             * (Report printing requires always 1 form).
             *
             * @param report
             */
            Item(IPrintableReport report)
            {
                this.data = report;
                this.forms = new ArrayList<IPrintForm>(1);
                forms.add(report.getPrintForm());
            }

            /**
             * Constructor prepared for external initialization.
             *
             * @param doc
             * @param forms
             */
            public Item(Document doc, List<IPrintForm> forms)
            {
                // The list is stored as given, not copied, so later changes by the caller show up
                // here.
                this.data = doc;
                this.forms = forms;
            }

            /**
             * Creates single Item for single Document and single Form.
             *
             * @param doc
             * @param form
             */
            public Item(Document doc, IPrintForm form)
            {
                this.data = doc;
                this.forms = new ArrayList<IPrintForm>(1);
                forms.add(form);
            }

            public Document document()
            {
                // Returns null for report items.
                return (data instanceof Document) ? (Document) data : null;
            }
            
            public List<IPrintForm> forms()
            {
                return forms;
            }
        }
    }
}
