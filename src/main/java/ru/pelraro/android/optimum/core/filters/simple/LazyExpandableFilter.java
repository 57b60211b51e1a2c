/*
 * Extends the base filter's JSON save and restore with a two-level selection, a parent and an
 * optional child, each stored as an id and a name. saveToJson adds these entries to the base JSON,
 * and loadFromJson rebuilds the Value from them.
 */
package ru.pelraro.android.optimum.core.filters.simple;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.android.optimum.baseui.filters.base.IExpandableFilter;
import ru.pelraro.android.optimum.baseui.filters.simple.ExpandableFilter;
import ru.pelraro.android.optimum.baseui.token.EnumerableValue;
import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.core.log.Logger;

public class LazyExpandableFilter extends ExpandableFilter {
    protected static final String KEY_SELECTED_PARENT_NAME = "parent_name";
    protected static final String KEY_SELECTED_CHILD_NAME = "child_name";

    public LazyExpandableFilter(String context,
            List<? extends IValue> tiers, IExpandableFilter parent) {
        super(context, tiers, parent);
    }

    @Override
    public JSONObject saveToJson() {
        JSONObject json = super.saveToJson();
        // A JSONException here is only logged, and the base JSON is still returned, so the saved
        // record may lack some selection entries.
        try {
            Value value = getValue();
            json.put("parent_id", value.firstId());
            json.put(KEY_SELECTED_PARENT_NAME, value.firstName());

            json.put("child_id", value.secondId());
            json.put(KEY_SELECTED_CHILD_NAME, value.secondName());
        } catch (JSONException e) {
            Logger.get().warn("Couldn't save expandable filter value");
        }
        return json;
    }

    @Override
    public void loadFromJson(JSONObject json) {
        try {
            EnumerableValue parentValue = new EnumerableValue(
                    json.getInt("parent_id"),
                    json.getString(KEY_SELECTED_PARENT_NAME));

            // The child stays null unless child_id exists, is not -1 and child_name is present;
            // child_id -1 restores Value(parent, null).
            EnumerableValue childValue = null;
            // A child id of -1 means no child is selected
            if (json.has("child_id") && 
                    json.getInt("child_id") != -1 &&
                    json.has(KEY_SELECTED_CHILD_NAME))
                childValue = new EnumerableValue(
                        json.getInt("child_id"),
                        json.getString(KEY_SELECTED_CHILD_NAME));

            setValue(new Value(parentValue, childValue));

        } catch (Exception e) {
            Logger.get().warn("Couldn't restore expandable filter");
            setDefault();
        }
    }
}
