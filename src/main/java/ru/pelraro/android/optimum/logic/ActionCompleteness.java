/*
 * Pairs a quantitative rule with a completeness fraction and makes the rule alone the identity:
 * hashCode and equals both defer to the rule, so two instances with the same rule and different
 * completeness are interchangeable as set members or map keys.
 */
package ru.pelraro.android.optimum.logic;

import ru.pelraro.android.optimum.logic.tradeconditions.QuantitativeRule;

public class ActionCompleteness
{
  private QuantitativeRule _rule;
  private double _completeness;
  
  public ActionCompleteness(QuantitativeRule rule, double completeness)
  {
    _rule = rule;
    _completeness = completeness;
  }
  
  public QuantitativeRule getRule()
  {
    return _rule;
  }
  
  public double getCompleteness()
  {
    return _completeness;
  }
  
  public int hashCode()
  {
    return _rule.hashCode();
  }
  
  public boolean equals(Object object)
  {
    if (object == null)
      return _rule == null;
    // Two ActionCompleteness objects are equal when their rules are equal.
    if (!(object instanceof ActionCompleteness))
      return false;
    return _rule.equals(((ActionCompleteness) object)._rule);
  }
}
