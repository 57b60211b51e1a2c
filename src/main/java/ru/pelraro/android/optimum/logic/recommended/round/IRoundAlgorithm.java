/*
 * Rounding strategy used both for the amounts allocation stores and for the stock caps it reads.
 */
package ru.pelraro.android.optimum.logic.recommended.round;

import ru.pelraro.android.optimum.common.token.ObjId;

public interface IRoundAlgorithm {

  double roundRecommendedAmount(ObjId productId, double amount);
  double roundStockAmount(ObjId productId, double amount);
}
