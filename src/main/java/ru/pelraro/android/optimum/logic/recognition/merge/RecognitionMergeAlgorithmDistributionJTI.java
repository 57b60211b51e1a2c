/*
 * Builds an SQL query that writes '1' or '0' as AttrText for each object found in the recognition
 * documents linked to a merchandising document. First it looks up an optional item filter in the
 * client's or else the agent's attributes. It also runs a separate count of linked recognition
 * documents through PersistentFacade and inlines that count as the threshold. Objects in the
 * filtered merch object list must occur in every document; other objects must occur in more than
 * half. Occurrence counts come from a grouped subquery that is left-joined to that list.
 */
package ru.pelraro.android.optimum.logic.recognition.merge;

import java.util.List;

import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.PersonAttributes;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.recognition.RecognitionFieldsMappings;
import ru.pelraro.android.optimum.logic.common.Attributes;

//    --  Для каждого объекта пишем результат:
//    --  - для объектов из мерч-листа: '1', если объект найден во всех документах распознавания,
//    --  - для остальных: '1', если объект найден более чем в половине документов,
//    --  - '0' в противном случае.

class RecognitionMergeAlgorithmDistributionJTI {

    /**
     * The same merch type code picks the document type whose attribute names the filter and, in
     * the final query, the merch object list through mertypeid.
     */
    private static final int JTI_VIEW_DOCUMENT_TYPE = 207;
    private static final int JTI_VIEW_DOCUMENT_KEY_ATTR = 1020;

    public static String query(Merchandising merch,
                               String logId,
                               RecognitionFieldsMappings mappings) {

        boolean oneDocPerDay = Merchandising.oneDocumentPerDay();
        DocumentType jtiDtype = DocumentType.get(JTI_VIEW_DOCUMENT_TYPE);
        // filterValues stays null and attrId stays -1 unless each lookup step succeeds; the filter
        // join below needs both to be set.
        List<AttributeValue> filterValues = null;
        int attrId = -1;
        if (jtiDtype != null){
            AttributeValue val = jtiDtype.getAttributeValue(JTI_VIEW_DOCUMENT_KEY_ATTR);
            if (val != null){
                attrId = val.id();
                // The client's attributes are checked first and the agent's are the fallback; if
                // neither holds the attribute, no filter is applied.
                PersonAttributes pa = merch.getClient().attributes();
                if (!pa.contains(attrId)){
                    pa = Persons.getAgent().attributes();
                    if (!pa.contains(attrId)){
                        pa = null;
                    }
                }
                if (pa!=null){
                    List<AttributeValue> values = pa.valuesOf(attrId);
                    // An empty value list is handled like a missing attribute, which also keeps
                    // the IN list below from being empty.
                    if (!values.isEmpty()){
                        filterValues = values;
                    }
                }
            }
        }
        // The count runs now, before the main query is built, so the threshold is fixed in the SQL
        // text. A null result becomes 0; then no listed object can get '1', because a grouped
        // COUNT(*) is at least 1.
        Integer planDocumentsAmount = PersistentFacade.getInstance().getSingle(Integer.class,
                getMmlDocsCount(oneDocPerDay, logId, merch.getId(), mappings.getSystemDocTypeId()));
        if (planDocumentsAmount == null){
            planDocumentsAmount = 0;
        }
        StringBuilder query = new StringBuilder();
        query.append("--RecognitionMergeAlgorithmDistributionJTI\n");
        // Both operands of %d/2 are integers, so with 5 documents the threshold is 2: an unlisted
        // object needs 3 occurrences and a listed one needs all 5. mml.id is null when no list row
        // matches the object.
        query.append(String.format("select\n" +
                "  res.dictID\n" +
                "  , res.id\n" +
                "  , %d as AttrID\n" +
                "  , 0 as AttrValueId\n" +
                "  , case when mml.id is null\n" +
                "    then case when res.qnt > %d/2 then '1' else '0' end\n" +
                "    else case when res.qnt = %d then '1' else '0' end\n" +
                "  end as AttrText\n" +
                "  , 0 as DefaultValue" +
                "  , 0 as orDate \n" +
                "from \n" +
                "(\n" +
                "  select \n" +
                "    dictID\n" +
                "    , id\n" +
                "    , COUNT(*) as qnt \n" +
                "    FROM ",
                mappings.getUserDocField(), planDocumentsAmount, planDocumentsAmount));
        // The same stored-plus-temporary or logId-prefixed source choice is repeated for every
        // table and in the count query, so they stay consistent.
        if (oneDocPerDay) {
            query.append("      (select * from DS_DocsLinks\n" +
                    "      union \n" +
                    "      select * from Temp_DS_DocsLinks) as parent\n");
        }
        else{
            query.append(String.format("    %sDS_DocsLinks parent\n", logId));
        }
        query.append("    INNER JOIN\n");
        if (oneDocPerDay){
            query.append("    (select * from DS_DocsLinks\n" +
                    "      union \n" +
                    "      select * from temp_DS_DocsLinks) as child\n");
        }
        else{
            query.append(String.format("    %sDS_DocsLinks child\n", logId));
        }
        query.append(String.format("      on parent.ParentOwnerDistId = child.ParentOwnerDistId \n" +
                "      AND parent.ParentMasterFid = child.ParentMasterFid \n" +
                "      AND parent.ParentDocId = child.ParentDocId \n" +
                "      AND child.LinkType = %d\n",
                Attributes.Value.ATTR_DOCS_LINK_CHILD)) // ссылка на подчиненный документ
                .append("    INNER JOIN\n");
        if (oneDocPerDay){
            query.append("    (select * from DS_Orders_Objects_Attributes\n" +
                    "      union \n" +
                    "      select * from Temp_DS_Orders_Objects_Attributes) as val\n");
        }
        else{
            query.append(String.format("    %sDS_Orders_Objects_Attributes val\n", logId));
        }
        // COUNT(*) per dictid and id counts the value rows of the system field across the sibling
        // recognition documents.
        query.append(String.format("     on val.OrID = child.ChildDocId \n" +
                "      AND val.MasterFid = child.ChildMasterFid \n" +
                "      And val.AttrId = %d\n",
                mappings.getSystemDocField()))
                .append(String.format("     where \n" +
                        "      parent.ChildOwnerDistId = %d\n" +
                        "      AND parent.ChildMasterFid = %d\n" +
                        "      AND parent.ChildDocID = %d\n" +
                        "      AND parent.LinkType = %d\n" +
                        "    group by dictid, id\n",
                        merch.getId().ownerDistId(), merch.getId().agentId(), merch.getId().id(), Attributes.Value.ATTR_DOCS_LINK_FOLLOWER)) // ссылка на родительский документ
                .append(") as res\n" +
                        "left join \n" +
                        "(\n" +
                        "  select \n" +
                        "    mo.dictid\n" +
                        "    , mo.id\n" +
                        "  from ds_merObjects mo\n");
        // Narrows the merch object list to items whose filter attribute takes one of the collected
        // values.
        if (attrId != -1 && filterValues != null){
            query.append(String.format("  inner join ds_objectsattributes itemfilter\n" +
                    "    on itemfilter.dictid = mo.dictid\n" +
                    "    and itemfilter.id = mo.Id\n" +
                    "    and itemfilter.attrid = %d\n" +
                    "    and itemfilter.AttrValueId IN (\n",
                    attrId));
            // Values are written from last to first, so [a, b, c] becomes c, b, a; a separator
            // goes only between items, and the order does not change IN.
            for (int i = filterValues.size() - 1; i >= 0; --i)
            {
                query.append(filterValues.get(i).id());
                if (i > 0)
                {
                    query.append(", ");
                }
            }
            query.append("\n)\n");
        }
        // Both the filter join and the mertypeid condition apply to mo, so a listed object must
        // meet both.
        query.append(String.format("  where mo.mertypeid = %d", JTI_VIEW_DOCUMENT_TYPE))
                .append(") as mml\n")
                .append("on mml.dictid = res.dictid\n")
                .append("and mml.id=res.id\n");

        return query.toString();
    }

    /**
     * Builds the threshold query with the same parent and child link walk as the main query,
     * restricting children to orders of docTypeId. Its values are passed next to ? placeholders
     * rather than formatted into the text. It returns the number of joined rows.
     */
    private static DbOperation getMmlDocsCount(boolean oneDocPerDay, String logId, Document.ID id, int docTypeId){
        DbOperation count = new DbOperation("select  count(*)  FROM ");
        if (oneDocPerDay){
            count.addText(" (select * from DS_DocsLinks " +
                    " union " +
                    " select * from Temp_DS_DocsLinks)" +
                    " as parent " );
        }
        else{
            count.addText(logId + "DS_DocsLinks parent");
        }
        count.addText(" inner join ");
        if (oneDocPerDay){
            count.addText(" (select * from DS_DocsLinks " +
                    " union select * from Temp_DS_DocsLinks)" +
                    " as child");
        }
        else{
            count.addText(logId + "DS_DocsLinks child");
        }
        count.addText(" on parent.ParentOwnerDistId = child.ParentOwnerDistId " +
                " AND parent.ParentMasterFid = child.ParentMasterFid " +
                " AND parent.ParentDocId = child.ParentDocId " +
                " AND child.LinkType = ? ", Attributes.Value.ATTR_DOCS_LINK_CHILD);
        count.addText(" inner join ");
        if (oneDocPerDay){
            count.addText(" (select * from ds_orders " +
                    " union select * from temp_ds_orders)" +
                    " as childtype");
        }
        else{
            count.addText(logId + "ds_orders childtype");
        }
        count.addText(" ON childtype.ownerdistid= child.ChildOwnerDistId " +
                "  AND childtype.Masterfid = child.ChildMasterFid " +
                "  AND childtype.orID = child.ChildDocID " +
                "  AND childtype.ordtype = ? ", docTypeId);
        // The four placeholders take the merchandising document's owner, agent and id and then the
        // follower link type, in that order.
        count.addText(" where " +
                "  parent.ChildOwnerDistId = ? " +
                " AND parent.ChildMasterFid = ? " +
                " AND parent.ChildDocID = ? " +
                " AND parent.LinkType = ? ", id.ownerDistId(), id.agentId(), id.id(), Attributes.Value.ATTR_DOCS_LINK_FOLLOWER);
        return count;

    }
}
