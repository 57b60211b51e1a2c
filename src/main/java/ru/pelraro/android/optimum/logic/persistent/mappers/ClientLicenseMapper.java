/*
 * Maps a license's start and end dates from the face attributes table, looking the row up by a
 * pair of ids.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.TobacoLicense;

public class ClientLicenseMapper extends ReflectionMapper<TobacoLicense> {

	public ClientLicenseMapper() throws SecurityException,
			NoSuchMethodException, InvalidClassException {
	}

	@Override
	protected String getFetchQuery() {
		return "SELECT StartDate, EndDate FROM DS_FacesAttributes WHERE fID=? AND AttrID=?" ;
	}

	/**
	 * The id must be a TobacoLicense.ID, or the cast throws ClassCastException; its fid fills the
	 * fID placeholder and its id fills AttrID, in that order.
	 */
	@Override
	protected Object[] getParameters(Object id) {
		TobacoLicense.ID p = (TobacoLicense.ID)id ;
		return new Object[] {p.fid(), p.id()} ;
	}

}
