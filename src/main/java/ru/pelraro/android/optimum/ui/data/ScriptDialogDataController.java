package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.logic.RejectReason;
import ru.pelraro.android.optimum.ui.ScriptDialogActivity;
import ru.pelraro.android.optimum.ui.common.IChooserContext;
import ru.pelraro.android.optimum.ui.listitems.Item;
import ru.pelraro.android.optimum.ui.states.AbstractState;
import ru.pelraro.android.optimum.ui.states.DataContainer;
import ru.pelraro.android.optimum.ui.states.IEditingManager;
import ru.pelraro.android.optimum.ui.states.ScriptEditingManager;

public class ScriptDialogDataController extends AbstractState 
	implements ScriptEditingManager.ScriptRejectReasonCallback
{
	private int _index;
	private ScriptEditingManager _sem;
	
	private IChooserContext<RejectReason> _reject;
	
	@Override
	protected Class<? extends Activity> activityClass()
	{
		return ScriptDialogActivity.class;
	}
	
	@Override
	protected void initState(DataContainer data)
	{
		super.initState(data);

		_sem = (ScriptEditingManager)data.get(IEditingManager.class);
		// The starting index is the manager's current session, taken once at init; later moves
		// change only the local index.
		_index = _sem.currentSessionIndex();
	}
	
	@Override
	public int getItemCount()
	{
		return _sem.getSessionCount();
	}
	
	@Override
	public Item getItem(int position)
	{
		// Always null: this dialog shows one document at a time by index, not a list of items.
		return null;
	}
	
	/**
	 * Возвращает текущий индекс документа
	 * @return - индекс
	 */
	public int getCurrentDocIndex()
	{
		return _index;
	}
	
	/**
	 * Возвращает наименование выбранного скрипта
	 * @return - наименование
	 */
	public String getScriptName()
	{
		return _sem.getScriptName();
	}
	
	/**
	 * Проверяет возможность сохранения всей информации по
	 * скрипту (доступная информация)
	 * @return - да/нет
	 */
	public boolean canSaveAll()
	{
		return _sem.canSaveAll();
	}
	
	/**
	 * Возвращает наименование документа по заданному индексу
	 * @return - наименование
	 */
	public String getDocName()
	{
		return _sem.getDocName(_index);
	}
	
	/**
	 * Возвращает номер документа, соответствующий данному скрипту
	 * @return - номер документа
	 */
	public String getDocNumber()
	{
		return _sem.getDocumentNumber(_index);
	}
	
	/**
	 * Проверяет признак обязательности документа для исполнения в рамках скрипта
	 * @return - значение признака
	 */
	public boolean isDocRequired()
	{
		return _sem.isSessionRequired(_index);
	}
	
	/**
	 * Проверяет признак заполнения/незаполнения документа в рамках скрипта
	 * @return - значение признака
	 */
	public boolean isDocCompleted()
	{
		return _sem.isSessionCompleted(_index);
	}
	
	/**
	 * Проверяет признак разблокированности документа в скрипте
	 * для заполнения
	 * @return - значение признака
	 */
	public boolean isDocEnabled()
	{
		return _sem.isSessionEnabled(_index);
	}
	
	/**
	 * Переходит на следующий документ скрипта (инкрементация индекса)
	 */
	public void nextAction()
	{
		// The index is clamped to the range 0 to count minus 1. With 3 sessions, index 2 stays at
		// 2. Listeners are notified even when the index did not move.
		if (_index < _sem.getSessionCount() - 1)
			_index++;
		fireDataChanged();
	}
	
	/**
	 * Переходит на предыдущий документ скрипта (декрементация индекса)
	 */
	public void prevAction()
	{
		if (_index > 0)
			_index--;
		fireDataChanged();
	}
	
	/**
	 * Переходит к текущему документу (текущая сессия менеджера скрипта)
	 */
	public void gotoCurrent()
	{
		int index = _sem.currentSessionIndex();
		// Opens the manager's current session, ignoring the index browsed in this dialog;
		// gotoEditor uses the browsed index instead.
		_sem.gotoSession(index);
	}
	
	/**
	 * Производит переход к редактору документа 
	 * (редактирование документа по заданному индексу)
	 */
	public void gotoEditor()
	{
		_sem.gotoSession(_index);
	}
	
	/**
	 *  Производит сохранение всех документов скрипта
	 */
	public void saveAll()
	{
		_sem.saveAll();
	}
	
	/**
	 *  Производит отмену создания всех документов скрипта
	 */
	public void discardAll()
	{
		_sem.discardAll(this);
	}
	
	/**
	 * (для {@link ScriptEditingManager.ScriptRejectReasonCallback}) Создание диалога, точнее его контекста, на 
	 * отображение причин отказа из скрипта
	 */
	@Override
	public void scriptRejectReasonDialog(
			IChooserContext<RejectReason> chooser)
	{
		// The chooser is kept before the dialog is shown so the activity can read it back through
		// getRejectReasons when building the dialog.
		_reject = chooser;
		getActivity().showDialog(R.id.DIALOG_VISIT_REJECT_REASON);
	}
	
	/**
	 * Функция, возвращающая контекст с причинами отказа для скрипта
	 * (результат работы {@link #scriptRejectReasonDialog(IChooserContext)})
	 * @return список причин отказа для скрипта
	 */
	public IChooserContext<RejectReason> getRejectReasons()
	{
		return _reject;
	}
}
