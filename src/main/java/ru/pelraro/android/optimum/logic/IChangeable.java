/*
 * Change flag that can be read and cleared through setUnchanged.
 */
package ru.pelraro.android.optimum.logic;

public interface IChangeable
{
    public boolean isChanged();
    public void setUnchanged();
}
