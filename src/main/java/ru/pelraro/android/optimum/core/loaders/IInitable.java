package ru.pelraro.android.optimum.core.loaders;

import android.content.Context;
import android.os.Bundle;

public interface IInitable
{
    /**
     * Инициализация данных и параметров.
     * @param context контекст.
     * @param args аргументы для повторного вызова.
     */
    void initialize(Context context, Bundle args);

    /**
     * @return Аргументы, переданные в {@link #initialize(Context, Bundle)}.
     */
    Bundle getArguments();
    
    /**
     * @return true если инициализация прошла успешно.
     */
    boolean isInitialized();
    
    /**
     * @return Объект исключения в случае ошибки при инициализации.
     */
    Exception getException();
}
