/*
 * Reads a client id and a credit dictionary ObjId from the Bundle in init. It stores the balance
 * documents Balances returns for that client and an Entity built from the id. getItems returns
 * that list, which is null until init runs.
 */
package ru.pelraro.android.optimum.core.data;

import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.BalanceDocument;
import ru.pelraro.android.optimum.logic.Balances;
import ru.pelraro.android.optimum.logic.Entity;
import ru.pelraro.android.optimum.logic.Persons;

/**
 * Initable loader for balance documents of specified client.
 */
public class BalanceDocumentData extends InitableImpl {

	private ArrayList<BalanceDocument> _docs; 
	
	@Override
	public void init(Bundle args) {
		// A missing key gives -1, which is passed straight to Persons.getClient.
		int clientId = args.getInt("key_client_id", -1);
		ObjId creditDictId = (ObjId)args.getSerializable("key_credit_dict_id");
		
		_docs = Balances.getBalanceDocuments(
			Persons.getClient(clientId),
			new Entity(creditDictId)
		);
	}

	public ArrayList<BalanceDocument> getItems() {
		return _docs;
	}

}
