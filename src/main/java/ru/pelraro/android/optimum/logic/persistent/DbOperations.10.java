package ru.pelraro.android.optimum.logic.persistent;

import java.util.ArrayList;
import java.util.Date;
import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.logic.Persons;

public class DbOperations {

    /**
     * Builds the event list query. Parameters equal to -1 are skipped; placeholders are bound in
     * the order text is appended, so clause order must match the argument order.
     */
    public static DbOperation getEvents(Date beginDate, Date endDate,
            int clientId, int eventStatus, int altEventStatus,
            ArrayList<Integer> masterFids, int attrId, int attrValue){
        Date today = DateUtils.nowDate();
        Date todayEnd = DateUtils.dateEnd(today);
        int agentId = Persons.getAgentId();
        // EditedToday is 1 when the agent left a history comment or a file on the event today; the
        // date and state limits sit in the ON clauses, so events with no such rows still appear
        // with 0.
        DbOperation db = new DbOperation(
        		"SELECT DS_Events.*,"
                + " DS_EventsCalendar.CalendarId,"
                + " DS_EventsCalendar.InCalendarId,"
                + " (case when (h.CommentDate IS NULL AND f.FileDate IS NULL) then 0 else 1 end) AS EditedToday"
                + " FROM DS_Events"
                + " LEFT JOIN DS_EventsCalendar ON DS_Events.EvId = DS_EventsCalendar.EvId AND DS_Events.MasterFid = DS_EventsCalendar.MasterFid"
                + " LEFT JOIN DS_Events_History h ON h.AuthorId = DS_Events.AuthorId "
                + " AND h.EventId = DS_Events.EvID "
                + " AND h.CommentDate >= ? AND h.CommentDate <= ? "
                + " AND h.State NOT IN (?, ?)"
                + " AND h.MasterFid = ?"
                + " LEFT JOIN DS_EventsFiles f ON f.EventId = DS_Events.EvID "
                + " AND f.FileDate >= ? AND f.FileDate <= ? "
                + " AND f.State NOT IN (?, ?)"
                + " AND f.Fid = ?"
                + " "
                ,
                                today, 
                                todayEnd, 
                                13, 
                                14,
                                agentId,
                                today, 
                                todayEnd, 
                                13, 
                                14,
                                agentId);
        
        
        // The attribute join must be added before WHERE; it drops events whose client lacks the
        // attribute, and attrValue narrows it further only when attrId is set.
        if (attrId != -1){
            db.addText("INNER JOIN DS_FacesAttributes ON DS_FacesAttributes.fID = DS_Events.EvClientID "
            		+ "AND DS_FacesAttributes.AttrID = ? ",
            attrId);
            if (attrValue != -1)
	           	db.addText("AND DS_FacesAttributes.AttrValueID = ? ",
	           	attrValue);
        }
        
        db.addText(
                "WHERE DS_Events.State NOT IN (?, ?)",
                13, 14);

        // Client id 0 is turned into a filter on -1 rather than dropped; -1 means no client filter
        // at all.
        if (clientId == 0) {
            db.addText("AND EvClientID = ? ", -1);
        } else if (clientId != -1) {
            db.addText("AND EvClientID = ? ", clientId);
        }

        if (eventStatus != -1) {
            db.addText("AND EvStatus = ? ", eventStatus);
        }

        // The date filter keeps events whose span overlaps [beginDate, endDate]: begin inside, end
        // inside, or span covering the whole range. When altEventStatus is set, events with that
        // status pass regardless of dates.
        if (beginDate != null && endDate != null) {
            db.addText("AND (");

            // The extra "OR (" opened here must be closed by the matching check below, so both
            // checks have to test the same condition.
            if (altEventStatus != -1) {
                db.addText("EvStatus = ? OR (", altEventStatus);
            }

            db.addText("(EvBeginDate >= ? AND EvBeginDate <= ?) OR ",
                    beginDate, endDate);
            db.addText("(EvEndDate >= ? AND EvEndDate <= ?) OR ",
                    beginDate, endDate);
            db.addText("(EvBeginDate <= ? AND EvEndDate >= ?)",
                    beginDate, endDate);

            if (altEventStatus != -1) {
                db.addText(")");
            }
            db.addText(")");
        }

        // Events with MasterFID -1 are always kept alongside the listed ones; an empty or null
        // list adds no MasterFID filter.
        if ((masterFids != null) && !masterFids.isEmpty()){
            db.addIn("AND ( DS_Events.MasterFID ", masterFids);
            db.addText(" OR DS_Events.MasterFID = -1 " );
            db.addText(")");
        }
        // Grouping by author and event id collapses the extra rows the history and file joins can
        // produce for one event.
        db.addText(" GROUP BY DS_Events.AuthorId, DS_Events.EvId ORDER BY DS_Events.EvID");

        return db;
    }
    
    /**
     * Counts obligatory events with the given status that nobody touched on minDueDate. The period
     * argument is not used in the query.
     */
    public static DbOperation getUnmodifiedObligatoryEventsCount(DatePeriod period, int clientID, ArrayList<Integer> masterFids, Date minDueDate){
        Date dueDate = minDueDate;
        // The history and file joins only match rows dated between dueDate and the end of that
        // same day.
        Date dueDateEnd = DateUtils.dateEnd(dueDate);
        int agentId = Persons.getAgentId();
        
        DbOperation db = new DbOperation(        		
            "SELECT COUNT(*)" +
            " FROM DS_Events" +
            " LEFT JOIN DS_EventsCalendar ON DS_Events.EvId = DS_EventsCalendar.EvId AND DS_Events.MasterFid = DS_EventsCalendar.MasterFid" + 
            " LEFT JOIN DS_Events_History h ON h.AuthorId = DS_Events.AuthorId " +
            " AND h.EventId = DS_Events.EvID " +
            " AND h.CommentDate >= ? AND h.CommentDate <= ? " +
            " AND h.State NOT IN (?, ?)" +
            " AND h.MasterFid = ?" +
            " LEFT JOIN DS_EventsFiles f ON f.EventId = DS_Events.EvID " +
            " AND f.FileDate >= ? AND f.FileDate <= ? " +
            " AND f.State NOT IN (?, ?)" +
            " AND f.Fid = ?" +

        " INNER JOIN DS_EventsAttributes attrs ON attrs.AuthorID = DS_Events.AuthorId " +
        " AND attrs.EvID = DS_Events.EvID" +
        " AND attrs.AttrID = ?" +
        " WHERE DS_Events.State NOT IN (?, ?) "+
        " AND CAST(attrs.AttrText as INTEGER) > 0 "+
        " AND EvStatus = ? " +
        "",          
        dueDate, 
        dueDateEnd,
        13,
        14,
        agentId,
        dueDate, 
        dueDateEnd,
        13,
        14,
        agentId,
        4096,
        13,
        14,
        269001);
        if (clientID != -1)
        	db.addText("AND EvClientID = ? ", clientID);

        // Same MasterFID rule as the event list: listed ids plus the shared -1 id.
        if ((masterFids != null) && !masterFids.isEmpty()){
            db.addIn("AND ( DS_Events.MasterFID ", masterFids);
            db.addText(" OR DS_Events.MasterFID = -1 " );
            db.addText(")");
        }
        
        // These IS NULL tests must come after all WHERE parts: they keep only events with no
        // history comment and no file from the agent dated on minDueDate, which is what makes them
        // unmodified.
        db.addText(" AND h.CommentDate IS NULL AND f.FileDate IS NULL ");
                
        return db;                 
      
    }

    /**
     * Sums payments per firm; the firm column depends on firmFilterType (0, 1 or 2). Any other
     * value leaves fieldName null, so the SELECT and GROUP BY text get the literal "null".
     */
    public static DbOperation getPersonsPaymentSums(int masterFid, boolean incomeCash,
                                                    int firmFilterType, int periodType) {
        String fieldName = null;
        switch (firmFilterType) {
            case 0:
                fieldName = "DS_Orders.fID2";
                break;
            case 1:
                fieldName = "DS_Faces.fhID";
                break;
            case 2:
                fieldName = "DS_Orders.fjpID";
                break;
        }
        DbOperation db = new DbOperation(String.format("SELECT %s AS fid, ", fieldName));
        // Orders of type 56 are subtracted and all other matched types added.
        db.addText(" SUM(CASE WHEN DS_Orders.OrdType = ? THEN -DS_Orders.orSumRoubles ELSE DS_Orders.orSumRoubles END) " +
                "FROM DS_Orders ", 56);
        // The DS_Faces join is needed only when grouping by its fhID column.
        if (firmFilterType == 1)
            db.addText(" INNER JOIN DS_Faces ON DS_Orders.fID2 = DS_Faces.fID ");
        // For income cash, types 0 and 15 count only when their payment type is not 0; a missing
        // payment type leaves ptType NULL and fails the test.
        if (incomeCash) {
            db.addText(" LEFT JOIN DS_PaymentTypes on DS_Orders.ptID = DS_PaymentTypes.ptID " +
                    " WHERE (DS_Orders.ordType IN (?, ?) OR (DS_Orders.ordType IN (?, ?) AND DS_PaymentTypes.ptType <> ?)) ",
                    56, 1,
                    0, 15, 0);
        } else {
            db.addText("WHERE DS_Orders.ordType IN (?, ?) ", 56, 1);
        }
        // The period filter is added only for periodType 0, 1 or 2; other values add none.
        switch (periodType) {
            case 0:
                db.addText("AND DS_Orders.fstate = ? ", 7);
                break;
            case 1:
                db.addText("AND DS_Orders.fstate in (?, ?, ?) AND (DS_Orders.DocID = '' OR DS_Orders.DocID IS NULL) ",
                        5, 7, 15);
                break;
            case 2:
                // Matches orders dated on the current day only: with dates stored as day counts,
                // (orDate - today + 1) truncates to 1 only when orDate is within today, e.g. today
                // 09:00 gives 1.375 -> 1, yesterday gives 0.
                db.addText("AND DS_Orders.fstate in (?, ?, ?) AND CAST((DS_Orders.orDate - ? + 1) AS INTEGER) = 1 ",
                        5, 7, 15,
                        DateUtils.nowDate());
                break;
        }
        db.addText(" AND DS_Orders.MasterFID = ? ", masterFid);
        db.addText(String.format("GROUP BY %s", fieldName));
        return db;
    }

    public static DbOperation getEventAttributeValues(int fieldId) {
        return new DbOperation(
                "SELECT AttrID, AttrValueID, AttrValueName FROM DS_AttributesValues WHERE AttrID = ?",
                fieldId);
    }

    public static DbOperation getEventResponsiblePersons() {
        return new DbOperation("SELECT  DS_FACES.fState," +
                " DS_FACES.fID," +
                " DS_FACES.fhID," +
                " DS_FACES.fActiveFlag," +
                " DS_FACES.fJPFlag," +
                " DS_FACES.fType," +
                " DS_FACES.fName," +
                " DS_FACES.fShortName," +
                " DS_FACES.fComment, " +
                " DS_FACES.fAddress," +
                " DS_FACES.fJurAddress," +
                " DS_FACES.fPhone, " +
                " DS_FACES.fEMail," +
                " DS_FACES.fVIP, DS_FACES.ExId, DS_FACES.fEmailReal FROM DS_FACES" +
                " WHERE DS_Faces.fType = ? AND DS_Faces.fActiveFlag = 1",
                4);
    }

    /**
     * With null or empty txts, every object with attribute 563 is returned.
     */
    public static DbOperation getProducts(ArrayList<String> txts){

		DbOperation db = new DbOperation(
                "SELECT id" + 
                " FROM ds_objectsattributes ");
		db.addText(" WHERE attrid=? ",  563);
		if (txts != null && txts.size() > 0){
			db.addIn(" AND AttrText ", txts);
		}
		return db;
    }
    
    /**
     * Sell counts only sale types, while Reload adds types 71, 80, 74 and subtracts 72, 73, 75.
     * The 21 leading arguments fill the placeholders in SELECT then WHERE, in text order.
     */
    public static DbOperation getProductSalesReport(Date periodBegin, Date periodEnd, int masterFID, int currentItemId){

        DbOperation db = new DbOperation(
            "SELECT DS_ORDERS_ITEMS.iID,"
            + " SUM(CASE WHEN DS_ORDERS.OrdType IN (?, ?, ?) THEN DS_ORDERS_ITEMS.Amount ELSE 0 END) AS Sell, "
            + " (CASE WHEN DS_Items_Amounts.VanAmount IS NULL THEN 0 ELSE DS_Items_Amounts.VanAmount END) AS CurrentRest, "
            + " SUM(CASE WHEN DS_ORDERS.OrdType IN (?, ?, ?) THEN DS_ORDERS_ITEMS.Amount "
            + " WHEN DS_ORDERS.OrdType IN (?, ?, ?) THEN -DS_ORDERS_ITEMS.Amount ELSE 0 END\t) "
            + " AS Reload,"
		    + " DS_ITypes.itName, DS_ITEMS.iName, DS_ITEMS.iIDText"
            + " FROM DS_ORDERS_ITEMS "
            + " INNER JOIN DS_Items ON DS_Items.iID = DS_Orders_Items.iID"
            + " LEFT JOIN DS_Items_Amounts ON DS_Items_Amounts.iID = DS_ORDERS_ITEMS.iID "
            + " LEFT JOIN DS_ORDERS ON DS_ORDERS_ITEMS.orID = DS_ORDERS.orID "

		    + " LEFT JOIN DS_ITypes ON DS_ITypes.itID = DS_Items.itID"

            + " WHERE DS_ORDERS.fState NOT IN (?, ?, ?) AND "
            + " DS_ORDERS.OrdType IN (?, ?, ?, ?, ?, ?, ?, ?, ?) AND "
            + " DS_ORDERS.MasterFID = ? ",

            1, 224, 223,
            71, 80, 74,
            72, 73, 75,
            8, 13, 14,
            1, 224, 71, 80,
            74, 72, 73,
            75, 223,
            masterFID);
        
        if (currentItemId != -1)
        	db.addText(" AND DS_ORDERS_ITEMS.iID = ? ", currentItemId);
        
        if (periodBegin != null && periodEnd != null) {
            // The end bound is (periodEnd + 1) with a strict less-than, so the whole of the
            // periodEnd day is included when periodEnd is a day start.
            db.addText("AND (DS_ORDERS.orDate >= ? AND DS_ORDERS.orDate < (? + 1)) ", periodBegin, periodEnd);
        }

        db.addText(" GROUP BY DS_ORDERS_ITEMS.iID "
        		 + " ORDER BY DS_ITEMS.iName ASC ");

        return db;
    }
    
    public static DbOperation getAgentCashReport(int agent, Date Day){
        DbOperation db = new DbOperation(
        "SELECT  SUM(DS_ORDERS.orSumRoubles)"
        + " FROM DS_ORDERS"
        + " WHERE "
        + " CAST((orDate - ? + 1) AS INTEGER) = 1"
        + " AND OrdType = ? " 
        + " AND fState NOT IN (?,?,?)"
        + " AND MasterFId= ?"
        , Day, 56,
        8,
        13,
        14,
        agent); 
        return db;
    }
    
    /**
     * A unit column is filled only if every item in the category has a rate for that level;
     * otherwise it is NULL, or 0 when the category had no sales. The period is half-open,
     * [periodBegin, periodEnd).
     */
    public static DbOperation getDocCategoryReport(Date periodBegin, Date periodEnd){     
        DbOperation db = new DbOperation(
        "SELECT itypes.itname," +
        " case when count(u1.rate) = count(*)" +
        " and sum (amount ) <> 0 then round(sum(amount/u1.rate), 2)" +
        " else case when sum (amount ) is null then 0 else null end end as unit1," +
        " case when count(u2.rate) = count(*)" +
        " and sum (amount ) <> 0 then round(sum(amount/u2.rate), 2)" +
        " else case when sum (amount ) is null then 0 else null end end as unit2," +
        " case when count(u3.rate) = count(*)" +
        " and sum (amount ) <> 0 then round(sum(amount/u3.rate), 2)" +
        " else case when sum (amount ) is null then 0 else null end end as unit3" +
        " from DS_ITYPES as itypes" +
        " left join" +
        " ( select items.iid as iid, amount, itID" +
        " from DS_Orders as orders" +
        " inner join" +
        " DS_Orders_Items as oritems" +
        " on" +
        " orders.orID = oritems.orID and orders.MasterFID = oritems.masterfid and orDate >= ? and orDate < ?" +  
        " inner join DS_ITEMS as items on items.iID = oritems.iID" +
        " where orders.fState in (?, ?, ?) and" +
        " orders.ordType in (?, ?)" +
        ")as items" +
        " on" +
        " itypes.ItId = items.itID" +
        " left join DS_UnitsItems as U1" +
        " on U1.iID = Items.iID and U1.Level = ?"+
        " left join DS_UnitsItems as U2" +
        " on U2.iID = Items.iID and U2.Level = ?"+
        " left join DS_UnitsItems as U3" +
        " on U3.iID = Items.iID and U3.Level = ?"+
        " where itypes.itid <> -1" +
        " group by itypes.itid "
        , periodBegin, periodEnd,
        7,
        15,
        5,
        1,
        2,
        1,
        2,
        3);   
        
         return db;
    }
    
    /**
     * With either date null, all dates are included.
     */
    public static DbOperation getRegistryReportData(Date from, Date till, int masterFId) {
    	DbOperation db = new DbOperation(
    			"SELECT orID, orNumber, orDate, fName, fAddress, orSumRoubles "
    			+ " FROM ds_orders "
    			+ " JOIN ds_faces ON fid2 = fid "
    			+ " WHERE masterfid = ? AND OrdType = ? "
    			+ " AND ds_orders.fState NOT IN (?, ?) ",
    			masterFId, 56, 13, 14);
    	if (from != null && till!= null){
    		db.addText(" AND orDate >= ? AND orDate < ? ", from, till);
    	}
    	db.addText(" ORDER BY orDate ");
    	return db;
    }
    
    /**
     * Each bound is applied on its own, so a null bound leaves that side open; the end bound is
     * exclusive.
     */
    public static DbOperation getPeriodPaymentSum(Date from, Date till, int masterFId){
    	DbOperation db = new DbOperation(
    			"SELECT SUM(orSumRoubles) AS payment_sum "
    			+ " FROM DS_Orders WHERE MasterFID = ? "
    			+ " AND OrdType = ? AND DS_Orders.fState NOT IN (?, ?) ",
    			masterFId, 56, 13, 14);

    	if (from != null) db.addText(" and orDate >= ? ", from);
    	if (till != null) db.addText(" and orDate < ? ", till);
    	
    	return db;
    }
    
    /**
     * The selected column count differs with docFirm: the DocFirm text column sits before ptID
     * only when docFirm is true.
     */
    public static DbOperation getFinalReportPayments(Date periodBegin, Date periodEnd, boolean docFirm, int masterFID){

        DbOperation db = new DbOperation(
            "SELECT"
            + " case when MasterOrders.ornumber is null then '-' else MasterOrders.ornumber end, "
            + " ds_orders.ornumber,"
            + " DS_ORDERS.orDate, "
            + " DS_ORDERS.fID2,"
            + " DS_ORDERS.orSumRoubles, "
            + " sum(case when DS_ActionLog.LogDate is NULL then 0 else 1 end) ");
        // This text must precede the FROM clause, so it cannot be moved below the joins.
        if (docFirm) {
            db.addText(", case when DocFirm.AttrText is NULL then '' else DocFirm.AttrText end ");
        }
        db.addText(", DS_ORDERS.ptID ");
        db.addText("FROM DS_ORDERS  "

            // Join the orders table with itself to get the master order number
            + " LEFT JOIN DS_ORDERS AS MasterOrders "
            + " ON DS_ORDERS.MasterOrderID = MasterOrders.orID  "
            + " AND DS_Orders.MasterDocMasterFID = MasterOrders.MasterFID "
            
            + " LEFT JOIN DS_ActionLog "
            + " ON DS_ActionLog.ActionTypeID = ? "
            + " AND DS_ORDERS.orID = DS_ActionLog.ObjectID ", 
            6);

            // Without docFirm, the payment type join only matches types whose ptType is not 0 or
            // is NULL.
            if (!docFirm) {
                db.addText(
                        "LEFT JOIN DS_PaymentTypes ON DS_PaymentTypes.ptID = DS_Orders.ptID "
                        + " AND ( DS_PaymentTypes.ptType <> 0 OR ( DS_PaymentTypes.ptType is NULL ) ) ");
            } else {
                db.addText("LEFT JOIN DS_DocsAttributes  as DocFirm ON DS_ORDERS.orID = DocFirm.DocID "
                        + "AND DS_ORDERS.MasterFID = DocFirm.MasterFID "
                        + "AND DocFirm.AttrID = ? ", 303);
            }


            db.addText("WHERE DS_ORDERS.ordType = ? "
                    + "AND DS_ORDERS.fState in (?, ?, ?) "
                    + "AND DS_orders.masterfid = ? ",
                    56, 7, 5, 15, masterFID);

        if (periodBegin != null) {
            db.addText("AND DS_ORDERS.orDate >= ? ", periodBegin);
        }       
        if (periodEnd != null) {
            db.addText("AND DS_ORDERS.orDate < ? ", periodEnd);
        }
        // GROUP BY holds one row per order while the sum counts its action log entries of type 6.
        db.addText(" GROUP BY "
        		+ "MasterOrders.orNumber, "
        		+ "ds_orders.orid, " 
        		+ "ds_orders.ornumber, "
        		+" DS_ORDERS.orDate, "
        		+" DS_ORDERS.fID2,"
        		+" DS_ORDERS.orSumRoubles "
        		+" ORDER BY ds_orders.orid ");
        return db;
    }

    /**
     * Lists deleted orders of type 1 (state 13 or 14) line by line, with the time of their action
     * of type 7 and the latest action of type 6.
     */
    public static DbOperation getFinalReportDel(Date periodBegin, Date periodEnd, int masterFID) {
        DbOperation db;
        db = new DbOperation("SELECT "
                + "\tDS_ORDERS.orID, "
                + "\tDS_ORDERS.orNumber, "
                + "\tDS_ORDERS.orDate, "
                + "\tDS_ORDERS.fID2, "
                + "\tDS_ORDERS.ptID, "
                + "\tDS_ORDERS_ITEMS.iID, "
                + "\tDS_ORDERS_ITEMS.SumRoubles, "
                + "\tDS_ORDERS_ITEMS.Amount, "
                + "\tmax(DS_ActionLog.LogDate), "
                + "\tDS_ORDERS_ITEMS.Cost, "
                + "\t(SELECT LogDate FROM DS_ActionLog WHERE ActionTypeID = ?"
                   + " AND DS_ORDERS.orID = DS_ActionLog.ObjectID), "
                + "   DS_ORDERS_ITEMS.plID, "
                + "\tDS_PaymentTypes.ptName, "
                + "   DS_PriceLists.plName ",
                7);

        db.addText("FROM DS_ORDERS "
            //Соединяем таблицу с документами с содержимым документа по ID и по MasterFid
            + "INNER JOIN DS_ORDERS_ITEMS "
                + "\tON DS_ORDERS.orID = DS_ORDERS_ITEMS.orID "
                + "AND DS_Orders.MasterFID = DS_Orders_items.MasterFID "

            //Присоединяем таблицу с действиями по документу; если действия нет, столбец пуст
            + "LEFT JOIN DS_ActionLog "
                    + "\tON DS_ActionLog.ActionTypeID = ? "
                    + "AND DS_ORDERS.orID = DS_ActionLog.ObjectID "

            + "LEFT JOIN DS_PaymentTypes "
                    + "   ON DS_ORDERS.ptID = DS_PaymentTypes.ptID "

            + "LEFT JOIN DS_PriceLists "
                    + "   ON DS_ORDERS_ITEMS.plID = DS_PriceLists.plID ",
                6);

        db.addText("WHERE ordType = ? "
                + "AND DS_ORDERS.fState IN (?, ?) "
                + "AND DS_Orders.masterFID = ? ",
                1, 13, 14, masterFID);

        if (periodBegin != null) {
            db.addText("AND DS_Orders.orDate >= ? ", periodBegin);
        }

        if (periodEnd != null) {
            db.addText("AND DS_Orders.orDate < ? ", periodEnd);
        }

        db.addText("GROUP BY "
                + "DS_ORDERS.orID, "
                + "DS_ORDERS.orNumber, "
                + "DS_ORDERS.orDate, "
                + "DS_ORDERS.fID2, "
                + "DS_ORDERS.ptID, "
                + " DS_ORDERS_ITEMS.iID, "
                + "DS_ORDERS_ITEMS.SumRoubles, "
                + "DS_ORDERS_ITEMS.Amount, "
                + "DS_ORDERS_ITEMS.Cost "
                + "ORDER BY DS_ORDERS.orID "
                );
        return db;
    }
    public static DbOperation getAllPaymentsFor(int orderId, int masterFid){
	 DbOperation db = new DbOperation(
	"SELECT orSumRoubles, orNumber" +
	" FROM DS_Orders WHERE OrdType = ?" +
	" AND MasterOrderID = ? "+
	" AND fState IN (?, ?, ?, ?, ?, ?)" +
	" AND MasterDocMasterFID = ?", 
	56, orderId, 5, 7,
	15, 16, 17, 
	18, masterFid);
 return db;
}
    /**
     * docFirmAttribute widens the document types from four to seven.
     */
    public static DbOperation getFinalReportWares(Date periodBegin, Date periodEnd, int masterFID, boolean docFirmAttribute){
        DbOperation db = new DbOperation(
            "SELECT "
            + "DS_ORDERS.orID, "
            + "DS_ORDERS.orNumber, "
            + "DS_ORDERS.ordType, "
            + " DS_ORDERS.orDate, "
            + "sum(DS_ORDERS_ITEMS.Amount) "
            + "FROM DS_ORDERS "

            //Соединяем с товарами таблицу с документами
            + " INNER JOIN DS_ORDERS_ITEMS "
            + "ON DS_ORDERS.orID = DS_ORDERS_ITEMS.orID "
            
            + "  AND DS_Orders.MasterFID = DS_Orders_items.MasterFID "
            );

            if (!docFirmAttribute) {
                db.addText("WHERE ordType IN (?, ?, ?, ?) ",
                        71, 80, 73, 72);
            } else {
                db.addText("WHERE ordType IN (?, ?, ?, ?, ?, ?, ?) ",
                        71, 72, 73, 74,
                        75, 80,
                        81
                );
            }
            if (periodBegin != null) {
                db.addText("AND DS_ORDERS.orDate >= ? ", periodBegin);
            }
            if (periodEnd != null) {
                db.addText("AND DS_ORDERS.orDate < ? ", periodEnd);
            }
                // The masterfid condition comes after the optional date bounds, so its value is
                // bound last.
                db.addText("and ds_orders.masterfid = ? "
            + "GROUP BY "
                    + "DS_ORDERS.orID, "
                    + "DS_ORDERS.orNumber, "
                    + "DS_ORDERS.ordType, "
                    + "DS_ORDERS.orDate "
                    + " ORDER BY DS_ORDERS.orID"
                    , masterFID
                );

        return db;
    }

}
