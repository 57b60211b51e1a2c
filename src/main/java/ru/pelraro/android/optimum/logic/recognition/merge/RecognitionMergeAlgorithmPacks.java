/*
 * Builds the merge query for pack objects. Each recognised value is fanned out to the packs that
 * contain its object and tagged with the attribute type of the user-defined field. A sort flag
 * marks whether the pack belongs to the outlet's assortment matrix. The inner SELECT follows the
 * same link walk and source switching as the default algorithm. The outer SELECT either aggregates
 * with the mapped SQL function and optional condition or passes values through, and it always
 * groups by dictionary, object, pack and attribute.
 */
package ru.pelraro.android.optimum.logic.recognition.merge;

import java.util.Locale;

import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.recognition.RecognitionFieldsMappings;
import ru.pelraro.android.optimum.logic.common.Attributes;

class RecognitionMergeAlgorithmPacks {

    public static String query(Merchandising merch,
                               String logId,
                               RecognitionFieldsMappings mappings) {

        boolean oneDocPerDay = Merchandising.oneDocumentPerDay();
        // An empty aggregation method selects the pass-through columns in the else branch below.
        boolean aggregate = !mappings.getAggregationMethod().isEmpty();
        StringBuilder query = new StringBuilder();
        query.append("--RecognitionMergeAlgorithmDefault\n");
        query.append("SELECT\n ag.dictID\n")
                .append(", ag.id\n") //id объекта
                .append(", ag.PackID --код товара мультипака\n")
                .append(", ag.AttrTypeID\n")
                .append(", ag.AttrID\n");
        // The mapped function merges AttrValueId and AttrText across the documents of each group;
        // the latest orDate is kept.
        if (aggregate) {
            // если необходима агрегация, делаем её здесь
            // AggregationMethod - агрегатная функция SQL, которой сливаются значения
            query.append(format(",  %s(ag.AttrValueId) as AttrValueId\n", mappings.getAggregationMethod()));
            query.append(", cast(");
            // With a condition, AttrText becomes a 0/1 flag: the condition text is placed right
            // after the aggregate inside CASE WHEN.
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
            query.append(" as string) as AttrText\n, MAX(ag.orDate) as orDate\n");
        }
        else{
            query.append(", ag.AttrValueId as AttrValueId\n")
                    .append(", ag.AttrText as AttrText\n")
                    .append(", ag.orDate\n");
        }
        // matrixsort is 0 when the pack was found in the matrix subquery and 1 otherwise.
        query.append(", ag.matrixsort\n");
        query.append("FROM (\n");

        // dictID and id are qualified with val because the joined pack table also has an Id
        // column.
        query.append(format("  SELECT\n" +
                "    val.dictID\n" +
                "    , val.id\n" +
                "    , Pacs.PackID as PackID --код товара мультипака\n" + //пак из таблицы DS_PackObjects
                "    , attrs.AttrTypeID as AttrTypeID\n" +
                "    , %d as AttrID\n" + //id добавочного показателя
                "    , val.AttrValueId\n" +
                "    , val.AttrText\n" +
                "    , childType.orDate\n" +
                "     ,CASE \n" +
                "             WHEN matrixitems.id IS NOT NULL\n" +
                "                 THEN 0\n" +
                "            ELSE 1\n" +
                "               END AS matrixsort\n" +
                "    FROM\n",
                mappings.getUserDocField())); //id поля user-defined

        // UNION merges stored and temporary rows and drops exact duplicates; otherwise logId is
        // prepended to each table name.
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

        // Child links share the parent document key of the merchandising document's link, which
        // reaches its sibling documents.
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

        // Only recognition documents of the mapped type pass, and each row takes its orDate from
        // here.
        query.append(format("    on child.ChildMasterFid = childType.MasterFid \n" +
                "    AND child.ChildDocId = childType.OrId\n" +
                "    AND child.ownerdistid = childType.Ownerdistid\n" +
                "    AND childType.OrdType = %d\n",
                mappings.getSystemDocTypeId())); //тип документа распознавания

        //для планограмм значение хранится в DS_DocsAttributes,
        //для остальных в DS_Orders_Objects_Attributes
        query.append("    INNER JOIN\n");
        // Both branches name the source val and filter it to the system field, so the SELECT list
        // fits either.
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

        // DS_Attributes is matched only by the user field id to supply AttrTypeID; DS_PackObjects
        // gives one row per pack whose Id equals the object id.
        query.append(format("    INNER JOIN\n" +
                        " DS_Attributes attrs ON attrs.AttrID = %d\n",
                        mappings.getUserDocField()))
                .append(format("    INNER JOIN DS_PackObjects Pacs ON Pacs.Id = val.id\n"));

        // An agent setting gives the attribute that defines the outlet's assortment matrix; with
        // 0, the default passed here, or a negative value the matrix lookup is skipped.
        int matrixAttrId = Persons.getAgentAttributeInteger(16000370, 0);
        // Matrix items are dictionary 1 objects whose value of that attribute equals the outlet's
        // value. When the setting is off, a one-row table with id 0 is joined instead, so
        // matrixitems.id is never null and each row gets matrixsort 0.
        if (matrixAttrId > 0) {
            query.append(format("    LEFT JOIN ( -- Этот блок добавляем только если опция \"Код атрибута определяющего ассортиментную матрицу точки\" не пустая\n" +
                            "   SELECT matrixitems.id\n" +
                            "   FROM DS_ObjectsAttributes matrixitems\n" +
                            "   INNER JOIN DS_FacesAttributes facematrix\n" +
                            "   ON facematrix.fid = %d --код точки\n" +
                            "   AND facematrix.Attrid = %d --код атрибута указанный в опции \"Код атрибута определяющего ассортиментную матрицу точки\"\n" +
                            "   AND matrixitems.Attrid = facematrix.attrid\n" +
                            "   AND matrixitems.DictId = %d\n" +
                            "   AND matrixitems.AttrValueId = facematrix.attrvalueid\n" +
                            ") AS matrixitems\n" +
                            "ON matrixitems.id = Pacs.PackId\n",
                    merch.getClient().id(), matrixAttrId, 1));
        } else query.append("LEFT JOIN (SELECT 0 as id) matrixitems\n");

        // The walk starts only where the merchandising document is the child of a follower-type
        // link.
        query.append(format("    WHERE \n" +
                "      parent.ChildOwnerDistId = %d\n" +
                "      AND parent.ChildMasterFid = %d\n" +
                "      AND parent.ChildDocID = %d\n" +
                "      AND parent.LinkType = %d\n",
                merch.getId().ownerDistId(), merch.getId().agentId(), merch.getId().id(), Attributes.Value.ATTR_DOCS_LINK_FOLLOWER)); // ссылка на родительский документ

        // The grouping is added whether or not aggregate is set, so the pass-through branch also
        // returns one row per dictionary, object, pack and attribute.
        query.append("  ) as ag\n")
                .append("GROUP BY \n")
                .append("  ag.dictID\n")
                .append("  , ag.id\n")
                .append("  , ag.PackID\n")
                .append("  , ag.AttrID \n");

        return query.toString();
    }

    /**
     * Locale.ROOT keeps the %d output the same whatever the device locale is.
     */
    private static String format(String s, Object... args) {
        return String.format(Locale.ROOT, s, args);
    }
}
