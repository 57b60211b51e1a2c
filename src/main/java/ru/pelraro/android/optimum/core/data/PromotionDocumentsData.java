/*
 * Loads the documents tied to one promotion from the persistent store, filtered by team, client
 * and an optional date period, all read from the Bundle given to loadDocuments.
 */
package ru.pelraro.android.optimum.core.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.DocumentInfo;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class PromotionDocumentsData extends DocumentsListData {
    @Override
    protected ArrayList<DocumentInfo> loadDocuments(Bundle args) {
        // A missing client id becomes -1 and a missing team list becomes null, and both are passed
        // to the query unchanged.
        int clientId = args.getInt("key_promotion_client_id", -1);
        ArrayList<Integer> teamIds = args.getIntegerArrayList("key_team");

        // Without a period, both date bounds stay null and are passed to the query as they are.
        DatePeriod period = args.containsKey("key_promotion_date_period") ?
                (DatePeriod)args.getSerializable("key_promotion_date_period")
                : null;

        Date startDate = period != null ? period.getStart() : null;
        Date finishDate = period != null ? period.getEnd() : null;

        int promoId = args.getInt("key_promotion_id", -1);

        // A promotion id of zero or below, including the -1 default, skips the query and returns
        // an empty list rather than null.
        if (promoId > 0) {
            DbOperation op = DbOperations.getDocumentsByPromotion(
                    promoId, teamIds, clientId, startDate, finishDate);

            return PersistentFacade.getInstance().getCollection(DocumentInfo.class, op);
        }

        return new ArrayList<>();
    }

}
