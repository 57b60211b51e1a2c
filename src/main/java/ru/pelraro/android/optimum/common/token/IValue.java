package ru.pelraro.android.optimum.common.token;

import java.io.Serializable;

/**
 * Представление значения из справочноко
 *
 */
public interface IValue extends Serializable {
    /**
     * Идентификатор
     */
    int id();

    /**
     * Значение
     * @return String
     */
    String name();
}
