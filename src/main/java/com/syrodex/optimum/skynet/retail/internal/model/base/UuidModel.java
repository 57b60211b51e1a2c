/*
 * Gives cached models a UUID string, read from column 0, passed in, or freshly generated. Equality
 * compares UUIDs, and the hash of class simple name plus UUID matches the key CachedQueryModel
 * builds for lookups.
 */
package com.syrodex.optimum.skynet.retail.internal.model.base;

import android.database.Cursor;

import java.util.UUID;

public abstract class UuidModel extends CachedQueryModel
{
	protected final String uuid;
	
	protected UuidModel(Cursor c) {
		uuid = c.getString(0);
	}
	
	public String getUuid() {
		return uuid;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof UuidModel))
			return false;
		UuidModel m = (UuidModel)o;
		return uuid.equals(m.uuid);
	}
	
	@Override
	public int hashCode() {
		return (getClass().getSimpleName() + uuid).hashCode();
	}

	protected UuidModel() {
		uuid = UUID.randomUUID().toString();
	}
	
	protected UuidModel(String uuid) {
		this.uuid = uuid;
	}
}
