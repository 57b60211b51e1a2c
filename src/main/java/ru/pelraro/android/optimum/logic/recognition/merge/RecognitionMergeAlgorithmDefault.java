/*
 * Builds one SQL text that collects a recognised attribute value for each object from the
 * recognition documents linked to a merchandising document. The inner SELECT starts from the
 * merchandising document's follower link, goes to its parent, then down to child documents of the
 * mapped recognition type and their attribute values. When an aggregation method is set, that
 * SELECT is wrapped in an outer one grouped by dictionary, object and attribute; otherwise it is
 * returned as is.
 */
package ru.pelraro.android.optimum.logic.recognition.merge;

import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.recognition.RecognitionFieldsMappings;
import ru.pelraro.android.optimum.logic.common.Attributes;

//  --  дефолтный вариант формирования запроса для слияния результатов распознавания

class RecognitionMergeAlgorithmDefault {

    /**
     * Values are pasted into the text with String.format rather than bound as parameters, so the
     * returned string is complete SQL with no placeholders.
     */
    public static String query(Merchandising merch,
                               String logId,
                               RecognitionFieldsMappings mappings) {

        boolean oneDocPerDay = Merchandising.oneDocumentPerDay();
        // An empty aggregation method means no outer grouping, so the query then yields one row
        // per recognised value rather than one per object.
        boolean aggregate = !mappings.getAggregationMethod().isEmpty();
        StringBuilder query = new StringBuilder();
        query.append("--RecognitionMergeAlgorithmDefault\n");

        if (aggregate) {
            query.append("SELECT\n ag.dictID\n, ag.id\n, ag.AttrID\n");
            // если необходима агрегация, делаем её здесь
            // AggregationMethod - агрегатная функция SQL, которой сливаются значения
            query.append(format(",  %s(ag.AttrValueId) as AttrValueId\n", mappings.getAggregationMethod()));
            // With a condition the aggregate becomes a 0/1 flag: method MAX with condition "> 0"
            // on a numeric field gives cast( CASE WHEN MAX(cast(ag.AttrText as float)) > 0 THEN 1
            // ELSE 0 END as string). Either way the result is cast back to string.
            query.append(", cast(");
            if (!mappings.getCondition().isEmpty()){
                query.append(" CASE WHEN ");
            }
            int fieldType = mappings.getSysFieldType();
            // числовые типы полей агрегируются как float
            if (fieldType == 2 || fieldType == 3 || fieldType == 8) {
                query.append(format("%s(cast(ag.AttrText as float))", mappings.getAggregationMethod()));
            }
            else{
                query.append(format("%s(ag.AttrText)", mappings.getAggregationMethod()));
            }
            if (!mappings.getCondition().isEmpty()){
                query.append(format(" %s THEN 1 ELSE 0 END", mappings.getCondition()));
            }
            // The "FROM (" opened here is closed only by the ") as ag" block at the end, so both
            // uses of aggregate must stay paired.
            query.append(" as string) as AttrText\n, MAX(ag.orDate) as orDate\n");
            query.append("FROM (\n");
        }

        // Every row gets the user-defined field id as AttrID, in place of the system field id the
        // value was stored under.
        query.append(format("  SELECT\n" +
                "    dictID\n" +
                "    , id\n" +
                "    , %d as AttrID\n" +
                "    , val.AttrValueId\n" +
                "    , val.AttrText\n" +
                "    , childType.orDate\n" +
                "    FROM\n",
                mappings.getUserDocField()));
        // UNION merges stored and temporary rows and drops exact duplicates; each later table
        // repeats this choice, so the two modes must change together.
        if (oneDocPerDay) { // один документ в день: данные берутся и из временных таблиц
            query.append("    (select * from DS_DocsLinks\n" +
                    "      UNION \n" +
                    "      select * from temp_DS_DocsLinks) as parent\n");
        }
        else { // иначе таблицы с заданным префиксом
            query.append(format("    %sDS_DocsLinks parent\n", logId));
        }
        query.append("    INNER JOIN\n");
        if (oneDocPerDay) {
            query.append("    (select * from DS_DocsLinks\n" +
                    "      UNION \n" +
                    "      select * from temp_DS_DocsLinks) as child\n");
        }
        else{
            query.append(format("    %sDS_DocsLinks child\n", logId));
        }

        // Child links share the parent document key of the merchandising document's own link, so
        // this join reaches its sibling documents.
        query.append(format("      on parent.ParentOwnerDistId = child.ParentOwnerDistId \n" +
                "      AND parent.ParentMasterFid = child.ParentMasterFid \n" +
                "      AND parent.ParentDocId = child.ParentDocId \n" +
                "      AND child.LinkType = %d\n",
                Attributes.Value.ATTR_DOCS_LINK_CHILD)); // ссылка на подчиненный документ
        query.append("    INNER JOIN\n");
        if (oneDocPerDay){
            query.append("    (select ownerdistid, Masterfid, orid, ordate, OrdType from DS_Orders\n" +
                    "      UNION \n" +
                    "      select ownerdistid, Masterfid, orid, ordate, OrdType from temp_DS_Orders) as childType\n");
        }
        else{
            query.append(format("    %sDS_Orders childType\n", logId));
        }

        // Only children whose order row has the mapped recognition document type pass, and orDate
        // comes from that row.
        query.append(format("    on child.ChildMasterFid = childType.MasterFid \n" +
                "    AND child.ChildDocId = childType.OrId\n" +
                "    AND child.ownerdistid = childType.Ownerdistid\n" +
                "    AND childType.OrdType = %d\n",
                mappings.getSystemDocTypeId())); //тип документа распознавания

        //для планограмм значение хранится в DS_DocsAttributes,
        //для остальных в DS_Orders_Objects_Attributes
        query.append("    INNER JOIN\n");
        // Both branches name the source val and filter it to the system field, so the SELECT list
        // above fits either.
        if (!mappings.isPlanogram()) {
            if (oneDocPerDay) {
                query.append("      (select * from DS_Orders_Objects_Attributes\n" +
                        "      UNION \n" +
                        "      select * from temp_DS_Orders_Objects_Attributes) as val\n");
            }
            else{
                query.append(format("    %sDS_Orders_Objects_Attributes val\n", logId));
            }

            query.append(format("      on val.OrID = child.ChildDocId \n" +
                    "      AND val.MasterFid = child.ChildMasterFid \n" +
                    "      And val.AttrId = %d\n",
                    mappings.getSystemDocField()));
        }
        else{ // планограммы: атрибут документа
            if (oneDocPerDay) {
                query.append("      (select * from DS_DocsAttributes\n" +
                        "      union \n" +
                        "      select * from temp_DS_DocsAttributes) as val\n");
            }
            else{
                query.append(format("    %sDS_DocsAttributes as val\n", logId));
            }

            query.append(format("      on val.docid = child.ChildDocId \n" +
                    "      AND val.MasterFid = child.ChildMasterFid \n" +
                    "      And val.AttrId = %d\n",
                    mappings.getSystemDocField()))
                    .append(format("      inner join ds_merObjects mo\n" +
                            "      on mo.mertypeid = %d\n",
                            merch.getType())); // подключаем справочник нашего мерча
        }
        // The merchandising document's owner, agent and id must appear as the child of a
        // follower-type link; this is the only starting point of the walk.
        query.append(format("    WHERE \n" +
                "      parent.ChildOwnerDistId = %d\n" +
                "      AND parent.ChildMasterFid = %d\n" +
                "      AND parent.ChildDocID = %d\n" +
                "      AND parent.LinkType = %d\n",
                merch.getId().ownerDistId(), merch.getId().agentId(), merch.getId().id(), Attributes.Value.ATTR_DOCS_LINK_FOLLOWER)); // ссылка на родительский документ

        if (aggregate) {
            query.append("  ) as ag\n" +
                    "group by \n" +
                    "  ag.dictID\n" +
                    "  , ag.id\n" +
                    "  , ag.AttrID \n");
        }
        return query.toString();
    }

    /**
     * Uses the default locale, whereas the pack variant formats with Locale.ROOT.
     */
    private static String format(String s, Object... args) {
        return String.format(s, args);
    }
}
