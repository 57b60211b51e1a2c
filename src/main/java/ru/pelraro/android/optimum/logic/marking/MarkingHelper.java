/*
 * Works out which products need marking scans and whether a document's marked items are fully
 * scanned. On construction the lazily built singleton loads explicit marking flags keyed by object
 * id from a database query, then walks the product hierarchy from its root, passing each flag down
 * to descendants until a node sets its own. Ids of nodes with dictId 1 whose effective flag is
 * true go into a set that isMarkingEnable reads. isMarkingForDocumentEnded compares item amounts
 * with scan totals from calculateScanned, and clear drops the singleton so the next getInstance
 * rebuilds from current data.
 */
package ru.pelraro.android.optimum.logic.marking;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;
import ru.pelraro.android.optimum.logic.tree.INode;

public class MarkingHelper {

    /**
     * Created on the first getInstance call and reset to null by clear.
     */
    private static MarkingHelper instance = null;
    /**
     * Ids of dictId 1 nodes whose effective marking flag is true; rebuilt by each init call.
     */
    private HashSet<Integer> markingProducts;
    private ProductsTree productTree;
    /**
     * A flag column equal to this string means enabled; any other string means disabled.
     */
    private final String MARKING_ENABLE = "1";
    /**
     * Explicit flags only; objects missing from this map inherit their parent's effective flag.
     */
    private HashMap<ObjId, Boolean> markingCache;

    private MarkingHelper() {
        productTree = Products.getProductHierarchy();
        init();
    }

    public static MarkingHelper getInstance() {
        if (instance == null) {
            instance = new MarkingHelper();
        }

        return instance;
    }


    public static void clear() {
        instance = null;
    }


    /**
     * Can be called again to reload flags, but it reuses the tree captured by the constructor.
     */
    public void init() {
        markingProducts = new HashSet<Integer>();

        markingCache = getAllMarkings();
        fillMarkingCollection(productTree.getRootElement(), null);
    }

    // Walks the tree; a node's own marking setting overrides the one inherited from its parent
    private void fillMarkingCollection(ProductTreeNode productTreeNode, Boolean markingValue) {

        if (productTreeNode != null) {
            Boolean objMarking = markingCache.get(productTreeNode.getData().objectId());

            // Nodes with dictId 1 end the walk, so their children are never visited.
            if (productTreeNode.getData().dictId() == 1) {
                if (objMarking != null) {
                    if(!objMarking) {
                        return;
                    }
                    markingProducts.add(productTreeNode.getData().id());
                }
                else if (markingValue != null) {
                    if (!markingValue) {
                        return;
                    }
                    markingProducts.add(productTreeNode.getData().id());
                }
                // With neither an own nor an inherited flag, the node stays out of the set and
                // counts as not marked.
                return;
            }

            for (INode<ProductTreeItem> child : productTreeNode.getChildren()) {
                ProductTreeNode item = (ProductTreeNode) child;
                fillMarkingCollection(item, objMarking != null ? objMarking : markingValue);

            }
        }
    }

    public boolean isMarkingEnable(int productId) {
        return markingProducts.contains(productId);
    }

    /**
     * Sums the rate of each non-deleted marking entry for the product; entries with rates 10 and
     * 10 plus a deleted one with rate 5 give 20.
     */
    public static int calculateScanned(int productId, ItemsDocument currentDocument) {
        Iterator<IAttributesCollection.Item<MarkingAttributeKey>> iterator = currentDocument.getMarkingCollection().entries();
        int scanned = 0;

        while(iterator.hasNext()) {
            IAttributesCollection.Item<MarkingAttributeKey> item = iterator.next();

            if(!item.isDeleted()) {
                if(item.key().getiId() == productId) {
                    scanned = scanned + item.key().getRate();
                }
            }
        }

        return scanned;
    }

    private HashMap<ObjId, Boolean> getAllMarkings() {
        final HashMap<ObjId, Boolean> markingMap = new HashMap<ObjId, Boolean>();
        PersistentFacade.getInstance().execQuery(new QueryMapper() {
            @Override
            protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
                // Columns 0 and 1 form the object id and column 2 holds the flag string.
                markingMap.put(new ObjId(c.getInt(0), c.getInt(1)), c.getString(2).equals(MARKING_ENABLE));
                return true;
            }

            @Override
            protected DbOperation getQuery() {

                return DbOperations.getMarkingMap();
            }
        });

        return markingMap;
    }

    /**
     * Non-marking document types always count as finished; otherwise an item with amount 24 and 20
     * scanned returns false.
     */
    public boolean isMarkingForDocumentEnded(Document document) {
        if(document.type().isMarkingDocType()) {
            ItemsDocument vdocument = (ItemsDocument) document;

            for (DocumentItem item: vdocument.getItems()) {
                if (isMarkingEnable(item.product().id())) {
                    int scanned = MarkingHelper.calculateScanned(item.product().id(), vdocument);

                    if(item.getAmount() > scanned) {
                        return false;
                    }
                }

            }
        }
        return true;
    }

}
