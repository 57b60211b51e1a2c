/*
 * Blocks a non-cash priced document when the session's non-cash priced documents for the same
 * balance owner, grouped by credit condition, would push a group past its credit limit. For each
 * group it adds the stored balances and limits, the session payment and
 * Balances.getDocumentsBalance for the group's first document. It then compares balance plus the
 * group's document sums with the limit. Cash, ownerless or unpriced documents pass.
 */
package ru.pelraro.android.optimum.logic.docs.constraints;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.BalanceInfo;
import ru.pelraro.android.optimum.logic.Balances;
import ru.pelraro.android.optimum.logic.PaymentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.LimitOverdraftException;
import ru.pelraro.android.optimum.logic.round.RounderUtils;

class BalanceConstraint implements IConstraint {
	
	/**
	 * Running totals for one credit condition: balance and limit are rounded to currency once
	 * built, and sum grows with each later document.
	 */
	private class Value {
		public double balance;
		public double sum;
    public double limit;
	}

  @Override
	public void check(final Document doc) throws BusinessLogicException {

	  if(!doc.isPricing())
		{
			return;
		}

		ItemsDocument paymentDoc = (ItemsDocument) doc;
		Person balanceOwner = Balances.getBalanceOwner(paymentDoc);
		if (balanceOwner == null)
		{
			return;
		}
		PaymentType paymentType = paymentDoc.paymentType();
		if (paymentType == null || paymentType.isCash())
		{
			return;
		}
		
		Iterable<Document> session = doc.session(); 
		
		HashMap<ObjId, Value> map = getCreditConditionValuesFor(balanceOwner, session); 
		//check balance
		for (Map.Entry<ObjId, Value> entry: map.entrySet()) {
  		Value value = entry.getValue();
      // Example: balance 300, sum 800 and limit 1000 give 1100 > 1000 and throw; with sum 700 the
      // total equals the limit and passes.
      if (value.sum + value.balance > value.limit) {
        throw new LimitOverdraftException(value.balance, value.limit, value.sum, paymentDoc);
      }
	  }
	}
	
	private ObjId getCreditCondition(Document doc) {
	  // Null when the document has no such attribute, so documents without a credit condition
	  // share the null key in the HashMap.
	  AttributeValue attr = doc.getAttributes().getFirstValue(-7);
    return attr == null ? null : new ObjId(7, attr.id());
	}
  
	private double getSessionPaymentsSum(Iterable<Document> session, Person balanceOwner, ObjId creditCondition) {
	  // Only the first matching document counts: its sum is returned negated, and with a null
	  // condition any document of the owner matches.
	  for (Document sessionDoc : session)
		{
			// payment orders (type 56) of the same balance owner
			if(sessionDoc.getType() == 56) {
			  if (balanceOwner.equals(Balances.getBalanceOwner(sessionDoc)))
  				if (creditCondition == null)
  				  return - sessionDoc.getSumRoubles();
  				else {
  				  if (creditCondition.equals(getCreditCondition(sessionDoc)))
              return - sessionDoc.getSumRoubles();
  				}
        }
		}
		return 0.;
	}
	
	@SuppressWarnings("unchecked")
  private HashMap<ObjId, Value> getCreditConditionValuesFor(Person balanceOwner, Iterable<Document> session) {
	  HashMap<ObjId, Value> result = new HashMap<ObjId, BalanceConstraint.Value>();
    for (Document sessionDoc : session) 
	  {
	    if (!sessionDoc.isPricing())
	      continue; 
      ItemsDocument paymentSessionDoc = (ItemsDocument) sessionDoc;
			PaymentType paymentType = paymentSessionDoc.paymentType();
			if (paymentType == null || paymentType.isCash())
				 continue;
			Person account = Balances.getBalanceOwner(paymentSessionDoc);
			if (!balanceOwner.equals(account))
			  continue;
		  ObjId creditCondition = getCreditCondition(paymentSessionDoc);
			List<BalanceInfo> payload = (List<BalanceInfo>) Balances.getBalanceFor(account, creditCondition);
			// The first document of a condition builds the totals; later documents of that
			// condition only add their rounded sum.
			Value value = result.get(creditCondition);
			if (value == null) {
				value = new Value();
				value.balance = getSessionPaymentsSum(session, balanceOwner, creditCondition);
				value.balance += Balances.getDocumentsBalance(account, paymentSessionDoc.getId(), creditCondition);
				// Each document sum is rounded before it is added, so the total is a sum of
				// rounded amounts.
				value.sum = RounderUtils.roundCurrency(paymentSessionDoc.getSumRoubles());
				for (BalanceInfo balanceInfo: payload) {
  				value.balance += balanceInfo.getBalance();
  				value.limit += balanceInfo.getLimit(); 
  			}
				value.balance = RounderUtils.roundCurrency(value.balance);
        value.limit = RounderUtils.roundCurrency(value.limit);
        result.put(creditCondition, value);
			} else
				value.sum += RounderUtils.roundCurrency(paymentSessionDoc.getSumRoubles());
	  }
    return result;
	}
}
