package ru.pelraro.android.optimum.common.options;

/**
 * Менеджер для хранения примитивных настроек в виде текстовых/целочисленных значении
  *
 */
public interface IOptionsManager {
    /**
     * Проверяет наличие опции.
     * @param name Имя опции.
     * @return true, если опция существует, иначе false.
     */
    boolean isExists(String name);

    /**
     * Возвращает значение из настроек по имени.
     * @param name         Имя опции.
     * @return Значение.
     */
    OptionValue get(String name);

    /**
     * Возвращает значение из настроек по имени.
     * Если значения нет, то возвращается значение по умолчанию.
     * @param name         Имя опции.
     * @param defaultValue Значение по умолчанию.
     * @return Значение.
     */
    OptionValue get(String name, OptionValue defaultValue);

    /**
     * Записывает значение опции по имени.
     * @param name  Имя опции.
     * @param value Значение.
     */
    void set(String name, OptionValue value);

    /**
     * Удаляет опцию с указанным именем.
     * @param name Имя опции.
     */
    void remove(String name);
}
