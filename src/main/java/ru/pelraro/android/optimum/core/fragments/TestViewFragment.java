/*
 * Runs a timed test as a paged view in which each page is one question and questions are grouped
 * into consecutive blocks. Navigation is held to the current block by moving the first and last
 * reachable pages forward as questions are finished. Answering a question, or the expiry of the
 * question, block or test timer, leads to optional statistics screens and then to the next
 * question, the next block or the farewell dialog. Dialog ids double as request codes, so
 * onActivityResult resumes the flow from whichever dialog or statistics screen returned.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.ReportViewActivity;
import ru.pelraro.android.optimum.core.data.TestViewData;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.logic.EducationTimerContext;
import ru.pelraro.android.optimum.core.reports.mo.stat.TestStatisticCreator;
import ru.pelraro.android.optimum.logic.edu.Block;
import ru.pelraro.android.optimum.logic.edu.Question;
import ru.pelraro.android.optimum.logic.edu.Test;
import ru.pelraro.android.optimum.core.reports.mo.stat.TestStatisticReportView;

public class TestViewFragment extends EducationViewFragment implements TestPageViewFragment.OnTestPageListener {

	/**
	 * Used both to open dialogs and as request codes matched in onActivityResult; the AFTER_
	 * values are only used as request codes for the statistics screen.
	 */
	private static final int DIALOG_CONFIRM_FINISH_TEST	= 1002;
	private static final int DIALOG_HELLO				= 1003;
	private static final int DIALOG_GOODBYE				= 1004;
	private static final int DIALOG_PAUSE				= 1005;
	private static final int DIALOG_AFTER_QUESTION		= 1006;
	private static final int DIALOG_AFTER_BLOCK			= 1007;
	private static final int DIALOG_AFTER_TEST			= 1008;
	private static final int DIALOG_NOTHING_TO_SHOW		= 1009;

	private TestViewData _data;
	
	/**
	 * Index of the current block, starting at 0; it selects the block's page range, its block
	 * timer and its statistics.
	 */
	private int _blockPosition;
	/**
	 * Timer shown in the timer menu item: 0 question, 1 block, 2 test.
	 */
	private int _chosenTimerId = 0;

	private MenuItem _timerMenuItem;
	private MenuItem _pauseMenuItem;
	
	/**
	 * Cached so that onCreateOptionsMenu can restore the timer title when the menu is rebuilt.
	 */
	private String _timerTitle;

	/**
	 * Set when the question timer runs out and consumed in onPageScrollStateChanged once the pager
	 * settles.
	 */
	private boolean _previousQuestionExpired = false;
	
	// Таймеры
	private EducationTimerContext _timers = new EducationTimerContext();

	// Слушатель таймеров
	private EducationTimerContext.OnChangeListener _onTimeChangedListener = new EducationTimerContext.OnChangeListener() {
		
		// Only the timer currently shown refreshes the title; ticks of the other timers are
		// ignored.
		@Override
		public void onChanged(int timerId, long time) {
			if (_chosenTimerId == timerId)
				updateTimer(timerId);
		}

		// If the shown timer is disabled, the display moves on to another enabled timer.
		@Override
		public void onEnabled(int timerId, boolean isEnabled, long time) {
			if (isEnabled) {
				onChanged(timerId, time);
			} else {
				if (_chosenTimerId == timerId)
					switchTimer();
			}
		}

		@Override
		public void onExpired(int timerId) {
			switch (timerId) {
			case 0: // question timer
				onQuestionComplete();
				// Set after onQuestionComplete, which may already have started the move to the
				// next page; the earlier pages are locked once scrolling stops.
				_previousQuestionExpired = true;
				break;
			case 1: // block timer
				onBlockComplete();
				break;
			case 2: // test timer
				onTestComplete();
				break;
			}
		}

	};
	
	public TestViewFragment() {
		super();
		
		setHasOptionsMenu(true);
	}
	
	public static TestViewFragment newInstance(Bundle data) {
		TestViewFragment f = new TestViewFragment();
		f.setArguments(data);
		
		return f;
	}
	
	@Override
	protected void onCreateDialog(int id, Bundle data) {
		// The timers stay paused while a dialog is open and resume in onActivityResult when its
		// result arrives.
		_timers.pause();
		
		switch (id) {
		case DIALOG_HELLO:
			data.putString("message",
						   _data.getStartDialogText());
			data.putBoolean("cancelable", false);
			
			DialogsFragment.oneButtonDialog(this, id, data);
			break;
		case DIALOG_GOODBYE: {
			String text = _data.getGoodbyeDialogText();
			// A null or blank farewell text, such as "  ", falls back to the default finish
			// message.
			if (text == null || text.trim().length() <= 0) {
				text = getString(R.string.test_dialog_finish);
			}
			
			data.putString("message", text);
			data.putBoolean("cancelable", false);
			
			DialogsFragment.oneButtonDialog(this, id, data);
		}
			break;
		case DIALOG_CONFIRM_FINISH_TEST:
			data.putInt("message_resid", R.string.test_dialog_confirm_finish);
			data.putBoolean("cancelable", false);
			
			DialogsFragment.twoButtonDialog(this, id, data);
			break;
		case DIALOG_NOTHING_TO_SHOW:
			data.putInt("message_resid", R.string.test_dialog_nothing_to_show);
			data.putBoolean("cancelable", false);

			DialogsFragment.oneButtonDialog(this, id, data);
			break;
		case DIALOG_PAUSE:
			data.putInt("message_resid", R.string.dialog_pause);
			data.putBoolean("cancelable", false);

			DialogsFragment.oneButtonDialog(this, id, data);
			break;
		}
	    
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		_timers.resume();
		
		switch (requestCode) {
		case DIALOG_HELLO:
			break;
		case DIALOG_GOODBYE: {
			// The result sent to the calling activity depends on whether finishing the test
			// succeeded.
			getActivity().setResult(
					(_data.finishTest()) ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
			getActivity().finish();
		}
			break;
		case DIALOG_PAUSE:
			break;
		case DIALOG_AFTER_QUESTION:
			finishQuestion();
			break;
		case DIALOG_AFTER_BLOCK:
			finishBlock();
			break;
		case DIALOG_AFTER_TEST:
			onCreateDialog(DIALOG_GOODBYE);
			break;
		case DIALOG_NOTHING_TO_SHOW:
			onCreateDialog(DIALOG_GOODBYE);
			break;
		default:
			// Confirming the finish stops every timer and goes to the farewell; cancelling only
			// resumes the timers.
			if (resultCode == Activity.RESULT_OK && requestCode == DIALOG_CONFIRM_FINISH_TEST) {
				_timers.stopTimers();
				onCreateDialog(DIALOG_GOODBYE);
				break;
			}
		}
		
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected Fragment getPage(int position) {
		TestPageViewFragment f = new TestPageViewFragment();
		// The page calls onAnswer on its parent fragment, this one.
		f.setQuestion(_data.getQuestion(position));
		// The arguments keep the page's position, for the page the system makes again (a turn).
		f.setArguments(new Bundle());
		f.getArguments().putInt(TestPageViewFragment.KEY_POSITION, position);
		
		return f;
	}

	@Override
	protected TestViewData getInitableData() {
		// Created lazily, so every call returns the same instance.
		if (_data == null) {
			_data = new TestViewData();
		}
		
		return _data;
	}

	@Override
	public void onAnswer(Question q) {
		// Follows the same path as an expired question timer but leaves the expiry flag unset, so
		// the answered page stays reachable.
		onQuestionComplete();
	}
	
	@Override
	public void onBackPressed() {
		onCreateDialog(DIALOG_CONFIRM_FINISH_TEST);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_test_view, menu);
		
		_timerMenuItem = menu.findItem(R.id.action_timer);
		_pauseMenuItem = menu.findItem(R.id.action_pause);
		
		// The timer item is hidden when no timer is enabled, for example when the test, block and
		// question times are all zero.
		_timerMenuItem.setVisible(_timers.hasEnabledTimers());
		_timerMenuItem.setTitle(_timerTitle);

		_pauseMenuItem.setVisible(_data.isPauseEnabled());

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem aItem) {
		int itemId = aItem.getItemId();
		if (itemId == R.id.action_timer) {
			switchTimer();
			return true;
		}
		if (itemId == R.id.action_pause) {
			onCreateDialog(DIALOG_PAUSE);
			return true;
		}
		return super.onOptionsItemSelected(aItem);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The fragment reacts to timer events only between onResume and onPause.
		_timers.addListener(_onTimeChangedListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		_timers.removeListener(_onTimeChangedListener);
	}

	@Override
	protected void onNothingToShow() {
		onCreateDialog(DIALOG_NOTHING_TO_SHOW);
	}

	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		
		// Each newly selected page shows its question timer first.
		_chosenTimerId = 0;
		
		int pos = getCurrentPage();
		// Uses the page position as the key, so the question's timer is restored for that page or
		// set from the question's time.
		initTimer(0, _data.getQuestionTime(pos), pos);

		getActivity().invalidateOptionsMenu();
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		super.onPageScrollStateChanged(state);
		
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			// After an expired question the first page moves to the current one, so none of the
			// earlier pages can be swiped back to.
			if (_previousQuestionExpired) {
				_previousQuestionExpired = false;
				
				if (getCurrentPage() != getFirstPage()) {
					setFirstPage(getCurrentPage());
					
					notifyPagesChanged();
				}
			}
		}
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);
		
	}


	@Override
	protected void onLoadFinished() {
		if (_data.getQuestionsCount() > 0) {
			setPageCount(_data.getQuestionsCount());

			// Both bounds start at the block's first page, so only that page is reachable until
			// finishQuestion widens the range.
			setFirstPage(_data.getBlockStart(_blockPosition));
			setLastPage(_data.getBlockStart(_blockPosition));
			
			initTimers();
		}
		
		super.onLoadFinished();

		String text = _data.getStartDialogText();
		if (text != null && text.trim().length() > 0) {
			// Posted so that the greeting opens after onLoadFinished and the base class's own
			// handling have returned.
			_handler.post(new Runnable() {
				
				@Override
				public void run() {
					onCreateDialog(DIALOG_HELLO);
				}
			});
		}
	}


	private void gotoStatisticActivity(int requestCode, String title, String subtitle, Bundle bundle) {
		Intent i = new Intent(getActivity(), ReportViewActivity.class);

		Bundle b = new Bundle();
		b.putInt("key_report_type", TestStatisticReportView.REPORT_ID);

		if (bundle != null) {
			// Without a bundle neither the statistics nor this flag reach the report screen.
			bundle.putBoolean("key_show_correct_answer", _data.isShowFullStatistic());

			b.putAll(bundle);
		}
		i.putExtra("KEY_BUNDLE", b);

		i.putExtra("KEY_TITLE", title);
		i.putExtra("KEY_SUBTITLE", subtitle);

		// The request code decides where onActivityResult continues: the next question, the next
		// block or the farewell.
		startActivityForResult(i, requestCode);
	}

	// Timer ids: 0 - question, 1 - block, 2 - test
	private void initTimers() {
		// The test and block timers are reset to their full durations, while the question timer is
		// restored for the current page.
		int pos = getCurrentPage();
		
		initTimer(2, _data.getTestTime());
		initTimer(1, _data.getBlockTime(_blockPosition));
		initTimer(0, _data.getQuestionTime(pos), pos);
		
		_timers.startTimers();
		getActivity().invalidateOptionsMenu();
	}

	private void initTimer(int timerId, long duration) {
		initTimer(timerId, duration, -1);
	}

	// dataId == -1 means the timer is not bound to a question and is simply reset
	private void initTimer(int timerId, long duration, int dataId) {
		EducationTimerContext.EducationTimer timer = _timers.getTimer(timerId);

		if (dataId != -1)
			timer.restoreOrSetTime(duration, dataId);
		else
			timer.setTime(duration);
			
		// A duration of zero or less leaves the timer disabled, which hides it from switchTimer
		// and the menu.
		timer.setEnabled(timer.getTime() > 0L);
	}

	private void updateTimer(int timerId) {
		EducationTimerContext.EducationTimer t = _timers.getTimer(timerId);
		String title = t.getTitle(getActivity());
		
		// Requires onCreateOptionsMenu to have run, since _timerMenuItem is set only there.
		_timerTitle = getString(R.string.title_timer, title, t.getTimeFormatted());

		_timerMenuItem.setTitle(_timerTitle);
	}

	// Moves to the next enabled timer, cycling through all of them
	private void switchTimer() {
		EducationTimerContext.EducationTimer t = null;
		
		// The loop visits the timers in the order 0, 1, 2 and stops at the first enabled one or
		// after a full cycle; from 0 with timer 1 disabled and 2 enabled, it picks 2.
		int id = _chosenTimerId;
		int firstId = id;
		do {
			id = getNextTimer(id);
			
			t = _timers.getTimer(id);
		} while (t.isEnabled() == false && id != firstId);
		
		_chosenTimerId = id;
		// If the cycle returns to a disabled starting timer, the title is left as it was.
		if (t.isEnabled())
			updateTimer(_chosenTimerId);
	}
	
	// Actions

	/**
	 * Завершение тестирования на вопросе
	 */
	private void onQuestionComplete() {
		// When statistics are shown, the step to the next question waits for the report screen to
		// return with DIALOG_AFTER_QUESTION.
		if (_data.isShowingQuestionStatistic(getCurrentPage())) {
			Bundle bundle = new Bundle();
	
			Question question = _data.getQuestion(getCurrentPage());
			bundle.putSerializable("key_statistic_items",
								   TestStatisticCreator.getInstance().getQuestionStatistic(question,
										   _data.isShowFullStatistic()));
	
			gotoStatisticActivity(DIALOG_AFTER_QUESTION,
					getString(R.string.title_statistic_question),
					question.getQuestion(), bundle);
		} else {
			finishQuestion();
		}

	}

	private void finishQuestion() {
		int pos = getCurrentPage() + 1;
		int lastPage = getLastPage();

		// Passing the block's end finishes the block. For a block spanning pages 3 to 5, finishing
		// page 5 gives 6, which is past the end.
		if (pos > _data.getBlockEnd(_blockPosition)) {
			onBlockComplete();
		} else {
			// The reachable range grows one page at a time: on page 3 with last page 3, last
			// becomes 4 before the move. After a swipe back the range is already wide enough.
			if (pos > lastPage) {
				lastPage++;
				
				setLastPage(lastPage);
				notifyPagesChanged();
			}
			
			setCurrentPage(pos);
		}
	}

	private void onBlockComplete() {
		if (_data.isShowingBlockStatistic(_blockPosition)) {
			Bundle bundle = new Bundle();
	
			Block block = _data.getBlock(_blockPosition);
			bundle.putSerializable("key_statistic_items", 
					TestStatisticCreator.getInstance().getBlockStatistic(block,
							_data.isShowFullStatistic()));
	
			bundle.putString("key_statistic_header",
					TestStatisticCreator.getInstance().getBlockHeader(getContext(), block));
	
			gotoStatisticActivity(DIALOG_AFTER_BLOCK, getString(R.string.title_statistic_block),
					block.getName(), bundle);
		} else {
			finishBlock();
		}
	}

	private void finishBlock() {
		// Block timer expiry reaches here too, through onBlockComplete, skipping the rest of the
		// block's questions.
		_blockPosition++;

		if (_blockPosition < _data.getBlocksCount()) {
			// The new block's range starts collapsed to its first page, just as in onLoadFinished.
			setFirstPage(_data.getBlockStart(_blockPosition));
			setLastPage(_data.getBlockStart(_blockPosition));
	
			initTimer(1, _data.getBlockTime(_blockPosition));

			notifyPagesChanged();
			
			setCurrentPage(getFirstPage());
		} else {
			onTestComplete();
		}
	}

	private void onTestComplete() {
		// Stopping first keeps any timer from expiring again while the statistics or the farewell
		// are on screen.
		_timers.stopTimers();

		if (_data.isShowingTestStatistic()) {
			Bundle bundle = new Bundle();
	
			Test test = _data.getTest();
	
			bundle.putSerializable("key_statistic_items", 
					TestStatisticCreator.getInstance().getTestStatistic(getContext(), test,
							_data.isShowFullStatistic()));
			bundle.putString("key_statistic_header",
					TestStatisticCreator.getInstance().getTestHeader(getContext(), test));
	
			gotoStatisticActivity(DIALOG_AFTER_TEST, getString(R.string.title_statistic_test),
					test.getTitle(), bundle);
		} else {
			onCreateDialog(DIALOG_GOODBYE);
		}
	}
	
	private int getNextTimer(int id) {
		// Cycles 0 to 1 to 2 and back to 0; any other id gives -1.
		switch (id) {
		case 2:
			return 0;
		case 0:
			return 1;
		case 1:
			return 2;
		}
		
		return -1;
	}
	
}
