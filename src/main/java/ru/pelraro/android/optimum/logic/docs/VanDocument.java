/*
 * Van documents change van stock: accept adds each item's amount times the type's adjustment
 * factor to the storage, and delete applies the opposite sign, in both cases after the base
 * operation. The storage falls back to the Van loaded with id -1, which is then stored on the
 * document.
 */
package ru.pelraro.android.optimum.logic.docs;

import java.util.Iterator;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Storage;
import ru.pelraro.android.optimum.logic.Van;
import ru.pelraro.android.optimum.logic.docs.constraints.IConstraint;
import ru.pelraro.android.optimum.logic.exception.AcceptException;

/**
 * 
 * Документы, которые изменяют остатки в машине при подтверждении.
 * 
 */
abstract class VanDocument extends ItemsDocument {

	
	private static final long serialVersionUID = 1L;
	
	private void withdrawnProducts(boolean isAccept) {
		Storage store = storage();

		final int factor;
		
		// E.g. a factor of -1 and an amount of 4 change stock by -4 on accept and by +4 on delete.
		if (isAccept)
			factor = type().amountAdjustment();
		else
			factor = -type().amountAdjustment();

		Iterator<DocumentItem> it = getItems().iterator();
		while (it.hasNext()) {
			DocumentItem item = it.next();
			store.changeAmount(item.getItemId(), factor * item.getAmount());
		}
	}
	
	@Override
	public Van storage() {
		Van store = (Van)super.storage();
		if (store == null) {
			// Loaded once and kept through setStorage, so later calls reuse it.
			store = PersistentFacade.getInstance().get(Van.class, -1);
			super.setStorage(store);
		}
		return store;
	}

	@Override
	public void accept(IConstraint constraint) throws AcceptException {
		// Stock moves only after the base acceptance succeeds.
		super.accept(constraint);
		withdrawnProducts(true);
	}

	@Override
	public void delete() {
		super.delete();
		withdrawnProducts(false);
	}
}
