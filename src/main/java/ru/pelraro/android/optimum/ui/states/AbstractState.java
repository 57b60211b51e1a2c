/*
 * Base for the states of the screen state machine, tying each state to the activity that shows it.
 * The machine calls create, which stores the machine, runs initState either at once or on an
 * InitializeAsyncTask, and then starts the state's activity. The activity later calls bind, and
 * leave, reenter and destroy detach, restore or finish it, each calling a matching hook for
 * subclasses. Navigation helpers forward to the stored machine, so they work only after create.
 */
package ru.pelraro.android.optimum.ui.states;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;

import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.Set;

import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.logic.DayManager;
import ru.pelraro.android.optimum.logic.filters.IFilter;
import ru.pelraro.android.optimum.ui.states.initialization.IAsyncInitializationListener;
import ru.pelraro.android.optimum.ui.states.initialization.InitializeAsyncTask;
import ru.pelraro.android.optimum.ui.states.initialization.WeakListener;

public abstract class AbstractState implements IState {
	private FSMachine _fsm; // Конечный автомат
	private IStateUI _stateUI; // Интерфейс состояния
	private InitializeAsyncTask _initializeTask;
	protected boolean _isDestroyed = false;

	private boolean _marked = false;

	/**
	 * A soft reference, so the back listener may be collected and is then skipped.
	 */
	private SoftReference<IStateListener> _listener = null;

	/**
	 * Wrapped listeners handed to the initialization task; removal builds a new wrapper and so
	 * relies on WeakListener equality to find the stored one.
	 */
	private Set<WeakListener> _listenerInitialize = new HashSet<WeakListener>();

	/**
	 * Конструктор.
	 * 
	 */
	public AbstractState() {
	}

	public void setStateListener(IStateListener listener) {
		_listener = new SoftReference<IStateListener>(listener);
	}

	/**
	 * Возвращает класс отображения состояния.
	 * 
	 * @return класс
	 */
	protected abstract Class<? extends Activity> activityClass();

	protected boolean isSupportAsyncInitialization() {
		return false;
	}

	public boolean isAsyncInitializationInProgress() {
		return isSupportAsyncInitialization()
				&& getInitializationStatus() == AsyncTask.Status.RUNNING;
	}

	public final boolean isAsyncInitializationComplete() {
		return !isSupportAsyncInitialization()
				|| getInitializationStatus() == AsyncTask.Status.FINISHED;
	}

	/**
	 * With no task started the status reads as PENDING, so a state that supports async
	 * initialization is neither running nor complete before create.
	 */
	private AsyncTask.Status getInitializationStatus() {
		return _initializeTask == null
				? AsyncTask.Status.PENDING
				: _initializeTask.getStatus();
	}

	public final void addListener(IAsyncInitializationListener listener) {
		_listenerInitialize.add(new WeakListener(listener));
	}

	public final void removeListener(IAsyncInitializationListener listener) {
		_listenerInitialize.remove(new WeakListener(listener));
	}

	public void initialize(Runnable runnable) {
		_initializeTask = new InitializeAsyncTask(_listenerInitialize);

		_initializeTask.execute(runnable);

	}

	public final void create(final FSMachine fsm, Activity fromActivity, final DataContainer data) {
		_fsm = fsm;
		_stateUI = null;
		// With async initialization the activity below is started at once, possibly before
		// initState has finished.
		if (isSupportAsyncInitialization()) {
			Runnable initialization = new Runnable() {
				@Override
				public void run() {
					initState(data);
				}
			};
			initialize(initialization);
		} else {
			initState(data);
		}

		fromActivity.startActivity(new Intent(fromActivity, activityClass()));
	}

	public final void reenter(Activity fromActivity) {
		reenterState();
		// The activity is started again only when no UI is bound, since leave with
		// keepActivityAlive keeps the old one bound.
		if (_stateUI == null) {
			fromActivity.startActivity(new Intent(fromActivity, activityClass()));
		}
	}

	public final void bind(IStateUI stateUI) {
		_stateUI = stateUI;
		bindState();
	}

	public final void leave(boolean keepActivityAlive) {
		IStateUI oldStateUI = _stateUI;

		// Keeping the activity alive leaves the UI bound; otherwise it is unbound before
		// beforeFinish and finish, and leaveState runs in both cases.
		if (oldStateUI != null && !keepActivityAlive) {
			_stateUI = null;

			oldStateUI.beforeFinish();

			Activity activity = oldStateUI.getActivity();

			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}

		leaveState();
	}

	public final void destroy() {
		// Listeners are cleared, the UI is unbound and its activity finished, and only then is the
		// destroyed flag set and destroyState called.
		if (this._listener != null) {
			this._listener.clear();
		}
		if (this._listenerInitialize != null) {
			this._listenerInitialize.clear();
		}
		IStateUI oldStateUI = _stateUI;

		_stateUI = null;

		if (oldStateUI != null) {
			oldStateUI.beforeFinish();

			Activity activity = oldStateUI.getActivity();

			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		_isDestroyed = true;

		destroyState();
	}

	public final boolean isMarked() {
		return _marked;
	}

	public final void setMarked(boolean marked) {
		_marked = marked;
	}

	public IFilter getFilter() {
		return null;
	}

	public void goBack() {
		if (this._listener != null) {
			// The listener hears of the back step before the machine performs it.
			IStateListener listener = this._listener.get();
			if (listener != null) {
				listener.onBack();
			}
		}
		back();
	}

	public final void goMarkedBack() {
		markedBack();
	}

	protected void initState(DataContainer data) {
	}

	protected void bindState() {
	}

	protected void reenterState() {
	}

	protected void leaveState() {
	}

	protected void destroyState() {
	}

	protected final void back() {
		_fsm.back();
	}

	protected final void markedBack() {
		_fsm.markedBack();
	}

	protected final void gotoState(Class<? extends IState> state, DataContainer data) {
		_fsm.gotoState(false, state, data);
	}

	protected final void gotoStateKeepAlive(Class<? extends IState> state, DataContainer data) {
		_fsm.gotoState(true, state, data);
	}

	protected final void replaceState(Class<? extends IState> state, DataContainer data) {
		_fsm.replaceState(state, data);
	}

	protected final void markedBackAndGotoState(Class<? extends IState> state, DataContainer data) {
		_fsm.markedBackAndGotoState(state, data);
	}

	protected final String getString(int resourceId) {
		return OptimumApplication.app().getResources().getString(resourceId);
	}

	protected final String getString(int resourceId, Object ... details) {
		return OptimumApplication.app().getResources().getString(resourceId, details);
	}

	protected final Resources getResources() {
		return OptimumApplication.app().getResources();
	}

	protected final void fireListChanged() {
		// Notifications are held back while async initialization runs and while the bound activity
		// is finishing; the bound UI must return a non-null activity here.
		if (_stateUI != null && !isAsyncInitializationInProgress()) {
			Activity activity = _stateUI.getActivity();

			if (!activity.isFinishing()) {
				_stateUI.notifyListChanged();
			}
		}
	}

	protected final void fireDataChanged() {
		if (_stateUI != null && !isAsyncInitializationInProgress()) {
			Activity activity = _stateUI.getActivity();

			if (!activity.isFinishing()) {
				_stateUI.notifyDataChanged();
			}
		}
	}

	public int getItemId(int position) {
		return position;
	}

	public Activity getActivity() {
		return _stateUI != null
				? _stateUI.getActivity()
				: null;
	}

	public String getOpeningToastMessage() {
		return _fsm.getOpeningToastMessage();
	}

	public String getOpeningToastCaption() {
		return _fsm.getOpeningToastCaption();
	}

	public boolean isReadOnly() {
		// Any day status other than NotBlocked makes the state read-only.
		DayManager.Status status = DayManager.getInstance().getStatus();
		return status != DayManager.Status.NotBlocked;
	}

	public boolean isDestoyed() {
		return _isDestroyed;
	}

}
