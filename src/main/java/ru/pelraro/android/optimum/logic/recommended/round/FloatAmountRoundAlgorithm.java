/*
 * Wraps another round algorithm and turns its result into a whole number by adding e and
 * truncating toward zero.
 */
package ru.pelraro.android.optimum.logic.recommended.round;

import ru.pelraro.android.optimum.common.token.ObjId;

/**
 * Rounds to whole numbers, adding epsilon e before truncating.
 */
class FloatAmountRoundAlgorithm implements IRoundAlgorithm {
  private final IRoundAlgorithm _inner;
  private final double _e; 
  
  public FloatAmountRoundAlgorithm(IRoundAlgorithm inner, double e) {
    _inner = inner;
    _e = e;
  }

  @Override
  public double roundRecommendedAmount(ObjId id, double amount) {
    return round(_inner.roundRecommendedAmount(id, amount));
  }

  @Override
  public double roundStockAmount(ObjId productId, double amount) {
    return round(_inner.roundStockAmount(productId, amount));
  }

  private double round(double d) {
    // With e of 1e-5, 2.999996 gives 3 and 2.5 gives 2; with e of 0.99999, 2.1 gives 3.
    return (long)(d + _e);
  }

}
