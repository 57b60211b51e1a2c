/*
 * Marks an AttributesKeyCollection as Serializable; it adds no members.
 */
package ru.pelraro.android.optimum.logic;

import java.io.Serializable;

public class VisitAttributes extends AttributesKeyCollection implements Serializable {
}
