/*
 * Extends Exception directly rather than BusinessLogicException, and carries the client Person it
 * was raised for; getClient returns that reference unchanged.
 */
package ru.pelraro.android.optimum.logic.exception;

import ru.pelraro.android.optimum.logic.Person;

public class NotInRouteException extends Exception {
    private static final long serialVersionUID = -4049339926630722142L;
    private Person _client = null;

    public NotInRouteException(Person client) {
        this._client = client;
    }

    public Person getClient() {
        return _client;
    }

}
