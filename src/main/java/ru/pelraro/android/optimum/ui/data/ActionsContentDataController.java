/*
 * Backs the screen that edits one document line made of a main product and its affiliated items,
 * listing their amounts in a chosen unit. initState takes the parent document controller, unit
 * chooser, editors map and mode from the DataContainer. It sorts the products so the main product
 * comes first, then resolves the document line and its unit, and getItem and handleTextValueChange
 * depend on that having run. Amounts are stored in base quantity and shown divided by the unit
 * rate, and the main product's row leaves out the sum of its parts. cancel puts back the snapshot
 * of the line taken at entry.
 */
package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.Convert;
import ru.pelraro.android.optimum.common.PropertiesItem;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.logic.DocumentUnitsCache;
import ru.pelraro.android.optimum.logic.PriceManager;
import ru.pelraro.android.optimum.logic.ProductUnits;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.ItemDetailsCollection;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.ui.ActionsContentActivity;
import ru.pelraro.android.optimum.ui.common.IDocumentItemsEditor;
import ru.pelraro.android.optimum.ui.common.IEditorProvider;
import ru.pelraro.android.optimum.ui.states.AbstractState;
import ru.pelraro.android.optimum.ui.states.DataContainer;

/**
 * Section with units controller gets subsidiary controller from main document
 * controller.
 */
public class ActionsContentDataController extends AbstractState implements IEditorProvider {

    /**
     * Keys read by initState; it dereferences the controller and the items-list entries directly,
     * while a missing mode falls back to Actions.
     */
    public static final String KEY_DOCUMENT_CONTENT_CONTROLLER = "key_document_content_controller";
    public static final String KEY_UNIT_CHOOSER_DIALOG = "key_unit_chooser_dialog";
    public static final String KEY_ITEMS_LIST = "key_items_list";
    public static final String KEY_MODE = "key_mode";

    /**
     * Actions mode adds the promo ending to the main product's name and records the chosen unit
     * level in the shared cache; Simple mode shows a single row and uses the product name as
     * title.
     */
    public static enum Mode {
        Actions, Simple
    };

    /**
     * Unit currently chosen for display; its rate converts base amounts into shown values and
     * scales prices.
     */
    private Unit _unit;
    private DocumentContentDataController.UnitChooserDialogContext _unitChooser = null;

    private ItemsDocument _document = null;

    private List<ProductTreeItem> _items = null;

    private DocumentItem _item = null;
    /**
     * Clone of the document line taken at the end of initState and restored by cancel; null if the
     * line did not exist then.
     */
    private DocumentItem _savedItem = null;
    /**
     * Main product of the group: the first sorted item of type 1, or the parent of the first item
     * when there is no such item.
     */
    private ProductTreeItem _itemProduct = null;

    /**
     * Maps each listed product to the editor that applies amounts typed for it; its keys become
     * _items.
     */
    private HashMap<ProductTreeItem, IDocumentItemsEditor> _editors = null;

    private PriceManager _priceManger = null;
    private SparseArray<String> _descriptions;

    private DocumentUnitsCache _unitCache = null;
    private DocumentContentDataController _controller = null;
    private Mode _mode = Mode.Actions;

    @Override
    public int getItemCount() {
        // Simple mode shows only position 0, which after sorting is the main product whenever a
        // type 1 item is among the keys.
        return _mode == Mode.Simple ? 1 : _items.size();
    }

    @Override
    public ListItem getItem(int position) {
        // The line may appear only after an edit, so it is looked up again lazily while it is
        // still null.
        if (_item == null) {
            _item = _document.getItems().getById(_itemProduct.id());
        }

        ListItem itemList = new ListItem();

        ProductTreeItem item = _items.get(position);

        //id
        itemList.setId(item.id());
        // product name
        StringBuilder name = new StringBuilder(item.name());
        if (item.type() == 1 && _mode == Mode.Actions) {
            name.append(" ").append(
                    getString(R.string.promo_actions_product_ending));
        }
        itemList.setName(name.toString());
        // units name
        itemList.setUnits(_unit.name());
        // value in units
        double amount = getItemAmount(item);
        // The stored amount is in base quantity, and dividing by the rate gives units, e.g. 12 at
        // a rate of 6 shows 2.
        itemList.setValue(ToString.amount(amount / _unit.rate()));
        // field type is alwayrs numeric
        itemList.setType(8);
        //set price for item
        double price = _priceManger.getProductPrice(_itemProduct.id());
        itemList.setPrice(price * _unit.rate());
        return itemList;
    }

    /**
     * Sums every part amount stored in the line's details, giving 0 when there is no line or no
     * details; the main row subtracts this sum and handleTextValueChange adds it back.
     */
    public double getPartsAmount(){
        double amount = 0d;
        if (_item!=null){
            ItemDetailsCollection details = _item.details();
            if (details !=null){
                SparseArray<Double> parts = details.getParts();
                for (int i =0;i < parts.size();i++){
                    amount += parts.valueAt(i);
                }
            }
        }
        return amount;
    }

    private double getItemAmount(ProductTreeItem item){
        double amount = 0d;
        if (_item!=null){
            // Items of any type other than 1 and 16 stay at 0.
            switch (item.type()) {
            // the product itself: entered amount without its parts
            case 1:
                amount = _item.getEnteredAmount();
                amount -= getPartsAmount();
                break;
            // affiliated item: its own part
            case 16:
                ItemDetailsCollection details = _item.details();
                if (details !=null){
                    SparseArray<Double> parts = details.getParts();
                    for (int i =0; i < parts.size();i++){
                        int id = parts.keyAt(i);
                        if (id == item.id()){
                            // An affiliated item with no entry among the parts keeps 0.
                            amount = parts.get(id);
                            break;
                        }
                    }
                }
            }
        }
        return amount;
    }

    /**
     * Row model built fresh by each getItem call; the shown number is stored as PropertiesItem's
     * value text.
     */
    public final class ListItem extends PropertiesItem {
        private int _id = 0;
        private int _type = 0;
        private String _units = null;
        private double _price = 0;

        public ListItem() {
            super(false);
        }

        public boolean haveUnits() {
            return _units == null;
        }

        @Override
        public int id() {
            return _id;
        }

        public void setId(int id) {
            _id = id;
        }

        public int getType() {
            return _type;
        }

        public void setType(int type) {
            _type = type;
        }

        public String getUnits() {
            return _units;
        }

        public void setUnits(String units) {
            _units = units;
        }

        public boolean getBooleanValue() {
            // Only the exact text "1" counts as true.
            return getValue().equals("1");
        }

        public Double getDouble() {
            // Null or empty value text gives null instead of a number.
            return this.getValue() == null || this.getValue().length() == 0 ? null
                    : Convert.toDouble(this.getValue());
        }

        public Double getPrice(){
            return _price;
        }

        public void setPrice(double value){
            _price = value;
        }
    }

    ;

    @Override
    protected Class<? extends Activity> activityClass() {
        return ActionsContentActivity.class;
    }

    @Override
    protected void initState(DataContainer data) {
        _controller = (DocumentContentDataController) data
                .get(KEY_DOCUMENT_CONTENT_CONTROLLER);
        _unitChooser = (DocumentContentDataController.UnitChooserDialogContext) data
                .get(KEY_UNIT_CHOOSER_DIALOG);

        // The unit cache and price manager are the parent controller's own objects, so unit levels
        // set here are shared with it.
        _unitCache = _controller._unitsCache;
        _priceManger = _controller._prManager;
        _document = (ItemsDocument)_controller.getDocument();
        _editors = (HashMap<ProductTreeItem, IDocumentItemsEditor>) data
                .get(KEY_ITEMS_LIST);
        Mode mode = (Mode) data.get(KEY_MODE);
        if (mode != null) {
            _mode = mode;
        }
        _items = new ArrayList<ProductTreeItem>();
        _items.addAll(_editors.keySet());
        // Puts type 1 items before all others; Collections.sort is stable, so items of equal rank
        // keep the key set's iteration order.
        Collections.sort(_items, new Comparator<ProductTreeItem>() {
            @Override
            public int compare(ProductTreeItem item1, ProductTreeItem item2) {
                int result = 0;

                if (item1.type() == item2.type()) {
                    result = 0;
                } else if (item1.type() == 1) {
                    result = -1;
                } else {
                    result = 1;
                }

                return result;
            }
        });

        // Must run after sorting, since it picks the first type 1 item, and before the unit
        // lookup, which needs _itemProduct.
        updateItem();

        _unit = _unitCache.getUnitFor(_itemProduct, _item);

        // Only Actions mode writes the unit level into the shared cache; Simple mode keeps its
        // unit local.
        if (_mode == Mode.Actions) {
            _unitCache.setUnitsLevel(_unit);
        }

        if (_item != null) {
            // Snapshot for cancel, taken only when the line already exists.
            _savedItem = _item.clone();
        }
    }

    @Override
    public boolean isReadOnly(){
        return _controller.isReadOnly();
    }

    private void updateItem(){
        for (int i = 0; i < _items.size(); i++){
            ProductTreeItem item = _items.get(i);
            if (item.type() == 1){
                _itemProduct = item;
                break;
            }
        }
        if (_itemProduct == null){
            // With no type 1 item, the parent node's data becomes the main product and is appended
            // so that it also gets a row.
            _itemProduct = _items.get(0).node().getParent().getData();
            _items.add(_itemProduct);
        }
        // Read again after each edit so that _item reflects what the editor did to the document.
        _item = _document.getItems().getById(_itemProduct.id());
    }

    /**
     * Applies typed text to the row with the given product id and returns the editor's result;
     * returns true when no row or editor matches.
     */
    public boolean handleTextValueChange(int id, String text) {
        boolean result = true;
        for (ProductTreeItem item : _items) {
            if (item.id() != id){
                continue;
            }
            IDocumentItemsEditor editor = _editors.get(item);
            if (editor == null) continue;

            double value = 0d;

            try {
                // Unparsable text is logged and treated as 0.
                value = Double.parseDouble(text);
            } catch (NumberFormatException nfe) {
                Logger.debug("ActionsContentDataController",
                        "Could not parse new value: %s",
                        text == null ? "null" : text);
            }
            // The main row shows its amount without the parts, so the parts, converted to the
            // current unit, are added back; e.g. parts of 6 at rate 3 turn a typed 5 into 7.
            if (item.type() == 1){
                double amount = getPartsAmount() / _unit.rate();
                value += amount;
            }
            result = editor.setInputtedAmount(item, value);
            updateItem();
            break;
        }
        return result;
    }

    public void handleUnitChange() {
        if (_unitCache != null && _itemProduct != null) {
            // Notifies the chooser context first, then steps to the main product's next unit and
            // redraws the list.
            _unitChooser.onNext();

            ProductUnits units = _unitCache.getUnits(_itemProduct);
            if (units != null) {
                _unit = units.getNextUnit(_unit);
                if (_mode == Mode.Actions) {
                    _unitCache.setUnitsLevel(_unit);
                }
                fireListChanged();
            }
        }
    }

    public String getDescription(int id) {
        return _descriptions == null ? null : _descriptions.get(id);
    }

    /**
     * Undoes this screen's edits by removing the current line and then restoring the snapshot if
     * one exists, so a line created here disappears.
     */
    public void cancel() {
        if (_item != null) {
            final int curentId = _item.getItemId();
            if (_savedItem == null) {
                _document.getItems().remove(curentId);
            } else {
                _document.getItems().remove(curentId);
                _document.getItems().set(_savedItem);
            }
        }
    }

    public boolean isShowPeriodPoint() {
        // The decimal point is offered whenever the unit level is not 1.
        return _unit.level() != 1;
    }

    @Override
    public Dialog getEditor(Context context, int id) {
        // No dialog editor is offered; amounts come in through handleTextValueChange.
        return null;
    }

    public String getTitle() {
        // Only Simple mode has a title, which is the main product's name.
        return _mode == Mode.Simple ? _itemProduct.name() : null;
    }

    public Mode getMode() {
        return _mode;
    }

    public DocumentContentDataController getController() {
        return _controller;
    }

    public ProductTreeItem getProductTreeItem(int position) {
        return _items.get(position);
    }

}
