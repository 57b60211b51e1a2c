package ru.pelraro.android.optimum.core.data;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.IPredicate;
import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.print.PrintTaskCreator;
import ru.pelraro.android.optimum.core.print.PrinterSettings;
import ru.pelraro.android.optimum.core.print.PrintingContext;
import ru.pelraro.android.optimum.core.print.printform.DbPrintForm;
import ru.pelraro.android.optimum.core.print.printform.PrintFormManager;
import ru.pelraro.android.optimum.core.print.printform.printforms.PrintFormKind;
import ru.pelraro.android.optimum.core.propertyitem.DetailsPropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.PropertyItem;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.Invoice;
import ru.pelraro.android.optimum.logic.docs.Payment;
import ru.pelraro.android.optimum.printing.PrintingTaskInfo;
import ru.pelraro.android.optimum.printing.printing.IPrintProgressListener;
import ru.pelraro.android.optimum.printing.printing.PrintingManager;
import ru.pelraro.android.optimum.printing.printing.printform.IPrintForm;

/**
 * Backs a print screen for one document: it loads the document, its print forms and the payment
 * that a payment receipt form is printed for, and builds one list row per form. The rows in _items
 * and the forms in _forms share positions, so every method that takes a position reads the same
 * form the user sees. Each setter changes a form and then rebuilds all rows. Printing wraps the
 * chosen forms in a PrintingTaskInfo and hands it to the shared PrintingManager.
 */
public class PrintDocumentListData extends InitableImpl {

	private static final String TAG = PrintDocumentListData.class.getSimpleName();

	private Document _document;
	private List<IPrintForm> _forms;
    private Payment _payment;
    private PrintingContext _printingContext;
	private List<PropertyItem> _items;
	private PrintFormManager _printFormManager;

	@Override
	public void init(Bundle arguments) {
		// Both ints default to -1 when the key is missing, and they are passed on to Document.ID
		// without any check.
		int id = arguments.getInt("document_id", -1);
		int masterfid = arguments.getInt("masterfid", -1);
		_document = Documents.createDocument(new Document.ID(id, masterfid));
		_printFormManager = new PrintFormManager();
        _printingContext = PrintingContext.create(getContext(), _document, _printFormManager.printFormsFor(_document));
		// The receipt's target is the document itself when it is a Payment, otherwise the payment
		// of an invoice; for other documents _payment stays null.
		if (_document instanceof Payment) {
			_payment = (Payment)_document;
		} else {
			Invoice inv = Invoice.cast(_document);
			if (inv != null) {
				_payment = Documents.paymentFor(inv);
			}
		}

        // The list is kept as a field and later edited in place by setPrintFormKind, so positions
        // stay the same from init onward.
        _forms = _printingContext.getForms();

		gatherItems();
	}

	// TODO: Refactor this!
    public void print(Context context, IPrintProgressListener progress, int position) {
        // Uses the receipt's payment or the document; when that is null the user sees a toast and
        // nothing prints.
        IPrintForm form = _forms.get(position);
        // Form type 195 is the payment receipt, printed for the payment
        Document document = (form.type().id() == 195) ? _payment : _document;

        if (document != null) {
            PrintingTaskInfo printingTaskInfo = new PrintingTaskInfo(context, new PrinterSettings(context));
            printingTaskInfo.addTaskItems(PrintTaskCreator.create(context, document, form));
            PrintingManager manager = PrintingManager.getInstance();
            // The task goes to the manager only when its status is FINISHED or PENDING; while it
            // is running, this call queues nothing.
            if (manager.getStatus() == AsyncTask.Status.FINISHED || manager.getStatus() == AsyncTask.Status.PENDING) {
                manager.print(printingTaskInfo);
            }
        } else {
            Toaster.showLongToast(getContext(), context.getString(R.string.printing_print_form_error));
            Logger.warn(TAG, "Cannot print: document is %s, form is %s", (Object)document, (Object)form);
        }
    }

	/**
	 Prints all forms of the document. The payment receipt form (type 195), if present,
	 is printed for the payment instead of the document.
	*/
	// TODO: Refactor this!
	public void printAll(IPrintProgressListener progress, Context context) {
		PrintingTaskInfo printingTaskInfo  = new PrintingTaskInfo(context, new PrinterSettings(context));

        // Works on a copy, so taking the receipt out of it does not shorten _forms or shift the
        // positions the UI relies on.
        List<IPrintForm> formsCopy = new ArrayList<>(_forms);
        IPrintForm paymentReceipt = CollectionUtil.find(formsCopy, new IPredicate<IPrintForm>() {
            @Override
            public boolean match(IPrintForm form) {
                return form.type().id() == 195;
            }
        });
        if (paymentReceipt != null) {
            formsCopy.remove(paymentReceipt);
        }

        // Every form except the receipt is printed for the main document in a single batch.
        printingTaskInfo.addTaskItems(PrintTaskCreator.create(context, _document, formsCopy));

        if (paymentReceipt != null) {
            if (_payment != null) {
                // The receipt goes into the same task, but printed for the payment instead of the
                // document.
                printingTaskInfo.addTaskItems(PrintTaskCreator.create(context, _payment, paymentReceipt));
            } else {
                Toaster.showLongToast(getContext(), String.format("%s %s", context.getString(R.string.printing_print_all_form_error), paymentReceipt.type()));
                Logger.warn(TAG, "Cannot print all: document is %s, form is %s", _payment, paymentReceipt);
            }
		}

		// Nothing is sent when no task items were added.
		if (!printingTaskInfo.getItems().isEmpty()) {
			PrintingManager manager = PrintingManager.getInstance();
			if (manager.getStatus() == AsyncTask.Status.FINISHED || manager.getStatus() == AsyncTask.Status.PENDING)
				manager.print(printingTaskInfo);
		}
	}

	public List<PropertyItem> getList() {
		return _items;
	}

	public ArrayList<? extends IValue> getPrintFormKinds(int position) {
        IPrintForm form = _forms.get(position);
        ArrayList<IValue> result = new ArrayList<>();
		// Copies the kinds into a new ArrayList, so the caller gets an ArrayList it can change
		// without touching the list the printing context holds.
		result.addAll(_printingContext.getKinds(form.type()));
		return result;
	}

	public int getNumberCopies(int position) {
		return _forms.get(position).type().copies();
	}

	public String getPrintFormTypeName(int position) {
		return _forms.get(position).type().name();
	}

	/**
	 * The parameter is a form position. The result is -1 when the form's kind is not among the
	 * kinds for its type.
	 */
	public int getPrintFormKindPosition(int document) {
        IPrintForm form = _forms.get(document);
        return _printingContext.getKinds(form.type()).indexOf(form.kind());
	}

	public void setNumberCopies(int position, int value) {
        IPrintForm form = _forms.get(position);
		// Changes the copy count on the form's type object itself, then rebuilds the rows so the
		// name text shows the new count.
		form.type().setCopies(value);
		gatherItems();
	}

	public void setPrintFormKind(int position, int value) {
        IPrintForm form = _forms.get(position);
        PrintFormKind kind = _printingContext.getKinds(form.type()).get(value);
        // Replaces the form at the same position with a new DbPrintForm of the same type and the
        // chosen kind; value is an index into getKinds for that type.
        DbPrintForm newForm = new DbPrintForm(form.type(), kind);
        _forms.set(position, newForm);
		gatherItems();
	}

	private void gatherItems() {
		// Builds a fresh list each time, so a list returned earlier by getList keeps the old rows.
		_items = new ArrayList<>();
		for (IPrintForm doc : _forms) {
			PropertyItem item = getItem(doc);
			_items.add(item);
		}
	}

	private PropertyItem getItem(IPrintForm document) {
        Context context = getContext();
		String countStr = context.getString(R.string.type_copies_count);

		List<PrintFormKind> kinds = _printingContext.getKinds(document.type());
		// The row title is the string resource formatted with the form type's name and its copy
		// count.
		String name = String.format(countStr, document.type().name(), document.type().copies());
		String summary = document.kind().name();
		DetailsPropertyItem item = new DetailsPropertyItem(0, name, summary, 0, null, 0);
		// The kind can be edited only when the form type offers more than one kind.
		item.setEditable(kinds.size() > 1);
		return item;
	}
}
