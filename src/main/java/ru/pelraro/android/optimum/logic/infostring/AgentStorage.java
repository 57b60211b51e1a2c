package ru.pelraro.android.optimum.logic.infostring;

import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.PersonAttributes;

/**
 * Provides access to agent's fields.
 */
public class AgentStorage extends Storage<AgentStorage.Data> {
    
    /**
     * Each constant pairs a dotted tag with its evaluator; getValue matches the trimmed field name
     * against these tags exactly.
     */
    public enum Fields implements EvaluableField<Data> {
        AgentAttrText ("Agent.AttrText") {
            public String evaluate(Data params) {
                PersonAttributes attrs = params.agent.attributes();
                if (attrs == null)
                    return null;

                // params[0] must hold a numeric attribute id; a null or empty array or a
                // non-number throws, since nothing here catches it.
                int attrId = Integer.parseInt(params.params[0]);
                AttributeValue p = attrs.getFirstValue(attrId);
                if (p == null)
                    return null;

                // type 1: take the short name instead of the text
                return p.getType() == 1
                        ? p.getShortName() : p.getText();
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

        Fields(String tag) {
            _tag = tag;
        }

        private final String _tag;
    }
    
    /**
     * Data may vary depending on {@code Fields} key. 
     */
    public static class Data {
        public Person agent;
        public String[] params;
        
        public Data(Person agent, String[] p) {
            this.agent = agent;
            this.params = p;
        }
    }
    
    private final Person _agent;

    public AgentStorage(Person agent){
        _agent = agent;
    }
    
    
    /**
     * Returns "" for a null name, an unknown tag or a null evaluation result; never returns null.
     */
    public String getValue(String fieldName, String[] p) {
        if (fieldName == null)
            return "";

        fieldName = fieldName.trim();

        Data data = new Data(_agent, p);

       // Find fields by tag.
        String result = "";
        for (Fields field : Fields.values()) {
            if (field.tag().equals(fieldName)) {
                String value = field.evaluate(data);
                if (value != null)
                    result = value;
                // Stops at the first matching tag, so duplicate tags would leave every later one
                // unreachable.
                break;
            }
        }
        return result;
    }

    @Override
    protected EvaluableField<Data>[] createItems() {
        // No fields are accessed "globally". All access is done via the "getValue".
        return Fields.values();
    }

    @Override
    protected Data createParams(String[] p) {
        return new Data(_agent, p);
    }

    @Override
    public boolean checkConditions(String[] p) {
        // Always false; this storage imposes no conditions.
        return false;
    }

}
