/*
 * Builds a round algorithm from its settings: a DefaultRoundAlgorithm for a positive round code,
 * otherwise a pass-through, optionally wrapped in FloatAmountRoundAlgorithm.
 */
package ru.pelraro.android.optimum.logic.recommended.round;

import ru.pelraro.android.optimum.common.token.ObjId;

public class RoundAlgorithmBuilder {
  
  private int _recommendedAmountRound;
  private boolean _ceilFloatAmount;
  private boolean _floatAmount;

  public void setFloatAmount(int value) {
    // The float wrapper is turned on when the value is zero, not when it is nonzero.
    _floatAmount = 0 == value;
  }
  
  public void setRecommendedAmountRound(int amountRound) {
    _recommendedAmountRound = amountRound;
  }
  
  public void setFloatAmountCeil(boolean ceil) {
    _ceilFloatAmount = ceil;
  }
  
  public IRoundAlgorithm build() {
    
    IRoundAlgorithm ralg = null;

    if (_recommendedAmountRound > 0) {
            boolean ceiled = false;
            // Codes of ten and above mean ceiling mode at unit level code minus ten: 12 gives
            // ceiling at level 2, while 3 gives nearest rounding at level 3.
            if (_recommendedAmountRound >= 10)
      {
              _recommendedAmountRound -= 10;  
              ceiled = true;
      }
        ralg = new DefaultRoundAlgorithm(ceiled, _recommendedAmountRound); 
    }
     
    if (ralg == null)
      ralg = new IRoundAlgorithm() {  // Dummy round algorithm
      
      @Override
      public double roundRecommendedAmount(ObjId productId, double amount) {
        return amount;
      }
      
      @Override
      public double roundStockAmount(ObjId productId, double amount) {
        return amount;
      }
    };

    if (_floatAmount) {
      // The large epsilon makes truncation act like a ceiling; the small one only absorbs
      // floating-point error before truncating.
      double eps = _ceilFloatAmount ? 0.99999 :  1e-5;
      ralg = new FloatAmountRoundAlgorithm(ralg, eps);
      }
    return ralg;
    }
    
}
