/*
 * Adapts a single client to the condition-subject interface, so trade conditions can be checked
 * against the client, its owner, its juridical entity and the current agent alone. A null client
 * is allowed: client, owner and juridical ids then come back as -1, and their attributes as null.
 * Every document, price list, payment type and document type getter returns -1 or null, and the
 * session and action lists are new empty lists.
 */
package ru.pelraro.android.optimum.logic.tradeconditions;

import java.util.ArrayList;

import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItemsCollection;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.IConditionSubject;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.IConditionUsed;

/** 
 * Класс-фикция для передачи через IConditionSubject только id клиента и его атрибутов
 */
public class ConditionSubjectClient implements IConditionSubject 
{
	/**
	 * May be null; each client-based getter checks it before use.
	 */
	private final Person _client;
	
	/**
	 * Конструктор
	 * 
	 * @param client - клиент
	 */
	public ConditionSubjectClient(Person client)
	{
		_client = client;
	}

	@Override
	public int getClientId()
	{		
		return _client == null ? -1 : _client.id();
	}

	@Override
	public IAttributesCollection<AttributeKey> getClientAttributes()
	{
	    return _client == null ? null : _client.attributes();
	}

	@Override
	public int getOwnerId()
	{
		// Owner id and attributes are read through the client's owner on every call; nothing is
		// cached here.
		return _client == null ? -1 : _client.getOwner().id();
	}

	@Override
	public IAttributesCollection<AttributeKey> getOwnerAttributes()
	{
		return _client == null ? null : _client.getOwner().attributes();
	}

	@Override
	public int getAgentId()
	{
		// Agent data comes from Persons and does not depend on _client, so it is returned even
		// when the client is null.
		return Persons.getAgentId();
	}

	@Override
	public IAttributesCollection<AttributeKey> getAgentAttributes()
	{
	    return Persons.getAgent().attributes();
	}

    @Override
    public int getJuridicalId()
    {
        // The juridical id is the client's gethId value; the attributes getter below looks that id
        // up through Persons.getClient and returns the entry's attributes.
        return _client == null ? -1 : _client.gethId();
    }

    @Override
    public IAttributesCollection<AttributeKey> getJuridicalAttributes()
    {
        return _client == null ? null : Persons.getClient(_client
                .gethId()).attributes();
    }

	/**
	 * Items, merchandising data and the document itself cannot be derived from a client, so these
	 * getters return null.
	 */
	@Override
	public DocumentItemsCollection getItems()
	{
		return null;
	}

	@Override
	public MerchendisingItemsCollection getMerch()
	{
		return null;
	}

	@Override
	@Deprecated
	public Document doc()
	{
		return null;
	}

	@Override
	public IAttributesCollection<AttributeKey> getDocumentAttributes()
	{
		return null;
	}

	@Override
	public int getPriceListId()
	{
		return -1;
	}

	@Override
	public IAttributesCollection<AttributeKey> getPriceListAttributes()
	{
		return null;
	}

	@Override
	public int getPaymentTypeId()
	{
		return -1;
	}

	@Override
	public IAttributesCollection<AttributeKey> getPaymentTypeAttributes()
	{
		return null;
	}

	@Override
	public int getDocumentTypeId()
	{
	    return -1;
	}
	
    @Override
    public IAttributesCollection<AttributeKey> getDocumentTypeAttributes()
    {
        return null;
    }
	
	@Override
	public ArrayList<IConditionSubject> getSession()
	{
		// A new empty list on each call, so callers can iterate without a null check; anything
		// added to it is not kept.
		return new ArrayList<IConditionSubject>();
	}

	@Override
	public ArrayList<IConditionUsed> getActions()
	{
		return new ArrayList<IConditionUsed>();
	}
}
