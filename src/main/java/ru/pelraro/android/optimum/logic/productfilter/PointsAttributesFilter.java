/*
 * Accepts tree nodes whose object id equals the id of a client that Persons.getClients returns for
 * the given attribute and value.
 */
package ru.pelraro.android.optimum.logic.productfilter;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;

public class PointsAttributesFilter implements IProductFilter {

    /**
     * Client ids collected once; contains scans this list linearly.
     */
    private final ArrayList<Integer> _items = new ArrayList<Integer>();

    public PointsAttributesFilter(int attrId, int attrValueId, Person currentClient) {
        List<Person> collection = Persons.getClients(attrId, attrValueId);
        for (Person p : collection) {
            _items.add(p.id());
        }
    }

    @Override
    public boolean match(ProductTreeNode node) {
        ProductTreeItem data = node.getData();
        ObjId objId = data.objectId();
        // Only the id is compared, not the dictionary id; nodes without an object id never match.
        if (objId != null) {
            return _items.contains(objId.getId());
        } else {
            return false;
        }
    }
}
