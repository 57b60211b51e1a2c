/*
 * Exposes Android app operations to Lua scripts through LuaJava. Each enum constant holds the
 * Lua-facing name it was built with and, through getFunction, creates a JavaFunction bound to a
 * LuaState. In each execute, arguments are read from stack index 2 onward, because index 1 holds
 * the function object itself. The function pushes its results and returns how many it pushed. Many
 * functions post dialogs or activity launches to the UI thread, then block the calling thread with
 * sleep-polling until a printing, fiscal, synchronization or activity-result callback sets a flag,
 * so they must be called from a non-UI thread.
 */
package ru.pelraro.android.optimum.core.lua;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Pair;
import android.util.SparseArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaException;
import org.keplerproject.luajava.LuaState;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.MathUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.DayResultListActivity;
import ru.pelraro.android.optimum.core.HomeActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.app.SynchronizationHelper;
import ru.pelraro.android.optimum.core.logic.DayManager;
import ru.pelraro.android.optimum.core.print.FiscalItemCollection;
import ru.pelraro.android.optimum.core.print.FiscalSettings;
import ru.pelraro.android.optimum.core.print.PrintTaskCreator;
import ru.pelraro.android.optimum.core.print.PrinterSettings;
import ru.pelraro.android.optimum.core.print.PrintingContext;
import ru.pelraro.android.optimum.core.reports.IPrintableReport;
import ru.pelraro.android.optimum.core.reports.Reports;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.ActionAttributesProvider;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentAttributes;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.LuaScript;
import ru.pelraro.android.optimum.logic.PaymentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.Invoice;
import ru.pelraro.android.optimum.logic.docs.ItemDetailsCollection;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Order;
import ru.pelraro.android.optimum.logic.docs.Payment;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.round.RounderUtils;
import ru.pelraro.android.optimum.logic.states.Session;
import ru.pelraro.android.optimum.logic.targets.Target;
import ru.pelraro.android.optimum.logic.targets.TargetHelper;
import ru.pelraro.android.optimum.printing.PrintingTaskInfo;
import ru.pelraro.android.optimum.printing.fiscal.FiscalRegistrator;
import ru.pelraro.android.optimum.printing.fiscal.IListener;
import ru.pelraro.android.optimum.printing.printing.IPrintProgressListener;
import ru.pelraro.android.optimum.printing.printing.PrintingManager;
import ru.pelraro.android.optimum.sync.SyncController;
import ru.pelraro.android.optimum.sync.process.SyncProcess;
import ru.pelraro.android.optimum.sync.SynchronizationConfig;
import ru.pelraro.android.optimum.sync.SynchronizationService;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * LuaJava's functions implementation.
 */
public enum LuaFunctions {

    /**
     * Joins every argument after the function object, each followed by a tab, then adds a newline
     * and logs the line at info level. For example, log("a", 5, nil) gives "a\t5\tnil\t\n". Values
     * that lua_tostring cannot convert show their type name instead.
     */
    Log("log") {
        @Override
        public JavaFunction getFunction(LuaState state) {
            JavaFunction log = new JavaFunction(state) {
                @Override
                public int execute() throws LuaException {
                    StringBuilder sb = new StringBuilder();
                    // The bound is read from getTop on each pass. With no arguments the loop body
                    // never runs, and only the newline is logged.
                    for (int i = 2; i <= this.L.getTop(); i++) {
                        int type = this.L.type(i);
                        String val = this.L.toString(i);
                        // toString returns null for values that are neither strings nor numbers,
                        // such as nil, booleans and tables. The Lua type name is logged in their
                        // place.
                        if (val == null)
                            val = this.L.typeName(type);
                        sb.append(val);
                        sb.append("\t");
                    }
                    sb.append("\n");
                    Logger.info("LuaEngine", sb.toString());
                    // Returns 0, so the Lua call yields no values.
                    return 0;
                }
            };
            return log;
        }
    },

    /**
     * Arguments are context, message, title and a LuaDialogs.Styles value. Shows a dialog and
     * blocks the Lua thread until the dialog's monitor is completed, then returns the monitor's
     * integer result as a Lua number.
     */
    ShowDialog("showDialog") {
        @Override
        public JavaFunction getFunction(LuaState state) {
            JavaFunction showDialog = new JavaFunction(state) {
                @Override
                public int execute() throws LuaException {
                    Context context = (Context) L.toJavaObject(2);
                    String msg = L.toString(3);
                    String title = L.toString(4);
                    LuaDialogs.Styles style = (LuaDialogs.Styles) L.toJavaObject(5);

                    // The dialog needs an Activity for runOnUiThread. For any other context the
                    // call logs an error and returns no values, so Lua receives nil.
                    if (!(context instanceof Activity)) {
                        Logger.error("LuaEngine", "Context have to be Activity to show dialog!");
                        return 0;
                    }
                    // The same monitor object goes to the dialog on the UI thread and to the
                    // polling loop on this thread. It is the only link between the two.
                    final LuaDialogs.Monitor monitor = new LuaDialogs.Monitor();

                    final Activity activity = (Activity) context;
                    // The dialog is only posted here. Building and showing it happen later on the
                    // UI thread, while this thread moves on to the wait loop.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Dialog dlg = LuaDialogs.createDialog(activity, title, msg, style, monitor);
                            dlg.show();
                        }
                    });

                    // Polls every 100 ms. An interrupt is printed and ignored, so only the monitor
                    // can end the wait.
                    while (!monitor.isCompleted()) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    int result = monitor.getResult();
                    // The result is pushed as a Lua number, and the 1 returned tells Lua to take
                    // one value.
                    L.pushNumber(result);
                    return 1;
                }
            };
            return showDialog;
        }
    },

    /**
     * Looks up a named script through LuaEngine and runs its source with LdoString in the same
     * LuaState. Globals the script defines are therefore visible to the caller afterwards.
     */
    DoScript("executeScript") {
        @Override
        public JavaFunction getFunction(LuaState state) {
            JavaFunction showDialog = new JavaFunction(state) {
                @Override
                public int execute() throws LuaException {
                    // Null when the argument is missing or is neither a string nor a number.
                    String scriptName = L.toString(2);

                    if (scriptName != null) {
                        LuaScript script = LuaEngine.getScript(scriptName);

                        if (script != null) {
                            // Runs the script synchronously on this thread, inside the current
                            // call.
                            L.LdoString(script.getScript());
                            return 1;
                        } else {
                            Logger.warn("LuaEngine", "executeScript called script does not exist");
                        }
                    } else {
                        Logger.warn("LuaEngine", "executeScript was called without params or params invalid");
                    }

                    // A missing name or an unknown script only logs a warning and returns no
                    // values.
                    return 0;
                }
            };
            return showDialog;
        }
    },

    /**
     * Arguments are context, document and number of copies. Only an ItemsDocument is printed, and
     * any other document returns true at once. Builds print items from a PrintingContext, starts
     * them on the shared PrintingManager, shows a waiting dialog, and blocks until the manager's
     * listener reports completion. Returns true only when no exception was reported.
     */
    PrintAvailableFormsDocument("printAvailableFormsDocument") {
        @Override
        public JavaFunction getFunction(LuaState state) {
            JavaFunction function = new JavaFunction(state) {
                // Holds the waiting dialog between the show runnable and the dismiss runnable.
                // Both are posted to the UI thread, the show first, so they run in that order.
                private Dialog _dialog = null;

                @Override
                public int execute() throws LuaException {
                    Context context = (Context) L.toJavaObject(2);
                    Document appDoc = (Document) L.toJavaObject(3);
                    if (appDoc instanceof ItemsDocument) {
                        ItemsDocument document = (ItemsDocument) appDoc;
                        // toInteger yields 0 when the argument is missing, and that value is
                        // passed on as the copy count.
                        int copies = L.toInteger(4);

                        PrintingContext pc = PrintingContext.create(context, document, copies);
                        if (pc == null) {
                            // пустой контекст рассматриваем как успешное
                            // завершение бизнес-процесса
                            Logger.warn("LuaFunctions", "Could not create PrintingCotnext");
                            L.pushBoolean(true);
                            return 1;
                        }

                        // Waits, polling every 500 ms, until the singleton manager's task is no
                        // longer RUNNING. Only then is a new listener installed and a job started,
                        // so this call does not attach to a job already in progress.
                        final PrintingManager printingManager = PrintingManager.getInstance();
                        while (printingManager.getStatus() == AsyncTask.Status.RUNNING) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                            }
                        }

                        // This check runs after the wait for the manager. A non-Activity context
                        // returns no values, not a boolean.
                        if (!(context instanceof Activity)) {
                            Logger.error("LuaEngine", "Context have to be Activity to show dialog!");
                            return 0;
                        }

                        final Activity activity = (Activity) context;
                        final LuaDialogs.Monitor monitor = new LuaDialogs.Monitor();
                        // onProgress is ignored. onComplete posts the dismiss to the UI thread,
                        // records completion and the exception in the monitor, and shows a toast
                        // for failures.
                        IPrintProgressListener listener = new IPrintProgressListener() {
                            @Override
                            public void onProgress(String nextItemTitle) {
                                // nothing
                            }

                            @Override
                            public void onComplete(Exception ex) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (_dialog != null) {
                                            _dialog.dismiss();
                                        }
                                    }
                                });
                                monitor.setCompleted();
                                monitor.setException(ex);

                                // An IOException gets the connection-failure message, any other
                                // non-null exception gets the generic printing message, and a null
                                // exception gets no toast.
                                if (ex instanceof IOException) {
                                    Toaster.showLongToast(context, R.string.printing_connection_exception);
                                } else if (ex != null) {
                                    Toaster.showLongToast(context, R.string.printing_exception);
                                }
                            }
                        };

                        // Set before print so the completion of this job reaches this call's
                        // monitor.
                        printingManager.setListener(listener);

                        // Posted before print starts. The dismiss runnable from onComplete is
                        // therefore queued after it on the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                _dialog = LuaDialogs.createWaiter(activity);
                                _dialog.show();
                            }
                        });

                        // Printer settings come from the context, and the task items come from the
                        // PrintingContext built above for the document and copy count.
                        PrintingTaskInfo printingTaskInfo = new PrintingTaskInfo(context, new PrinterSettings(context));
                        printingTaskInfo.addTaskItems(pc.getPrintingTaskItems());
                        printingManager.print(printingTaskInfo);

                        // Blocks here, polling every 100 ms, until onComplete runs on the printing
                        // side. Interrupts are swallowed.
                        while (!monitor.isCompleted()) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                            }
                        }

                        // Clears the reference so that a later call on this same function instance
                        // starts without a stale dialog.
                        _dialog = null;

                        // A null exception counts as success. For example, an IOException during
                        // printing makes this push false after the connection toast.
                        if (monitor.getException() == null) {
                            L.pushBoolean(true);
                        } else {
                            L.pushBoolean(false);
                        }
                    } else {
                        // Documents that are not ItemsDocument are reported as printed.
                        L.pushBoolean(true);
                    }
                    return 1;
                }
            };
            return function;
        }
    },

    /**
     * Arguments are context and client id. Prints the client sheet report only for clients whose
     * focus attribute equals 1, and at most once per calendar day per client. The last successful
     * print date is stored in Options under a key built from the client id. Returns true when
     * printing is skipped or succeeds, and false when the print job reports an exception.
     */
    PrintClientCard("tryToPrintClientCard") {
        @Override
        public JavaFunction getFunction(LuaState state) {
            JavaFunction function = new JavaFunction(state) {
                private Dialog _dialog = null;

                @Override
                public int execute() throws LuaException {
                    Context context = (Context) L.toJavaObject(2);
                    int clientId = L.toInteger(3);
                    Person client = Persons.getClient(clientId);
                    AttributeValue av = client.attributes().getFirstValue(Attributes.ID.ATTR_FOCUS_CLIENT);
                    // A missing attribute, or any value other than 1, skips printing and returns
                    // true.
                    if (av != null && av.getInteger() == 1) {
                        // Today's date and the stored date are both rendered through
                        // ToString.date. If the two strings are equal, the card was already
                        // printed today and nothing more is done.
                        String strNowDate = ToString.date(DateUtils.nowDate());
                        String strLastPrintOfClientCard = Options.getInstance().get(
                                "LuaReport40000125Print:" + clientId, "");
                        if (strNowDate.equals(strLastPrintOfClientCard)) {
                            L.pushBoolean(true);
                            return 1;
                        }
                        // Same 500 ms wait for the shared PrintingManager as in the other print
                        // functions, done before the listener is replaced.
                        final PrintingManager printingManager = PrintingManager.getInstance();
                        while (printingManager.getStatus() == AsyncTask.Status.RUNNING) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                            }
                        }
                        // A non-Activity context returns no values after the wait, and nothing is
                        // printed.
                        if (!(context instanceof Activity)) {
                            Logger.error("LuaEngine", "Context have to be Activity to show dialog!");
                            return 0;
                        }
                        final Activity activity = (Activity) context;
                        final LuaDialogs.Monitor monitor = new LuaDialogs.Monitor();
                        // Same completion handling as in the document print: dismiss the waiter on
                        // the UI thread, record completion and exception, and toast by exception
                        // type.
                        IPrintProgressListener listener = new IPrintProgressListener() {
                            @Override
                            public void onProgress(String nextItemTitle) {
                                // nothing
                            }

                            @Override
                            public void onComplete(Exception ex) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (_dialog != null) {
                                            _dialog.dismiss();
                                        }
                                    }
                                });
                                monitor.setCompleted();
                                monitor.setException(ex);

                                if (ex instanceof IOException) {
                                    Toaster.showLongToast(context, R.string.printing_connection_exception);
                                } else if (ex != null) {
                                    Toaster.showLongToast(context, R.string.printing_exception);
                                }
                            }
                        };
                        printingManager.setListener(listener);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                _dialog = LuaDialogs.createWaiter(activity);
                                _dialog.show();
                            }
                        });

                        // The report is built for this client, and PrintTaskCreator turns it into
                        // task items for the printer settings taken from the context.
                        IPrintableReport report = Reports.getClientSheetPrintable(context, clientId);
                        PrintingTaskInfo printingTaskInfo = new PrintingTaskInfo(context, new PrinterSettings(context));
                        printingTaskInfo.addTaskItems(PrintTaskCreator.create(context, report));
                        printingManager.print(printingTaskInfo);

                        // Blocks, polling every 100 ms, until onComplete runs.
                        while (!monitor.isCompleted()) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                            }
                        }
                        // The date is stored only on success, so a failed print is tried again on
                        // the next call the same day.
                        if (monitor.getException() == null) {
                            Options.getInstance().set("LuaReport40000125Print:" + clientId, strNowDate);
                            L.pushBoolean(true);
                        } else {
                            L.pushBoolean(false);
                        }
                        // Cleared after the result is pushed, so a later call does not see this
                        // call's dialog.
                        _dialog = null;
                    } else {
                        // Clients without the focus attribute set to 1 return true without
                        // printing.
                        L.pushBoolean(true);
                    }
                    return 1;
                }
            };
            return function;
        }
    },

    /**
     * Takes only a context. Waits for the shared PrintingManager to go idle, installs a completion
     * listener, shows a waiting dialog, hands a task to the manager, and blocks until completion.
     * Returns true when the listener reported no exception.
     */
    PrintReport("printReport") {
        @Override
        public JavaFunction getFunction(LuaState state) {
            JavaFunction function = new JavaFunction(state) {
                private Dialog _dialog = null;

                @Override
                public int execute() throws LuaException {
                    Context context = (Context) L.toJavaObject(2);

                    final PrintingManager printingManager = PrintingManager.getInstance();
                    // Polls every 500 ms until the manager's task is no longer RUNNING, then
                    // installs its own listener.
                    while (printingManager.getStatus() == AsyncTask.Status.RUNNING) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }
                    }

                    // For a non-Activity context the call returns no values instead of a boolean.
                    if (!(context instanceof Activity)) {
                        Logger.error("LuaEngine", "Context have to be Activity to show dialog!");
                        return 0;
                    } else {

                        final Activity activity = (Activity) context;
                        final LuaDialogs.Monitor monitor = new LuaDialogs.Monitor();
                        // Dismisses the waiter on the UI thread, marks the monitor completed with
                        // the exception, and toasts connection or generic print failures.
                        IPrintProgressListener listener = new IPrintProgressListener() {
                            @Override
                            public void onProgress(String nextItemTitle) {
                                // nothing
                            }

                            @Override
                            public void onComplete(Exception ex) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (_dialog != null) {
                                            _dialog.dismiss();
                                        }
                                    }
                                });
                                monitor.setCompleted();
                                monitor.setException(ex);

                                if (ex instanceof IOException) {
                                    Toaster.showLongToast(context, R.string.printing_connection_exception);
                                } else if (ex != null) {
                                    Toaster.showLongToast(context, R.string.printing_exception);
                                }
                            }
                        };

                        printingManager.setListener(listener);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                _dialog = LuaDialogs.createWaiter(activity);
                                _dialog.show();
                            }
                        });

                        // no printing task info is built here
                        PrintingTaskInfo printingTaskInfo = null;
                        printingManager.print(printingTaskInfo);

                        // Blocks, polling every 100 ms, until the listener marks the monitor
                        // completed.
                        while (!monitor.isCompleted()) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                            }
                        }

                        if (monitor.getException() == null) {
                            L.pushBoolean(true);
                        } else {
                            L.pushBoolean(false);
                        }
                        _dialog = null;
                    }
                    return 1;
                }
            };
            return function;
        }
    },

    /**
     * Arguments are a HomeActivity, a TabType, then optional key/value pairs. Starts the list
     * screen for the tab with startActivityForResult and blocks until that screen returns a
     * result. Tabs without a mapped screen return immediately. Returns no values.
     */
    StartTab("startTab") {
        @Override
        public JavaFunction getFunction(LuaState state) {
            JavaFunction function = new JavaFunction(state) {

                // Set by the result callback or by the default branch, and polled by the wait loop
                // below.
                private boolean end = false;
                // Request code under which the launch is made and the result callback is
                // registered.
                private final int REQUEST_START_TAB = 59706;

                @Override
                public int execute() throws LuaException {
                    // The same JavaFunction instance can run again, so the flag from a previous
                    // call is cleared first.
                    end = false;
                    final HomeActivity navigation = (HomeActivity) L.toJavaObject(2);
                    TabType tab = (TabType) L.toJavaObject(3);
                    final Intent tabIntent;
                    final Bundle option = new Bundle();
                    Object o = null;
                    // From index 4 on, even indexes are keys and odd indexes are values, both
                    // stored as strings. For example, startTab(home, tab, "mode", "x") puts "mode"
                    // = "x" into the bundle. A trailing key with no value is ignored.
                    for (int i = 4; i <= L.getTop(); i++) {
                        if (i % 2 == 0) {
                            o = L.toJavaObject(i);
                        } else {
                            option.putString(o.toString(), L.toJavaObject(i).toString());
                        }
                    }
                    // Balances and Targets map to fixed intent actions. Additional maps to the
                    // day-results screen and adds the DayOpen mode unless the day status is
                    // NotBlocked. Every other tab launches nothing and sets end, so the wait loop
                    // below exits at once.
                    switch (tab) {
                        case Balances:
                            tabIntent = new Intent("cdc.intent.action.BALANCES_LIST");
                            break;
                        case Targets:
                            tabIntent = new Intent("cdc.intent.action.TARGETS_LIST");
                            break;
                        case Additional:
                            DayManager.Status status = DayManager.getInstance().getStatus();
                            Logger.info("LuaFunction", "Status is %s", status);
                            tabIntent = new Intent("cdc.intent.action.DAYRESULTS_LIST");
                            if (status != DayManager.Status.NotBlocked) {
                                Bundle args = new Bundle();
                                args.putSerializable("key_mode", DayResultListActivity.Mode.DayOpen);
                                tabIntent.putExtra("KEY_BUNDLE", args);
                            }
                            break;
                        default:
                            tabIntent = null;
                            end = true;
                            break;
                    }

                    if (tabIntent != null) {
                        // The list screens read their arguments from the "KEY_BUNDLE" extra.
                        Bundle args = tabIntent.getBundleExtra("KEY_BUNDLE");
                        // Preset arguments, such as the DayOpen mode, are copied over the
                        // Lua-supplied options, so a preset key wins when both use the same name.
                        if (args != null)
                            option.putAll(args);
                        // Replaces the preset bundle with the merged one under the same extra key.
                        tabIntent.putExtra("KEY_BUNDLE", option);
                        // Limits the implicit intent to this app's own package.
                        tabIntent.setPackage(navigation.getPackageName());
                        // Registered before the launch so that the result for this request code
                        // sets end, whatever the result code.
                        navigation.setResultActivityCallback(Objects.requireNonNull(navigation).new ResultActivityCallback(REQUEST_START_TAB) {
                            @Override
                            public void action(int resultCode, Intent data) {
                                end = true;
                            }
                        });
                        // startActivityForResult is posted to the UI thread, while this thread
                        // waits below.
                        navigation.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                navigation.startActivityForResult(tabIntent, REQUEST_START_TAB);
                            }
                        });
                    }

                    // Polls every 500 ms until the launched screen returns. Interrupts are
                    // swallowed.
                    while (!end) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }
                    }
                    return 0;
                }
            };
            return function;
        }
    },

    /**
     * Arguments are a document and an attribute key. If the document is an invoice with a payment,
     * returns the id of the payment's first value for that key, and 0 in every other case. For
     * example, a non-invoice document, or an invoice without a payment, pushes 0.
     */
    GetLinkedDocumentAttributeValueID("getLinkedDocumentAttributeValueID") {
        @Override
        public JavaFunction getFunction(LuaState state) {
            JavaFunction function = new JavaFunction(state) {
                @Override
                public int execute() throws LuaException {
                    Document doc = (Document) L.toJavaObject(2);
                    int attrKey = L.toInteger(3);
                    AttributeValue av = null;
                    Invoice invoice = Invoice.cast(doc);
                    if (invoice != null) {
                        Payment payment = Documents.paymentFor(invoice);
                        if (payment != null) {
                            av = payment.getAttributes().getFirstValue(attrKey);
                        }
                    }

                    L.pushNumber(av == null ? 0 : av.id());

                    return 1;
                }
            };
            return function;
        }
    },

    /**
     * Returns true when the unpaid-due-debt query yields any row. The query is parameterized by
     * the agent's debt document mode.
     */
    IsAnyUnpaidDueDebt("isAnyUnpaidDueDebt") {
        @Override
        public JavaFunction getFunction(LuaState state) {
            JavaFunction function = new JavaFunction(state) {
                @Override
                public int execute() throws LuaException {
                    //agent_debtMode
                    AttributeValue agentDebtModeValue = Persons.getAgentAttribute(Attributes.ID.ATTR_DEBT_USE_DOCS);
                    // When the agent has no value for the first attribute, the mode is read from a
                    // second attribute.
                    if (agentDebtModeValue == null) {
                        agentDebtModeValue = Persons.getAgentAttribute(Attributes.ID.OFID_BALANCE_USE_DOCS);
                    }
                    int debtUseDocMode = agentDebtModeValue.getInteger();
                    // The mode is fixed in the mapper before the query runs. execQuery then drives
                    // getQuery and handleRecord.
                    UnpaidDueDebtMapper unpaidDueDebtMapper = new UnpaidDueDebtMapper(debtUseDocMode);
                    PersistentFacade.getInstance().execQuery(unpaidDueDebtMapper);

                    L.pushBoolean(unpaidDueDebtMapper.hasUnpaidDueDebt());

                    return 1;
                }
            };
            return function;
        }
    },

    /**
     * Formats a Lua number with two decimals using String.format with the default locale. For
     * example, 3.14159 becomes "3.14", and 2.5 becomes "2.50". In locales whose decimal separator
     * is a comma, the output uses a comma.
     */
    FloatToString("floatToString") {
        @Override
        public JavaFunction getFunction(LuaState state) {
            JavaFunction function = new JavaFunction(state) {
                @Override
                public int execute() throws LuaException {
                    Double dblValue = L.toNumber(2);
                    L.pushString(String.format("%.2f", dblValue));

                    return 1;
                }
            };
            return function;
        }
    },

    /**
     * Arguments are agent id and attribute id. Reads the payment documents sum for them, rounds it
     * with roundCurrency, and returns it. An empty or null result gives 0.
     */
    GetPaymentDocsSum("getPaymentDocsSum") {
        @Override
        public JavaFunction getFunction(LuaState state) {
            JavaFunction function = new JavaFunction(state) {
                @Override
                public int execute() throws LuaException {
                    int agentId = L.toInteger(2);
                    int attrId = L.toInteger(3);

                    DbOperation dbo = DbOperations.getPaymentDocumentsSum(agentId, attrId);
                    ArrayList<Double> dblSumArray = PersistentFacade.getInstance().getCollection(Double.class, dbo);

                    if (dblSumArray != null && dblSumArray.size() > 0) {
                        // Only the first row is used, and any further rows are ignored.
                        L.pushNumber(RounderUtils.roundCurrency(dblSumArray.get(0).doubleValue()));
                    } else {
                        L.pushNumber(0);
                    }

                    return 1;
                }
            };
            return function;
        }
    },

    /**
     * Reads today's X-report sum, which the database returns as a string, parses it, rounds it
     * with roundCurrency and returns it. No rows gives 0.
     */
    GetTodayXReportSum("getTodayXReportSum") {
        @Override
        public JavaFunction getFunction(LuaState state) {
            JavaFunction function = new JavaFunction(state) {
                @Override
                public int execute() throws LuaException {
                    DbOperation dbo = DbOperations.getTodayXReportSum();
                    ArrayList<String> curValArray = PersistentFacade.getInstance().getCollection(String.class, dbo);

                    if (curValArray != null && curValArray.size() > 0) {
                        String sVal = curValArray.get(0);
                        Double dVal = 0.0d;
                        // A value that does not parse leaves dVal at 0.0, so the function returns
                        // 0 rather than raising a Lua error.
                        try {
                            dVal = Double.parseDouble(sVal);
                        } catch (NumberFormatException nfex) {
                        }
                        L.pushNumber(RounderUtils.roundCurrency(dVal));
                    } else {
                        L.pushNumber(0);
                    }

                    return 1;
                }
            };
            return function;
        }
    },

    /**
     * Arguments are a sum and an attribute id. Runs the stored update through getCollection,
     * discards the returned collection, and returns no values.
     */
    SetTodayReportSum("setTodayReportSum") {
        @Override
        public JavaFunction getFunction(LuaState state) {
            JavaFunction function = new JavaFunction(state) {
                @Override
                public int execute() throws LuaException {
                    double sum = L.toNumber(2);
                    int reportDateAttribute = L.toInteger(3);
                    DbOperation dbo = DbOperations.setTodayReportSum(sum, reportDateAttribute);
                    PersistentFacade.getInstance().getCollection(Integer.class, dbo);

                    return 0;
                }
            };
            return function;
        }
    },

    /**
     * Arguments are document type, attribute key and string value. Creates a document of that type
     * for the agent, with the agent as both own firm and client and with state 7. It sets one
     * string attribute and saves the document with updateDocumentWithNewSessionId. Returns no
     * values.
     */
    CreateAdditionalLoadDocument("createAdditionalLoadDocument") {
        @Override
        public JavaFunction getFunction(LuaState state) {
            JavaFunction function = new JavaFunction(state) {
                @Override
                public int execute() throws LuaException {
                    int docType = L.toInteger(2);
                    int attrKey = L.toInteger(3);
                    String sValue = L.toString(4);

                    // The type is looked up by its integer code, and the document is created with
                    // the current agent.
                    DocumentType t = DocumentType.get(docType);
                    Document doc = Documents.createDocument(t, Persons.getAgent());

                    Person agent = Persons.getAgent();
                    doc.setOwnFirm(agent);
                    doc.setClient(agent);
                    doc.setState(7);

                    DocumentAttributes docAtts = doc.getAttributes();

                    AttributeKey ak = new AttributeKey(attrKey);
                    AttributeValue av = new AttributeValue(sValue);
                    docAtts.setValue(ak, av);

                    doc.setDocumentNumber("");

                    // Saving happens here. The changes made above stay on the in-memory object
                    // until this call.
                    Documents.updateDocumentWithNewSessionId(doc);

                    return 0;
                }
            };
            return function;
        }
    },

    /**
     * Returns true when at least one non-template target has a date range that covers the current
     * date. Whether targets are achieved is not checked here.
     */
    IsUnachivedTargetsOpenDay("isUnachivedTargetsOpenDay") {
        @Override
        public JavaFunction getFunction(LuaState state) {
            JavaFunction function = new JavaFunction(state) {
                @Override
                public int execute() throws LuaException {
                    DbOperation dbo = DbOperations.getAllNonTemplateTargets();
                    ArrayList<Target> allTargets = PersistentFacade.getInstance().getCollection(Target.class, dbo);
                    int todayTargetsCount = 0;
                    Date activeDate = DateUtils.nowDate();
                    for (Target target : allTargets) {
                        // before and after are strict, so a target whose begin or end equals the
                        // current date still counts. A target ending before now, or starting after
                        // now, is skipped.
                        if (activeDate.before(target.getBeginDate()) ||  // отложеннные, либо переходящие
                                activeDate.after(target.getEndDate())) {
                            continue;
                        }
                        todayTargetsCount++;
                    }

                    L.pushBoolean(todayTargetsCount > 0);

                    return 1;
                }
            };
            return function;
        }
    },

    /**
     * Returns true when any target active at the current date is not achieved after recalculation.
     * An empty list gives false.
     */
    IsUnachivedTargetsCloseDay("isUnachivedTargetsCloseDay") {
        @Override
        public JavaFunction getFunction(LuaState state) {
            JavaFunction function = new JavaFunction(state) {
                @Override
                public int execute() throws LuaException {
                    final int checkTargetsMode = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_CHECK_TARGETS_UNACHIEVED);
                    DbOperation dbo;
                    // Agent mode 1 checks only targets linked to the day, and any other value
                    // checks all non-template targets.
                    switch (checkTargetsMode) {
                        case 1:
                            dbo = DbOperations.getOnlyAssociatedDayTargets();
                            break;
                        default:
                            dbo = DbOperations.getAllNonTemplateTargets();
                    }

                    ArrayList<Target> allTargets = PersistentFacade.getInstance().getCollection(Target.class, dbo);
                    boolean isAllTargetsAchived = true;
                    if (allTargets.size() > 0) {
                        TargetHelper helper = new TargetHelper();
                        Date activeDate = DateUtils.nowDate();
                        for (Target target : allTargets) {
                            if (activeDate.before(target.getBeginDate()) ||  // отложеннные, либо переходящие
                                    activeDate.after(target.getEndDate())) {
                                continue;
                            }
                            // Recalculates the target's progress so that isAchieved reflects
                            // current data, not stored values.
                            helper.recalc(target);
                            if (!target.isAchieved()) {
                                isAllTargetsAchived = false;
                            }
                        }
                    }

                    L.pushBoolean(!isAllTargetsAchived);

                    return 1;
                }
            };
            return function;
        }
    },

    /**
     * Arguments are context, SyncProcess.Type and an optional fourth argument. Binds to
     * SynchronizationService, starts a synchronization with a config built from these, shows a
     * waiting dialog, and blocks until the service's completion listener sets a result. Returns
     * true only for a completed sync whose connection attempt did not fail.
     */
    DoSynchronization("doSync") {
        @Override
        public JavaFunction getFunction(LuaState state) {
            JavaFunction function = new JavaFunction(state) {

                // The bind wait sleeps INTERVAL ms per step while the elapsed counter stays below
                // LIMIT. With 200 and 3000 that is at most 15 sleeps, about 3 seconds.
                private static final int INTERVAL = 200;
                private static final int LIMIT = 3000;
                private Dialog _dialog = null;
                // Written by the sync completion listener and polled by execute. It is reset to
                // None on each call before the wait.
                private LuaEngine.SyncResult _result = LuaEngine.SyncResult.None;

                // On completion without a failed connection attempt, runs the supplied next
                // command, then marks the sync Complete. Otherwise it marks Error. Because
                // Complete is set after nextCommand returns, the caller keeps waiting while that
                // command runs.
                private SyncController.ISyncComplete _listenerComplete = new SyncController.ISyncComplete() {
                    @Override
                    public void onSyncProcessComplete(Runnable nextCommand, SyncProcess process) {
                        if (!process.isConnectionAttemptFail()) {
                            Logger.info("LuaFunction", "Run callback");
                            nextCommand.run();
                            _result = LuaEngine.SyncResult.Complete;
                        } else {
                            _result = LuaEngine.SyncResult.Error;
                        }
                    }

                    @Override
                    public void onSyncAddressError() {
                        // nothing
                    }
                };
                private SynchronizationService.SynchronizationBinder _binder = null;
                // On connect, keeps the binder and attaches the completion listener to it. On
                // disconnect, removes the listener and drops the binder, which also lets a pending
                // bind wait run out.
                private ServiceConnection _connection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        SynchronizationService.SynchronizationBinder binder = (SynchronizationService.SynchronizationBinder) service;
                        _binder = binder;
                        _binder.setListenerSyncComplete(_listenerComplete);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        _binder.setListenerSyncComplete(null);
                        _binder = null;
                    }
                };

                @Override
                public int execute() throws LuaException {
                    Logger.debug("LuaFunction", "Start synchronization from LUA...");

                    Context context = (Context) L.toJavaObject(2);
                    SyncProcess.Type syncType = (SyncProcess.Type) L.toJavaObject(3);

                    int[] balanceOwners = null;
                    String sessionId = null;
                    // The fourth argument is read only when present. BalanceRequest expects a Java
                    // collection of Integer owner ids, and BalanceDocuments expects a session id
                    // string. Any other type given with a fourth argument logs a warning and
                    // returns no values. Without a fourth argument, every type is accepted.
                    if (L.getTop() >= 4) {
                        switch (syncType) {
                            case BalanceRequest:
                                @SuppressWarnings("unchecked")
                                Collection<Object> javaBalanceOwners = (Collection<Object>) L.toJavaObject(4);
                                int count = javaBalanceOwners == null ? 0 : javaBalanceOwners.size();
                                if (count > 0) {
                                    balanceOwners = new int[count];
                                    for (Object owner : javaBalanceOwners) {
                                        // Fills the array from its end. For example, owners [10,
                                        // 20, 30] become [30, 20, 10]. An empty or null collection
                                        // leaves balanceOwners null.
                                        balanceOwners[--count] = (Integer) owner;
                                    }
                                }
                                break;
                            case BalanceDocuments:
                                sessionId = L.toString(4);
                                break;
                            default:
                                Logger.warn("LUA.DoSynchronization"
                                        , String.format("Invalid synchronization type %s", syncType != null ? syncType.name() : "null"));
                                return 0;
                        }
                    }
                    _result = LuaEngine.SyncResult.None;

                    if (!(context instanceof Activity)) {
                        Logger.error("LuaEngine", "Context have to be Activity to show dialog!");
                        return 0;
                    }
                    final Activity activity = (Activity) context;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Shows the waiting dialog with the sync-in-progress text on the UI
                            // thread.
                            _dialog = LuaDialogs.createWaiter(activity, context.getString(R.string.sync_in_progress));
                            _dialog.show();
                        }
                    });

                    Logger.info("LuaFunction", "OnEndSync listener injected.");
                    Intent serviceIntent = new Intent(context, SynchronizationService.class);
                    // Flags are 0, without BIND_AUTO_CREATE, so the binding connects only if the
                    // service is already created. Otherwise the wait below runs out.
                    context.bindService(serviceIntent, _connection, 0);
                    // Waits until onServiceConnected sets _binder or LIMIT is reached.
                    for (int i = 0; (i < LIMIT && _binder == null); i += INTERVAL) {
                        try {
                            Thread.sleep(INTERVAL);
                        } catch (InterruptedException e) {
                        }
                    }

                    if (_binder != null) {
                        Logger.info("LuaFunction", "Start synchronization...");
                        // Builds the default config, then overrides the type, session id and
                        // balance owners. Both of the last two may be null.
                        SynchronizationConfig config = SynchronizationHelper.getDefaultBuilder(context, false)
                                .setType(syncType)
                                .setSessionId(sessionId)
                                .setBalanceOwners(balanceOwners)
                                .build();
                        _binder.startSynchronization(config);
                        // When the binder reports that the sync did not start, the result is Error
                        // and the wait below is skipped.
                        if (!_binder.isSyncStarted()) {
                            _result = LuaEngine.SyncResult.Error;
                            Logger.warn("LuaFunction", "Synchronization could not be started.");
                        } else {
                            Logger.info("LuaFunction", "Synchronization started. Wait for result");

                            // Polls every 250 ms until the completion listener sets Complete or
                            // Error.
                            while (_result == LuaEngine.SyncResult.None) {
                                try {
                                    Thread.sleep(250);
                                } catch (InterruptedException e) {
                                }
                            }
                        }

                        Logger.info("LuaFunction", "Remove OnEndSync injection");
                        // Unbinds before dismissing the dialog and pushing the result, so the
                        // listener is not kept on the service after this call.
                        context.unbindService(_connection);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (_dialog != null) {
                                    _dialog.dismiss();
                                }
                            }
                        });

                        //noinspection RedundantIfStatement
                        if (_result == LuaEngine.SyncResult.Complete) {
                            L.pushBoolean(true);
                        } else {
                            L.pushBoolean(false);
                        }
                        Logger.debug("LuaFunction", "Synchronization result %s", _result.name());
                        return 1;
                    } else {
                        // No binder within the limit means no sync was started. The call returns
                        // no values.
                        Logger.error("LUA.DoSynchronization", "Could not connecto to Synchronization service");
                        return 0;
                    }
                }
            };
            return function;
        }
    },

    /**
     * Pushes a new empty ArrayList as a Java object. A script can fill it and pass it on, for
     * example as the owner collection that doSync reads for a balance request.
     */
    GetListInstance("getListInstance") {
        @Override
        public JavaFunction getFunction(LuaState state) {
            JavaFunction function = new JavaFunction(state) {
                @Override
                public int execute() throws LuaException {
                    ArrayList<Object> al = new ArrayList<Object>();
                    L.pushJavaObject(al);

                    return 1;
                }
            };
            return function;
        }
    },

    /**
     * Argument is a Session, which is iterated as documents. Returns true as soon as an
     * ItemsDocument with a non-cash payment type is found. Other documents, and documents without
     * a payment type, are skipped.
     */
    HasCashless("hasCashless") {
        @Override
        public JavaFunction getFunction(LuaState state) {
            JavaFunction function = new JavaFunction(state) {
                @Override
                public int execute() throws LuaException {
                    Session session = (Session) L.toJavaObject(2);
                    boolean result = false;
                    for (Document doc : session) {
                        if (!(doc instanceof ItemsDocument))
                            continue;
                        ItemsDocument items = (ItemsDocument) doc;

                        PaymentType paymentType = items.paymentType();
                        if (paymentType == null)
                            continue;

                        if (!paymentType.isCash()) {
                            result = true;
                            break;
                        }
                    }

                    L.pushBoolean(result);

                    return 1;
                }
            };
            return function;
        }
    },

    /**
     * Argument is an Order. Rebuilds the order's action attributes: it collects the distinct
     * action parts that the order's items actually use, removes every existing action attribute,
     * and writes one attribute per collected part. Returns no values.
     */
    AddActionAttributes("addActionAttributes") {
        @Override
        public JavaFunction getFunction(LuaState state) {
            JavaFunction function = new JavaFunction(state) {

                @Override
                public int execute() throws LuaException {
                    Order order = (Order) L.toJavaObject(2);
                    // 1. Заполняем список уникальными активными части акций
                    Set<Pair<Integer, String>> actionParts = new HashSet<Pair<Integer, String>>();

                    // The provider is created for item-level actions and the order's client.
                    // getParts maps an item's part keys to (id, name) pairs, or gives null when
                    // the item has none.
                    ActionAttributesProvider provider = new ActionAttributesProvider(
                            ActionAttributesProvider.Type.Items, order.getClient());
                    for (DocumentItem item : order.getItems()) {
                        Map<Integer, Pair<Integer, String>> actionPartsMap = provider.getParts(item.getItemId());
                        if (actionPartsMap != null) {
                            ItemDetailsCollection itemDetailsCollection = item.details();
                            if (itemDetailsCollection != null) {
                                SparseArray<Double> partsArray = itemDetailsCollection.getParts();
                                if (partsArray != null) {
                                    int len = partsArray.size();
                                    for (int i = 0; i < len; i++) {
                                        // Only part keys present in the item's detail parts are
                                        // matched. Because Pair compares by contents, the same
                                        // (id, name) from several items is stored once in the set.
                                        Pair<Integer, String> activePart = actionPartsMap.get(partsArray.keyAt(i));
                                        if (activePart != null) {
                                            actionParts.add(activePart);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // 2. Удаляем все прежние предопределенные значения
                    DocumentAttributes docAtts = order.getAttributes();
                    // Keys are collected first and removed in a second pass, so the attribute
                    // collection is not changed while it is being iterated.
                    Set<AttributeKey> keys = new HashSet<AttributeKey>();
                    Iterator<Map.Entry<AttributeKey, AttributeValue>> iter = docAtts.iteratorValuesOf(Attributes.ID.OFID_ACTION);
                    while (iter.hasNext()) {
                        keys.add(iter.next().getKey());
                    }
                    for (AttributeKey key : keys) {
                        docAtts.remove(key);
                    }

                    // 3. Записываем актуальные значения
                    if (!actionParts.isEmpty()) {
                        // New attributes get indexes 0, 1, 2 and so on in HashSet order. For
                        // example, two parts produce indexes 0 and 1, and which part gets which
                        // index is not fixed.
                        int key = 0;
                        AttributeKey attributeKey;
                        AttributeValue attributeValue;
                        for (Pair<Integer, String> attribute : actionParts) {
                            attributeKey = new AttributeKey(Attributes.ID.OFID_ACTION, key++);
                            attributeValue = new AttributeValue(attribute.first.intValue(), attribute.second);
                            docAtts.setValue(attributeKey, attributeValue);
                        }
                    }

                    return 0;
                }
            };
            return function;
        }
    },

    /**
     * Arguments are an Activity and a document. Only an Invoice with a cash payment type is sent
     * to the fiscal registrator: connect, sell the invoice items, disconnect. The call shows a
     * waiting dialog and blocks until the registrator's listener reports completion. Returns true
     * only when onComplete finished without an error. Any other document, or a non-cash or missing
     * payment type, returns false without using the registrator.
     */
    PrintInvoice("printInvoice") {
        @Override
        public JavaFunction getFunction(LuaState state) {
            JavaFunction function = new JavaFunction(state) {
                private Dialog _dialog = null;
                // Volatile, because the listener sets it on another thread while execute polls it.
                // It is reset after each wait, since the function instance is reused.
                private volatile boolean _isCompleted = false;

                // Posts creation and display of the waiting dialog to the UI thread. hide posts
                // the matching dismiss later.
                private void show(final Activity activity) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            _dialog = LuaDialogs.createWaiter(activity);
                            _dialog.show();
                        }
                    });
                }

                private void hide(final Activity activity) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            _dialog.dismiss();
                        }
                    });
                }

                @Override
                public int execute() throws LuaException {
                    final Activity activity = (Activity) L.toJavaObject(2);
                    Document doc = (Document) L.toJavaObject(3);
                    boolean result = false;
                    if (doc instanceof Invoice) {
                        Invoice invoice = (Invoice) doc;
                        PaymentType tp = invoice.paymentType();
                        boolean isCashe = (tp != null) ? tp.isCash() : false;
                        if (isCashe) {
                            final FiscalRegistrator registrator = FiscalRegistrator.getInstance();
                            show(activity);
                            // The registrator is used from this thread, so the thread is given a
                            // Looper if it has none yet.
                            prepareLooper();
                            class Listener implements IListener {
                                private boolean _result = false;

                                @Override
                                public synchronized void onComplete() {
                                    registrator.setListener(null);
                                    hide(activity);
                                    _result = true;
                                    _isCompleted = true;
                                }

                                @Override
                                public synchronized void onError(Exception ex) {
                                    // Both methods synchronize on the listener. The lock is held
                                    // through onComplete and the reset to false, so getResult
                                    // cannot see the brief true value from inside onComplete.
                                    onComplete();
                                    _result = false;
                                }

                                @Override
                                public void onStart() {
                                }

                                public synchronized boolean getResult() {
                                    return _result;
                                }
                            }
                            Listener listener = new Listener();
                            registrator.setListener(listener);

                            try {
                                // An IllegalStateException from connect is only logged. The sale
                                // and disconnect below still run, and the outcome comes from the
                                // listener.
                                registrator.connect(new FiscalSettings(activity), Options.getInstance());
                            } catch (IllegalStateException ex) {
                                Logger.error("LuaFunction", ex.getMessage());
                            }
                            // Converts the invoice items into fiscal items for the sale.
                            FiscalItemCollection fic = new FiscalItemCollection(invoice.getItems());
                            registrator.sellDocument(fic.getFiscalItems());
                            registrator.disconnect();
                            // Polls every 250 ms until onComplete sets the flag, either directly
                            // or through onError.
                            while (!_isCompleted) {
                                try {
                                    Thread.sleep(250);
                                } catch (InterruptedException e) {
                                }
                            }
                            _isCompleted = false;
                            // The synchronized getter waits for any onError still in progress, so
                            // an error gives false.
                            result = listener.getResult();
                        }
                    }
                    L.pushBoolean(result);
                    return 1;
                }
            };
            return function;
        }
    },

    /**
     * Arguments are an Activity and a document. For a Payment, sends its sum in roubles to the
     * fiscal registrator, shows a waiting dialog, and blocks until the listener reports
     * completion. Returns true only on onComplete without an error. Any other document returns
     * false.
     */
    PrintPayment("printPayment") {
        @Override
        public JavaFunction getFunction(LuaState state) {
            JavaFunction function = new JavaFunction(state) {
                private Dialog _dialog = null;
                private volatile boolean _isCompleted = false;

                private void show(final Activity activity) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            _dialog = LuaDialogs.createWaiter(activity);
                            _dialog.show();
                        }
                    });
                }

                private void hide(final Activity activity) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            _dialog.dismiss();
                        }
                    });
                }

                @Override
                public int execute() throws LuaException {
                    final Activity activity = (Activity) L.toJavaObject(2);
                    Document doc = (Document) L.toJavaObject(3);
                    boolean result = false;
                    if (doc instanceof Payment) {
                        Payment payment = (Payment) doc;

                        show(activity);
                        // The sum is read before the registrator is set up and is passed to
                        // sellPayment below.
                        final double sum = payment.getSumRoubles();
                        prepareLooper();
                        final FiscalRegistrator registrator = FiscalRegistrator.getInstance();
                        class Listener implements IListener {
                            public boolean result = false;

                            @Override
                            public synchronized void onComplete() {
                                // The result is set before the completion flag. The waiting thread
                                // reads listener.result after the loop ends.
                                registrator.setListener(null);
                                hide(activity);
                                result = true;
                                _isCompleted = true;
                            }

                            @Override
                            public synchronized void onError(Exception ex) {
                                // Runs under the listener lock, so the brief true set by
                                // onComplete is replaced by false before anyone reading under the
                                // same lock can see it.
                                onComplete();
                                result = false;
                            }

                            @Override
                            public void onStart() {
                            }
                        }
                        ;
                        Listener listener = new Listener();
                        registrator.setListener(listener);

                        // An IllegalStateException from connect is logged, and the sale and
                        // disconnect are still attempted.
                        try {
                            registrator.connect(new FiscalSettings(activity), Options.getInstance());
                        } catch (IllegalStateException ex) {
                            Logger.error("LuaFunction", ex.getMessage());
                        }
                        registrator.sellPayment(sum);
                        registrator.disconnect();
                        // Polls every 250 ms until the listener sets the completion flag.
                        while (!_isCompleted) {
                            try {
                                Thread.sleep(250);
                            } catch (InterruptedException e) {
                            }
                        }
                        _isCompleted = false;
                        // Taken under the listener's lock, so a pending onError has reset it.
                        synchronized (listener) {
                            result = listener.result;
                        }
                    }
                    L.pushBoolean(result);
                    return 1;
                }
            };
            return function;
        }
    },

    /**
     * Calls billCancel on the registrator singleton and returns no values. It installs no listener
     * and does not wait.
     */
    BillCancel("billCancel") {
        @Override
        public JavaFunction getFunction(LuaState state) {
            JavaFunction function = new JavaFunction(state) {
                @Override
                public int execute() throws LuaException {
                    FiscalRegistrator registrator = FiscalRegistrator.getInstance();
                    registrator.billCancel();
                    return 0;
                }
            };
            return function;
        }
    },

    /**
     * Registered under "billComplete" and calls billComplete on the registrator singleton. It
     * returns no values and does not wait.
     */
    BillPay("billComplete") {
        @Override
        public JavaFunction getFunction(LuaState state) {
            JavaFunction function = new JavaFunction(state) {
                @Override
                public int execute() throws LuaException {
                    FiscalRegistrator registrator = FiscalRegistrator.getInstance();
                    registrator.billComplete();
                    return 0;
                }
            };
            return function;
        }
    };

    /**
     * The Lua-facing name each constant was built with. It can differ from the constant's name, as
     * with BillPay, which uses "billComplete".
     */
    private final String _keyword;

    public String keyword() {
        return _keyword;
    }

    private LuaFunctions(String luaKeyword) {
        _keyword = luaKeyword;
    }

    /**
     * Each call returns a new JavaFunction bound to the given state. Per-instance fields, such as
     * the dialog references and completion flags, belong to that instance only.
     */
    public abstract JavaFunction getFunction(LuaState state);

    /**
     * Looper.prepare throws if the thread already has a Looper, so it runs only when myLooper
     * returns null. The two fiscal functions call this on their own calling thread.
     */
    static private void prepareLooper() {
        Looper look = Looper.myLooper();
        if (look == null) {
            Looper.prepare();
        }
    }

    /**
     * Query mapper that records only whether the unpaid-due-debt query produced a row. The debt
     * document mode is fixed in the constructor and used when getQuery builds the operation.
     */
    private static class UnpaidDueDebtMapper extends QueryMapper {

        private boolean _hasUnpaid = false;
        private int _debtUseDocMode = 0;

        public UnpaidDueDebtMapper(int debtUseDocMode) {
            _debtUseDocMode = debtUseDocMode;
        }

        @Override
        protected DbOperation getQuery() {
            return DbOperations.getUnpaidDueDebt(_debtUseDocMode);
        }

        @Override
        protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
            // Sets the flag on the first record handled. A query with no rows leaves it false.
            this._hasUnpaid = true;
            return false;
        }

        public boolean hasUnpaidDueDebt() {
            return this._hasUnpaid;
        }
    }
}
