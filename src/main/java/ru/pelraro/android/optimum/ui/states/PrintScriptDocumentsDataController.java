/*
 * Lists the script's documents for printing, one row per document that yields a printing context.
 * Rows can be opened one at a time in the PrintDocument state, or all can be printed in one task.
 * Printing marks the current script step completed on the editing manager, and going back asks the
 * manager to close the step and move on.
 */
package ru.pelraro.android.optimum.ui.states;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.logic.DocumentTypes;
import ru.pelraro.android.optimum.logic.IPrintForm;
import ru.pelraro.android.optimum.logic.PrintFormManager;
import ru.pelraro.android.optimum.logic.PrintingContext;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.tradeconditions.printforms.PrintFormKind;
import ru.pelraro.android.optimum.logic.tradeconditions.printforms.PrintFormType;
import ru.pelraro.android.optimum.printing.PrintingManager;
import ru.pelraro.android.optimum.ui.PrintScriptDocumentsActivity;
import ru.pelraro.android.optimum.ui.common.IProgressListener;
import ru.pelraro.android.optimum.ui.data.PrintDocument;
import ru.pelraro.android.optimum.ui.listitems.Item;

public class PrintScriptDocumentsDataController extends AbstractState 
{

	/**
	 * Key under which the editing manager passes the list of documents to print.
	 */
	public static final String DOCUMENTS = "PrintScriptDocumentsDataController.Documents";

	/**
	 * Row data for the list; getItem refills a single shared instance.
	 */
	public class ListItem implements Item 
	{
		public String status;
		public String type;
		public String forms;
		public String number;
	}

	private ScriptEditingManager _editingManager;
	
	@Override
	protected Class<? extends Activity> activityClass() 
	{
		return PrintScriptDocumentsActivity.class;
	}
	
	private List<PrintingContext> _contexts;
	
	/**
	 * Reused for every row, so getItem overwrites it each call and a caller must read it before
	 * asking for another position.
	 */
	private final ListItem _item = new ListItem();
	
	@SuppressWarnings("unchecked")
	@Override
	protected void initState(DataContainer data) 
	{
		super.initState(data);
		// The editing manager must be in the container; goBack, printAll and the notification
		// check all use it.
		_editingManager = (ScriptEditingManager) data.get(IEditingManager.class);
		
		// The documents list must be present, since its size is read at once.
		List<Document> documents = (List<Document>) data.get(DOCUMENTS);
		_contexts = new ArrayList<PrintingContext>(documents.size());
		
		PrintFormManager manager = new PrintFormManager();
		
		for(Document document : documents) {
			HashMap<PrintFormType, List<PrintFormKind>> types = manager.printFormsFor(document);
			PrintingContext ctx = PrintingContext.create(document, types);
			// A document with no printing context is skipped, so list positions need not match
			// document positions.
			if (ctx != null)
				_contexts.add(ctx);
		}
	}

	@Override
	public void goBack() 
	{
		// Saves, read-only, and advances; the manager refuses to advance while the step is not
		// completed.
		_editingManager.closeSession(true, true, true);
	}
	
	public boolean isUserNotificationNeed() {
		// True when the current step is required but not yet completed.
		return _editingManager.isSessionRequired() && !_editingManager.isCompleted();
	}
	
	@Override
	public int getItemCount() {
		return _contexts.size();
	}
	
	@Override
	public ListItem getItem(int position) 
	{
		PrintingContext ctx = _contexts.get(position);
		
		Document doc = ctx.getPrintingTaskItem().document();
		// Row fields are refreshed from the document behind this position's printing context.
		_item.number = doc.getDocumentNumber().toString();
		_item.type = doc.type().getCaption();
		_item.status = Documents.getStatusSymbol(doc.getState());
		
		StringBuilder sb = new StringBuilder();
		String template = getString(R.string.type_copies_count);
		
		Iterator<IPrintForm> it = ctx.getPrintingTaskItem().forms().iterator();
		while(it.hasNext()) {
			IPrintForm form = it.next();
			// One formatted line per form from the type_copies_count template, with the form kind
			// and copy count.
			sb.append(String.format(template, form.kind(), form.copies()));
			// Newlines go only between forms, so two forms give two lines with no trailing break.
			if (it.hasNext())
				sb.append('\n');
		}
		_item.forms = sb.toString();
		
		return _item;
	}

	public void handleListItemClick(int position) 
	{
		DataContainer data = new DataContainer();
		data.put(PrintingContext.class, _contexts.get(position));
		gotoStateKeepAlive(PrintDocument.class, data);
	}
	
	public String caption() 
	{
		// Uses the same type id that ScriptEditingManager maps to this controller, so the caption
		// is that document type's name.
		return DocumentTypes.get(17).name();
	}
	
	/**
	 * Печать всех документов сессии сразу.
	 */
	public void printAll(Context ctx, IProgressListener listener)
	{
		PrintingManager pm = PrintingManager.getInstance();
		// A new print job starts only when the printing manager's task is finished or pending, so
		// a call during a running job does nothing.
		if (	pm.getStatus() == AsyncTask.Status.FINISHED 
			 || pm.getStatus() == AsyncTask.Status.PENDING) {
			
			PrintingManager.PrintingTaskInfo ti = new PrintingManager.PrintingTaskInfo(ctx, _contexts.size());
			for (PrintingContext c : _contexts)
				ti.addTaskItem(c.getPrintingTaskItem());
			
			pm.print(ti);
			// Marks the current step completed once printing starts, so isSessionCompleted counts
			// it even when the step's session cannot be saved.
			_editingManager.setCompleted(true);
		}
	}
	
	/**
	 * Показывает диалоговое окно, содержащее кнопки управления сценарием.
	 */
	public void showScriptMenu()
	{
		_editingManager.showControlDialog(getActivity());
	}

}
