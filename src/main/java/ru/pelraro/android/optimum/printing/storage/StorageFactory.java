/*
 * Builds the VariableStorage a print form reads from, mapping each ObjectType to a storage. The
 * document overload registers the own firm, its owner as supplier, the juridical person, client,
 * sales agent, items or merchandising objects, the document, its master and its actions. The
 * report overload registers the sales agent, selected client, filter and the report. Keys whose
 * source object is absent are left out, except Agent in the document overload and SalesAgent in
 * the report overload.
 */
package ru.pelraro.android.optimum.printing.storage;

import android.content.Context;

import java.util.HashMap;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.filters.IFilter;
import ru.pelraro.android.optimum.printing.form.ObjectType;
import ru.pelraro.android.optimum.ui.reports.IPrintableReport;

public class StorageFactory {

	public static VariableStorage createStorage(
			Document doc, Context context, String defLang) {

		HashMap<ObjectType, IStorage> storages =
			new HashMap<ObjectType, IStorage>();

		// The own firm must not be null, since getOwner is called on it next; its storage is
		// registered unconditionally.
		Person agent = doc.getOwnFirm();
		PersonStorage agentStorage = new PersonStorage(agent ,false, context);
		storages.put(ObjectType.Agent , agentStorage);
		// Without an owner the firm itself is the supplier, so Supplier and Agent then read the
		// same person.
		Person supplier = agent.getOwner();
		if(supplier == null)
			supplier = agent;
		if(supplier != null)
			storages.put(ObjectType.Supplier ,
				new PersonStorage(supplier, false, context));

		Person juridicalPerson = doc.getJuridicalPerson();
		if(juridicalPerson != null)
		{
			Person client = doc.getClient();

			// The legal address is used when the client is this same person by id or the person's
			// type is not 8; with no client the flag stays false.
			boolean isJuridical = false;
			if (client != null && juridicalPerson != null)
				isJuridical = (client.id() == juridicalPerson.id()
					|| juridicalPerson.getType() != 8);

			storages.put(ObjectType.JurPerson,
					new PersonStorage(juridicalPerson,isJuridical, context));
		}

		Person client = doc.getClient();
		if(client != null)
			storages.put(ObjectType.Client,
					new PersonStorage(client,false, context));

		Person salesAgent = Persons.getAgent();
		if(salesAgent != null)
		{
			storages.put(ObjectType.SalesAgent,
					new PersonStorage(salesAgent,false, context));
		}

		if(doc instanceof ItemsDocument)
		{
			ItemsStorage items = new ItemsStorage( (ItemsDocument)doc );
			storages.put(ObjectType.Item, items);
		}
		else if (doc instanceof Merchandising)
		{
			// One instance serves both the Object and DocObj keys, so both read the same state.
			MerchandisingStorage items = new MerchandisingStorage((Merchandising) doc);
			storages.put(ObjectType.Object, items);
			storages.put(ObjectType.DocObj, items);
		}
		/**
		 * Storage for orders
		 */
		DocumentStorage orderStorage =
			new DocumentStorage( doc, defLang );
		storages.put(ObjectType.Order, orderStorage);

		// Any exception while getting the master or building its storage is logged, and only
		// OrderMaster is left out; a master that is not an ItemsDocument is skipped without
		// logging.
		try {
			Document masterDoc = doc.master();
			if (masterDoc instanceof ItemsDocument)
			{
				DocumentStorage masterOrderStorage = new DocumentStorage((ItemsDocument)masterDoc, defLang);
				storages.put(ObjectType.OrderMaster, masterOrderStorage);
			}
		} catch (Exception e) {
			Logger.info("StorageFactory", "Could not create MasterDocument");
		}


		ActionStorage actionStorage = new ActionStorage(doc);
		storages.put(ObjectType.Action, actionStorage);
		
		return new VariableStorage( storages );

	}

	public static VariableStorage createStorage(IPrintableReport report,
                                                Context context) {

		HashMap<ObjectType, IStorage> storages = new HashMap<ObjectType, IStorage>();
		
		Person agent = Persons.getAgent();
		// Registered even when no agent is set; PersonStorage then answers every field with null.
		storages.put(ObjectType.SalesAgent, new PersonStorage(agent, false, context));
		
		Person client =	report.getSelectedClient();
		if(client != null)
			storages.put(ObjectType.Client, new PersonStorage(client, false, context));

		IFilter filter = report.getFilter();
		if(filter != null)
			storages.put(ObjectType.ReportFilter, new FilterStorage(filter));

		ReportStorage report_storage = new ReportStorage(report);
		storages.put( ObjectType.Report , report_storage);
		
		return new VariableStorage( storages);

	}
}
