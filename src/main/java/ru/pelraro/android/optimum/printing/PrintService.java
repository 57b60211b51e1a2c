/*
 * Holds the integration that supplies the Android context; init must run before getContext, which
 * otherwise dereferences a null field.
 */
package ru.pelraro.android.optimum.printing;

import android.content.Context;

public class PrintService {
   private static IIntegration _integration;

    public static void init(IIntegration integration) {
        _integration = integration;
    }

    public static @Deprecated
    Context getContext() {
        return _integration.getContext();
    }

    public interface IIntegration {
        Context getContext();
    }
}
