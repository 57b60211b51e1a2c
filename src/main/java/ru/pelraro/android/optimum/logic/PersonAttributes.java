package ru.pelraro.android.optimum.logic;

/**
 * Extended attributes of an agent, outlet or client (DS_FacesAttributes), keyed by AttributeKey.
 */
public class PersonAttributes extends AttributesKeyCollection {
}
