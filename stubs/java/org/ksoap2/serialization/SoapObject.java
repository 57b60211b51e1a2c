// Stand-in for the ksoap2 library (org.ksoap2), which no registry serves: only the members the
// project calls, written for this project. An XML element of a SOAP message with its child
// properties, in order; a child is either another SoapObject or a text value.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(PropertyInfo property) {
        properties.add(property);
        return this;
    }

    public SoapObject addProperty(String name, Object value) {
        return addProperty(new PropertyInfo(name, value));
    }

    public SoapObject addSoapObject(SoapObject object) {
        return addProperty(new PropertyInfo(object.getName(), object));
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public Object getProperty(int index) {
        return properties.get(index).getValue();
    }

    public PropertyInfo getPropertyInfo(int index) {
        return properties.get(index);
    }

    /** Value of the first property with this name, or null. */
    private PropertyInfo find(String name) {
        for (PropertyInfo p : properties) {
            if (name.equals(p.getName())) {
                return p;
            }
        }
        return null;
    }

    public boolean hasProperty(String name) {
        return find(name) != null;
    }

    /**
     * Text of the named property; defaultThing (as text, or null) when there is no such property
     * or it has no value.
     */
    public String getPropertySafelyAsString(String name, Object defaultThing) {
        PropertyInfo p = find(name);
        if (p == null || p.getValue() == null) {
            return defaultThing == null ? null : defaultThing.toString();
        }
        return p.getValue().toString();
    }

    /** Text of the named property if it is a plain value, else "". */
    public String getPrimitivePropertySafelyAsString(String name) {
        PropertyInfo p = find(name);
        if (p == null || p.getValue() == null || p.getValue() instanceof SoapObject) {
            return "";
        }
        return p.getValue().toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name == null ? "" : name).append('{');
        for (PropertyInfo p : properties) {
            sb.append(p.getName()).append('=').append(p.getValue()).append("; ");
        }
        return sb.append('}').toString();
    }
}
