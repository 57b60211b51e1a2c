/*
 * Reads a TobacoLicense's StartDate and EndDate from DS_FacesAttributes, keyed by fID and AttrID.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.logic.TobacoLicense;
import ru.pelraro.android.optimum.persistent.ReflectionMapper;

public class ClientLicenseMapper extends ReflectionMapper<TobacoLicense> {

	public ClientLicenseMapper() throws SecurityException,
									 NoSuchMethodException, InvalidClassException {
		super();
	}

	@Override
	protected String getFetchQuery() {
		return "SELECT StartDate, EndDate "
			+ "FROM DS_FacesAttributes WHERE fID=? AND AttrID=?";
	}

	@Override
	protected Object[] getParameters(Object id) {
		// The id must be a TobacoLicense.ID. fid() fills fID and id() fills AttrID, in placeholder
		// order.
		TobacoLicense.ID p = (TobacoLicense.ID)id;
		return new Object[] {p.fid(), p.id()};
	}
}
