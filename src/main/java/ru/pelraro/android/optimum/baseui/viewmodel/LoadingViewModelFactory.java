/*
 * Creates view models by reflection through a public (Application, Bundle) constructor. For
 * LoadingViewModel subclasses it starts the first load with the same arguments once construction
 * has finished. Any reflection failure is logged and ends in a RuntimeException.
 */
package ru.pelraro.android.optimum.baseui.viewmodel;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.lang.reflect.InvocationTargetException;

import ru.pelraro.android.optimum.baseui.log.Logger;

/**
 * Factory class for {@link LoadingViewModel}
 */
public class LoadingViewModelFactory implements ViewModelProvider.Factory {

    private Application _application;
    private Bundle _args;

    public LoadingViewModelFactory(Application application, Bundle args) {
        _application = application;
        _args = args;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        T result = null;
        try {
            // getConstructor finds only public constructors with exactly these parameter types. A
            // model without one ends in NoSuchMethodException and then the RuntimeException below.
            result = modelClass.getConstructor(Application.class, Bundle.class).newInstance(_application, _args);
        } catch (IllegalAccessException e) {
            Logger.get().error("Error: ", e);
        } catch (InstantiationException e) {
            Logger.get().error("Error: ", e);
        } catch (InvocationTargetException e) {
            Logger.get().error("Error: ", e);
        } catch (NoSuchMethodException e) {
            Logger.get().error("Error: ", e);
        }
        if (result != null) {
            // Starting the load here rather than in the constructor ensures the subclass's field
            // initializers have run before load reads them.
            if (result instanceof LoadingViewModel)
                ((LoadingViewModel) result).loadAsync(_args);
            return result;
        } else {
            throw new RuntimeException("Can't create view model instance");
        }
    }
}
