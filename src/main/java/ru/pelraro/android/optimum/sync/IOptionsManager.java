package ru.pelraro.android.optimum.sync;

import ru.pelraro.android.optimum.sync.options.OptionValue;

/**
 * Named option store used by sync; the instance comes from SyncConfig.setOptionsManager.
 */
public interface IOptionsManager {

    /**
     * Получить опцию по имени
     * @param name имя
     * @return опция, или null, если такой опции нет
     */
    public OptionValue get(String name);

    /**
     * Получить опцию по имени
     * @param name имя
     * @param defaultValue значение по-умолчанию
     * @return опция, или defaultValue, если такой опции нет
     */
    public OptionValue get(String name, OptionValue defaultValue);

    /**
     * Проверить, есть ли сохраненная опция
     * @param name имя
     * @return true, если опция есть, иначе false
     */
    public boolean isExists(String name);

    /**
     * Установить новое значение опции
     * @param name имя
     * @param opt значение
     */
    public void set(String name, OptionValue opt);

    /**
     * Удалить опцию из хранилища
     * @param name имя
     */
    public void remove(String name);
}
