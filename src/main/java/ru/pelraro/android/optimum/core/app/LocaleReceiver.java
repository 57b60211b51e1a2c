/*
 * On every broadcast it receives, reloads the default string values held by Attributes using the
 * given context.
 */
package ru.pelraro.android.optimum.core.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.pelraro.android.optimum.logic.common.Attributes;

public class LocaleReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Attributes.loadDefaultStringValueFor(context);
    }
}
