/*
 * Works out which values of one attribute a person may take, given the values the person already
 * has. RulesMapper runs a query for the attribute's rule conditions and groups the rows by value
 * id, then by rule id. getValues then keeps each attribute value whose every rule holds against
 * the owner's attributes. execQuery must run before getValues, because only handleRecord fills the
 * conditions map.
 */
package ru.pelraro.android.optimum.logic;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import java.util.ArrayList;

import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class AttributesValuesRules
{
  public static ArrayList<AttributeValue> values(Person owner, int attrId)
  {
    RulesMapper mapper = new RulesMapper(attrId);
    
    PersistentFacade.getInstance().execQuery(mapper);
    
    return mapper.getValues(owner.attributes());
  }

  /**
   * One rule for one candidate value: a HAS or NOT_HAS type and the attribute value ids it tests.
   */
  private static class RuleCondition
  {
    private int type;
    private ArrayList<Integer> attrvalueIds;
    
    public RuleCondition(int type)
    {
      this.type = type;
      attrvalueIds = new ArrayList<Integer>();
    }
    
    public void addAttrValueId(int avId)
    {
      attrvalueIds.add(avId);
    }
  }
  
  private static class RulesMapper extends QueryMapper
  {
    private static final int TYPE_NOT_HAS = 0;
    private static final int TYPE_HAS = 1;
    private int attrID;
    private SparseArray<SparseArray<RuleCondition>> conditions;

    public RulesMapper(int attrId)
    {
      attrID = attrId;
      conditions = new SparseArray<SparseArray<RuleCondition>>();
    }

    @Override
    protected DbOperation getQuery()
    {
      return DbOperations.getAttributesValuesRulesConditions(attrID);
    }

    @Override
    protected boolean handleRecord(Cursor cursor, SQLiteDatabase database)
    {
      int avID = cursor.getInt(0);
      
      // Every row registers its value id, even a row with no rule columns, so a value with no
      // rules still gets an empty entry and passes every check.
      SparseArray<RuleCondition> cond = conditions.get(avID);
      if (cond == null)
      {
        cond = new SparseArray<RuleCondition>();
        conditions.append(avID, cond);
      }
      
      if (!cursor.isNull(1) && !cursor.isNull(2))
      {
        int ruleId = cursor.getInt(1);
        int condAVID = cursor.getInt(2);
        int condValue = cursor.getInt(3);
        
        // The condition type comes from the first row seen for a rule; later rows for the same
        // rule only add more value ids.
        RuleCondition rc = cond.get(ruleId);
        if (rc == null)
        {
          rc = new RuleCondition(condValue);
          cond.append(ruleId, rc);
        }
        rc.addAttrValueId(condAVID);
      }
      
      return true;
    }
    
    public ArrayList<AttributeValue> getValues(PersonAttributes attrs)
    {
      ArrayList<AttributeValue> result = new ArrayList<AttributeValue>();
      
      Attribute attr = Attribute.create(attrID);
      
      for (AttributeValue value : attr.values())
      {
        SparseArray<RuleCondition> ruleConds = conditions.get(value.id());
        
        // Rules combine with AND, and the loop stops at the first failing rule. For example, HAS
        // {5, 7} plus NOT_HAS {9} passes an owner holding 7 but fails one holding 7 and 9.
        boolean satisfies = true;
        for (int i = 0; i < ruleConds.size(); i++)
        {
          RuleCondition rc = ruleConds.get(ruleConds.keyAt(i));
          // A type matching neither case leaves this true, so such a rule never excludes the
          // value.
          satisfies = true;
          
          switch (rc.type)
          {
            case TYPE_HAS:
            {
              // at least one of the listed values must be present
              satisfies = false;
              for (int attrValueId : rc.attrvalueIds)
              {
                if (attrs.containsValueId(attrValueId))
                {
                  satisfies = true;
                  break;
                }
              }
            }
            break;
            case TYPE_NOT_HAS:
            {
              satisfies = true;
              for (int attrValueId : rc.attrvalueIds)
              {
                if (attrs.containsValueId(attrValueId))
                {
                  satisfies = false;
                  break;
                }
              }

            }
            break;
          }
          
          if (!satisfies)
            break;
        }
        
        if (satisfies)
        {
          result.add(value);
        }
      }
      
      return result;
    }
  }
}
