/*
 * Maps a numeric filter type to a product filter built for the session's current document. The
 * document and related objects come from a SessionDataProviderImpl on every call. Null is returned
 * when there is no document, when the document kind does not fit the requested type, or for any
 * type the switch does not list.
 */
package ru.pelraro.android.optimum.core.marking.adapter;

import ru.pelraro.android.optimum.core.logic.ISessionDataProvider;
import ru.pelraro.android.optimum.core.logic.SessionDataProviderImpl;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.ProductGraphicalAttributesProvider;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.docs.ComplexDocument;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Order;
import ru.pelraro.android.optimum.logic.docs.Shipment;
import ru.pelraro.android.optimum.logic.document.IDocumentItemsEditor;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.productfilter.ProductFilters;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.recommended.RecommendedAmounts;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class PredicateProviderImpl implements ProductGraphicalAttributesProvider.PredicateProvider {

    /**
     * The provider keeps no state, so each call reads the current session.
     */
    private ISessionDataProvider sessionDataProvider = new SessionDataProviderImpl();

    @Override
    public IProductFilter predicateByType(int type) {

        Document document = sessionDataProvider.getDocument();

        // No filter type is served without a document, including type 2, which otherwise needs
        // only recommended amounts.
        if (document == null) {
            return null;
        }

        switch (type) {
            // promotion items
            case 0:
                // Only items documents have a promo products manager, and that manager serves
                // directly as the filter.
                if (document instanceof ItemsDocument) {
                    return ((ItemsDocument) document).getPromoProductsManager();
                }
                return null;

            // trimmed items
            case 1:
                // Needs an Order that is also a trimming document. For example, a non-trimming
                // Order gets null.
                if (document instanceof Order) {
                    Order order = (Order) document;
                    if (order.isTrimmingDocument()) {
                        return Products.itemTrimmedPredicate(order);
                    }
                }
                return null;

            // trimmed items not in store
            case 248:
                // Same conditions as type 1, but the predicate also checks the store.
                if (document instanceof Order) {
                    Order order = (Order) document;
                    if (order.isTrimmingDocument()) {
                        return Products.itemTrimmedNotInStorePredicate(order);
                    }
                }
                return null;

            // recommended amounts
            case 2:
                // Reads recommended amounts from the session rather than the document; null
                // amounts give no filter.
                RecommendedAmounts recommendedAmounts = sessionDataProvider.getRecommendedAmounts();
                return recommendedAmounts != null ?
                        Products.recommendedAmountsPredicate(recommendedAmounts) :
                        null;

            // amounts exceeded
            case 3:
                // Both must hold: an items document and the agent's OFID_CHECKWAREAMOUNT attribute
                // set to true.
                return document.isItemsDocument() && Persons.getAgentAttributeBoolean(Attributes.ID.OFID_CHECKWAREAMOUNT) ?
                        Products.amountsExeededPredicate((ItemsDocument) document) :
                        null;

            // divergence from recommended amounts
            case 249:
                // Only items documents can be compared against recommended amounts.
                return document.isItemsDocument() ?
                        Products.recommendedAmountsDivergencePredicate((ItemsDocument) document) :
                        null;

            // items of the current document
            case 4:
                // The editor is looked up on each match call, not when the filter is built, so the
                // filter follows the current editor. A missing editor makes every node fail to
                // match.
                return document.isItemsDocument() ?
                        new IProductFilter() {
                            @Override
                            public boolean match(ProductTreeNode node) {
                                final IDocumentItemsEditor editor = sessionDataProvider.getEditor();
                                return editor != null && editor.documentFilter().match(node);
                            }
                        }
                        : null;

            // shipped items
            case 7:
                // Shipment.cast gives the document as a Shipment; a null result means no filter.
                final Shipment shipment = Shipment.cast(document);
                return shipment != null ? shipment.getShippedItemsFilter() : null;

            // focus products
            case 5:
                // Requires a ComplexDocument, as does type 6; other document kinds get null.
                return document instanceof ComplexDocument ?
                        ProductFilters.Type.Focus.createInstance((ComplexDocument) document) :
                        null;

            // MML
            case 6:
                // Like type 5, this needs a ComplexDocument.
                return document instanceof ComplexDocument ?
                        ProductFilters.Type.Mml.createInstance((ComplexDocument) document) :
                        null;

            // Unlisted codes give null.
            default:
                return null;
        }
    }
}
