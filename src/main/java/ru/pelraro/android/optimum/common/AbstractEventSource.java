package ru.pelraro.android.optimum.common;

import java.util.ArrayList;

/**
 * Класс, реализующий процесс оповещения объектов, заинтересованных в событии.
 *
 * @param <TEventListener>Тип интерфейса <TEventListener> (обработчика события)
 * @param <TEventType>Тип класса описатель события <TEventType>.
 */
public abstract class AbstractEventSource<TEventListener, TEventType> {

	/**
	 * Listeners are held in the order they were added and are notified in that order. The same
	 * listener can be added more than once.
	 */
	private ArrayList<TEventListener> listeners = new ArrayList<TEventListener>(10);
	
	/**
	 * Добавить обработчик<TEventListener> события <TEventType>.
	 * */
	public void addListener(TEventListener listener) {
	    listeners.add(listener);
	}

	/**
	 * Удалить обработчик<TEventListener> события <TEventType>.
	 * */
	public boolean removeListener(TEventListener listener) {
	    // Removes only the first matching entry and reports whether one was found.
	    return listeners.remove(listener);
	}
	
	/**
	 * Удалить все обработчики.
	 * */
	public void removeListeners() {
		listeners.clear();
	}
	
	/**
	 * Оповестить все подписанные обработчики<TEventListener> о событии<TEventType>.
	 * */
	public void fireEvent(TEventType event) {
		// Adding or removing a listener from inside notifyListener changes the list during
		// iteration and will throw ConcurrentModificationException.
		for (TEventListener listener : listeners) {
			notifyListener(listener, event);
		}
	}

	/**
	 * Уведомить обработчик<TEventListener> события <TEventType>.
	 * */
	protected abstract void notifyListener(TEventListener listener, TEventType event);
}
