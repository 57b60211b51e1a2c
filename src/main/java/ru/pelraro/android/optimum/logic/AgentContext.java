/*
 * Gives a person context for the agent, used for the agent's own documents. Document types are
 * read from the database once, at construction. Editing and deletion follow only the read-only
 * flag. Acceptance depends on the document state, falling back to a type attribute. Scripts,
 * recommended documents, moneyback and payment creation are all switched off, and no type is
 * blocked or license-restricted.
 */
package ru.pelraro.android.optimum.logic;

import java.util.ArrayList;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.exception.NotInRouteException;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.scripts.Script;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class AgentContext implements IPersonContext
{
	private final Person _agent;
	private final ArrayList<DocumentType> _documents;

	public AgentContext(Person agent)
	{
		_agent = agent;

		// Loaded eagerly, so later changes to the agent action types are not seen by an existing
		// instance.
		_documents = PersistentFacade.getInstance().getCollection(DocumentType.class,
				DbOperations.getAgentActions());
	}

	@Override
	public Person person()
	{
		return _agent;
	}

	@Override
	public ArrayList<Script> scriptList()
	{
		return new ArrayList<Script>(0);
	}

	@Override
	public ArrayList<DocumentType> documents()
	{
		return _documents;
	}

	@Override
	public boolean canAcceptDocument(Document doc)
	{
		// Read-only documents are never acceptable. Otherwise states 1, 2 and 4 are acceptable and
		// 20 and 21 are not.
		boolean result = false;
		if (!doc.isReadOnly())
		{
			if (doc.getState() == 1 || doc.getState() == 2||
				doc.getState() == 4)
				result = true;
			else if (doc.getState() == 20 || 
					 doc.getState() == 21)
				result = false;
			else
				// otherwise decided by the document type's attribute 993
				result = doc.type().getAttributeValueBoolean(Attributes.ID.ATTR_CAN_UNACCEPT_DOCUMENT);
		}
		return result;
	}

	@Override
	public boolean canDeleteDocument(Document doc)
	{
		return canEdit(doc);
	}

	private boolean canEdit(Document doc)
	{
		return !doc.isReadOnly();
	}

	@Override
	public boolean canEditDocument(Document doc) throws NotInRouteException
	{
		return canEdit(doc);
	}

	@Override
	public boolean canExplicitlyCreateRecommendedDocuments()
	{
		return false;
	}

	@Override
	public boolean canCreateMoneyback(Document _doc)
	{
		return false;
	}

	@Override
	public boolean canCreatePaymentFor(Document _doc)
	{
		return false;
	}

	@Override
	public ArrayList<DocumentType> recommendedDocuments()
	{
		return new ArrayList<DocumentType>(0);
	}

	@Override
	public boolean isBlocked(DocumentType type)
	{
		return false;
	}

	@Override
	public ClientContext.LicenseCheckingResult checkLicense(DocumentType type)
	{
		// Every document type counts as licensed in the agent context.
		return ClientContext.LicenseCheckingResult.DocumentTypeEnabled;
	}
	
	@Override
	public boolean haveUnfulfilledTasks()
	{
		return false;
	}

	@Override
	public boolean equals(Object o)
	{
		boolean result = false;
		if (o == this)
			result = true;
		else if (o == null || o.getClass() != getClass())
			result = false;
		else
		{
			AgentContext cc = (AgentContext) o;
			// Two contexts are equal when they wrap equal agents, whatever their loaded document
			// lists.
			result = _agent.equals(cc._agent);
		}
		return result;
	}
}
