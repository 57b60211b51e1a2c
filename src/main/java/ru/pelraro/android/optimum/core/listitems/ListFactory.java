/*
 * Configures a question's answer list by choosing the adapter, row layout and ListView choice mode
 * from the question's answer type, and switches on drag and drop for ordering questions.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.content.Context;
import android.widget.ListView;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.common.DragNDropListView;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.logic.edu.Question;

/**
 * Фабрика, настраивающая ListView в зависимости от типа ответа на вопрос (один, множественный, в порядке).
 */
public class ListFactory
{
	public static void buildList(Context context, ListView list, Question question)
	{
		TestChoiceAdapter adapter = null;
		// Single and Multiple share TestChoiceAdapter and differ only in row layout and choice
		// mode; Order uses TestOrderAdapter with no choice mode.
		switch (question.getTypeAnswer())
		{
			case Single:
				adapter = new TestChoiceAdapter(context, R.layout.item_single_choice, question);
				list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				break;
			case Multiple:
				adapter = new TestChoiceAdapter(context, R.layout.item_multiple_choice, question);
				list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				break;
			case Order:
				adapter = new TestOrderAdapter(context, R.layout.item_order_choice, question);
				list.setChoiceMode(ListView.CHOICE_MODE_NONE);
				break;
			default:
				Logger.debug("TestAdapter", String.format("No adapter implementation found for supplieds question with answer type %s", question.getTypeAnswer().name()));
		}

		list.setAdapter(adapter);

		// Drag and drop is enabled only after the adapter is attached, and for Order questions the
		// cast needs the list to be a DragNDropListView.
		if (question.getTypeAnswer() == Question.TypeAnswer.Order)
		{
			((DragNDropListView)list).enableDragAndDrop();
		}
	}
}
