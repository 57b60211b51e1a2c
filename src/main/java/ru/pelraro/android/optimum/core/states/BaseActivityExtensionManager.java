/*
 * Fans each activity lifecycle callback out to every registered extension in registration order,
 * so a BaseActivity can hold this one IBaseActivityExtension and drive many. registerExtension and
 * unregisterExtension edit the list that every callback walks with a for-each loop. Because of
 * that loop, changing the list from inside a callback makes the ArrayList iterator throw
 * ConcurrentModificationException.
 */
package ru.pelraro.android.optimum.core.states;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.BaseActivity;
import ru.pelraro.android.optimum.core.common.IBaseActivityExtension;

/**
 * Класс менеджер расширений для Activity.
 * <p>Класс использует паттерн проектирования <b>"Компоновщик"</b> для того,
 * чтобы можно было работать с набором расширений, единообразно как с
 * единственным объектом</p>
 */
public class BaseActivityExtensionManager implements IBaseActivityExtension
{
    /**
     * The list keeps insertion order and allows duplicates, so an extension registered twice
     * receives every callback twice.
     */
    private List<IBaseActivityExtension> _extensions = new ArrayList<IBaseActivityExtension>();

    /**
     * Регистрация расширения.
     * @param extension
     */
    public void registerExtension(IBaseActivityExtension extension)
    {
        // There is no duplicate check here.
        _extensions.add(extension);
    }

    /**
     * Дерегистрация расширения.
     * @param extension
     */
    public void unregisterExtension(IBaseActivityExtension extension)
    {
        // ArrayList.remove(Object) drops only the first entry equal to the argument, and does
        // nothing if the extension was never registered.
        _extensions.remove(extension);
    }

    @Override
    public void onStart(BaseActivity activity)
    {
        // If an extension throws, the extensions after it in the list do not receive the call; the
        // other callbacks behave the same way.
        for (IBaseActivityExtension extension: _extensions)
        {
            extension.onStart(activity);
        }
    }

    @Override
    public void onStop(BaseActivity activity)
    {
        for (IBaseActivityExtension extension: _extensions)
        {
            extension.onStop(activity);
        }
    }

    @Override
    public void onCreate(BaseActivity activity, Bundle savedInstanceState)
    {
        for (IBaseActivityExtension extension: _extensions)
        {
            extension.onCreate(activity, savedInstanceState);
        }
    }

    @Override
    public void onDestroy(BaseActivity activity)
    {
        for (IBaseActivityExtension extension: _extensions)
        {
            extension.onDestroy(activity);
        }
    }

    @Override
    public void onResume(BaseActivity activity)
    {
        for (IBaseActivityExtension extension: _extensions)
        {
            extension.onResume(activity);
        }
    }

    @Override
    public void onPause(BaseActivity activity)
    {
        for (IBaseActivityExtension extension: _extensions)
        {
            extension.onPause(activity);
        }
    }

    @Override
    public void onWindowFocusChanged(BaseActivity activity, boolean hasFocus)
    {
        for (IBaseActivityExtension extension: _extensions)
        {
            extension.onWindowFocusChanged(activity, hasFocus);
        }
    }
}
