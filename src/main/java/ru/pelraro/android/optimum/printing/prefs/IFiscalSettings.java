package ru.pelraro.android.optimum.printing.prefs;

import ru.pelraro.android.optimum.printing.printing.RemoteSettings;

/**
 * Connection settings of the fiscal printer.
 */
public interface IFiscalSettings {
    /**
     * Возвращает адрес фискального регистратора.
     */
    String getFiscalPrinterAddress();

    /**
     * Возвращает интерфейс подключения к фискальному регистратору.
     */
    RemoteSettings.ConnectionType getFiscalPrinterConnection();
}
