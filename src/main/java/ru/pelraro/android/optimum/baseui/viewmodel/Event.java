/*
 * Wraps a value so it is delivered once: getValueAndHandle returns it on the first call and null
 * afterwards, while getValue returns it every time.
 */
package ru.pelraro.android.optimum.baseui.viewmodel;

public class Event<T> {
    private boolean _isHandled = false;

    private T _value;

    public Event(T value) {
        _value = value;
    }

    public T getValue() {
        return _value;
    }

    public T getValueAndHandle() {
        if (!_isHandled) {
            _isHandled = true;
            return _value;
        }

        return null;
    }

    public boolean isHandled() {
        return _isHandled;
    }

    public void handle() {
        _isHandled = true;
    }
}
