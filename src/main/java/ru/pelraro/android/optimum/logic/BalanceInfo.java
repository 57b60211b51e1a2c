/*
 * Client balance row of the DS_Balance table filled through DatabaseField mappings, plus a display
 * colour that is not mapped. It sorts by client short name and takes part in search through
 * ISearchable using the person id and full name. applyPayments() shifts balance and debt together,
 * and BalanceInfoGraphicalProvider reads balance, limit, debt, date, defer days and days left to
 * choose the colour.
 */
package ru.pelraro.android.optimum.logic;

import java.util.Date;

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.logic.common.ISearchable;

@PersistentObject(table = "DS_Balance")
public class BalanceInfo implements Comparable<BalanceInfo>, ISearchable {

    /**
     * String keys defined for callers; nothing in this class reads them.
     */
    public static final String KEY_CLIENT_ID = "key_client_id";
    public static final String KEY_CREDIT_OBJ_ID = "key_credit_dict_id";
    public static final String KEY_IS_CLIENT_DEBTS = "key_is_client_debts";
    
    @DatabaseField(name="DictId")
    private int _dictId;
    
    @DatabaseField(name="Id")
    private int _id;
    
    @DatabaseField(name="bID")
    private int _bId;

    @DatabaseField(name="bName")
    private String _clientName;

    @DatabaseField(name="bShortName")
    private String _clientShortName;

    @DatabaseField(name="bDebt")
    private double _debt;

    @DatabaseField(name="bLimit")
    private double _limit;
    
    @DatabaseField(name="bDate")
    private Date _date;

    @DatabaseField(name="bBalance")
    private double _balance;
    
    /**
     * Both default to 0 when the columns are not set. BalanceInfoGraphicalProvider treats a
     * DeferDays of -1 as blocked and a negative DaysLeft on positive debt as overdue.
     */
    @DatabaseField(name="DeferDays")
    private int _deferDays = 0;
    
    @DatabaseField(name="DaysLeft")
    private int _daysLeft = 0;
    
    /**
     * Not mapped to a column; null means no colour has been set.
     */
    private Integer _color; 
    
    public int getPersonId() {
        return _bId;
    }

    public String getClientName() {
        return _clientName;
    }
    
    public String getClientShortName() {
        return _clientShortName;
    }
    
    public double getDebt() {
        return _debt;
    }
    
    public double getLimit() {
        return _limit;
    }

    public Date getDate() {
        return _date;
    }
    
    public double getBalance() {
        return _balance;
    }
    
    public int getDeferDays() {
        return _deferDays;
    }
    
    public void setBalance(double balance) {
        this._balance = balance;
    }

    @Override
    public int compareTo(BalanceInfo another) {
        // Case-insensitive order by short name; both short names must be non-null.
        return _clientShortName.compareToIgnoreCase(another._clientShortName);
    }
    
    public void applyPayments(double payments) {
        // Adds the same amount to both; example: balance 100, debt 40 and payments -30 give
        // balance 70 and debt 10.
        _balance += payments;
        _debt += payments;
    }

    public int getDictId() {
        return _dictId;
    }

    public int getId() {
        return _id;
    }

    public int getDaysLeft() {
        return _daysLeft;
    }
    
    public void setColor(Integer color) {
        _color = color;
    }
    
    public Integer getColor() {
        return _color;
    }

    @Override
    public int searchId() {
        return getPersonId();
    }

    @Override
    public String searchName() {
        return getClientName();
    }

    @Override
    public String getSearchData() {
        // Lowercased full name used for matching; the client name must be non-null.
        return getClientName().toLowerCase();
    }
    
    @Override
    public String searchComment() {
        return "";
    }
}
