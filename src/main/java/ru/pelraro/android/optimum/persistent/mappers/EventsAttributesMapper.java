/*
 * Reads and writes an event's attribute values in DS_EventsAttributes, one row per attribute key,
 * with the owning Event passed as the id to every call. The base collection mapper loads rows
 * through the fetch query and its two parameters, and the AttributeKey materializer turns them
 * into keys. It writes changed items with the REPLACE statement and removed ones with the DELETE
 * statement, each bound by the matching item method.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import android.database.sqlite.SQLiteStatement;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.events.Event;
import ru.pelraro.android.optimum.logic.events.EventAttributes;
import ru.pelraro.android.optimum.persistent.AttributesCollectionMapper;
import ru.pelraro.android.optimum.persistent.Materializer;

/**
 * Значения параметров события
 */
class EventsAttributesMapper extends AttributesCollectionMapper<EventAttributes, AttributeKey> {

	@Override
	protected Materializer createKeyMaterializer() throws InvalidClassException, SecurityException, NoSuchMethodException {
		return new Materializer(AttributeKey.class);
	}

	@Override
	protected void deleteItem(SQLiteStatement s, Object id, IAttributesCollection.Item<AttributeKey> item) {
		// The id is always the Event that owns the collection, so author and event ids come from
		// it.
		Event event = (Event)id ;
		AttributeKey k = item.key();
		s.bindLong(1, event.getAuthor().id());
		s.bindLong(2, event.id());
		s.bindLong(3, k.getAttrId());
		// The key's own id goes into DefaultValue, so two values of the same AttrID are told apart
		// by it.
		s.bindLong(4, k.getId());
	}

	@Override
	protected String getDeleteQuery() {
		return "DELETE FROM DS_EventsAttributes WHERE AuthorID = ? AND EvID = ? AND AttrID = ? AND DefaultValue = ?";
	}

	@Override
	protected String getUpdateQuery() {
		return "REPLACE INTO DS_EventsAttributes(AuthorID, EvID, AttrID, AttrValueID, AttrText, DefaultValue) "
				+ "VALUES (?, ?, ?, ?, ?, ?)";
	}

	@Override
	protected void updateItem(SQLiteStatement s, Object id, IAttributesCollection.Item<AttributeKey> item) {
		// Bind order must match the REPLACE column list: author, event, AttrID, then value id and
		// text from the value, and last the key id in DefaultValue.
		Event event = (Event)id ;
		AttributeKey k = item.key();
		AttributeValue v = item.value();
		s.bindLong(1, event.getAuthor().id());
		s.bindLong(2, event.id());
		s.bindLong(3, k.getAttrId());
		s.bindLong(4, v.id());
		s.bindString(5, v.getText());
		s.bindLong(6, k.getId());
	}

	@Override
	protected String getFetchQuery() {
		// The LEFT JOIN keeps values that have no dictionary row, and the CASE gives them a
		// SystemFlag of 0.
		return "SELECT DS_EventsAttributes.AttrValueID AS AttrValueID, " 
			      +"DS_EventsAttributes.AttrText AS AttrValueName, "
			      +"CASE WHEN DS_AttributesValues.SystemFlag IS NULL THEN 0 ELSE DS_AttributesValues.SystemFlag END AS SystemFlag, "
			      +"DS_EventsAttributes.AttrID, DS_EventsAttributes.DefaultValue FROM DS_EventsAttributes "
			      +"LEFT JOIN DS_AttributesValues ON DS_AttributesValues.AttrID = DS_EventsAttributes.AttrID AND "
			      +"DS_AttributesValues.AttrValueID = DS_EventsAttributes.AttrValueID WHERE DS_EventsAttributes.AuthorID = ? AND DS_EventsAttributes.EvID = ?";
	}

	@Override
	protected Object[] getParameters(Object id) {
		Event event = (Event)id ;
		return new Object[]{event.getAuthor().id(), event.id()};
	}

	public EventsAttributesMapper() throws SecurityException, NoSuchMethodException, InvalidClassException {
	}
}
