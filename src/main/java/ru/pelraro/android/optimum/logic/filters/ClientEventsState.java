/*
 * Three client-event filter states, each carrying a fixed integer id returned by id().
 */
package ru.pelraro.android.optimum.logic.filters;

public enum ClientEventsState {
    NONE(0),
    ALL(1),
    OVERDUE(2);

    private int _id;

    private ClientEventsState(int id) {
        this._id = id;
    }

    public int id() {
        return this._id;
    }
}
