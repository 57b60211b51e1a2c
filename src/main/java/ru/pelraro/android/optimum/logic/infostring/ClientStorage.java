/*
 * Resolves field names from info-string templates to text about one client. A field containing
 * ClientAttr followed by a number reads that client attribute. Any other field is matched exactly
 * against the tags of Fields and evaluated on a Data wrapper of the client and params.
 * getValueList works the same way but joins every value of a multi-valued attribute. createItems
 * and createParams hand the same Fields table and wrapper to the Storage base class.
 */
package ru.pelraro.android.optimum.logic.infostring;

import java.util.List;

import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.PersonAttributes;
import ru.pelraro.android.optimum.logic.log.Logger;

public class ClientStorage extends Storage<ClientStorage.Data> {
    private static final String ATTR_FIELD_NAME = "ClientAttr";
    private Person _client = null;

    public ClientStorage(Person client) {
        _client = client;
    }

    @Override
    public String getValue(String field, String[] params) {
        // A null field yields an empty string, and so do unknown tags and null evaluation results,
        // but the ClientAttr path can return null from getAttribute.
        if(field == null) {
            return new String();
        }
        field = field.trim();
        // 'Client.AttrText' does not contain ClientAttr because of the dot, so it reaches the
        // Fields lookup.
        if(field.contains(ATTR_FIELD_NAME)) {
            // The id is taken from the text after the first ten characters, so it is found only
            // when the field starts with ClientAttr. Example: 'ClientAttr15' gives 15, while
            // 'ClientAttrX' logs and returns an empty string.
            String tail = field.substring(ATTR_FIELD_NAME.length());
            int id;
            try {
                id = Integer.parseInt(tail);
                return getAttribute(id);
            } catch(NumberFormatException e) {
                Logger.debug("VisitStorage", "Could not parse Attribute's Id");
                return "";
            }

        }

        Data params_wrap = new Data(_client, params);

        for (Fields f : Fields.values()) {
            if (f.tag().equals(field)) {
                String result = f.evaluate(params_wrap);
                if (result == null)
                    result = new String();
                return result;
            }
        }
        return new String();
    }

    /**
     * Returns the text of the attribute's first value, or null when the client has no attributes
     * or no value for id.
     */
    private String getAttribute(int id) {
        PersonAttributes atr = _client.attributes();
        if (atr != null) {
            try {
                AttributeValue av = atr.getFirstValue(id);
                if (av != null) {
                    return av.getText();
                }
            } catch (NumberFormatException e) {
                Logger.debug("ClientStorage", String.format(
                        "Could not parse AttrId %s", id), e);
            }
        } else {
            Logger.debug("ClientStorage", "Client's attributes is null");
        }
        return null;
    }

    /**
     * Joins every value's text with ', ', so values 'A' and 'B' give 'A, B'. No values give an
     * empty string, and no attributes give null.
     */
    private String getAttributeList(int id)
    {
        StringBuilder sb = new StringBuilder();
        PersonAttributes atr = _client.attributes();
        if (atr != null) {
            try {
                List<AttributeValue> values = atr.valuesOf(id);

                if (values != null) {
                    for (AttributeValue value: values) {
                        if (sb.length() > 0)
                            sb.append(", ");
                        sb.append(value.getText());
                    }
                }

                return sb.toString();
            } catch (NumberFormatException e) {
                Logger.debug("ClientStorage", String.format(
                        "Could not parse AttrId %s", id), e);
            }
        } else {
            Logger.debug("ClientStorage", "Client's attributes is null");
        }
        return null;
    }

    @Override
    public String getValueList(String field, String[] params)
    {
        // field must be non-null here. The id is read from just after wherever ClientAttr occurs,
        // so 'x ClientAttr4' gives 4, and other fields fall back to getValue.
        int pos = field.indexOf(ClientStorage.ATTR_FIELD_NAME);
        if (pos != -1) {
            pos += ClientStorage.ATTR_FIELD_NAME.length();
            String tail = field.substring(pos);
            int id;
            try {
                id = Integer.parseInt(tail);
                return getAttributeList(id);
            } catch (NumberFormatException e) {
                Logger.debug("VisitStorage", "Could not parse Attribute's Id");
                return "";
            }
        } else {
            return getValue(field, params);
        }
    }

    @Override
    protected EvaluableField<Data>[] createItems() {
        return Fields.values();
    }

    @Override
    protected Data createParams(String[] params) {
        return new Data(_client, params);
    }

    @Override
    public boolean checkConditions(String[] conditions) {

        return false;
    }

    /**
     * Pairs the client with the caller's params so each field can be evaluated from one argument.
     */
    public static class Data {
        public Person client;
        public String[] params;

        public Data(Person client, String[] params) {
            super();
            this.client = client;
            this.params = params;
        }
    }

    public enum Fields implements EvaluableField<Data> {

        ClientShortName() {
            public String evaluate(Data params) {
                return params.client.getShortName();
            }
        },

        ClientAddress() {
            public String evaluate(Data params) {
                return  params.client.getAddress();
            }
        },

        ClientJurAddress() {
            public String evaluate(Data params) {
                return  params.client.getJurAddress();
            }
        },

        ClientPhone() {
            public String evaluate(Data params) {
                return params.client.getPhone();
            }
        },

        ClientPerson() {
            public String evaluate(Data params) {
                return  params.client.getContactPerson();
            }
        },

        ClientExID() {
            public String evaluate(Data params) {
                return  params.client.exId();
            }
        },

        /**
         * Uses params[0] as the attribute id, so params must be non-null with a numeric first
         * element; otherwise Integer.parseInt throws.
         */
        ClientAttrText("Client.AttrText") {
            @Override
            public String evaluate(Data data) {
                PersonAttributes atr = data.client.attributes();
                if (atr != null) {
                    int id = Integer.parseInt(data.params[0]);
                    AttributeValue av = atr.getFirstValue(id);
                    if (av != null) {
                        return av.getText();
                    }
                }
                return null;
            }
        }
        ;

        private final String _tag;

        /**
         * Untagged constants use their own name as tag, so ClientPhone matches 'ClientPhone'.
         */
        Fields() {
            _tag = name();
        }

        Fields(String tag) {
            _tag = tag;
        }

        public String tag() {
            return _tag;
        }
    }
}
