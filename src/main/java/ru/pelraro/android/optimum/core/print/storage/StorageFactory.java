/*
 * Assembles the VariableStorage a print form reads from, mapping each ObjectType role to the
 * storage that answers its fields. For a document it registers person storages for own firm,
 * supplier, juridical person, client and sales agent. It adds an items or merchandising storage by
 * document kind, plus document, master document, action and other storages. For a report it
 * registers sales agent, selected client, filter, report and other storages. Roles whose source is
 * missing are left out of the map, except the report's sales agent, and both overloads share one
 * rounder backed by RounderUtils.
 */
package ru.pelraro.android.optimum.core.print.storage;

import android.content.Context;

import java.util.HashMap;

import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.reports.IPrintableReport;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.round.RounderUtils;
import ru.pelraro.android.optimum.printing.printing.form.ObjectType;
import ru.pelraro.android.optimum.printing.printing.storage.IMathRounder;
import ru.pelraro.android.optimum.printing.printing.storage.IStorage;
import ru.pelraro.android.optimum.printing.printing.storage.VariableStorage;

public class StorageFactory {
	
	/**
	 * Shared by every storage built here. It rounds currency and reports whether double currency
	 * display is on, both through RounderUtils.
	 */
	private static IMathRounder mathRounder = new IMathRounder() {
		
		@Override
		public double round(double value) {
			return RounderUtils.roundCurrency(value);
		}

		@Override
		public boolean isShowDoubleCurrency() {
			return RounderUtils.isUseDoubleCurrency();
		}
	};

	public static VariableStorage createStorage(Document document, Context context, String comment) {
		// A null document is rejected at once. The log line runs only when the document has an id.
		if (document == null) {
			throw new NullPointerException("Document couldnot be null");
		}
		Document.ID documentId = document.getId();
		if (documentId != null) {
			Logger.info("Printing", "Document number: %s (%s)",
					document.getDocumentNumber().toString(), documentId.toString());
		}

		HashMap<ObjectType, IStorage> storages = new HashMap<ObjectType, IStorage>();
		
		Person person = document.getOwnFirm(); 
		// The own firm fills the Agent role, never flagged as a juridical person.
		IStorage ownFirmStorage = new PersonStorage(person, false, context);
		storages.put(ObjectType.Agent, ownFirmStorage);
		
		// Supplier is the own firm's owner, or the own firm itself when it has none
		Person owner = person.getOwner();
		if (owner != null) {
			person = owner;
		}
		if (person != null) {
			IStorage supplierStorage = new PersonStorage(person, false, context);
			storages.put(ObjectType.Supplier, supplierStorage);
		}
		
		
		person = document.getJuridicalPerson();
		if (person != null) {
			boolean isJurPerson = true;
			Person client = document.getClient();
			// The juridical person is flagged as such unless the document has no client, or it
			// differs from the client and has type code 8. The flag makes its AddressRequisite
			// prefer the juridical address.
			if (client == null || person == null || (client.id() != person.id() && person.getType() == 8)) {
				isJurPerson = false;
			}
			IStorage jurPersonStorage = new PersonStorage(person, isJurPerson, context);
			storages.put(ObjectType.JurPerson, jurPersonStorage);
		}
		
		person = document.getClient();
		if (person != null) {
			IStorage clientStorage = new PersonStorage(person, false, context);
			storages.put(ObjectType.Client, clientStorage);
		}
		
		person = Persons.getAgent();
		if (person != null) {
			IStorage salesAgentStorage = new PersonStorage(person, false, context);
			storages.put(ObjectType.SalesAgent, salesAgentStorage);
		}
		
		// A document gets either an items storage or a merchandising storage, never both. The
		// merchandising storage answers both Object and DocObj fields.
		if (document instanceof ItemsDocument) {
			ItemsDocument itemsDocument = (ItemsDocument) document;
			IStorage itemsStorage = new ItemsStorage(itemsDocument);
			storages.put(ObjectType.Item, itemsStorage);
		} else if (document instanceof Merchandising) {
			Merchandising merchDocument = (Merchandising) document;
			IStorage merhandaisingStorage = new MerchandisingStorage(merchDocument);
			storages.put(ObjectType.Object, merhandaisingStorage);
			storages.put(ObjectType.DocObj, merhandaisingStorage);
		}
		IStorage documentStorage = new DocumentStorage(document, comment);
		storages.put(ObjectType.Order, documentStorage);
		// The master document is optional. Failures while fetching it are logged and leave the
		// OrderMaster role absent, and only an items master is registered.
		try {
			Document masterDocument = document.master();
			if (masterDocument instanceof ItemsDocument) {
				ItemsDocument itemsDocument = (ItemsDocument) masterDocument;
				IStorage masterDocumentStorage = new DocumentStorage(itemsDocument, comment);
				storages.put(ObjectType.OrderMaster, masterDocumentStorage);
			}
		} catch (Exception e) {
			Logger.info("StorageFactory", "Could not create MasterDocument");
		}
		IStorage actionStorage = new ActionStorage(document);
		storages.put(ObjectType.Action, actionStorage);
		IStorage otherStorage = new OtherStorage();
		storages.put(ObjectType.Other, otherStorage);
		
		return new VariableStorage(storages, mathRounder);
	}
	
	public static VariableStorage createStorage(IPrintableReport report, Context context) {
		Logger.info("Printing", "Printing Report");
		if (report == null) {
			throw new NullPointerException("Report could not be null");
		}

		HashMap<ObjectType, IStorage> storages = new HashMap<ObjectType, IStorage>();
		
		// The sales agent is registered even when Persons.getAgent() returns null; PersonStorage
		// then answers each field with null.
		Person person = Persons.getAgent(); 
		IStorage salesAgentStorage = new PersonStorage(person, false, context);
		storages.put(ObjectType.SalesAgent, salesAgentStorage);

		person = report.getSelectedClient();
		if (person != null) {
			IStorage clientStorage = new PersonStorage(person, false, context);
			storages.put(ObjectType.Client, clientStorage);
		}
		
		// Filter fields are available only when the report has a filter.
		CompositeFilter filter = report.getFilter();
		if (filter != null) {
			IStorage filterStorage = new FilterStorage(filter);
			storages.put(ObjectType.ReportFilter, filterStorage);
		}
		
		IStorage reportStorage = new ReportStorage(report);
		storages.put(ObjectType.Report, reportStorage);
		
		IStorage otherStorage = new OtherStorage();
		storages.put(ObjectType.Other, otherStorage);
		return new VariableStorage(storages, mathRounder);
	}
}
