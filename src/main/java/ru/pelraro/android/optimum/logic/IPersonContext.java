/*
 * Permission and document queries that screens ask of the person currently being worked with. It
 * covers which document types are available, whether a document may be accepted, edited or
 * deleted, whether derived documents may be created, and license and task state.
 */
package ru.pelraro.android.optimum.logic;

import java.util.ArrayList;

import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.exception.NotInRouteException;
import ru.pelraro.android.optimum.logic.scripts.Script;

public interface IPersonContext
{
	public Person person();

	public ArrayList<Script> scriptList();

	public ArrayList<DocumentType> documents();

	public boolean canAcceptDocument(Document doc);

	public boolean canDeleteDocument(Document doc);

	/**
	 * May throw NotInRouteException when editing depends on the route.
	 */
	public boolean canEditDocument(Document doc) throws NotInRouteException;

	public boolean canExplicitlyCreateRecommendedDocuments();
	
	public boolean canCreateMoneyback(Document _doc);
	
	public boolean canCreatePaymentFor(Document _doc);

	public ArrayList<DocumentType> recommendedDocuments();

	public boolean isBlocked(DocumentType type);

	public ClientContext.LicenseCheckingResult checkLicense(DocumentType type);
	
	public boolean haveUnfulfilledTasks();
}
