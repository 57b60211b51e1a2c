/*
 * Turns a field tag into text taken from one event for info strings. getValue trims the tag and
 * calls evaluateTag. evaluateTag walks Fields in declaration order and accepts an exact tag match
 * or a tag prefix; with a prefix, the rest of the tag is appended as an extra parameter. Attribute
 * fields read params[0] as the attribute id. The same fields and Data built from the stored event
 * are also given to the base Storage through createItems and createParams. checkConditions always
 * returns false.
 */
package ru.pelraro.android.optimum.logic.infostring;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.AttributesKeyCollection;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.events.Event;
import ru.pelraro.android.optimum.logic.log.Logger;

/**
 * Provides access to an event's fields.
 */
public class EventStorage extends Storage<EventStorage.Data> {
    /**
     * Encapsulates evaluation methods for each field in the 
     * Event's data storage.
     */
    public enum Fields implements EvaluableField<Data> {       
        Date {
            public String evaluate(Data data) {
                return ToString.date(data.event.getCreationDate());
            }
        },
        
        AuthorName {
            public String evaluate(Data data) {
                return data.event.getAuthor().name();
            }
        },
        
        /**
         * Gives "" when the event has no client. Otherwise it gives the client attribute whose id
         * is params[0].
         */
        ClientAttr {
            public String evaluate(Data data) {
                Person client = data.event.getClient();
                if (client == null)
                    return "";
                
                return getAttributeText(client.attributes(), data);
            }
        },
        
        AuthorAttr {
            public String evaluate(Data data) {
                Person author = data.event.getAuthor();
                if (author == null)
                    return "";
                
                return getAttributeText(author.attributes(), data);
            }
        },
        
        /**
         * Always empty, whatever the parameters.
         */
        DocAttr {
            public String evaluate(Data data) {
                return "";
            }
        };
        
        /**
         * Gets a tag for the enum value.
         * Note enum.name() returns a key and does not allow to use a dot symbol,
         * additional tag should be used.
         * @return Tag.
         */
        public String tag() {
            return _tag;
        }
        
        /**
         * Constants without an explicit tag use their own identifier, so the ClientAttr tag is
         * "ClientAttr".
         */
        Fields() {
            _tag = name();
        }
        
        Fields(String tag) {
            _tag = tag;
        }
        
        private final String _tag;
    }
    
    /**
     * Methods arguments structure.
     */
    public static class Data {
        public Event event;
        public String[] params;
        
        public Data(Event event, String[] p) {
            this.event = event;
            this.params = p;
        }
    }
    
    private static final String TAG = "EventStorage";
    
    /**
     * Every Data built by this storage wraps this same event.
     */
    private Event _event;
    
    public EventStorage(Event event) {
        _event = event;
    }
    
    
    public String getValue(String fieldName, String[] p) {
        String noValue = "";
        
        if (fieldName == null)
            return noValue;
        fieldName = fieldName.trim();

        String result = evaluateTag(fieldName, p);
        // Null from evaluateTag, meaning no matching tag or an unparsable id, becomes "".
        return result != null ? result : noValue;
    }

    private String evaluateTag(String fieldTag, String[] p) {
        // Order matters: the first constant whose tag is a prefix wins. For example,
        // "ClientAttr12" with p null matches neither Date nor AuthorName, then matches ClientAttr
        // as a prefix, so params becomes ["12"] and attribute 12 is read.
        for (Fields field : Fields.values()){
            if (field.tag().equals(fieldTag))
                return field.evaluate(new Data(_event, p));
            
            // Find fields by tag - the item was not found - try to find among its sub-items.
            if (fieldTag.startsWith(field.tag())) {
                // The suffix is appended after any given parameters. getAttributeText reads
                // params[0], so when p is non-empty its first element is the id rather than the
                // suffix.
                String subTag = fieldTag.substring(field.tag().length());
                List<String> params = new ArrayList<String>();
                if (p != null){
                    params.addAll(Arrays.asList(p));
                }
                params.add(subTag);
                return field.evaluate(new Data(_event, params.toArray(new String[0])));
            }
        }
        
        // No constant matched the tag as an exact value or as a prefix.
        return null;
    }
    
    /**
     * Returns null when params is null or empty, "" when the attribute is absent, and the
     * attribute text otherwise. A non-numeric id is logged and yields null.
     */
    private static String getAttributeText(AttributesKeyCollection attributes, Data data) {
        if (data.params == null || data.params.length == 0)
            return null;
        try {
            int attrId = Integer.parseInt(data.params[0]);
            AttributeValue attr = attributes.getFirstValue(attrId);
            return attr == null ? "" : attr.getText();
        }
        catch (NumberFormatException ex) {
            Logger.debug(TAG, "Could not parse client attribute's Id");
        }
        // Null signals a missing or unparsable id; getValue turns it into "".
        return null;
    }

    @Override
    protected EvaluableField<Data>[] createItems() {
        return Fields.values();
    }

    @Override
    protected Data createParams(String[] p) {
        return new Data(_event, p);
    }

    @Override
    public boolean checkConditions(String[] p) {
        return false;
    }
    
}
