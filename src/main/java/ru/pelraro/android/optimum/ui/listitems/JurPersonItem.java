/*
 * Property row that also carries the Person it refers to; the Person is given at construction and
 * returned by getPerson, and the property and value are passed on as they are.
 */
package ru.pelraro.android.optimum.ui.listitems;

import ru.pelraro.android.optimum.common.PropertiesItem;
import ru.pelraro.android.optimum.logic.Person;

/**
 * Строка связанного с событием клиента.
 *
 */
public class JurPersonItem extends PropertiesItem {
    private Person _person;

    public JurPersonItem(Person person, String property, String value, boolean editable) {
        super(property, value, editable, false);

        _person = person;
    }
    
    public Person getPerson() {
        return _person;
    }
}
