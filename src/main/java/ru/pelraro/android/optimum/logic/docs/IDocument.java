/*
 * Contract every document type exposes: its number, comment, type code and acceptance state;
 * accept and unaccept, each checked against a constraint and able to throw AcceptException;
 * deletion and attributes; the collection it belongs to; and the client, juridical person and own
 * firm it refers to. sample builds a new document from this one.
 */
package ru.pelraro.android.optimum.logic.docs;

import java.util.Date;

import ru.pelraro.android.optimum.logic.DocumentAttributes;
import ru.pelraro.android.optimum.logic.DocumentNumber;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.docs.constraints.IConstraint;
import ru.pelraro.android.optimum.logic.exception.AcceptException;

public interface IDocument
{
	DocumentNumber getDocumentNumber();

	void setDocumentNumber(String number);

	String getComment();

	void setComment(String s);

	boolean isAccepted();

	boolean isDeleted();

	void accept(IConstraint constraint) throws AcceptException;

	void unaccept(IConstraint constraint) throws AcceptException;

	Date acceptDate();

	int getType();

	/**
	 * Builds a new document from this one for the given agent and client.
	 */
	IDocument sample(Person agent, Person client) throws Exception;

	void setCollection(IDocumentsCollection collection);

	IDocumentsCollection collection();

	DocumentAttributes getAttributes();

	void delete();

	Person getClient();

	void setClient(Person p);

	Person getJuridicalPerson();

	void setJuridicalPerson(Person p);

	Person getOwnFirm();

	void setOwnFirm(Person p);
}
