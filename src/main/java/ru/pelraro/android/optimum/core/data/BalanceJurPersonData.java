/*
 * Reads a client id and a credit dictionary ObjId from the Bundle in init. It stores the
 * juridical-person balances Balances returns for that client and an Entity built from the id.
 * getItems returns that list, which is null until init runs.
 */
package ru.pelraro.android.optimum.core.data;

import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.BalanceInfo;
import ru.pelraro.android.optimum.logic.Balances;
import ru.pelraro.android.optimum.logic.Entity;
import ru.pelraro.android.optimum.logic.Persons;

/**
 * Initable loader for balances of juridical persons of specified client.
 */
public class BalanceJurPersonData extends InitableImpl {
	private ArrayList<BalanceInfo> _jurPersons;

	@Override
	public void init(Bundle args) {
		// A missing key gives -1, which is passed straight to Persons.getClient.
		int clientId = args.getInt("key_client_id",-1);
		ObjId creditDictId = (ObjId)args.getSerializable("key_credit_dict_id");
		_jurPersons = Balances.getJurPersonBalance(
			Persons.getClient(clientId),
			new Entity(creditDictId)
		);
	}

	public ArrayList<BalanceInfo> getItems() {
		return _jurPersons;
	}
}
