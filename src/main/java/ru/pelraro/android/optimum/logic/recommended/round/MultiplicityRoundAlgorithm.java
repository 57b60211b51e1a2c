/*
 * Zero from both methods makes setAmount drop every entry and sets every stock to zero, so
 * BaseProductAllocation filters out every item.
 */
package ru.pelraro.android.optimum.logic.recommended.round;

import ru.pelraro.android.optimum.common.token.ObjId;

/**
 * Round algorithm that always returns zero.
 *
 */
public class MultiplicityRoundAlgorithm implements IRoundAlgorithm  {

  @Override
  public double roundRecommendedAmount(ObjId productId, double amount) {
    
    return 0;
  }

  @Override
  public double roundStockAmount(ObjId productId, double amount) {
    return 0;
  }

}
