/*
 * Backs the document presentation screen. initState reads a document content controller and a
 * graphical attributes provider from the data container by key before the base initialisation, and
 * the item count and item reads are passed straight to that content controller. gotoItemEdit opens
 * the actions state in simple mode for a single product tree item while keeping this state alive.
 * Both fields are null until initState has run.
 */
package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;

import java.util.HashMap;

import ru.pelraro.android.optimum.logic.IGraphicalAttributesProvider;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.ui.DocumentPresentationActivity;
import ru.pelraro.android.optimum.ui.common.IDocumentItemsEditor;
import ru.pelraro.android.optimum.ui.states.AbstractState;
import ru.pelraro.android.optimum.ui.states.DataContainer;

public class DocumentPresentationDataController extends AbstractState {

    public static final String KEY_DOCUMENT_DATA_CONTROLLER = "ket_document_data_controller"; // NON-NLS
    public static final String KEY_GRAPHICAL_PROVIDER = "key_graphical_provider"; // NON-NLS

    private DocumentContentDataController _documentContent = null;
    private IGraphicalAttributesProvider<ProductTreeItem> _provider = null;

    @Override
    protected void initState(DataContainer data) {
        _documentContent = (DocumentContentDataController) data.get(KEY_DOCUMENT_DATA_CONTROLLER);
        // Unchecked generic cast: a provider with another type parameter is not detected here.
        _provider = (IGraphicalAttributesProvider<ProductTreeItem>) data.get(KEY_GRAPHICAL_PROVIDER);
        super.initState(data);
    }

    @Override
    protected void reenterState() {
        super.reenterState();
    }

    @Override
    protected void destroyState() {
        super.destroyState();
    }

    @Override
    protected Class<? extends Activity> activityClass() {
        return DocumentPresentationActivity.class;
    }

    @Override
    public ProductTreeItem getItem(int pos) {
        return _documentContent.getItem(pos);
    }

    @Override
    public int getItemCount() {
        return _documentContent.getItemCount();
    }

    public void gotoItemEdit(ProductTreeItem item) {
        DataContainer dc = new DataContainer();

        // A single entry ties the chosen item to the content controller's editor.
        HashMap<ProductTreeItem, IDocumentItemsEditor> itemsEditors = new HashMap<ProductTreeItem, IDocumentItemsEditor>();
        itemsEditors.put(item, _documentContent._editor);
        dc.put("key_items_list", itemsEditors);
        dc.put("key_unit_chooser_dialog", _documentContent.createUnitChooserDialogContext(item));
        dc.put("key_mode", ActionsContentDataController.Mode.Simple);
        dc.put("key_document_content_controller", _documentContent);

        // Switches to the actions state with the container built above.
        gotoStateKeepAlive(ActionsContentDataController.class, dc);
    }

    public IGraphicalAttributesProvider<ProductTreeItem> getGraphicalProvider() {
        return _provider;
    }
}
