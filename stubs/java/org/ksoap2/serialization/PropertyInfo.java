// Stand-in for the ksoap2 library (org.ksoap2), which no registry serves: only the members the
// project calls, written for this project. A named value inside a SOAP object.
package org.ksoap2.serialization;

public class PropertyInfo {
    public String name;
    private Object value;

    public PropertyInfo() {
    }

    public PropertyInfo(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
