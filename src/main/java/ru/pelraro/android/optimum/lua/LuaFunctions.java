/*
 * Exposes Java functions to Lua scripts through luajava, one enum constant per function, each
 * pairing the name scripts call it by with a factory that builds a JavaFunction bound to a given
 * LuaState. Every function reads its script arguments from stack index 2 upward, pushes its
 * results, and returns how many it pushed. Many functions block the calling thread, polling flags
 * that the UI thread or printer, registrator and sync service callbacks set, while a waiter dialog
 * is posted to the UI thread. The printing functions share the PrintingManager singleton in one
 * sequence: wait until it is idle, install a listener, start the print, then poll a monitor. The
 * fiscal functions follow the same pattern with the FiscalRegistrator singleton.
 */
package ru.pelraro.android.optimum.lua;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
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
import java.util.Set;

import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaException;
import org.keplerproject.luajava.LuaState;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.MathUtils;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.fiscal.FiscalRegistrator;
import ru.pelraro.android.optimum.fiscal.IListener;
import ru.pelraro.android.optimum.logic.ActionAttributesProvider;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentAttributes;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.DocumentTypes;
import ru.pelraro.android.optimum.logic.LuaScript;
import ru.pelraro.android.optimum.logic.Options;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.PrintingContext;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.Invoice;
import ru.pelraro.android.optimum.logic.docs.ItemDetailsCollection;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Order;
import ru.pelraro.android.optimum.logic.docs.Payment;
import ru.pelraro.android.optimum.logic.targets.Target;
import ru.pelraro.android.optimum.logic.targets.TargetHelper;
import ru.pelraro.android.optimum.persistent.DbOperation;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.persistent.QueryMapper;
import ru.pelraro.android.optimum.printing.PrintingManager;
import ru.pelraro.android.optimum.sync.SyncController;
import ru.pelraro.android.optimum.sync.SyncProcess;
import ru.pelraro.android.optimum.sync.SynchronizationService;
import ru.pelraro.android.optimum.ui.NavigationActivity;
import ru.pelraro.android.optimum.ui.common.IProgressListener;
import ru.pelraro.android.optimum.ui.common.ISimpleCallback;
import ru.pelraro.android.optimum.ui.reports.IPrintableReport;
import ru.pelraro.android.optimum.ui.reports.Reports;
import ru.pelraro.android.optimum.ui.states.DataContainer;
import ru.pelraro.android.optimum.ui.states.IState;
import ru.pelraro.android.optimum.ui.states.IStateListener;
import ru.pelraro.android.optimum.ui.states.Session;
import ru.pelraro.android.optimum.ui.util.Toaster;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Each constant overrides getFunction to build a JavaFunction for a given LuaState. Fields
 * declared inside that JavaFunction live as long as the object does, so completion flags are reset
 * at the start or end of a call.
 */
public enum LuaFunctions {
	Log("log")
	{
		@Override
		public JavaFunction getFunction(LuaState state)
		{
			JavaFunction log = new JavaFunction(state)
			{
				@Override
				public int execute() throws LuaException
				{

					StringBuilder sb = new StringBuilder();
					// Joins every argument from index 2 up, each followed by a tab. A value
					// without a string form falls back to its Lua type name, so log("a", nil) logs
					// "a\tnil\t" plus a newline.
					for (int i = 2; i <= L.getTop(); ++i)
					{
						int type = L.type(i);
						String val = L.toString(i);
						if (val == null)
							val = L.typeName(type);
						sb.append(val);
						sb.append("\t");
					}
					sb.append("\n");

					Logger.info("LuaEngine", sb.toString());
					// Zero tells Lua that nothing was pushed.
					return 0;
				}
			};
			return log;
		}
	},

	ShowDialog("showDialog")
	{
		@Override
		public JavaFunction getFunction(LuaState state)
		{
			JavaFunction showDialog = new JavaFunction(state)
			{
				@Override
				public int execute() throws LuaException
				{
					// Arguments are the context, message, title and a LuaDialogs.Styles value, at
					// stack indexes 2 to 5.
					Context context = (Context) L.toJavaObject(2);;
					final String msg = L.toString(3);
					final String title = L.toString(4);
					LuaDialogs.Styles style = (LuaDialogs.Styles) L.toJavaObject(5);;

					// Without an Activity there is no UI thread to post the dialog to, so the call
					// logs an error and returns no value.
					if (!(context instanceof Activity))
					{
						Logger.error("LuaEngine", "Context have to be Activity to show dialog!");
						return 0;
					}

					// The monitor is the hand-off between the dialog, which completes it on the UI
					// thread, and this thread, which polls it.
					final LuaDialogs.Monitor monitor = new LuaDialogs.Monitor();
					final Activity activity = (Activity)context;
					// Dialog creation is posted to the UI thread while this thread goes on to the
					// wait loop below. If execute itself ran on the UI thread, that loop would
					// block the very thread that must handle the dialog.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run()
						{
							Dialog dlg = LuaDialogs.createDialog(activity, title, msg, style, monitor);
							dlg.show();
						}
					});

					// Waiting ends. 
					while (!monitor.isCompleted())
					{
						try
						{
							// The loop polls every 100 ms. An interrupt is only printed and does
							// not end the wait, so the call returns only once the dialog has
							// completed the monitor.
							Thread.sleep(100);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
					@SuppressWarnings("static-access")
					int result = monitor.getResult();
					// The dialog result is pushed as a Lua number, giving one return value.
					L.pushNumber(result);
					return 1;
				}
			};
			return showDialog;
		}
	},

	DoScript("executeScript")
	{
		@Override
		public JavaFunction getFunction(LuaState state)
		{
			JavaFunction showDialog = new JavaFunction(state)
			{
				@Override
				public int execute() throws LuaException
				{
					// Takes a script name. A missing or non-string argument logs a warning and
					// returns no value.
					String scriptName = L.toString(2);
					if (scriptName == null)
					{
						Logger.warn("LuaEngine", "executeScript was called without params or params invalid");
						return 0;
					}

					// Scripts are looked up by name in LuaEngine and run as text inside this same
					// LuaState, so they share its globals.
					LuaScript script = LuaEngine.getScript(scriptName);
					if (script == null)
					{
						Logger.warn("LuaEngine", "executeScript called script does not exist");
						return 0;
					}

					L.LdoString(script.getScript());
					return 1;
				}
			};
			return showDialog;
		}
	},

	PrintAvailableFormsDocument("printAvailableFormsDocument")
	{
		@Override
		public JavaFunction getFunction(LuaState state)
		{
			JavaFunction function = new JavaFunction(state)
			{
				private Dialog _dialog = null;

				@Override
				public int execute() throws LuaException
				{
					// Arguments are the context, the document and the copy count.
					Context context = (Context)L.toJavaObject(2);
					Document rawDocument = (Document)L.toJavaObject(3);
					// A document without items has nothing to print here, so it counts as success.
					if (! (rawDocument instanceof ItemsDocument)) 
					{
						L.pushBoolean(true);
						return 1;
					}

					ItemsDocument document = (ItemsDocument)rawDocument;
					int copies = L.toInteger(4);
					PrintingContext pc = PrintingContext.create(document, copies);
					if (pc == null)
					{
						// A printing context that cannot be built is logged and also reported as
						// success, so the script carries on.
						Logger.warn("LuaFunctions", "Could not create PrintingCotnext");
						L.pushBoolean(true);
						return 1;
					}

					// PrintingManager is a shared singleton whose listener is replaced by
					// setListener. Polling every 500 ms until its task is no longer RUNNING keeps
					// this call from taking over the listener of a print already under way.
					final PrintingManager manager = PrintingManager.getInstance();

					while (manager.getStatus() == AsyncTask.Status.RUNNING) 
					{
						try 
						{
							Thread.sleep(500);
						} 
						catch (InterruptedException e) 
						{
						}
					}

					// The Activity check comes after that wait, so a non-Activity context still
					// waits for the printer before returning no value.
					if (!(context instanceof Activity))
					{
						Logger.error("LuaEngine", "Context have to be Activity to show dialog!");
						return 0;
					}

					final Activity activity = (Activity)context;

					// The monitor is completed by the listener below, on whatever thread the
					// printing manager reports from.
					final LuaDialogs.Monitor monitor = new LuaDialogs.Monitor();
					//prepare listener
					IProgressListener listener = new IProgressListener() 
					{
						@Override
						public void onProgress(String text) 
						{
						}
						@Override
						public void onComplete(final Exception error) 
						{
							activity.runOnUiThread(new Runnable() 
							{
								@Override
								public void run() 
								{
									if (_dialog != null)
										_dialog.dismiss();
								}
							});

							monitor.setCompleted();
							monitor.setException(error);

							if (error instanceof IOException)
							{
								Toaster.showLongToast(context, R.string.printing_connection_exception);
							}
							else if (error != null)
							{
								Toaster.showLongToast(context, R.string.printing_exception);
							}
						}
					};

					//set listener
					manager.setListener(listener);

					//create waiter
					activity.runOnUiThread(new Runnable() 
					{
						public void run() 
						{
							_dialog = LuaDialogs.createWaiter(activity);
							_dialog.show();
						}
					});

					// The listener is installed before printing starts, so even a fast completion
					// reaches the monitor. The waiter dialog is only posted to the UI thread and
					// may appear after this point.
					PrintingManager.PrintingTaskInfo info = new PrintingManager.PrintingTaskInfo(context, pc.getPrintingTaskItem());

					//get start print!
					manager.print(info);

					// Waiting ends. 
					while (!monitor.isCompleted())
					{
						try
						{
							Thread.sleep(100);
						}
						catch (InterruptedException e)
						{
						}
					}

					// Clearing _dialog means the next call does not start from this call's dialog.
					// The result is true only when onComplete received no exception.
					_dialog = null;

					if (monitor.getException() == null)
						L.pushBoolean(true);
					else
						L.pushBoolean(false);

					return 1;
				}
			};
			return function;
		}
	},

	PrintClientCard("tryToPrintClientCard")
	{
		@Override
		public JavaFunction getFunction(LuaState state)
		{
			JavaFunction function = new JavaFunction(state)
			{
				private Dialog _dialog = null;

				@Override
				public int execute() throws LuaException
				{
					Context context = (Context)L.toJavaObject(2);
					// Arguments are the context and the client id.
					int clientId = L.toInteger(3);

					Person client = Persons.getClient(clientId);

					// Only clients whose focus attribute has integer value 1 get a card. Any other
					// client returns true without printing.
					AttributeValue av = client.attributes().getFirstValue(Attributes.ID.ATTR_FOCUS_CLIENT);
					if (av == null || av.getInteger() != 1)
					{
						L.pushBoolean(true);
						return 1;
					}

					// The card prints at most once per client per day. The option keyed by client
					// id holds the date string of the last successful print, and if it equals
					// today's string the call returns true at once. For example, client 42 already
					// printed earlier today has an option value that matches, so nothing is
					// printed.
					String strNowDate  = ToString.date( DateUtil.nowDate());
					String strLastPrintOfClientCard = Options.get("LuaReport40000125Print:" + clientId, ""); 

					if (strNowDate.equals(strLastPrintOfClientCard))
					{
						L.pushBoolean(true);
						return 1;
					}



					// This is the same wait for an idle PrintingManager as in
					// printAvailableFormsDocument, for the same reason.
					final PrintingManager manager = PrintingManager.getInstance();
					while (manager.getStatus() == AsyncTask.Status.RUNNING) 
					{
						try 
						{
							Thread.sleep(500);
						} 
						catch (InterruptedException e) 
						{
						}
					}

					if (!(context instanceof Activity))
					{
						Logger.error("LuaEngine", "Context have to be Activity to show dialog!");
						return 0;
					}

					final Activity activity = (Activity)context;
					// The monitor and listener work as in printAvailableFormsDocument: errors are
					// toasted, and the monitor holds the exception for the result.
					final LuaDialogs.Monitor monitor = new LuaDialogs.Monitor();
					//prepare listener
					IProgressListener listener = new IProgressListener() 
					{
						@Override
						public void onProgress(String text) 
						{
						}
						@Override
						public void onComplete(final Exception error) 
						{
							activity.runOnUiThread(new Runnable() 
							{
								@Override
								public void run() 
								{
									if (_dialog != null)
										_dialog.dismiss();
								}
							});

							monitor.setCompleted();
							monitor.setException(error);

							if (error instanceof IOException)
							{
								Toaster.showLongToast(context, R.string.printing_connection_exception);
							}
							else if (error != null)
							{
								Toaster.showLongToast(context, R.string.printing_exception);
							}
						}
					};

					//set listener
					manager.setListener(listener);

					//create waiter
					activity.runOnUiThread(new Runnable() 
					{
						public void run() 
						{
							_dialog = LuaDialogs.createWaiter(activity);
							_dialog.show();
						}
					});

					// What gets printed is the client sheet report for this client.
					IPrintableReport rep = Reports.getClientSheetPrintable(clientId);

					PrintingManager.PrintingTaskInfo info = new PrintingManager.PrintingTaskInfo(context, rep);

					//get start print!
					manager.print(info);

					// Waiting ends. 
					while (!monitor.isCompleted())
					{
						try
						{
							Thread.sleep(100);
						}
						catch (InterruptedException e)
						{
						}
					}

					// The date is stored only after a print without exception, so a failed print
					// is tried again on the next call the same day.
					if (monitor.getException() == null)
					{
						Options.set("LuaReport40000125Print:" + clientId, strNowDate);
						L.pushBoolean(true);
					}
					else
						L.pushBoolean(false);

					_dialog = null;

					return 1;
				}
			};
			return function;
		}
	},

	PrintReport("printReport")
	{
		@Override
		public JavaFunction getFunction(LuaState state)
		{
			JavaFunction function = new JavaFunction(state)
			{
				private Dialog _dialog = null;

				@Override
				public int execute() throws LuaException
				{
					// Only the context argument is read. The rest follows the printing sequence of
					// printAvailableFormsDocument.
					Context context = (Context)L.toJavaObject(2);

					final PrintingManager manager = PrintingManager.getInstance();
					while (manager.getStatus() == AsyncTask.Status.RUNNING) 
					{
						try 
						{
							Thread.sleep(500);
						} 
						catch (InterruptedException e) 
						{
						}
					}

					if (!(context instanceof Activity))
					{
						Logger.error("LuaEngine", "Context have to be Activity to show dialog!");
						return 0;
					}

					final Activity activity = (Activity)context;
					final LuaDialogs.Monitor monitor = new LuaDialogs.Monitor();
					//prepare listener
					IProgressListener listener = new IProgressListener() 
					{
						@Override
						public void onProgress(String text) 
						{
						}
						@Override
						public void onComplete(final Exception error) 
						{
							activity.runOnUiThread(new Runnable() 
							{
								@Override
								public void run() 
								{
									if (_dialog != null)
										_dialog.dismiss();
								}
							});

							monitor.setCompleted();
							monitor.setException(error);

							if (error instanceof IOException)
							{
								Toaster.showLongToast(context, R.string.printing_connection_exception);
							}
							else if (error != null)
							{
								Toaster.showLongToast(context, R.string.printing_exception);
							}
						}
					};

					//set listener
					manager.setListener(listener);

					//create waiter
					activity.runOnUiThread(new Runnable() 
					{
						public void run() 
						{
							_dialog = LuaDialogs.createWaiter(activity);
							_dialog.show();
						}
					});

					PrintingManager.PrintingTaskInfo info = null;

					//get start print!
					manager.print(info);

					// Waiting ends. 
					while (!monitor.isCompleted())
					{
						try
						{
							Thread.sleep(100);
						}
						catch (InterruptedException e)
						{
						}
					}

					// True when the listener reported no exception, false otherwise.
					if (monitor.getException() == null)
						L.pushBoolean(true);
					else
						L.pushBoolean(false);

					_dialog = null;
					return 1;
				}
			};
			return function;
		}
	},

	StartTab("startTab")
	{

		@Override
		public JavaFunction getFunction(LuaState state)
		{
			JavaFunction function = new JavaFunction(state)
			{
				// Written on the UI thread by onBack and read by the polling loop, hence volatile.
				private volatile boolean _isCompleted = false;
				private IState _state = null;

				@Override	
				public int execute() throws LuaException
				{
					// Both fields are reset because the same function object serves every call.
					_isCompleted =false;
					_state = null;
					Context context = (Context)L.toJavaObject(2);
					@SuppressWarnings("unchecked")
					final Class<IState> stateClass = (Class<IState>)L.toJavaObject(3);


					// create container with parameters
					final DataContainer container = new DataContainer();
					// Arguments from index 4 up are name/value pairs: even indexes hold names and
					// odd ones hold values. For example, startTab(ctx, cls, "id", 5, "mode", 2)
					// puts id=5 and mode=2 into the container. A trailing name without a value is
					// dropped.
					Object currentName = null;
					for (int i = 4; i <= L.getTop(); ++i)
					{
						if (i % 2 == 0)
							currentName = L.toJavaObject(i);
						else
							container.put(currentName, L.toJavaObject(i));
					}

					// Back navigation from the opened state marks the call as finished.
					final IStateListener listener = new IStateListener()
					{
						public void onBack()
						{
							_isCompleted = true;
						}
					};

					if (context instanceof NavigationActivity)
					{
						final NavigationActivity activity = (NavigationActivity)context;
						activity.runOnUiThread(new Runnable()
						{

							@Override
							public void run()
							{
								// The state is created and the listener attached on the UI thread.
								// Until that runs, _state stays null and the destroyed check below
								// is skipped.
								_state = OptimumApplication.app().gotoState(activity, stateClass, container);
								_state.setStateListener(listener);
							}
						});
					}
					else
					{
						Logger.error("LuaEngine", "Context have to be NavigationActivity to start tab!");
						return 0;
					}

					// Waiting ends. 
					while (!_isCompleted)
					{
						// If the state is destroyed without onBack, the division by zero throws
						// ArithmeticException, which leaves execute by exception instead of
						// waiting on.
						if (_state != null && _state.isDestoyed())
						{
							_state = null;
							int x = 0/0;
						}
						try
						{
							Thread.sleep(100);
						}
						catch (InterruptedException e)
						{
						}
					}

					_state = null;
					// The call returns no values to the script.
					return 0;
				}
			};
			return function;
		}
	},

	GetLinkedDocumentAttributeValueID("getLinkedDocumentAttributeValueID")
	{
		@Override
		public JavaFunction getFunction(LuaState state)
		{
			JavaFunction function = new JavaFunction(state)
			{
				@Override	
				public int execute() throws LuaException
				{
					// Arguments are the document and the attribute id.
					Document document = (Document)L.toJavaObject(2);
					int attrId = L.toInteger(3);
					AttributeValue value = null;
					// Only invoices are followed to their payment. The pushed value is the id of
					// the payment's first value for the attribute, or 0 for a non-invoice, an
					// invoice without a payment, or a payment lacking the attribute.
					Invoice invoice = Invoice.cast(document);
					if (invoice != null)
					{
						Payment payment = Documents.paymentFor(invoice);
						if (payment != null)
						{
							value = payment.getAttributes().getFirstValue(attrId);
						}
					}
					L.pushNumber(value == null ? 0 : value.id());
					return 1;
				}
			};
			return function;
		}
	},

	IsAnyUnpaidDueDebt("isAnyUnpaidDueDebt")
	{
		@Override
		public JavaFunction getFunction(LuaState state)
		{
			JavaFunction function = new JavaFunction(state)
			{
				@Override	
				public int execute() throws LuaException
				{
					// The debt mode comes from the agent attribute ATTR_DEBT_USE_DOCS, falling
					// back to OFID_BALANCE_USE_DOCS when the first is absent.
					AttributeValue av = Persons.getAgentAttribute(Attributes.ID.ATTR_DEBT_USE_DOCS);
					if (av == null)
					{
						av = Persons.getAgentAttribute(Attributes.ID.OFID_BALANCE_USE_DOCS);
					}

					int debtUseDocMode = av.getInteger();
					// The mapper runs the unpaid-due-debt query for that mode, and any returned
					// row makes the result true.
					UnpaidDueDebtMapper mapper = new UnpaidDueDebtMapper(debtUseDocMode);
					PersistentFacade.getInstance().execQuery(mapper);

					L.pushBoolean(mapper.hasUnpaidDueDebt());
					return 1;
				}
			};
			return function;
		}
	},

	FloatToString("floatToString")
	{
		@Override
		public JavaFunction getFunction(LuaState state)
		{
			JavaFunction function = new JavaFunction(state)
			{
				@Override	
				public int execute() throws LuaException
				{
					// Formats with two decimals in the default locale, so 3.14159 becomes "3.14",
					// or "3,14" where the locale uses a decimal comma.
					Double dblValue = L.toNumber(2);
					String strValue = String.format("%.2f", (double)dblValue);
					L.pushString(strValue);
					return 1;
				}
			};
			return function;
		}
	},

	GetPaymentDocsSum("getPaymentDocsSum")
	{
		@Override
		public JavaFunction getFunction(LuaState state)
		{
			JavaFunction function = new JavaFunction(state)
			{
				@Override	
				public int execute() throws LuaException
				{
					// Arguments are the attribute id and attribute value id that select which
					// payment documents are summed.
					int attrId = L.toInteger(2);
					int attrValueId = L.toInteger(3);
					DbOperation op = DbOperations.getPaymentDocumentsSum(attrId, attrValueId);
					ArrayList<Double> coll = PersistentFacade.getInstance().getCollection(Double.class, op);

					// The first row holds the sum, rounded by MathUtils.roundCurrency. No row
					// gives 0.
					if (coll != null && coll.size() > 0 )
					{
						L.pushNumber(MathUtils.roundCurrency(coll.get(0)));
					}
					else
					{
						L.pushNumber((double)0);
					}

					return 1;
				}
			};
			return function;
		}
	},

	GetTodayXReportSum("getTodayXReportSum")
	{
		@Override
		public JavaFunction getFunction(LuaState state)
		{
			JavaFunction function = new JavaFunction(state)
			{
				@Override	
				public int execute() throws LuaException
				{
					// The sum comes back as text. A value that fails to parse leaves dblSum at 0
					// before rounding.
					DbOperation op = DbOperations.getTodayXReportSum();
					ArrayList<String> coll = PersistentFacade.getInstance().getCollection(String.class, op);

					if (coll != null && coll.size() > 0)
					{
						String strSum = coll.get(0);
						Double dblSum = 0.0;
						try
						{
							dblSum = Double.parseDouble(strSum);
						}
						catch(NumberFormatException exc)
						{
						}
						L.pushNumber(MathUtils.roundCurrency(dblSum));
					}
					else
					{
						L.pushNumber((double)0);
					}

					return 1;
				}
			};
			return function;
		}
	},


	SetTodayReportSum("setTodayReportSum")
	{
		@Override
		public JavaFunction getFunction(LuaState state)
		{
			JavaFunction function = new JavaFunction(state)
			{
				@Override	
				public int execute() throws LuaException
				{
					// Arguments are the sum and the attribute id. The write runs through
					// getCollection and any rows it returns are ignored, so nothing is returned to
					// the script.
					double dblSum = L.toNumber(2);
					int attrId = L.toInteger(3);

					DbOperation op = DbOperations.setTodayReportSum(dblSum, attrId);

					PersistentFacade.getInstance().getCollection(Integer.class, op);

					return 0;
				}
			};
			return function;
		}
	},

	CreateAdditionalLoadDocument("createAdditionalLoadDocument")
	{
		@Override
		public JavaFunction getFunction(LuaState state)
		{
			JavaFunction function = new JavaFunction(state)
			{
				@Override	
				public int execute() throws LuaException
				{
					// Arguments are the document type id, the attribute id and the attribute value
					// text.
					int docTypeId = L.toInteger(2);
					int attrId = L.toInteger(3);
					String attrValue = L.toString(4);

					DocumentType dt = DocumentTypes.get(docTypeId);

					// The document is created for the current agent, which is also set as both its
					// own firm and its client.
					Document document = Documents.createDocument(dt, Persons.getAgent());

					Person currentAgency = Persons.getAgent();

					document.setOwnFirm(currentAgency);
					document.setClient(currentAgency);

					document.setState(7);

					DocumentAttributes attrs = document.getAttributes();
					// A single attribute is set from the script's text value.
					attrs.setValue(new AttributeKey(attrId), new AttributeValue(attrValue));

					document.setDocumentNumber("");

					// Saving goes through updateDocumentWithNewSessionId, and no value is returned
					// to the script.
					Documents.updateDocumentWithNewSessionId(document);

					return 0;
				}
			};
			return function;
		}
	},

	IsUnachivedTargetsOpenDay("isUnachivedTargetsOpenDay")
	{
		@Override
		public JavaFunction getFunction(LuaState state)
		{
			JavaFunction function = new JavaFunction(state)
			{
				@Override	
				public int execute() throws LuaException
				{
					// Counts non-template targets whose date range contains today. Begin and end
					// are inclusive, because only dates strictly before the begin or after the end
					// are skipped. The result is true when at least one such target exists;
					// achievement is not checked here.
					DbOperation dbo = DbOperations.getAllNonTemplateTargets();
					ArrayList<Target> alTargets = PersistentFacade.getInstance().getCollection(Target.class, dbo);

					int nTargetsCount = 0;

					Date activeDate = DateUtil.nowDate();

					for (Target target : alTargets)
					{
						// Checking if this target is acquire to this day
						if (activeDate.before(target.getBeginDate()) || activeDate.after(target.getEndDate()))
						{
							continue;
						}

						++nTargetsCount;
					}
					
					L.pushBoolean(nTargetsCount > 0);

					return 1;
				}
			};
			return function;
		}
	},
	
	IsUnachivedTargetsCloseDay("isUnachivedTargetsCloseDay")
	{
		@Override
		public JavaFunction getFunction(LuaState state)
		{
			JavaFunction function = new JavaFunction(state)
			{
				@Override	
				public int execute() throws LuaException
				{
					// When the agent setting equals 1, only targets tied to a day are checked; any
					// other value checks all non-template targets.
					int tpm = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_CHECK_TARGETS_UNACHIEVED);
					
					DbOperation dbo;
					if (tpm == 1)
					{
						dbo = DbOperations.getOnlyAssociatedDayTargets();

					}
					else
					{
						dbo = DbOperations.getAllNonTemplateTargets();
					}

					ArrayList<Target> alTargets = PersistentFacade.getInstance().getCollection(Target.class, dbo);

					// At leat one target is not achieved at day where it was assigned
					boolean bAttention = false;

					if (alTargets.size() > 0)
					{

						// Each target active today is recalculated before its achieved flag is
						// read. The loop does not stop at the first miss, so every active target
						// is recalculated.
						TargetHelper th = new TargetHelper();

						Date activeDate = DateUtil.nowDate();

						for (Target target : alTargets)
						{
							// Checking if this target is acquire to this day
							if (activeDate.before(target.getBeginDate()) || activeDate.after(target.getEndDate()))
							{
								continue;
							}

							th.recalc(target);

							if (! target.isAchieved())
							{
								bAttention = true; 
							}
						}

					}


					// True when at least one active target is not achieved. An empty list gives
					// false.
					L.pushBoolean(bAttention);

					return 1;
				}
			};
			return function;
		}
	},

	DoSynchronization("doSync")
	{
		@Override
		public JavaFunction getFunction(LuaState state)
		{
			final JavaFunction function = new JavaFunction(state)
			{
				// Binding is polled every 200 ms for at most 3000 ms. The total grows 200, 400 and
				// so on, and the loop breaks once it reaches 3000, after 15 sleeps.
				private static final int INTERVAL = 200;
				private static final int LIMIT = 3000;

				private Dialog _dialog = null;
				// _result moves from None to Complete or Error when the service reports the end of
				// a sync, and the wait loop polls it.
				private LuaEngine.SyncResult _result = LuaEngine.SyncResult.None;

				private SyncController.ISyncComplete _listenerComplete = new SyncController.ISyncComplete() {

					@Override
					public void onSyncProcessComplete(ISimpleCallback callback, SyncProcess sp)
					{
						// The callback handed over by the service runs only when the connection
						// attempt did not fail. A failed attempt sets the result to Error without
						// calling it.
						if (! sp.isConnectionAttemptFail())
						{ 
							Logger.info("LuaFunction", "Run callback");
							callback.callback();
							_result = LuaEngine.SyncResult.Complete;
						}
						else
							_result = LuaEngine.SyncResult.Error;
					}
				};

				private SynchronizationService.SynchronizationBinder _binder = null;
				// On connect, the binder is stored and the completion listener registered with it.
				// On disconnect, the listener is removed before the binder reference is dropped.
				private ServiceConnection _connection = new ServiceConnection() {
					public void onServiceConnected(ComponentName className, IBinder service) {
						_binder = (SynchronizationService.SynchronizationBinder)service;
						_binder.setListenerSyncComplete(_listenerComplete);
					}

					public void onServiceDisconnected(ComponentName className) {
						_binder.setListenerSyncComplete(null);
						_binder = null;
					}
				};

				@Override
				public int execute() throws LuaException
				{
					Logger.debug("LuaFunction", "Start synchronization from LUA...");
					// Arguments are the context, the sync type, and an optional fourth argument
					// whose meaning depends on the type.
					final Context context = (Context)L.toJavaObject(2);
					final SyncProcess.Type syncType = (SyncProcess.Type)L.toJavaObject(3);
					String sessionId = null;
					int[] filterPersonId = null;
					if (L.getTop() >= 4)
					{
						// BalanceRequest takes a Java collection of person ids, such as one built
						// from getListInstance. BalanceDocuments takes a session id string. Any
						// other type given a fourth argument is logged and returns no value.
						switch(syncType)
						{
						case BalanceRequest:
							@SuppressWarnings("unchecked")
							Collection<Integer> java_collection = (Collection<Integer>)L.toJavaObject(4);
							int size = java_collection == null ? 0 : java_collection.size();
							if (size > 0)
							{
								// The array is filled from its end, so ids [5, 7, 9] end up as {9,
								// 7, 5}. An empty or null collection leaves the filter null.
								filterPersonId = new int[size];
								for (Object object : java_collection)
									filterPersonId[--size] = (Integer)object;
							}
							break;
						case BalanceDocuments:
							sessionId = L.toString(4);
							break;
						default:
							Logger.warn("LUA.DoSynchronization", String.format("Invalid synchronization type %s", syncType != null ? syncType.name() : "null"));
							return 0;
						}
					}
					
					// Reset for this call, since the field outlives each call.
					_result = LuaEngine.SyncResult.None;
					final Activity activity;
					if (context instanceof Activity)
					{
						activity = (Activity)context;
						activity.runOnUiThread(new Runnable() 
						{
							public void run() 
							{
								_dialog = LuaDialogs.createWaiter(activity, context.getString(R.string.sync_in_progress));
								_dialog.show();
							}
						});
					}
					else
					{
						Logger.error("LuaEngine", "Context have to be Activity to show dialog!");
						return 0;
					}

					Logger.info("LuaFunction", "OnEndSync listener injected.");
					Intent intent = new Intent(context, SynchronizationService.class);
					// Flags of 0 mean no BIND_AUTO_CREATE, so the connection only arrives once the
					// synchronization service is running. Otherwise the wait below runs out.
					context.bindService(intent, _connection, 0);

					int totatInterval = 0;
					while (_binder == null)
					{
						totatInterval += INTERVAL;
						try 
						{
							Thread.sleep(INTERVAL);
						} catch (InterruptedException e) { }
						if (totatInterval >= LIMIT)
							break;
					}
					if (_binder != null)
					{
						Logger.info("LuaFunction", "Start synchronization...");
						// The completion listener was already set on the binder in
						// onServiceConnected, so the end of this sync is observed.
						_binder.startSynchronization(false, syncType, null, sessionId, filterPersonId);
						// If the service reports that sync did not start, the result becomes Error
						// and no wait happens.
						if (! _binder.isSyncStarted())
						{
							_result = LuaEngine.SyncResult.Error;
							Logger.warn("LuaFunction", "Synchronization could not be started.");
						}
						else
						{
							Logger.info("LuaFunction", "Synchronization started. Wait for result");
							// Polls every 250 ms, with no time limit, until the completion
							// listener sets the result.
							while (_result == LuaEngine.SyncResult.None)
							{
								try 
								{
									Thread.sleep(250);
								} catch (InterruptedException e) { }
							}
						}

						Logger.info("LuaFunction", "Remove OnEndSync injection");
						// Unbinding happens after the wait, whether or not the sync started.
						context.unbindService(_connection);
					}
					else 
					{
						Logger.error("LUA.DoSynchronization", "Could not connecto to Synchronization service");
						return 0;
					}

					activity.runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							if (_dialog != null)
								_dialog.dismiss();
						}
					});

					// True only for Complete; Error gives false.
					L.pushBoolean(_result == LuaEngine.SyncResult.Complete);
					Logger.debug("LuaFunction", "Synchronization result %s", _result.name());
					return 1;
				}
			};
			return function;
		}
	},

	GetListInstance("getListInstance") 
	{
		@Override
		public JavaFunction getFunction(LuaState state)
		{
			final JavaFunction function = new JavaFunction(state)
			{
				@Override
				public int execute() throws LuaException
				{
					// Gives scripts an empty Java ArrayList for places that expect a Java
					// collection, such as the id list passed to doSync.
					ArrayList<Object> list = new ArrayList<Object>();
					L.pushJavaObject(list);
					return 1;
				}
			};
			return function;
		}
	},

	HasCashless("hasCashless")
	{
		@Override
		public JavaFunction getFunction(LuaState state)
		{
			final JavaFunction function = new JavaFunction(state)
			{
				@Override
				public int execute() throws LuaException
				{
					// True when any ItemsDocument in the session has a non-cash payment type.
					// Other document kinds are skipped, and an empty session gives false.
					Session session = (Session)L.toJavaObject(2);
					Boolean result = false;

					for (Document document : session)
					{
						if (! (document instanceof ItemsDocument))
							continue;
						
						if (((ItemsDocument)document).paymentType().isCash())
							continue;
						
						result = true;
						break;
					}
					
					L.pushBoolean(result);
					return 1;
				}
			};
			return function;
		}
	},

	AddActionAttributes("addActionAttributes")
	{
		@Override
		public JavaFunction getFunction(LuaState state)
		{
			final JavaFunction function = new JavaFunction(state)
			{
				@Override
				public int execute() throws LuaException
				{
					Order order = (Order)L.toJavaObject(2);
					
					// A HashSet of Pair merges duplicates, since Pair compares by its components:
					// two items that both yield (12, "A") add one entry.
					Set<Pair<Integer, String>> actionChangedSet = new HashSet<Pair<Integer,String>>();
					// The provider maps each item id to its parts. For each item, the part keys
					// present in the item's details pick out the matching (id, text) pairs.
					ActionAttributesProvider prov = new ActionAttributesProvider(ActionAttributesProvider.Type.Items, order.getClient());
					
					Iterator<?> itiems = order.getItems().iterator();
					while (itiems.hasNext())
					{
						DocumentItem item = (DocumentItem) itiems.next();
						Map<Integer, Pair<Integer, String>> parts = prov.getParts(item.getItemId());
						if (parts != null)
						{
							ItemDetailsCollection idc = item.details();
							if (idc != null)
							{
								SparseArray<Double> arr = idc.getParts();
								if (arr != null)
								{
									for (int i = 0, size = arr.size(); i < size; ++i)
									{
										Pair<Integer, String> data = parts.get(arr.keyAt(i));
										if (data != null)
											actionChangedSet.add(data);

									}
								}
							}
						}
					}

					DocumentAttributes docAttr = order.getAttributes();
					
					// Existing action keys are gathered first and removed in a second pass, so the
					// attribute map is not changed while its iterator is in use.
					Set<AttributeKey> actionData = new HashSet<AttributeKey>();
					Iterator<Map.Entry<AttributeKey, AttributeValue>> iter = docAttr.iteratorValuesOf(Attributes.ID.OFID_ACTION);
					while (iter.hasNext())
						actionData.add(iter.next().getKey());

					itiems = actionData.iterator();
					while (itiems.hasNext())
					{
						AttributeKey key = (AttributeKey) itiems.next();
						docAttr.remove(key);
					}

					// New action attributes are numbered from 0 in the set's iteration order, not
					// in item order. With no matching parts, the order ends up with no action
					// attributes at all.
					int i = 0;
					if (! actionChangedSet.isEmpty())
					{
						itiems = actionChangedSet.iterator();
						while (itiems.hasNext()) 
						{
							@SuppressWarnings("unchecked")
							Pair<Integer, String> item = (Pair<Integer, String>) itiems.next();
							AttributeKey key = new AttributeKey(Attributes.ID.OFID_ACTION, i++);
							AttributeValue value = new AttributeValue(item.first, item.second);
							docAttr.setValue(key, value);
						}
					}
					
					return 0;
				}
			};
			return function;
		}
	},
	
	PrintInvoice("printInvoice")
	{

		@Override
		public JavaFunction getFunction(LuaState state)
		{
			JavaFunction function = new JavaFunction(state)
			{
				// _dialog is assigned by show and dismissed by hide, both posted to the UI thread
				// through runOnUiThread.
				private Dialog _dialog = null;	
				// Set by the listener from the registrator's callback and polled by execute.
				private volatile boolean _isCompleted = false;
				private void show(final Activity activity)
				{
					activity.runOnUiThread(new Runnable() 
					{
						public void run() 
						{
							_dialog = LuaDialogs.createWaiter(activity);
							_dialog.show();
						}
					});
				}
				
				private void hide(final Activity activity)
				{
					activity.runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							_dialog.dismiss();
						}
					});
				}
				
				@Override	
				public int execute() throws LuaException
				{
					Activity activity = (Activity)L.toJavaObject(2);
					Document document = (Document)L.toJavaObject(3);
					boolean result = false;
					
					// Only cash invoices go to the fiscal registrator. Any other document, or any
					// non-cash payment type, returns false without contacting it.
					if (! (document instanceof Invoice))
					{
						result = false;
						L.pushBoolean(result);
						return 1;
					}

					final Invoice invoice = (Invoice)document;
					boolean isCash = invoice.paymentType().isCash();
					
					if (! isCash)
					{
						result = false;
						L.pushBoolean(result);
						return 1;
					}
					
					final FiscalRegistrator registrator = FiscalRegistrator.getInstance();
					final Activity currentActivity = activity;

					// In this local listener, onComplete unhooks itself from the registrator,
					// hides the waiter and marks success. onError runs the same path and then sets
					// the result to false.
					class Listener implements IListener
					{
						private boolean _result = false;

						public synchronized void onComplete()
						{
							registrator.setListener(null);
							Activity callbackActivity = currentActivity;
							hide(callbackActivity);
							_result = true;
							_isCompleted = true;
						}

						public synchronized void onError(Exception e)
						{
							// Calling the synchronized onComplete from here is allowed because
							// Java monitors are reentrant, and the lock stays held until _result
							// is set to false.
							onComplete();
							_result = false;
						}

						public void onStart()
						{
						}

						// synchronized so that a pending onError has finished before the result is read
						public synchronized boolean getResult()
						{
							return _result;
						}
					}

					// The waiter is posted and the thread given a Looper, and the listener is set
					// before connect, so callbacks raised during connect or the sale reach it.
					show(activity);
					prepareLooper();
					Listener listener = new Listener();
					registrator.setListener(listener);
					try
					{
						registrator.connect();
					}
					catch (IllegalStateException ise)
					{
						// A failed connect is only logged. The sale and disconnect are still
						// attempted, and the wait ends only when the listener reports completion
						// or an error.
						Logger.error("LuaFunction", ise.getMessage());
					}
					registrator.sellDocument(invoice.getItems());
					registrator.disconnect();
					while (! _isCompleted)
					{
						try
						{
							Thread.sleep(250);
						}
						catch (InterruptedException e)
						{
						}
					}
					// Reset so the next call on this function object waits again.
					_isCompleted = false;
					result = ((Listener)listener).getResult();
					L.pushBoolean(result);
					return 1;
				}
			};
			return function;
		}
	},

	PrintPayment("printPayment")
	{
		@Override
		public JavaFunction getFunction(LuaState state)
		{
			JavaFunction function = new JavaFunction(state)
			{
				private Dialog _dialog = null;
				private volatile boolean _isCompleted = false;

				private void show(final Activity activity)
				{
					activity.runOnUiThread(new Runnable() 
					{
						public void run() 
						{
							_dialog = LuaDialogs.createWaiter(activity);
							_dialog.show();
						}
					});
				}
				
				private void hide(final Activity activity)
				{
					activity.runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							_dialog.dismiss();
						}
					});
				}
				
				@Override	
				public int execute() throws LuaException
				{
					Activity activity = (Activity)L.toJavaObject(2);
					Document document = (Document)L.toJavaObject(3);
					boolean result = false;
					
					// A document that is not a Payment returns false without touching the
					// registrator.
					if (document instanceof Payment)
					{
						Payment payment = (Payment)document;
						final Activity currentActivity = activity;
						show(activity);
						// The amount sent to the registrator is the payment sum in roubles.
						double sum = payment.getSumRoubles();
						prepareLooper();
						final FiscalRegistrator registrator = FiscalRegistrator.getInstance();

						class Listener implements IListener
						{
							public boolean result = false;

							public void onComplete()
							{
								registrator.setListener(null);
								Activity callbackActivity = currentActivity;
								hide(callbackActivity);
								result = true;
								_isCompleted = true;
							}

							/**
							 * An error unhooks the listener and hides the waiter like onComplete
							 * does, but leaves result false.
							 */
							public void onError(Exception e)
							{
								registrator.setListener(null);
								hide(currentActivity);
								_isCompleted = true;
							}

							public void onStart()
							{
							}
						}

						Listener listener = new Listener();
						registrator.setListener(listener);
						try
						{
							registrator.connect();
						}
						catch (IllegalStateException ise)
						{
							Logger.error("LuaFunction", ise.getMessage());
						}
						// The order is the same as in printInvoice: a connect failure is logged,
						// then come the sale and disconnect, then a 250 ms poll until a callback
						// ends it.
						registrator.sellPayment(sum);
						registrator.disconnect();
						while (! _isCompleted)
						{
							try
							{
								Thread.sleep(250);
							}
							catch (InterruptedException e)
							{
							}
						}
						// Reset for the next call on this function object.
						_isCompleted = false;
						result = listener.result;
					}
					
					L.pushBoolean(result);
					return 1;
					
				}
			};
			return function;
		}
	},
	
	BillCancel("billCancel")
	{
		@Override
		public JavaFunction getFunction(LuaState state)
		{
			JavaFunction function = new JavaFunction(state)
			{
				
				@Override	
				public int execute() throws LuaException
				{
					// Forwards straight to the fiscal registrator, and no value is returned.
					FiscalRegistrator.getInstance().billCancel();
					return 0;
				}
			};
			return function;
		}
	},
	
	BillPay("billComplete")
	{
		@Override
		public JavaFunction getFunction(LuaState state)
		{
			JavaFunction function = new JavaFunction(state)
			{
				
				@Override	
				public int execute() throws LuaException
				{
					// Exposed to scripts as billComplete; it forwards to billComplete on the
					// registrator and returns no value.
					FiscalRegistrator.getInstance().billComplete();
					return 0;
				}
			};
			return function;
		}
	};
	
	/**
	 * Gives the calling thread a Looper if it has none. Looper.prepare throws when the thread
	 * already has one, hence the check. The fiscal functions call this before they talk to the
	 * registrator.
	 */
	private static void prepareLooper()
	{
		Looper looper = Looper.myLooper();
		if (looper == null)
			Looper.prepare();
	}

	/**
	 * The name scripts use to call the function this constant builds.
	 */
	private final String _keyword;

	public String keyword()
	{
		return _keyword;
	}

	private LuaFunctions(String functionName)
	{
		_keyword = functionName;
	}

	/**
	 * Builds a new function bound to the given state, and each call makes a separate object with
	 * its own fields.
	 */
	public abstract JavaFunction getFunction(LuaState state);

	/**
	 * A query mapper that only records whether the unpaid-due-debt query for a given mode returns
	 * any row.
	 */
	private static class UnpaidDueDebtMapper extends QueryMapper
	{

		private boolean _hasUnpaid = false;
		private int _debtUseDocMode = 0;

		public UnpaidDueDebtMapper(int code)
		{
			_debtUseDocMode = code;
		}

		@Override
		protected DbOperation getQuery()
		{
			return DbOperations.getUnpaidDueDebt(_debtUseDocMode);
		}

		@Override
		protected boolean handleRecord(Cursor c, SQLiteDatabase db)
		{
			// Row contents are never read, since one row is enough. With no rows, the flag stays
			// false.
			_hasUnpaid = true;
			return false;
		}

		public boolean hasUnpaidDueDebt()
		{
			return _hasUnpaid;
		}
	}
}
