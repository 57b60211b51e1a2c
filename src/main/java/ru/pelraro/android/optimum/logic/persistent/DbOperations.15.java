package ru.pelraro.android.optimum.logic.persistent;
import java.util.List;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.logic.edu.EducationItem;

/**
 * Class that provides functionality to get Database Operations.
 */
public class DbOperations {


	/** Getting the order of the right answers. */
	static public DbOperation getAnswersCorrect(int id) {
		// The inner query pairs answer attributes of node id with the attribute rows that describe
		// them (oa1.attrid = oa2.id). Results come back in the order of their sort column. The
		// LEFT JOIN ensures the node row is returned even when there are no answers.
		String from =
                                 " SELECT node.id as id, " +
                                      "attribute.attrid as attrid, " +
                                         "attribute.attrvalueid as attrvalueid, " +
                                         "attribute.attrtext as attrtext " +
                                 " FROM ds_forest_nodes as node " +
                                 " LEFT JOIN " +
                                 " ( " +
                                     "     SELECT oa1.sort, oa1.id, oa1.attrid, oa1.attrvalueid, oa1.attrtext " +
                                     "     FROM ds_objectsattributes as oa1 " +
                                     "     JOIN ds_objectsattributes as oa2 on " +
                                         " oa1.attrid=oa2.id " +
                                         "and oa2.attrid=? and oa2.attrvalueid=? " +
                                         "and oa1.id=? " +
                                         "and oa2.dictid=? " +
                                     "     LEFT JOIN ds_attributes ON oa1.attrid=ds_attributes.attrid " +
                                 " ) as attribute " +
                                 " ON node.id=attribute.id " +
                                 " WHERE node.id=? " +
                                 " ORDER BY attribute.sort " ;
		
		// Bind order follows the "?" marks: oa2.attrid, oa2.attrvalueid, oa1.id, oa2.dictid, then
		// node.id. The id argument is bound twice.
		DbOperation result = new DbOperation(from,
                                                1639,
                                                40000294, id,
                                                10, id);
		return result;
	}
	
	/** Getting the text of the right answer. */
	static public DbOperation getTextAnswerCorrect(int id) {
		// A LEFT JOIN keeps the node row when it has no attribute 1628. In that case the attribute
		// columns come back NULL.
		String from =
                                 " SELECT node.id as id, " +
                                     "attribute.attrid as attrid, " +
                                     "attribute.attrvalueid as attrvalueid, " +
                                     "attribute.attrtext as attrtext " +
                                 "FROM ds_forest_nodes as node " +
                                 "LEFT JOIN ds_objectsattributes attribute " +
                                     "on attribute.id=node.id " +
                                     "AND attribute.AttrID = ? " +
                                 "WHERE node.id=? ";
		
		DbOperation result = new DbOperation(from,
                                                1628,
                                                id);
		return result;
	}
	
	/** Getting questions. */
	static public DbOperation getQuestions(int id) {
		String questions =
                                 "SELECT DictId, Id " +
                                 "FROM ds_doctypesquestions " +
                                 "WHERE doctypeid=? " +
                                 "ORDER BY Sort";
		return new DbOperation(questions, id);
	}
	
	/** Getting a list of materials. */
	static public DbOperation getQuestionMaterials(int id) {
		String from =
                                 "SELECT AttrID, ObjectImageFileName, RecordID, Comment " +
                                 "FROM DS_ObjectsImages " +
                                 "WHERE id=? and dictid=? " +
                                 "and attrid=?";
		return new DbOperation(from,
                                       id,
                                       7,
                                       1598);
	}
	
	/** Getting the question type. */
	static public DbOperation getQuestionTypeId(int id) {
		String from = "SELECT attrvalueid FROM ds_objectsattributes "
                                 + "WHERE attrId=? AND id=?";
		return new DbOperation(from, 1596, id);
	}
	
	/** Getting question attributes. */
	static public DbOperation getQuestionAttributes(int id) {
		String from = 
                                 "SELECT attrid as attrid, " +
                                     "attrvalueid as attrvalueid, " +
                                     "attrtext as attrtext " +
                                 "FROM DS_DocTypesQuestions_Attributes " +
                                 "WHERE id=?";
		return new DbOperation(from, id);
	}
	
	/** Getting question attributes. */
	static public DbOperation getQuestionObjectsAttributes(int id) {
		String from =
                                 "SELECT attrid as attrid, " +
                                     "attrvalueid as attrvalueid, " +
                                     "attrtext as attrtext " +
                                 "FROM DS_ObjectsAttributes " +
                                 "WHERE id=?";
		return new DbOperation(from, id);
	}

	/**
	 * Looks up the GUID of node forestID in tree 231, DictID 2. Its children are then listed with
	 * the getWorkerListOfTradePoint query.
	 */
	static public DbOperation getTradePointGUIDBeforeLoadWorkerList(int forestID) {
	    String query =
            " SELECT F.GUID FROM DS_Forest AS F " +
            " WHERE F.TreeID=? AND F.DictID=? AND F.ID=? " ;
	    return new DbOperation(query,
                231,
                2,
                forestID );
	}

    /**
     * Lists the active faces that are children of the node whose GUID is passed in. The parameter
     * is matched against Father, not against an id.
     */
    static public DbOperation getWorkerListOfTradePoint(int GUID) {
        String query =
            " SELECT F.ID AS ID, Faces.fShortName AS Value FROM DS_Forest AS F " +
            " INNER JOIN DS_Faces AS Faces ON Faces.FID = F.ID AND (Faces.fActiveFlag > 0) " +
            " WHERE F.TreeID=? AND F.DictID=? AND F.Father=? " ;
        return new DbOperation(query,
                231,
                2,
                GUID );
    }

    /**
     * Goes from a worker's face up to the parent node in the same tree and dictionary, and returns
     * it only if the parent is also an active face.
     */
    static public DbOperation getTradePointFIDByWorker(int faceId) {
        String query =
            " SELECT forest2.ID FROM DS_Forest AS forest " +
            " INNER JOIN DS_Faces AS faces ON faces.FID = forest.ID AND (faces.fActiveFlag > 0) " +
            " INNER JOIN DS_Forest AS forest2 ON forest2.GUID = forest.father " +
                    " INNER JOIN DS_Faces AS faces2 ON faces2.FID = forest2.ID AND (faces2.fActiveFlag > 0) " +
            " WHERE  faces.fID = ? AND  forest.TreeID=? AND forest.DictID=? AND  forest2.TreeID=? AND forest2.DictID=? " ;
        return new DbOperation(query,
                faceId,
                231,
                2,
                231,
                2);
    }

    /**
     * Get document ID for all attempt
     */
    public static DbOperation getTestAttemptsDocumentIDs(int workerID, int doctypeID) {

        // Newest first, so the first row is the latest attempt.
        String q =
            " SELECT Ord.orID FROM DS_Orders AS Ord " +
            " WHERE Ord.fID2=? AND Ord.OrdType = ? " +
            " ORDER BY Ord.orDate DESC ";

        return new DbOperation(q, workerID, doctypeID);
    }

    /**
     * Get result of the attempt test
     */
    public static DbOperation getResultOfTest(int attemptID) {

        String q =
            " SELECT OA.AttrValueID FROM DS_DocsAttributes AS OA " +
            " WHERE OA.DocID = ? AND OA.attrID = ? ";

        return new DbOperation(q, attemptID, 1630);
    }

    /**
     * Get all educational material.
     */
    public static DbOperation getAllEducMaterials() {
        // Labels each material as "ShortName [attribute text]". Only the three listed education
        // types are included, sorted by name and then by type.
        String query =
            " SELECT " +
              " DT.DocTypeID AS ID, " +
              "(DT.DocTypeShortName || ' [' || OA.AttrText || ']') AS Value " +
            " FROM DocTypes AS DT " +
            " INNER JOIN DS_ObjectsAttributes AS OA " +
              " ON OA.Id = DT.DocTypeID " +
              " AND OA.DictId = ? " +
              " AND OA.AttrID = ? " +
              " AND OA.AttrValueID IN (?, ?, ?) " +
            " ORDER BY DT.DocTypeShortName, OA.AttrValueID" ;

        return new DbOperation(query,
                9,
                1629,
                40000281,
                40000283,
                40000285);
    }

    /**
     * Get a list of the educational resources assigned to the site or its children or the selected worker
     */
    public static DbOperation getEducationItemsAssignedTo(final int docId, final int eduMatId,
                                final List<Integer> eduTypeIds, final EducationItem.AssignedTo[] assignedToList) {
        final DbOperation dbOp = new DbOperation("SELECT Educ.DocTypeID, Educ.DocTypeName, Educ.DocTypeShortName, Educ.StartedDate, " +
                "Educ.FinishedDate, Educ.AssignedTo, Educ.fId, Educ.fName, Educ.fShortName, Educ.EducType, " +
                "SUM(Attempt.TimeOfTest), ResultOfTest.AttrValueID, SUM(Attempt.Passed), SUM(Attempt.NotPassed), " +
                "SUM(Attempt.Repeat),  SUM(Attempt.PercentOfTest) / (NULLIF(COUNT(Attempt.PercentOfTest), 0)), " +
                "Ord.orDate, COUNT(TestAttempts.orID),  TestType.AttrValueID, TestKind.AttrValueID, " +
                "TestNormTime.AttrText, TestDelay.AttrText " +
                " FROM (");

        // Each entry in assignedToList adds one SELECT branch to the derived table Educ, and
        // branches after the first are joined with " UNION". An empty array leaves "FROM ( ) AS
        // Educ", which is not valid SQL. Every branch must produce ten columns in the same order,
        // because UNION matches columns by position.
        for (int i = 0; i < assignedToList.length; ++i) {
            final EducationItem.AssignedTo assignedTo = assignedToList[i];

            if (i > 0)
                dbOp.addText(" UNION");

            // Placeholders are bound in the order addText is called. Within each branch, the
            // parameter lists must stay in step with the "?" marks as they are appended. Any case
            // not listed reaches default and adds nothing, but it still writes " UNION" when it is
            // not the first entry. That leaves a dangling UNION in the SQL.
            switch (assignedTo) {

                case Agent:
                case Client:
                case Worker:
                    dbOp.addText(" SELECT DT.DocTypeID, "+
                            " DT.DocTypeName, "+
                            " DT.DocTypeShortName, DTA.StartedDate, DTA.FinishedDate, ? AS AssignedTo, F.fId, F.fName, F.fShortName, OA.AttrValueID AS EducType" +
                            " FROM DocTypes AS DT" +
                            " INNER JOIN DS_ObjectsAttributes AS OA" +
                            " ON OA.Id = DT.DocTypeID AND OA.DictId = ? AND OA.AttrID = ? AND OA.AttrValueID IN (?,?,?)",
                            assignedTo.getId(), 9,
                            1629, 40000281,
                            40000283, 40000285);

                    // The assignment source is built with a UNION. Rows are taken directly from
                    // DS_DocTypesAssignments. Each assignment whose DocTypeID is a node in tree
                    // 230 is also copied onto every child node of that node in the same tree. This
                    // means a test beneath an assigned node also counts as assigned.
                    dbOp.addText(" INNER JOIN (SELECT DocTypeId, DictId, Id, StartedDate, FinishedDate FROM DS_DocTypesAssignments " +
                            "UNION " +
                            "SELECT ftest.ID, assign.DictID, assign.ID, assign.StartedDate, assign.FinishedDate " +
                            "FROM DS_DocTypesAssignments assign " +
                            "LEFT JOIN DS_Forest f on assign.DocTypeID  = f.ID AND f.DictID = ? " +
                            "LEFT JOIN DS_Forest ftest on f.GUID = ftest.Father " +
                            "WHERE f.TreeID = ? and ftest.TreeID = ?)",
                            9,
                            230, 230);

                    dbOp.addText(" AS DTA ON " +
                            " DTA.DocTypeId = DT.DocTypeID" +
                            " AND DTA.DictId = ?", 2);

                    // Worker rows link an assigned face to its parent node in tree 231. The parent
                    // must itself be an active face of fType 7. When docId > 0, only workers under
                    // that parent are kept.
                    if (assignedTo == EducationItem.AssignedTo.Worker) {
                        dbOp.addText(" INNER JOIN DS_Forest AS Child ON DTA.ID = Child.ID"
                                + " INNER JOIN DS_Faces AS Faces ON Faces.FID = Child.ID AND (Faces.fActiveFlag > 0)"
                                + " INNER JOIN DS_Forest AS Parent"
                                + " ON Parent.TreeID = ? AND Parent.DictID = ? "
                                + " AND Parent.GUID = Child.Father"
                                + " AND Parent.TreeID = Child.TreeID"
                                + " AND Parent.DictID = Child.DictID",
                                231, 2);

                        dbOp.addText(" INNER JOIN DS_Faces AS CP"
                                + " ON CP.fID = Parent.ID AND CP.fActiveFlag = 1 AND CP.fType = ? ",
                                7);

                        if (docId > 0)
                            dbOp.addText(" AND Parent.ID = ? ", docId);
                    } else {
                        // For Agent and Client, a positive docId selects exactly one assignee.
                        // Otherwise any active face of fType 7 is accepted. These conditions are
                        // appended to the DTA join's ON clause, before the F join.
                        if (docId > 0)
                            dbOp.addText(" AND DTA.ID = ?", docId);
                        else
                            dbOp.addText(" AND DTA.ID in (select fid from DS_Faces where fActiveFlag = 1 AND fType = ? )",
                                7);
                    }
                    dbOp.addText(" INNER JOIN DS_Faces AS F"
                            + " ON F.fID = DTA.Id");

                    // -1 means no filter on the educational material. Any other value restricts
                    // the branch to that DocTypeID.
                    if (eduMatId != -1) {
                        dbOp.addText(" WHERE DT.DocTypeID = ?", eduMatId);
                    }

                break;

                case All:
                    // This branch binds -1 as the face id and empty strings as the names, so every
                    // row carries no worker. The DTA join also requires DictId = -1 and Id = -1,
                    // so only assignments stored with those values are matched.
                    dbOp.addText(" SELECT DT.DocTypeID, "+
                            " DT.DocTypeName, "+
                            " DT.DocTypeShortName, DTA.StartedDate, DTA.FinishedDate, ? AS AssignedTo, ?, \"\", \"\", OA.AttrValueID AS EducType" +
                            " FROM DocTypes AS DT" +
                            " INNER JOIN DS_ObjectsAttributes AS OA" +
                            " ON OA.Id = DT.DocTypeID AND OA.DictId = ? AND OA.AttrID = ? AND OA.AttrValueID IN (?,?,?)",
                            assignedTo.getId(), -1, 9,
                            1629, 40000281,
                            40000283, 40000285);

                    dbOp.addText(" INNER JOIN (SELECT DocTypeId, DictId, Id, StartedDate, FinishedDate FROM DS_DocTypesAssignments " +
                            "UNION " +
                            "SELECT ftest.ID, assign.DictID, assign.ID, assign.StartedDate, assign.FinishedDate " +
                            "FROM DS_DocTypesAssignments assign " +
                            "LEFT JOIN DS_Forest f on assign.DocTypeID  = f.ID AND f.DictID = ? " +
                            "LEFT JOIN DS_Forest ftest on f.GUID = ftest.Father " +
                            "WHERE f.TreeID = ? and ftest.TreeID = ?)",
                            9,
                            230, 230);

                    dbOp.addText(" AS DTA ON DTA.DocTypeId = DT.DocTypeID AND DTA.DictId=? AND DTA.Id=?", -1, -1);

                    if (eduMatId != -1) {
                        dbOp.addText(" WHERE DT.DocTypeID = ?", eduMatId);
                    }

                break;

                case Attr:
                    // Attr branch. The inner query E collects materials whose assignment (DictID
                    // 5) points to an attribute value id, exposed as AVID. It is then matched to
                    // active faces of fType 7 that carry that attribute value.
                    dbOp.addText(" SELECT E.EducID, E.EducName, E.EducShortName, E.EducBeginDate, E.EducEndDate, ? AS AssignedTo, F.FID, F.fName, F.fShortName, E.EducType" +
                            " FROM (SELECT DT.DocTypeID AS EducID, DT.DocTypeName AS EducName, DT.DocTypeShortName AS EducShortName, DTA.StartedDate AS EducBeginDate, DTA.FinishedDate AS EducEndDate, OA.AttrValueID AS EducType, DTA.Id AS AVID FROM DocTypes AS DT" +
                            " INNER JOIN DS_ObjectsAttributes AS OA" +
                            " ON OA.Id = DT.DocTypeID AND OA.DictId = ? AND OA.AttrID = ? AND OA.AttrValueID IN (?,?,?)",
                            assignedTo.getId(), 9,
                            1629, 40000281,
                            40000283, 40000285);

                    dbOp.addText(" INNER JOIN (SELECT DocTypeId, DictId, Id, StartedDate, FinishedDate FROM DS_DocTypesAssignments " +
                            "UNION " +
                            "SELECT ftest.ID, assign.DictID, assign.ID, assign.StartedDate, assign.FinishedDate " +
                            "FROM DS_DocTypesAssignments assign " +
                            "LEFT JOIN DS_Forest f on assign.DocTypeID  = f.ID AND f.DictID = ? " +
                            "LEFT JOIN DS_Forest ftest on f.GUID = ftest.Father " +
                            "WHERE f.TreeID = ? and ftest.TreeID = ?)",
                            9,
                            230, 230);

                    dbOp.addText(" AS DTA " +
                            " ON DTA.DocTypeId = DT.DocTypeID AND DTA.DictID = ?", 5);

                    if (eduMatId != -1) {
                        dbOp.addText(" WHERE DT.DocTypeID = ?", eduMatId);
                    }

                    dbOp.addText(" ) AS E");

                    dbOp.addText(" LEFT JOIN ( SELECT DS_Faces.fID AS FID, DS_Faces.fName AS fName, DS_Faces.fShortName AS fShortName, AV.AttrID AS AttrID, AV.AttrValueID AS AVID, AV.AttrValueShortName AS AttrValueName" +
                            " FROM DS_Faces" +
                            " INNER JOIN DS_FacesAttributes AS FA" +
                            " ON FA.fID = DS_Faces.fID" +
                            " INNER JOIN DS_AttributesValues AS AV" +
                            " ON FA.AttrValueID = AV.AttrValueID" +
                            " AND FA.AttrID = AV.AttrID");

                    // A positive docId narrows the matching faces to one face id. Because of the
                    // final WHERE F.AVID is not null, materials with no matching face drop out,
                    // even though the join is a LEFT JOIN.
                    dbOp.addText(" WHERE DS_Faces.fActiveFlag = 1 AND DS_Faces.fType = ? ", 7);

                    if (docId > 0)
                        dbOp.addText(" AND DS_Faces.fID = ?", docId);

                    dbOp.addText(" ) AS F ");

                    dbOp.addText(" ON E.AVID = F.AVID ");

                    dbOp.addText(" WHERE F.AVID is not null ");

                break;

                case Territory:
                    // The Territory branch returns the forest node's FullName and Name in place of
                    // a face name, and -1 as FID. Its assignments are those with DictId 7 that
                    // join to DS_Forest_Nodes.
                    dbOp.addText(" SELECT DT.DocTypeID, "+
                            " DT.DocTypeName, "+
                            " DT.DocTypeShortName, DTA.StartedDate, DTA.FinishedDate, ? AS AssignedTo, ? AS FID, N.FullName AS fName, N.Name AS fShortName, OA.AttrValueID AS EducType" +
                            " FROM DocTypes AS DT " +
                            " INNER JOIN DS_ObjectsAttributes AS OA " +
                            " ON OA.Id = DT.DocTypeID " +
                            " AND OA.DictId = ? " +
                            " AND OA.AttrID = ? " +
                            " AND OA.AttrValueID IN (?,?,?) ",
                            assignedTo.getId(), -1, 9,
                            1629, 40000281,
                            40000283, 40000285);

                    dbOp.addText(" INNER JOIN (SELECT DocTypeId, DictId, Id, StartedDate, FinishedDate FROM DS_DocTypesAssignments " +
                            "UNION " +
                            "SELECT ftest.ID, assign.DictID, assign.ID, assign.StartedDate, assign.FinishedDate " +
                            "FROM DS_DocTypesAssignments assign " +
                            "LEFT JOIN DS_Forest f on assign.DocTypeID  = f.ID AND f.DictID = ? " +
                            "LEFT JOIN DS_Forest ftest on f.GUID = ftest.Father " +
                            "WHERE f.TreeID = ? and ftest.TreeID = ?)",
                            9,
                            230, 230);

                    dbOp.addText(" AS DTA" +
                            " ON DTA.DocTypeId = DT.DocTypeID AND DTA.DictId = ?" +
                            " INNER JOIN DS_Forest_Nodes AS N" +
                            " ON N.ID =  DTA.Id", 7);

                    if (eduMatId != -1) {
                        dbOp.addText(" WHERE DT.DocTypeID = ?", eduMatId);
                    }

                break;

                default:
                break;

            }
        }
        // The outer query then attaches test attributes to each Educ row. It finds the test node
        // in tree 230 that belongs to the material, then aggregates attempts.
        dbOp.addText(" ) AS Educ ");

        dbOp.addText(" LEFT JOIN DS_ObjectsAttributes AS TestType ON TestType.DictID = ? AND TestType.ID = Educ.DocTypeID AND TestType.AttrID = ?",
                                                        9, 1611);

        dbOp.addText(" LEFT JOIN DS_ObjectsAttributes AS TestKind ON TestKind.DictID = ? AND TestKind.ID = Educ.DocTypeID AND TestKind.AttrID = ?",
                                                        9, 1612);

        dbOp.addText(" LEFT JOIN DS_ObjectsAttributes AS TestNormTime ON TestNormTime.DictID = ? AND TestNormTime.ID = Educ.DocTypeID AND TestNormTime.AttrID = ?",
                                                        9, 1613);

        dbOp.addText(" LEFT JOIN DS_ObjectsAttributes AS TestDelay ON TestDelay.DictID = ? AND TestDelay.ID = Educ.DocTypeID AND TestDelay.AttrID = ?",
                9, 1622);

        // Program is the material's node in tree 226 or 230. CCourse covers only tree-226
        // programs, and PCourse maps a course id into tree 230. In the Test join, the test is
        // taken from whichever path exists: a child of PCourse, a child of Program, or a root node
        // whose own id is the material.
        dbOp.addText(" LEFT JOIN DS_Forest AS Program "
                                     + "ON Program.ID = Educ.DocTypeID AND Program.DictID = ? "
                                     + "AND (Program.TreeID = ? OR Program.TreeID = ?)",
                                     9, 226, 230);


        dbOp.addText(" LEFT JOIN DS_Forest AS CCourse "
                    + "ON CCourse.Father = Program.GUID AND CCourse.DictID = ? AND CCourse.TreeID = ? AND Program.TreeID = ?",
                    9, 226, 226);


        dbOp.addText(" LEFT JOIN DS_Forest AS PCourse "
                     + "ON PCourse.ID = CCourse.ID AND PCourse.DictID = ? AND PCourse.TreeId = ?",
                     9, 230);


        dbOp.addText(" LEFT JOIN DS_Forest AS Test "
                     + "ON Test.DictID = ? AND Test.TreeID = ?", 9, 230);

        // This condition continues the ON clause of the Test join above it. Splitting it into a
        // separate WHERE would turn the LEFT JOIN into an inner join and drop materials that have
        // no test.
        dbOp.addText(" AND ((PCourse.GUID IS NOT NULL AND Test.Father = PCourse.GUID) "
                            + "OR "
                            + "(Program.GUID IS NOT NULL AND Test.Father = Program.GUID) "
                            + "OR "
                            + "(Test.Father = 0 AND Test.ID = Educ.DocTypeID))");

        // get the sum of all attempt's results for each educational material and the respective ID of a document


        dbOp.addText(" LEFT JOIN (SELECT orID, OrdType, fID2, TimeOfTest.AttrValueID AS TimeOfTest, ResultOfTest.AttrValueID AS ResultOfTest, CAST(PercentOfTest.AttrText AS decimal) AS PercentOfTest,"
                                     + " CASE WHEN ResultOfTest.AttrValueID = ? THEN 1 ELSE 0 END AS Passed,"
                                     + " CASE WHEN ResultOfTest.AttrValueID = ? THEN 1 ELSE 0 END AS NotPassed,"
                                     + " CASE WHEN ResultOfTest.AttrValueID = ? THEN 1 ELSE 0 END AS Repeat FROM DS_Orders AS Attempts"
                                 , 40000292
                                 , 40000293
                                 , 40000357);

        // get time of test for an attempt
        dbOp.addText(" LEFT JOIN DS_DocsAttributes AS TimeOfTest ON TimeOfTest.DocID = orID AND TimeOfTest.AttrID = ?", 1624);

        // get test result for an attempt
        dbOp.addText(" LEFT JOIN DS_DocsAttributes AS ResultOfTest ON ResultOfTest.DocID = orID and ResultOfTest.AttrID = ?", 1630);

        // get percent of test for an attempt
        dbOp.addText(" LEFT JOIN DS_DocsAttributes AS PercentOfTest ON PercentOfTest.DocID = orID AND PercentOfTest.AttrID = ?", 1631);

        // keep one attempt per test and worker, preferring passed ones, then the latest
        dbOp.addText(" WHERE orID IN ( "
                                        + "SELECT Filter.orID FROM DS_Orders AS Filter "
                                        + "LEFT JOIN DS_DocsAttributes AS PercentOfTest ON PercentOfTest.DocID = Filter.orID AND PercentOfTest.AttrID = ? "
                                        + "LEFT JOIN DS_DocsAttributes AS ResultOfTest ON ResultOfTest.DocID = Filter.orID AND ResultOfTest.AttrID = ? "
                                        + "WHERE Attempts.OrdType = Filter.OrdType AND Attempts.fID2 = Filter.fID2 "
                                        + "ORDER BY CASE WHEN PercentOfTest.AttrValueID = ? THEN 1 ELSE 0 END DESC, Filter.orDate DESC LIMIT 1"
                                    + ")"
                                    + ") AS Attempt ON Attempt.fID2 = Educ.fID AND (Attempt.OrdType = Test.ID OR Attempt.OrdType = Educ.DocTypeID)",

        1631, 1630, 40000292);

        // искомые данные
        dbOp.addText(" LEFT JOIN DS_Orders AS Ord ON Ord.fID2 = Educ.fID AND Ord.OrdType = Educ.DocTypeID");

        // Вспомогательное соединение, чтобы отбросить все результаты, кроме последнего
        dbOp.addText(" LEFT JOIN DS_Orders AS OrdExclude ON OrdExclude.fID2 = Educ.fID AND OrdExclude.OrdType = Educ.DocTypeID AND (Ord.orDate < OrdExclude.orDate OR Ord.orDate = OrdExclude.orDate AND Ord.orID < OrdExclude.orID)");

        // Соединение для получения количества попыток для материала
        dbOp.addText(" LEFT JOIN DS_Orders AS TestAttempts ON TestAttempts.fID2 = Educ.fID AND TestAttempts.OrdType = Educ.DocTypeID");

        // get test result of the last attempt
        dbOp.addText(" LEFT JOIN DS_DocsAttributes AS ResultOfTest ON ResultOfTest.DocID = Ord.orID and ResultOfTest.AttrID = ?", 1630);

        // This filter must follow all joins, since it tests the OrdExclude anti-join. Any later
        // conditions are appended with AND.
        dbOp.addText(" WHERE OrdExclude.orID IS NULL");

        // addIn restricts the rows to the given education types. How an empty or null list is
        // rendered depends on addIn.
        dbOp.addIn(" AND Educ.EducType ", eduTypeIds);

        // The grouping covers every non-aggregate column in the SELECT list, so each
        // material/assignee pair yields one row together with its latest-attempt result.
        dbOp.addText(" GROUP BY Educ.DocTypeID, Educ.DocTypeName, Educ.DocTypeShortName, Educ.StartedDate, " +
                "Educ.FinishedDate, Educ.AssignedTo, Educ.fId, Educ.fName, Educ.fShortName, Educ.EducType, " +
                "ResultOfTest.AttrValueID, Ord.orDate, TestType.AttrValueID, TestKind.AttrValueID, " +
                "TestNormTime.AttrText, TestDelay.AttrText");
        return dbOp;
    }

}
