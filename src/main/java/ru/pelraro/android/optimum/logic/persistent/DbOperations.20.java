package ru.pelraro.android.optimum.logic.persistent;

import java.util.ArrayList;
import java.util.Date;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbOperation;

/**
 * Static factory methods that build database operations for report, order,
 * visit and autosubstitution queries.
 */
public class DbOperations {

    /**
     * Selects the active clients eligible for a PS total report. A client qualifies when its
     * attribute value equals the doctype's value, or when it has no value of its own and the
     * doctype's value equals the agent's. If the doctype has no such attribute, no value check is
     * applied. Pass fid = -1 to include all clients; any other value limits the result to that one
     * face.
     */
    public static DbOperation getPSTotalReportClients(int dictPSType, Date docDate, int fid) {
        String statement =
                " SELECT DISTINCT  DS_FACES.fState, DS_FACES.fID, DS_FACES.fhID, DS_FACES.fActiveFlag, DS_FACES.fJPFlag, DS_FACES.fType, "
                        + " DS_FACES.fName, DS_FACES.fShortName, DS_FACES.fComment, "
                        + " DS_FACES.fAddress, DS_FACES.fJurAddress, DS_FACES.fPhone, "
                        + " DS_FACES.fEMail, DS_FACES.fVIP, DS_FACES.ExId, DS_FACES.fEmailReal "
                        + " FROM DocTypes"
                        + " LEFT JOIN DS_ObjectsAttributes as doctype_attrs "
                        + " ON doctype_attrs.AttrID = ? "
                        + " AND doctype_attrs.DictID = ? "
                        + " AND DocTypes.DocTypeID = doctype_attrs.ID "
                        + " AND doctype_attrs.State NOT IN (?, ?) "
                        + " LEFT JOIN DS_FacesAttributes as agent_attrs "
                        + " ON agent_attrs.fid = ? "
                        + " AND agent_attrs.AttrID = doctype_attrs.AttrID "
                        + " AND agent_attrs.attrState NOT IN (?, ?) "
                        + " JOIN DS_FacesAttributes as client_attrs "
                        + " ON client_attrs.AttrID = doctype_attrs.AttrID "
                        + " AND client_attrs.attrState NOT IN (?, ?) "
                        + " LEFT JOIN DS_ObjectsAttributes as docTypeguid "
                        + " ON docTypeguid.AttrID = ? "
                        + " AND docTypeguid.DictID = ? "
                        + " AND DocTypes.DocTypeID = docTypeguid.ID "
                        + " LEFT JOIN DS_Faces "
                        + " ON client_attrs.fid = DS_Faces.Fid "
                        + " LEFT JOIN DS_Forest As ForestCrit "
                        + " ON CAST(docTypeguid.AttrText AS INTEGER) = ForestCrit.Father "
                        + " AND ForestCrit.TreeId = ? "
                        + " WHERE (DocTypes.DocAttrFlag & ?) <> 0 "
                        // Client's attribute value matches the doctype's one, or the agent's one if the client has none
                        + " and ( doctype_attrs.AttrId is null or "
                        + " (doctype_attrs.AttrId is not null and ( "
                        + " doctype_attrs.AttrValueId = client_attrs.AttrValueId "
                        + " or (client_attrs.AttrValueId is null "
                        + " and doctype_attrs.AttrValueId = agent_attrs.AttrValueId))) ) "
                        // Client's guid in dict PS
                        + " AND ForestCrit.Guid <> 0 "
                        // Faces types
                        + " AND (DS_Faces.fType IN (?, ?)"
                        + " OR (DS_Faces.fType = ? AND DS_Faces.fID = DS_Faces.fhID)) "
                        // State active
                        + " AND DS_Faces.fActiveFlag = 1 ";

        // Arguments fill the "?" placeholders strictly in the order they appear in the statement,
        // so any new join or condition placed above must have its value added at the matching
        // position. The pair 14, 13 is repeated because each "NOT IN (?, ?)" takes its own two
        // values.
        DbOperation operation = new DbOperation(statement,
                16000123,
                9, // Get attributes for DOCTYPES dictionary
                14, 13,
                dictPSType, // Look for value for the current agent (ПС)
                14, 13,
                14, 13,
                16000117, // Get value for the criteria
                9, // Get attributes for DOCTYPES dictionary
                327, // Get guid from dict PS
                48, // Flags
                1, 16, // Faces types
                7);
        // FID - optional
        if (fid != -1)
            operation.addText(" AND DS_Faces.FID = ? ", fid);
        // Client order
        operation.addText(" ORDER BY DS_Faces.fShortName ");
        return operation;
    }

    /**
     * @return Returns SQL operation that retrieves last time of making visit to coordinates point.
     */
    public static DbOperation getLastVisitDate() {
        // MAX over an empty table returns a single row holding NULL, not an empty result, so
        // callers must handle a null date.
        String statement = "SELECT MAX(vDate) FROM DS_merPointsVisits";
        return new DbOperation(statement);
    }

    /**
     * Returns documents of one type for the face mm_fid that are dated within the inclusive range
     * [possibleBeginDate, possibleEndDate] and are not in state 14 or 13. Each row also carries
     * the document's copy number and its doctype name.
     */
    public static DbOperation getDocumentsByCalcNodeNumber(int docTypeId, int mm_fid, Date possibleBeginDate, Date possibleEndDate) {
        String statement = "SELECT DS_Orders.orID, DS_Orders.MasterFID,"
                + " CAST(Attrs.AttrText AS INTEGER), DocType.DocTypeName"
                + " FROM DS_Orders "
                + " INNER JOIN DS_DocsAttributes Attrs ON "
                + " DS_Orders.OrID = Attrs.DocID AND Attrs.AttrID = ? "
                + " INNER JOIN DocTypes DocType ON "
                + " DS_Orders.OrdType = DocType.DocTypeId "
                + " WHERE DS_Orders.fID2 = ? AND DS_Orders.ordType = ? AND DS_Orders.fState NOT IN (?, ?) "
                + " AND DS_Orders.orDate >= ? AND DS_Orders.orDate <= ? ";

        DbOperation operation = new DbOperation(statement
                , 788 // Copy number attribute
                , mm_fid
                , docTypeId // Get documents with this doctype
                , 14, 13
                , possibleBeginDate // Documents dated within this range
                , possibleEndDate);

        // Copy numbers are stored as text, so the sort casts them to integers; as text, "10" would
        // sort before "9". The highest copy number comes first, and within one copy number the
        // newest document comes first.
        operation.addText(" ORDER BY CAST(Attrs.AttrText AS INTEGER) DESC, DS_Orders.orDate DESC ");
        return operation;
    }

    /**
     * Finds the single document that comes just before copyNumber in the same type and date range,
     * for example the one with copy number 3 when copyNumber is 4 and copy 3 exists.
     */
    public static DbOperation getPreviousDocumentByCalcNodeNumber(int docTypeId,
                                                                  int copyNumber, int mm_fid, Date possibleBeginDate, Date possibleEndDate) {
        String statement = "SELECT DS_Orders.orID, DS_Orders.MasterFID, DS_Orders.orDate FROM DS_Orders "
                + " INNER JOIN DS_DocsAttributes Attrs ON "
                + " DS_Orders.OrID = Attrs.DocID AND Attrs.AttrID = ? "
                + " WHERE DS_Orders.fID2 = ? AND DS_Orders.ordType = ? AND DS_Orders.fState NOT IN (?, ?) "
                + " AND CAST(Attrs.AttrText AS INTEGER) < ? AND DS_Orders.orDate >= ?" +
                " AND DS_Orders.orDate <= ? ";

        DbOperation operation = new DbOperation(statement
                , 788, // Copy number attribute
                mm_fid,
                docTypeId, // Get documents with this doctype
                14, 13,
                copyNumber, // Only documents with a lower copy number
                possibleBeginDate, // Documents dated within this range
                possibleEndDate);

        // LIMIT 1 keeps only the nearest earlier copy: the largest copy number below copyNumber,
        // and the latest date if several documents share it.
        operation.addText(" ORDER BY CAST(Attrs.AttrText AS INTEGER) DESC, DS_Orders.orDate DESC LIMIT 1 ");
        return operation;
    }

    /**
     * Sql for getting autosubstitution conditions for specified doctype
     *
     * @param docTypeId - document type id
     * @return Returns SQL operation that retrieves autosubstitution conditions for specified doctype
     */
    public static DbOperation getAutosubstConditionsForDocType(int docTypeId) {
        // The result is ordered by asId so that all conditions of one autosubstitution arrive next
        // to each other, which lets a caller group them in one pass.
        return new DbOperation("SELECT a.asId as asId, ac.AttrId as AttrId"
                + " FROM DS_Autosubstitution a"
                + " INNER JOIN DS_Autosubstitution_Conditions ac"
                + " ON a.asId = ac.asId"
                + " WHERE dtId = ?"
                + " ORDER BY asId", docTypeId);
    }

    /**
     * Sql for getting autosubstitution doctypes
     *
     * @param docTypeId - document type id
     * @return Returns SQL operation that retrieves ids of the doctypes for autosubstitution
     */
    public static DbOperation getAutosubstDocTypes(int docTypeId) {
        // Placeholders bind top to bottom: node attribute, PS tree, node tree, copy-PS dictionary
        // and attribute, copy-PS doctype dictionary and attribute, copy-node doctype dictionary
        // and attribute, copy-node tree, then the source doctype's dictionary, attribute and id.
        // docTypeId is bound only to the final dt_ps.ID.
        return new DbOperation(
                "select dt_copy_ps.id as dtID "  // desired doctype id
                        + " from ds_objectsattributes as dt_ps "  // doctype ps attributes
                        + " inner join ds_objectsattributes as dt_node "  // node attributes from current doctype
                        + " on dt_node.dictID = dt_ps.dictID "
                        + " and dt_node.ID = dt_ps.ID "
                        + " and dt_node.AttrID = ? "
                        + " inner join ds_forest as PS " // PS data
                        + " on PS.treeID = ? "
                        + " and PS.guid = dt_ps.AttrText "
                        + " inner join ds_forest as Node " // node data
                        + " on Node.treeID = ? "
                        + " and Node.guid = dt_node.AttrText "
                        + " inner join DS_ObjectsAttributes as copy_ps " // copy PS attributes
                        + " on copy_ps.dictID = ? "
                        + " and copy_ps.attrID = ? "
                        + " and copy_ps.id = PS.ID "
                        + " inner join DS_ObjectsAttributes as dt_copy_ps " // doctype copy PS and desired doctype attributes
                        + " on dt_copy_ps.DictID = ? "
                        + " and dt_copy_ps.attrID = ? "
                        + " and dt_copy_ps.attrtext = copy_ps.AttrText "
                        + " inner join DS_ObjectsAttributes as dt_copy_node " // doctype copy NODE and desired doctype attributes
                        + " on dt_copy_node.DictID = ? "
                        + " and dt_copy_node.attrID = ? "
                        + " and dt_copy_node.ID = dt_copy_ps.ID "
                        + " inner join ds_forest as copy_Node "
                        + " on copy_Node.treeID = ? "
                        + " and copy_Node.guid = dt_copy_node.AttrText "
                        + " and copy_Node.ID = Node.ID "
                        + " where dt_ps.dictID = ? "
                        + " and dt_ps.attrID = ? "
                        + " and dt_ps.ID = ? ",
                16000117,
                327,
                327,
                5,
                16000008,
                9,
                16000118,
                9,
                16000117,
                327,
                9,
                16000118,
                docTypeId
        );
    }

    /**
     * @param asId - id of autosubst
     * @return Returns SQL operation that retrieves autosubst objects by autosubst id
     */
    public static DbOperation getAutosubstObjects(int asId) {
        // The result is ordered by AttrId so that objects appear in a fixed, repeatable order.
        return new DbOperation("SELECT DictId, Id, AttrId"
                + " FROM DS_Autosubstitution_Objects"
                + " WHERE asId = ?"
                + " ORDER BY AttrId", asId);
    }

    /**
     * Sql for getting documents of the given types made during the customer's latest visit before now
     *
     * @param fid - customer's id
     * @param ordTypes - document types
     * @return Returns SQL operation that retrieves ids and master ids of the documents
     */
    public static DbOperation getDocumentsFromLastVisit(int fid, ArrayList<Integer> ordTypes) {
        // The subquery picks only the single most recent visit of this customer dated before now.
        // If the customer has no such visit, the subquery is empty and no documents are returned.
        DbOperation result = new DbOperation(
                "SELECT orID, MasterFid "
                        + " FROM DS_Orders, "
                        + " (SELECT DateBegin, DateEnd "
                        + " FROM "
                        + " DS_MerPointsVisits m "
                        + " WHERE m.fid = ? "
                        + " AND m.vDate < ? "
                        + " ORDER BY m.vDate DESC "
                        + " LIMIT 1) visit "
                        + " WHERE orDate between visit.DateBegin AND visit.DateEnd "
                        + " AND fID2 = ? ",
                fid,
                DateUtils.nowDate(),
                fid);
        // ordTypes is appended as an IN filter after the three fixed placeholders, so its values
        // bind after fid, now and fid.
        result.addIn(" AND ordType", ordTypes);
        return result;
    }
}
