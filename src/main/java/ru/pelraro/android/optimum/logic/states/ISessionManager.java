package ru.pelraro.android.optimum.logic.states;

import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.IDocumentsCollection;
import ru.pelraro.android.optimum.logic.scripts.Script;

/**
 * Представляет интерфейс для работы с документом через скрипты.
 * 
 */
public interface ISessionManager extends IDocumentsCollection
{
	/**
	 * Возвращает сессии для используемых типов документов.
	 */
	public Session[] getSessions();
	
	/**
	 * Возвращает текущую сессию.
	 */
	public Session getSession();
	
	/**
	 * Устанавливает сессионный документ.
	 * @param doc Документ.
	 */
	public void applySessionDocument(Document doc);	
	
	/**
     * Возвращает максимально возможное вычисляемое поле в сессии
     */
    public AttributeValue getMaxCalculatedNode();
    
    /**
     * Возвращает признак того, что функции скриптов поддерживаются данной сессией
     */
    public boolean isScriptSupported(); 
    
    /**
     * Инициализирует все внутренние переменные скриптов и при необходимости производит расчет
     */
    public Script getScript();
    
    /**
     * Возвращает признак того, какие в данный момент используются данные для ПС:
     * по документу или по складу
     */
    public AttributeValue getCalcTypePS();
    
    /**
     * Устанавливает вычисляемые переменные, которые связаны со скриптом
     * 
     * @param key Булево значение, показывающее, что нужно пересчитать скрипт.
     *  Если null, то текущее значение останется без изменений
     * @param value Вычисляемое поле для магазина. Если null, то текущее значение останется без изменений 
     */
    public void setCalculatedNodeInfoForScript(AttributeValue key, AttributeValue value);
    
    /**
     * Перезапускает и выставляет вычисляемые переменные, которые связаны со скриптом
     * 
     * @param key Смотри setCalculatedNodeInfoForScript
     */
    public void reloadCalculatedNodeInfoForScript(AttributeValue key);
}
