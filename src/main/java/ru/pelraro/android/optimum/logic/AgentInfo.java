/*
 * Immutable pair of an id and a name. Equality and the hash use the id alone, and toString gives
 * the name, so a list adapter shows it.
 */
package ru.pelraro.android.optimum.logic;

import ru.pelraro.android.optimum.common.token.IValue;

/**
 * Id and name of an agent, as offered for choosing in a list.
 */
public class AgentInfo implements IValue {

    private final int _id;
    private final String _name;

    public AgentInfo(int id, String name) {
        _id = id;
        _name = name;
    }

    @Override
    public int id() {
        return _id;
    }

    @Override
    public String name() {
        return _name;
    }

    @Override
    public boolean equals(Object o) {
        // Two agents with the same id but different names are equal.
        return o instanceof AgentInfo && ((AgentInfo) o)._id == _id;
    }

    @Override
    public int hashCode() {
        return _id;
    }

    @Override
    public String toString() {
        return _name;
    }
}
