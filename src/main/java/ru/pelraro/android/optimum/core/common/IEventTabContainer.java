package ru.pelraro.android.optimum.core.common;

/**
 * Implemented by a container that can switch to its event tab.
 */
public interface IEventTabContainer
{
    /**
     * after call this method and return, 
     * BaseTabActivity need to change tab focused on "Event" tab
     */
    public void openEventTab();
}
