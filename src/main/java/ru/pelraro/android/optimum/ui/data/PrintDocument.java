/*
 * Backs a screen that lists the print forms of one printing task. From it the user can change copy
 * counts and form kinds, and can send one form or all forms to the shared PrintingManager.
 * initState must run first: it takes the PrintingContext from the data container and works out the
 * payment, which is either the document itself or the one Documents.paymentFor returns for an
 * invoice. The other methods read forms() live from the context's task item, so edits made through
 * the returned contexts change that list or its types in place and then call fireListChanged.
 */
package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.CollectionUtil;
import ru.pelraro.android.optimum.common.IPredicate;
import ru.pelraro.android.optimum.common.PropertiesItem;
import ru.pelraro.android.optimum.logic.DbPrintForm;
import ru.pelraro.android.optimum.logic.IPrintForm;
import ru.pelraro.android.optimum.logic.PrintingContext;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.Invoice;
import ru.pelraro.android.optimum.logic.docs.Payment;
import ru.pelraro.android.optimum.logic.tradeconditions.printforms.PrintFormKind;
import ru.pelraro.android.optimum.logic.tradeconditions.printforms.PrintFormType;
import ru.pelraro.android.optimum.printing.PrintingManager;
import ru.pelraro.android.optimum.printing.PrintingManager.PrintingTaskInfo;
import ru.pelraro.android.optimum.ui.PrintDocumentActivity;
import ru.pelraro.android.optimum.ui.common.IChooserContext;
import ru.pelraro.android.optimum.ui.common.INumberPickerContext;
import ru.pelraro.android.optimum.ui.common.IProgressListener;
import ru.pelraro.android.optimum.ui.states.AbstractState;
import ru.pelraro.android.optimum.ui.states.DataContainer;

public class PrintDocument extends AbstractState {

    private PrintingContext _printContext;
    /**
     * One row object is reused: getItem overwrites and returns it on each call, so a caller must
     * not keep an earlier result.
     */
    private final PropertiesItem _item = new PropertiesItem(true);
    private Payment _payment;

    @SuppressWarnings("unchecked")
    @Override
    protected void initState(DataContainer data) {
        super.initState(data);
        _printContext = (PrintingContext) data.get(PrintingContext.class);

        // A Payment document is its own payment, so printAll later sees that _payment equals
        // document() and skips the split.
        Document doc = document();
        if(doc instanceof Payment) {
            _payment = (Payment) doc;
        }else {
            Invoice invoice = Invoice.cast(doc);
            if(invoice != null)
                _payment = Documents.paymentFor(invoice);
        }
    }

    private Document document() {
        return _printContext.getPrintingTaskItem().document();
    }

    private List<IPrintForm> forms() {
        return _printContext.getPrintingTaskItem().forms();
    }

    @Override
    public int getItemCount() {

        return forms().size();
    }

    @Override
    public PropertiesItem getItem(int position) {
        // The template receives the form type name and its copy count. The row is editable only
        // when the context offers more than one kind for that type: two kinds allow a choice, one
        // kind does not.
        String template = getString(R.string.type_copies_count);
        IPrintForm f = forms().get(position);
        List<PrintFormKind> kinds = _printContext.getKinds(f.type());

        _item.setName(String.format(template, f.type().name(), f.type().copies()));
        _item.setValue(f.kind().name());
        _item.setEditable(kinds.size() > 1);

        return _item;
    }

    @Override
    protected Class<? extends Activity> activityClass() {
        return PrintDocumentActivity.class;
    }

    public void print(Context context, IProgressListener listener, int position) {
        IPrintForm pf = forms().get(position);
        // Form type 195 is printed for the payment rather than the document itself
        Document document = pf.type().id() == 195 ?
            _payment : document();

        PrintingTaskInfo.Item item = new PrintingTaskInfo.Item(document, pf);
        PrintingTaskInfo info = new PrintingTaskInfo(context, item);

        // A request is sent only when the manager's status is PENDING or FINISHED; while it is
        // RUNNING, nothing is queued.
        PrintingManager manager = PrintingManager.getInstance();
        if (manager.getStatus() == AsyncTask.Status.FINISHED || manager.getStatus() == AsyncTask.Status.PENDING)
            manager.print(info);
    }

    public void printAll(IProgressListener listener, Context context) {
        PrintingTaskInfo info = null;

        // The split happens only when a separate payment exists and the forms include one of type
        // 195.
        if (_payment != null && _payment != document()) {
            IPrintForm pko = CollectionUtil.find(forms(), new IPredicate<IPrintForm>() {
                @Override
                public boolean match(IPrintForm pf) {
                    return pf.type().id() == 195;
                }
            });

            if (pko != null) {
                // The task gets two items: the document with every other form, then the payment
                // with the 195 form alone. For example, forms [A, 195, B] become item one [A, B]
                // and item two [195].
                info = new PrintingTaskInfo(context, 2);

                // Remove this form from the list, so it would not be printed in the first item
                // in a composite task list.
                List<IPrintForm> copy = new ArrayList<>(forms());
                copy.remove(pko);
                info.addTaskItem(new PrintingTaskInfo.Item(document(), copy));
                info.addTaskItem(new PrintingTaskInfo.Item(_payment, pko));
            }
        }

        // Without a split, the context's task item is printed unchanged, with all forms against
        // the document.
        if (info == null)
            info = new PrintingTaskInfo(context, _printContext.getPrintingTaskItem());

        PrintingManager manager = PrintingManager.getInstance();
        if (manager.getStatus() == AsyncTask.Status.FINISHED || manager.getStatus() == AsyncTask.Status.PENDING)
            manager.print(info);
    }

    public INumberPickerContext clickHandlerContext(int index) {
        // The type object is captured, so choose writes the new copy count straight onto it, and
        // getItem shows that count after the list change.
        PrintFormType type = forms().get(index).type();

        return new INumberPickerContext() {
            @Override
            public int value() {
                return type.copies();
            }

            @Override
            public String descriprion() {
                return getString(R.string.copies_count);
            }

            @Override
            public void choose(int value) {
                type.setCopies(value);
                fireListChanged();
            }
        };
    }

    public IChooserContext<PrintFormKind> longClickHandlerContext(final int position) {
        final IPrintForm f = forms().get(position);
        // The kinds list is fetched once when the context is created. selection() returns -1 if
        // the current kind is not in it.
        final List<PrintFormKind> kinds = _printContext.getKinds(f.type());

        return new IChooserContext<PrintFormKind>() {

            @Override
            public int selection() {
                return kinds.indexOf(f.kind());
            }

            @Override
            public void choose(int which) {
                // A new DbPrintForm replaces the entry at this position, keeping the type and
                // taking the kind at the chosen index.
                forms().set(position, new DbPrintForm(f.type(), kinds.get(which)));
                fireListChanged();
            }

            @Override
            public ArrayList<PrintFormKind> items() {
                return (ArrayList<PrintFormKind>) kinds;
            }

            @Override
            public String caption() {
                return f.type().name();
            }

            @Override
            public void choose(PrintFormKind value) { }
        };
    }

    public String documentNumber() {
        // Text comes from the task document's number through toString.
        return document().getDocumentNumber().toString();
    }
}
