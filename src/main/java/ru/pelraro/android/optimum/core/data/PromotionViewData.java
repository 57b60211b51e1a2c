/*
 * Builds a read-only list of property items that describes one promotion for display. init loads
 * the promotion by agent and promotion id from the Bundle, then calls buildItemList. buildItemList
 * fills the list with a title row, a date-range row and one row per promotion attribute, and
 * getItems returns that list.
 */
package ru.pelraro.android.optimum.core.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Map;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.propertyitem.AttributeItemFactory;
import ru.pelraro.android.optimum.core.propertyitem.PropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.TextPropertyItem;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Promotion;

public class PromotionViewData extends InitableImpl {
    /**
     * Ids of the two fixed rows; PROP_DATES works out to 101, so the two ids stay adjacent.
     */
    public static final int PROP_TITLE = 100;
    public static final int PROP_DATES = PROP_TITLE + 1;

    private Promotion _promotion;
    private ArrayList<PropertyItem> _items;

    @Override
    public void init(Bundle arguments) {

        // Missing keys make getInt return 0, and that 0 is passed to Promotion.get.
        int promotionId = arguments.getInt("key_promotion_id");
        int agentId = arguments.getInt("key_promotion_agent_id");

        _promotion = Promotion.get(agentId, promotionId);

        _items = new ArrayList<>();
        buildItemList();
    }

    public void buildItemList() {
        // The list is cleared first so that a repeated call rebuilds it rather than appending. The
        // method relies on init having set both _promotion and _items.
        _items.clear();

        // A null title is shown as an empty string.
        String title = _promotion.getTitle() != null ? _promotion.getTitle() : "";
        PropertyItem itemTitle = new TextPropertyItem(
                PROP_TITLE, this.getContext().getString(
                R.string.promotion_title), title);
        itemTitle.setEditable(false);
        _items.add(itemTitle);

        // Both dates are formatted by ToString.date and substituted into the dates_period
        // resource.
        String dates = getContext().getString(
                R.string.dates_period,
                ToString.date(_promotion.getStartDate()),
                ToString.date(_promotion.getEndDate()));

        PropertyItem itemDates = new TextPropertyItem(
                PROP_DATES, this.getContext().getString(
                R.string.promotion_dates), dates);
        itemDates.setEditable(false);
        _items.add(itemDates);

        AttributeItemFactory factory = new AttributeItemFactory(this.getContext());
        for (Map.Entry<AttributeKey, AttributeValue> attr : _promotion.attributes()) {
            // Each attribute's descriptor is created from its key's attribute id. The descriptor
            // is used both by the factory and to choose autolinking, which is turned on only when
            // the descriptor type is 0.
            Attribute descriptor = Attribute.create(attr.getKey().getAttrId());
            PropertyItem item = factory.create(
                    attr.getKey(), descriptor, attr.getValue());
            item.setEditable(false);
            item.setAutoLinked(descriptor.getType() == 0);
            _items.add(item);
        }
    }

    public ArrayList<PropertyItem> getItems() {
        return _items;
    }
}
