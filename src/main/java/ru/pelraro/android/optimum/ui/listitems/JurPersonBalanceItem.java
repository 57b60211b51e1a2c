package ru.pelraro.android.optimum.ui.listitems;

import java.util.Date;

/**
 * Строка с информацией об истории баланса клиента.
 *
 */
public class JurPersonBalanceItem implements Item {

    public double balance;
    public Date date;
    public double debt;
    public double limit;
}
