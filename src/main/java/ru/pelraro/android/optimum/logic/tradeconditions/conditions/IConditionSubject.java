/*
 * Read-only view of a client document for conditions to evaluate: the document itself, its items
 * and merchandising marks, ids of related parties and their attribute collections. getSession
 * supplies each subject that ValueCondition sums over. getActions supplies the used actions whose
 * quantities it subtracts.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.conditions;

import java.util.ArrayList;

import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItemsCollection;

/**
 * Интерфейс для доступа объектов/условий к полям клиентского документа
 */
public interface IConditionSubject {
	Document doc();
	DocumentItemsCollection getItems();
	MerchendisingItemsCollection getMerch();
	int getDocumentTypeId();
	int getOwnerId();
	int getClientId();
	int getPriceListId();
	int getJuridicalId();
	int getAgentId();
	int getPaymentTypeId();
	/**
	 * ValueCondition iterates this directly, so it must not return null.
	 */
	ArrayList<IConditionSubject> getSession();
	ArrayList<IConditionUsed> getActions();
	IAttributesCollection<AttributeKey> getClientAttributes();
	IAttributesCollection<AttributeKey> getOwnerAttributes();
	IAttributesCollection<AttributeKey> getJuridicalAttributes();	
	IAttributesCollection<AttributeKey> getAgentAttributes();	
	IAttributesCollection<AttributeKey> getPriceListAttributes();
	IAttributesCollection<AttributeKey> getDocumentTypeAttributes();
	IAttributesCollection<AttributeKey> getPaymentTypeAttributes();
	IAttributesCollection<AttributeKey> getDocumentAttributes();	
}
