/*
 * Maps the attributes of one event to DS_EventsAttributes rows keyed by author, event, attribute
 * id and DefaultValue. Fetching joins each row to its attribute definition and its listed value.
 * updateItem binds a REPLACE and deleteItem binds a DELETE, and both address the row through the
 * same four key columns, so the row updateItem writes is the one deleteItem matches.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.sqlite.SQLiteStatement;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.persistent.Materializer;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.events.Event;
import ru.pelraro.android.optimum.logic.events.EventAttributes;
import ru.pelraro.android.optimum.logic.persistent.AttributesCollectionMapper;

public class EventsAttributesMapper extends AttributesCollectionMapper<EventAttributes, AttributeKey> {
        
    @Override
    protected String getFetchQuery() {
        // The INNER JOIN drops rows whose AttrID has no definition in DS_Attributes. The LEFT JOIN
        // keeps rows with no listed value, whose SystemFlag then falls back to 0.
        return " SELECT  DS_EventsAttributes.AttrValueID AS AttrValueID,  CASE WHEN attrs.AttrTypeId <> ? THEN DS_EventsAttributes.AttrText ELSE attrValues.AttrValueName END AS AttrValueName,  CASE WHEN attrValues.SystemFlag IS NULL THEN 0 ELSE attrValues.SystemFlag END AS SystemFlag,  DS_EventsAttributes.AttrID,  DS_EventsAttributes.DefaultValue,  attrs.AttrTypeId AS type,  attrValues.ExID AS ExID  FROM DS_EventsAttributes  LEFT JOIN DS_AttributesValues AS attrValues  ON attrValues.AttrID = DS_EventsAttributes.AttrID AND attrValues.AttrValueID = DS_EventsAttributes.AttrValueID  INNER JOIN DS_Attributes AS attrs ON DS_EventsAttributes.AttrID = attrs.AttrID  WHERE DS_EventsAttributes.AuthorID = ? AND DS_EventsAttributes.EvID = ? ";
    }

    public EventsAttributesMapper() throws SecurityException, NoSuchMethodException,
            InvalidClassException {
        super();
    }

    @Override
    protected Materializer createKeyMaterializer() throws InvalidClassException,
            SecurityException, NoSuchMethodException {
        return new Materializer(AttributeKey.class);
    }

    @Override
    protected Object[] getParameters(final Object objectWithKey) {
        final Event key = (Event)objectWithKey;
        // The 1 fills the AttrTypeId comparison: attributes of any other type take their text from
        // AttrText, while type 1 takes the listed value's name.
        return new Object[] {
            1,
            key.getAuthor().id(),                 // 2. ИД представителя
            key.id()                              // 3. ИД события
        };
    }

    @Override
    protected String getUpdateQuery() {
        return "REPLACE INTO DS_EventsAttributes(AuthorID, EvID, AttrID, AttrValueID, AttrText, DefaultValue) VALUES (?, ?, ?, ?, ?, ?)";
    }

    @Override
    protected void updateItem(final SQLiteStatement st,
            final Object objectWithKey, final IAttributesCollection.Item<AttributeKey> item) {
        final Event o = (Event) objectWithKey;
        final AttributeKey key = item.key();
        final AttributeValue value = item.value();

        // Binds follow the REPLACE column list. The key's id goes into DefaultValue, which
        // together with author, event and attribute id identifies the row.
        st.bindLong(1, o.getAuthor().id());
        st.bindLong(2, o.id());
        st.bindLong(3, key.getAttrId());
        st.bindLong(4, value.id());
        st.bindString(5, value.getText());
        st.bindLong(6, key.getId());
    }

    @Override
    protected String getDeleteQuery() {
        return "DELETE FROM DS_EventsAttributes WHERE AuthorID = ? AND EvID = ? AND AttrID = ? AND DefaultValue = ?";
    }

    @Override
    protected void deleteItem(final SQLiteStatement st,
            final Object objectWithKey, final IAttributesCollection.Item<AttributeKey> item) {
        final Event o = (Event) objectWithKey;
        final AttributeKey key = item.key();

        // Matches on the same four values updateItem writes, so the bound key id must equal the
        // DefaultValue stored for that item.
        st.bindLong(1, o.getAuthor().id());
        st.bindLong(2, o.id());
        st.bindLong(3, key.getAttrId());
        st.bindLong(4, key.getId());
    }
}
