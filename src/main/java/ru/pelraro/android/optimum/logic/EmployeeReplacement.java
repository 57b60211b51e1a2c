/*
 * Persistent row that links an employee (FID) to a replacement employee (Replace_FID) for a date
 * range, with a state. The two persons are looked up through Persons.getClient when first needed
 * and then cached. Setting either person also updates its stored id. The first change to the start
 * date keeps the previous start date.
 */
package ru.pelraro.android.optimum.logic;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;

@PersistentObject(table = "DS_EmployeesReplacement")
public class EmployeeReplacement implements Serializable
{
    @DatabaseField(name = "GUID")
    private String _guid;
    @DatabaseField(name = "FID")
    private int _FID;
    @DatabaseField(name = "Replace_FID")
    private int _replaceFID;
    @DatabaseField(name = "StartDate")
    private Date _startDate;
    @DatabaseField(name = "EndDate")
    private Date _endDate;

    /**
     * Not persisted; holds the start date as it was before the first setDateFrom call.
     */
    private Date _oldStartDate;

    @DatabaseField(name = "State")
    private int _state;

    private Person _agent;
    private Person _sub;

    private static final long serialVersionUID = -2587538905806645511L;

    /**
    * Constructor.
    */
    public EmployeeReplacement()
    {
        init();
    }

    private void init()
    {
       // The persons are looked up only when both ids differ from -1.
       if(-1 != _FID && -1 != _replaceFID)
       {
            _agent = Persons.getClient(_FID);
            _sub = Persons.getClient(_replaceFID);
       }
    }

    private String newID()
    {
        return UUID.randomUUID().toString();
    }

    /**
     * @return Agent.
     */
    public Person agent()
    {
        // Runs init again while the person is unresolved; init fills both persons together.
        if(_agent == null)
        {
            init();
        }
        return _agent;
    }

    /**
     * @return Sub.
     */
    public Person sub()
    {
        if(_sub == null)
        {
            init();
        }
        return _sub;
    }

   /**
    * @return DateFrom.
    */
   public Date dateFrom()
   {
       return _startDate;
   }

   /**
    * @return DateTo.
    */
   public Date dateTo()
   {
       return _endDate;
   }

   public int state()
   {
       return _state;
   }

   public String guid()
   {
       return _guid;
   }

   public Date oldStartDate() { return _oldStartDate; }

   /**
    * @param p agent.
    */
    public void setAgent(Person p)
    {
        _agent = p;
        // Keeps the stored id in step with the person; p must not be null.
        _FID = _agent.id();
    }

    /**
     * @param p sub.
     */
    public void setSub(Person p)
    {
        _sub = p;
        _replaceFID = _sub.id();
    }

    /**
     * @param date dateFrom.
     */
    public void setDateFrom(Date date)
    {
        // Only the first change records the earlier value, so later changes still keep the first
        // start date.
        if (_oldStartDate == null)
        {
            _oldStartDate = _startDate;
        }

        _startDate = date;
    }

    /**
     * @param date dateTo.
     */
    public void setDateTo(Date date)
    {
        _endDate = date;
    }

    /**
     * @param state state.
     */
    public void setState(int state)
    {
        _state = state;
    }

    public void setGuid()
    {
        // A random UUID in upper case.
        _guid = (newID()).toUpperCase();
    }
}
