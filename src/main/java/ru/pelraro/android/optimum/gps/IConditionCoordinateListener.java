package ru.pelraro.android.optimum.gps;

/**
 * You have an access to ICondition from list which specified by it's id. If ICondition is fine regarding
 * current coordinates, then update will be performed.
 *
 *
 */
public interface IConditionCoordinateListener extends ICoordinateListener {
    /**
     * Index of the condition in the list passed to the wrapper; it must be below that list's size
     * for updates to pass.
     */
    int getConditionId();
}
