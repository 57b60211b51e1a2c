/*
 * Builds one question page of a test and writes the user's answer back into its Question. If no
 * question was set, createPageView takes one from the parent TestViewFragment's data using the
 * position argument. List-type answers get a drag-and-drop list with the material as header and
 * the answer button as footer. Other answers get a page with the material above and a text field
 * plus the button below. Earlier answers are restored into checked rows or the text field. The
 * answer button calls saveAnswer and then notifies the parent fragment if it implements
 * OnTestPageListener.
 */
package ru.pelraro.android.optimum.core.fragments;

import androidx.fragment.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.common.DragNDropListView;
import ru.pelraro.android.optimum.core.data.TestViewData;
import ru.pelraro.android.optimum.core.listitems.DraggableWrapperAdapter;
import ru.pelraro.android.optimum.core.listitems.ListFactory;
import ru.pelraro.android.optimum.core.listitems.TestChoiceAdapter;
import ru.pelraro.android.optimum.logic.edu.Question;

/**
 * Fragment creates "Show Question" page in test mode
 * It contains lists, ordered lists or one text field
 */
public class TestPageViewFragment extends EducationPageViewFragment {
	/**
	 * Argument key holding this page's index in the test's question list.
	 */
	static final String KEY_POSITION = "position";

	protected DragNDropListView _listView;
	protected EditText _editView;
	private Question _question;

	/**
	 * The answer is saved into the question before the parent fragment is told, so the listener
	 * sees the current answer.
	 */
	private View.OnClickListener _onAnswerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			saveAnswer();
			Fragment f = getParentFragment();
			if (f != null) {
				if (f instanceof OnTestPageListener) {
					((OnTestPageListener) f).onAnswer(_question);
				}
			}
		}
	};

	@Override
	protected View createPageView(LayoutInflater inflater, ViewGroup container) {
		// A page the system made again (a turn of the screen) takes its question from the test,
		// which keeps it with its answer.
		TestViewData test = ((TestViewFragment) getParentFragment()).getInitableData();
		// Only a missing question is filled in, so one passed through setQuestion before the view
		// is built is kept.
		if (_question == null && test.isInitialized())
			setQuestion(test.getQuestion(getArguments().getInt(KEY_POSITION)));

		// Both layouts use the material and the button, so these views are created before choosing
		// one.
		final View materialView = createMaterialView();
		final View buttonsView = createNextButtonView();

		View view;
		if (isListViewExists()) {
			view = inflater.inflate(R.layout.fragment_education_listview,
					container, false);
			DragNDropListView listView = (DragNDropListView) view
					.findViewById(R.id.listView);

			// Header views shift every row position by getHeaderViewsCount, which the restore step
			// below adds back.
			listView.addHeaderView(materialView);
			listView.addFooterView(buttonsView);

			initializeListViewAnswer(listView);
		} else {
			view = inflater.inflate(R.layout.fragment_education_full,
					container, false);
			LinearLayout bottomContainer = (LinearLayout) view
					.findViewById(R.id.bottom_container);
			FrameLayout materialContainer = (FrameLayout) view
					.findViewById(R.id.material_container);

			bottomContainer.addView(createAnswerTextView());
			bottomContainer.addView(buttonsView);
			materialContainer.addView(materialView);
		}
		return view;
	}

	private boolean isListViewExists() {
		if (_question == null) {
			return false;
		}
		return _question.isListTypeAnswer();
	}

	private void initializeListViewAnswer(DragNDropListView listView) {
		_listView = listView;
		ListFactory.buildList(getActivity(), _listView, _question);

		List<Pair<Integer, String>> answers = _question.getAnswerChoice();
		List<Pair<Integer, String>> userPrevAnswers = _question.getAnswerUser();
		if (userPrevAnswers != null && userPrevAnswers.size() > 0) {
			switch (_question.getTypeAnswer()) {
			case Single:
			case Multiple:
				for (Pair<Integer, String> a : userPrevAnswers) {
					// indexOf relies on Pair equality, so a saved answer matches only a choice
					// with the same id and text; a match at index 2 with one header row checks
					// list position 3.
					int position = answers.indexOf(a);
					if (position != -1) {
						_listView.setItemChecked(position + _listView.getHeaderViewsCount(), true);
					}
				}
				break;
			// Free answers are restored into the text field, and no other type is restored here.
			case Free:
			default:
				break;
			}
		}
	}

	private View createAnswerTextView() {

		if (_question.isTextTypeAnswer()) {
			View v = LayoutInflater.from(getContext()).inflate(
					R.layout.fragment_education_textview, null);
			_editView = (EditText) v.findViewById(R.id.editText);
			List<Pair<Integer, String>> userAnswer = _question.getAnswerUser();
			if (userAnswer != null && userAnswer.size() > 0) {
				// Only the text of the first saved pair is shown.
				_editView.setText(userAnswer.get(0).second);
			}
			return v;
		}
		return null;
	}

	private View createNextButtonView() {
		View root = LayoutInflater.from(getContext()).inflate(
				R.layout.fragment_education_buttons, null);
		Button nextButton = (Button) root.findViewById(R.id.button);
		nextButton.setText(R.string.answer);
		// The same listener serves both layouts and saves the answer before notifying the parent.
		nextButton.setOnClickListener(_onAnswerClickListener);

		return root;
	}

	public void setQuestion(Question q) {
		_question = q;
	}

	/**
	 * The title, comment and media file overrides all return null while no question is set.
	 */
	@Override
	protected String getFileName() {
		if (_question != null) {
			return _question.getMediaFile();
		}
		return null;
	}

	@Override
	protected String getAltFileName() {
		return null;
	}

	@Override
	protected String getTitle() {
		if (_question != null) {
			return _question.getQuestion();
		}
		return null;
	}

	@Override
	protected String getComment() {
		if (_question != null) {
			return getString(getPrompt(_question.getTypeAnswer()));
		}
		return null;
	}

	private void saveAnswer() {
		List<Pair<Integer, String>> answers = new ArrayList<Pair<Integer, String>>();
		switch (_question.getTypeAnswer()) {
		case Single:
		case Multiple:
			List<Pair<Integer, String>> choices = _question.getAnswerChoice();
			// Each checked id is used directly as an index into the choice list, so row ids have
			// to equal choice positions; an id of 1 saves choices.get(1).
			long[] checkedItems = _listView.getCheckedItemIds();
			for (long id : checkedItems) {
				answers.add(choices.get((int) id));
			}
			break;
		case Free:
			String text = _editView.getText().toString();
			// -1 stands in the id slot because free text has no choice id.
			Pair<Integer, String> answer = new Pair<Integer, String>(-1, text);
			answers.add(answer);
			break;
		case Order:
			final ListAdapter listAdapter = _listView.getDraggableAdapter();
			TestChoiceAdapter adapter;
			// The drag-and-drop list may wrap the choice adapter, so the wrapper is opened to
			// reach the TestChoiceAdapter whose items are saved as the ordered answer.
			if (listAdapter instanceof DraggableWrapperAdapter) {
				adapter = (TestChoiceAdapter) ((DraggableWrapperAdapter) listAdapter)
						.getWrappedAdapter();
			} else {
				adapter = (TestChoiceAdapter) listAdapter;
			}
			answers = adapter.getItems();
			break;
		default:
			break;
		}

		// The previous answer is replaced; a type matched by no case saves an empty list.
		_question.setAnswerUser(answers);
	}

	private static int getPrompt(Question.TypeAnswer answerType) {
		switch (answerType) {
		case Order:
			return R.string.question_prompt_order;
		case Single:
			return R.string.question_prompt_single;
		case Multiple:
			return R.string.question_prompt_multiple;
		default:
			// Every other type, Free included, uses the free-answer prompt.
			return R.string.question_prompt_free;
		}
	}

	/**
	 * Implemented by the parent fragment, which receives the question only after its answer has
	 * been saved.
	 */
	public interface OnTestPageListener {
		void onAnswer(Question question);
	}
}
