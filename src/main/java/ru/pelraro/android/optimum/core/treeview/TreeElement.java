/*
 * Tree row value holding an id, an optional title and the backing node; it has no setters, and
 * equality covers all three fields.
 */
package ru.pelraro.android.optimum.core.treeview;

import android.content.Context;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.tree.Node;

/**
 * Элемент в дереве иерархии товаров или отчетов.
 */
public class TreeElement {
    private int _id = -1;
    private String _title = null;
    private Node _node = null;

    public TreeElement(int id, String title, Node node) {
        super();
        _id = id;
        _title = title;
        _node = node;
    }

    public int getId() {
        return _id;
    }

    public String getTitle(Context context) {
        // A null title is shown as the localized no-name string wrapped in angle brackets.
        return _title == null ? getNoNameString(context) : _title;
    }

    private String getNoNameString(Context context) {
        return "<" + context.getString(R.string.product_no_name) + ">";
    }

    public Node getNode() {
        return _node;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof TreeElement) {
            if (this == object)
                return true;

            TreeElement elem = (TreeElement) object;
            // Two distinct elements are equal only when their ids match, this node is non-null and
            // equal to the other's, and the titles match, with two nulls counting as equal.
            return (elem._id == this._id && _node != null && _node.equals(elem._node) &&
                    (elem._title == _title || (_title != null && _title.equals(elem._title))));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashing by id alone stays consistent with equals, because equal elements always share an
        // id.
        return _id;
    }
}
