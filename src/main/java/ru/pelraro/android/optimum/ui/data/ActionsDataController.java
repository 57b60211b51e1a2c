/*
 * Lists sale actions or promo sales for a document, chosen by a type filter whose starting value
 * comes from the "type" entry of the incoming data. init rebuilds the list from the matching
 * manager, and reenterState runs it again when the filter was changed on the filter screen. Row
 * clicks open rule details or a presentation file. Destroying the state calls setViewMarks on the
 * sale actions manager with the document's client.
 */
package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.PropertiesItem;
import ru.pelraro.android.optimum.logic.ObjectImagesCollection;
import ru.pelraro.android.optimum.logic.PromoProductsManager;
import ru.pelraro.android.optimum.logic.SaleActionsManager;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.filters.EnumerableFilter;
import ru.pelraro.android.optimum.logic.filters.IFilter;
import ru.pelraro.android.optimum.logic.tradeconditions.ConditionObject;
import ru.pelraro.android.optimum.logic.tradeconditions.IRule;
import ru.pelraro.android.optimum.logic.tradeconditions.SaleActionRule;
import ru.pelraro.android.optimum.ui.PresentationActivity;
import ru.pelraro.android.optimum.ui.PromoActionsActivity;
import ru.pelraro.android.optimum.ui.listitems.Item;
import ru.pelraro.android.optimum.ui.states.AbstractState;
import ru.pelraro.android.optimum.ui.states.DataContainer;

public class ActionsDataController extends AbstractState {
    public class TypeFilter extends EnumerableFilter {
        /**
         * Matched against the id of the filter's current value in init.
         */
        public static final int SALE_ACTIONS = 0;
        public static final int PROMO_SALES = 1;
        public static final int NEW_SALE_ACTIONS = 2;

        TypeFilter(String caption, String[] valiants) {
            super(caption, valiants);
        }

        @Override
        public boolean isDefault() {
            // Never reports itself as default, whichever type is selected.
            return false;
        }
    }

    private PromoProductsManager _promoProductsManager;
    private SaleActionsManager _salesActionsManager;

    private EnumerableFilter _filter;
    private List<IRule<? extends ConditionObject>> _actions;
    private Document _document;
    /**
     * A single row object is reused by getItem, so each call overwrites the value of the previous
     * row.
     */
    private PropertiesItem _item = new PropertiesItem(false);

    public static final String TYPE_FILTER = "type";

    @Override
    protected void initState(DataContainer data) {

        _promoProductsManager = (PromoProductsManager)data.get(PromoProductsManager.class);
        _salesActionsManager = (SaleActionsManager)data.get(SaleActionsManager.class);
        // The document is stored under the ItemsDocument class key but is held only as a Document.
        _document = (Document)data.get(ItemsDocument.class);


        _filter = new TypeFilter(getString(R.string.action_type_filter_caption),
                getResources().getStringArray(R.array.promo_action_types));

        // Starts on the type given by the caller, or on sale actions (0) when none is given.
        _filter.setValue(data.getInt(TYPE_FILTER, 0));

        init();
    }


    @Override
    protected void reenterState() {
        // Rebuilds only when the filter was changed on the filter screen opened by gotoFilter.
        if (_filter.hasChanged()){
            init();
            fireListChanged();
        }
    }


    private void init(){
        // Cleared first so that a missing manager or an unknown type leaves no list, which counts
        // as 0 rows.
        _actions = null;
        switch (_filter.getValue().id()){
        case TypeFilter.SALE_ACTIONS:
            if (_salesActionsManager != null) {
                _actions = _salesActionsManager.getActions();
            }
            break;
        case TypeFilter.PROMO_SALES:
            if (_promoProductsManager != null) {
                _actions = _promoProductsManager.getActions();
            }
            break;
        case TypeFilter.NEW_SALE_ACTIONS:
            if (_salesActionsManager != null) {
                // Copying the list means the removals below leave the manager's own list
                // untouched; every rule in it is cast to SaleActionRule.
                _actions = new ArrayList<IRule<? extends ConditionObject>>(_salesActionsManager.getActions());

                // Walks backwards so that removing index i does not shift the entries still to be
                // checked.
                for (int i = _actions.size() - 1; i >= 0 ; i--){

                    SaleActionRule rule = (SaleActionRule)_actions.get(i);
                    if (!rule.isNew()){
                        _actions.remove(i);
                    }
                }
                // An empty result becomes null, which getItemCount reports as 0.
                if (_actions.isEmpty()){
                    _actions = null;
                }
            }
            break;
        }
    }

    @Override
    protected void destroyState() {
        if (_salesActionsManager!=null){
            // Called with the document's client whenever the state is destroyed, whatever type was
            // shown.
            _salesActionsManager.setViewMarks(_document.getClient());
        }
    }

    @Override
    public int getItemCount() {
        return _actions == null ? 0 : _actions.size();
    }

    @Override
    public Item getItem(int position) {
        IRule<? extends ConditionObject> action = _actions.get(position);
        _item.setValue(action.name());
        return _item;
    }

    @Override
    protected Class<? extends Activity> activityClass() {
        return PromoActionsActivity.class;
    }

    @Override
    public IFilter getFilter() {
        return _filter;
    }

    public void gotoFilter(){
        DataContainer data = new DataContainer();
        data.put("filter", _filter);
        // Keeps this state alive so that reenterState can see the changed filter.
        gotoStateKeepAlive(FilterDataController.class, data);
    }

    public void handleListItemClick(int position){
        DataContainer data = new DataContainer();
        data.put("rule", _actions.get(position));
        data.put(ItemsDocument.class, _document);
        // Hands the rule and the document to the details state and keeps this list alive for the
        // return.
        gotoStateKeepAlive(ActionInfoDataController.class, data);
    }

    public String getPresentationPath(int position){
        // Returns the file name of the action's first image, or null when it has no images.
        SaleActionRule action = (SaleActionRule)_actions.get(position);
        if (action!=null){
            ObjectImagesCollection images = action.getImages();
            if (images != null && images.size() > 0){
                return images.getAt(0).getFileName();
            }
        }
        return null;
    }

    public void gotoPresentation(String path){
        Intent intent = new Intent(getActivity(), PresentationActivity.class);
        // The path travels in the param_file_path extra of an explicit intent.
        intent.putExtra("param_file_path", path);
        getActivity().startActivity(intent);
    }
}
