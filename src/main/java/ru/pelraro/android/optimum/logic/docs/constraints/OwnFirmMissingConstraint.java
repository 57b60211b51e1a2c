package ru.pelraro.android.optimum.logic.docs.constraints;

import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.docs.MerchendisingPhoto;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.OwnFirmMissingException;

/**
 * Rejects a document whose own firm is marked fake.
 */
public class OwnFirmMissingConstraint implements IConstraint {

	@Override
	public void check(Document document) throws BusinessLogicException {
		if (document instanceof Merchandising || document instanceof MerchendisingPhoto) {
			// данная проверка применима только для объектов, отличных от мерчандайзинга
			// для мерчандайзинга и его фото допускается использование фейковой фирмы
			return;
		}
		// A null own firm passes this check.
		if (document.getOwnFirm() != null && document.getOwnFirm().isFake()) {
			throw new OwnFirmMissingException();
		}
	}
}
