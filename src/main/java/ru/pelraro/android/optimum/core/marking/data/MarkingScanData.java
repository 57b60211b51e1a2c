/*
 * Drives the marking scan screen. init collects one ScanMarkingObject per product with marking
 * enabled, for every item-bearing document in the current session, holding how many codes are
 * already scanned and how many are needed. doScan validates a scanned code, hands it to ScanHelper
 * for the session and reports the outcome to a listener. It also remembers the key of the last
 * successful scan, so the view can highlight that row and scroll to it. canSave reports whether
 * every row is complete, and checkMarkingSave updates the state of the session documents once
 * scanning has ended. doScan and checkMarkingSave use the session captured by init, so init must
 * run first.
 */
package ru.pelraro.android.optimum.core.marking.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.baseui.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.marking.logic.IMarkingEventListener;
import ru.pelraro.android.optimum.core.marking.logic.MarkingCode;
import ru.pelraro.android.optimum.core.marking.logic.MarkingEvent;
import ru.pelraro.android.optimum.core.marking.logic.ScanHelper;
import ru.pelraro.android.optimum.core.marking.logic.ScanResultKey;
import ru.pelraro.android.optimum.core.marking.other.MarkingScanException;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.states.SessionManager;
import ru.pelraro.android.optimum.logic.Product;
import ru.pelraro.android.optimum.logic.common.LogicService;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.marking.MarkingHelper;
import ru.pelraro.android.optimum.logic.states.Session;

public class MarkingScanData extends InitableImpl {

    protected ArrayList<ScanMarkingObject> _items = new ArrayList<>();
    private Session session = null;
    private ScanResultKey lastKey = null;
    /**
     * Set by init when any items document in the session has type 2. init never resets it, so once
     * set it stays true for the life of this object.
     */
    private boolean closeAfterScan = false;

    /**
     * Acts only when the flag is set and the session manager reports that marking has ended. In
     * that case every document in the session gets state 22, and the session is written back
     * through Documents.updateSession. The return value tells whether this happened.
     */
    public boolean checkMarkingSave() {
        if (closeAfterScan && Services.getSessionManager().isMarkingEnded()) {
            for (Document doc : session) {
                doc.setState(22);
            }
            Documents.updateSession(session);
            return true;
        }
        return false;
    }

    public boolean isCloseAfterScan() {
        return closeAfterScan;
    }

    @Override
    public void init(Bundle args) {
        _items.clear();
        SessionManager manager = Services.getSessionManager();
        if (manager == null) {
            return;
        }
        session = manager.getSession();
        if (session == null) {
            return;
        }
        for (Document doc : session) {
            if (doc instanceof ItemsDocument) {
                ItemsDocument itemsDocument = (ItemsDocument) doc;
                if (itemsDocument.getType() == 2) {
                    closeAfterScan = true;
                }
                List<DocumentItem> items = itemsDocument.getItems();

                for (DocumentItem item : items) {
                    if (MarkingHelper.getInstance().isMarkingEnable(item.product().id())) {
                        final Product product = item.product();
                        // The scanned count is computed per product within this document, so the
                        // same product in two documents gives two separate rows.
                        final int scanned = MarkingHelper.calculateScanned(product.id(), itemsDocument);

                        // The required count is the item amount cast to int, so an amount of 3.0
                        // becomes 3.
                        _items.add(new ScanMarkingObject(
                                product.id(),
                                itemsDocument.getId().id(),
                                product.name(),
                                product.exId(),
                                scanned,
                                (int) item.getAmount()));
                    }
                }
            }
        }
    }

    public void doScan(String code, IMarkingEventListener listener) {
        // A code that fails validation produces a sound message and returns here, without a
        // scan-complete event.
        MarkingCode markingCode = MarkingCode.Companion.validate(code);
        if (markingCode == null) {
            listener.onMarkingEvent(MarkingEvent.getSoundMessageEvent
                    (LogicService.getString(R.string.msg_marking_code_not_validated)));
            return;
        }
        ScanResultKey history = null;
        try {
            history = ScanHelper.processCode(markingCode, session);
        } catch (MarkingScanException e) {
            if (e.isSoundMessage()) {
                listener.onMarkingEvent(MarkingEvent.getSoundMessageEvent(e.getMessage()));
            } else {
                listener.onMarkingEvent(e.isToast() ? MarkingEvent.getToastEvent(e.getMessage()) : MarkingEvent.getDialogEvent(e.getMessage()));
            }
        }
        if (history != null) {
            lastKey = history;
        }
        // Sent after a success and after a handled scan failure, so the listener can refresh in
        // both cases.
        listener.onMarkingEvent(MarkingEvent.getScanCompleteEvent());
    }

    public ArrayList<ScanMarkingObject> getItems() {
        return _items;
    }

    /**
     * Matches on both document id and product id, so a product that appears in several documents
     * highlights only the row from the scanned document.
     */
    public boolean isChoosenRow(ScanMarkingObject object) {
        return lastKey != null && object.getDocId() == lastKey.getDocID()
                && object.getProductId() == lastKey.getProductId();
    }

    /**
     * Falls back to position 0 when nothing has been scanned yet or when the last key matches no
     * row.
     */
    public int getLastKeyPosition() {
        if (lastKey != null) {
            for (ScanMarkingObject item : _items) {
                if (item.getDocId() == lastKey.getDocID() && item.getProductId() == lastKey.getProductId()) {
                    return _items.indexOf(item);
                }
            }
        }
        return 0;
    }

    /**
     * An empty list counts as savable.
     */
    public boolean canSave() {
        for (ScanMarkingObject item : _items) {
            if (!item.isComplete()) {
                return false;
            }
        }
        return true;
    }
}
