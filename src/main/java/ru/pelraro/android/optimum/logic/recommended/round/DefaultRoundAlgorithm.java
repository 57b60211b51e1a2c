package ru.pelraro.android.optimum.logic.recommended.round;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.ProductUnits;
import ru.pelraro.android.optimum.logic.Unit;

/**
 * Rounds recommended amount to whole units of the given unit level.
 *
 */
class DefaultRoundAlgorithm implements IRoundAlgorithm {
  
      /** level, passed in Round algorithm object */
  private final int _unitLevel;
  private boolean _ceiling;
  
  public DefaultRoundAlgorithm (boolean ceiling, int unitLevel) {
    _ceiling = ceiling;
    _unitLevel = unitLevel;
  }

  /**  @return rate of given unit for product*/
  private
  double getRate(int productId) {
    ProductUnits productUnits = PersistentFacade.getInstance().get(
        ProductUnits.class, productId);
    // Falls back to rate 1.0 when the product has no units or no unit at this level, rounding to
    // whole base units.
    if (productUnits != null) {
      // product may have fewer levels, so use the safe getter
      Unit unit = productUnits.getSafeUnitByLevel(_unitLevel);  
      if (unit != null)
        return unit.rate();
    }
    return 1.0;
  }
  
    

  @Override
  public double roundRecommendedAmount(ObjId productId, double amount) {
    double rate = getRate(productId.getId());
    double fraction = amount / rate;
    // Ceiling always rounds up; otherwise half rounds up, e.g. amount 25 with rate 10 gives 30
    // both ways, 24 gives 30 or 20.
    double rounded = _ceiling ? Math.ceil(fraction) : Math.round(fraction);
    return rounded * rate;
  }

  @Override
  public double roundStockAmount(ObjId prodId, double amount) {
    // Stock is passed through unchanged.
    return amount;
  }
}
