package ru.pelraro.android.optimum.core.reports.mo.stat;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.edu.Block;
import ru.pelraro.android.optimum.logic.edu.Question;
import ru.pelraro.android.optimum.logic.edu.Test;

/**
 * Класс возвращает структуру статистики теста для отображения в репорте.
 */
public class TestStatisticCreator {

	/**
	 * Created lazily, without synchronization, so this assumes calls come from a single thread.
	 */
	public static TestStatisticCreator _instance = null;

	private TestStatisticCreator() {}

	public static TestStatisticCreator getInstance() {
		if (_instance == null) {
			_instance = new TestStatisticCreator();
		}
		return _instance;
	}

	/**
	 * Возвращает структуру статистики для конкретного вопроса или пустой список, если вопрос был отвечен верно и
	 * showAll = false
	 * @param question ссылка на вопрос
	 * @param showAll если false, то будут отображены только неверно отвеченные вопросы
	 * @return список из одного элемента: вопрос, ответ пользователя, правильный ответ и признак
	 * правильности ответа; либо пустой список.
	 */
	public ArrayList<IStatisticItem> getQuestionStatistic(Question question, boolean showAll) {
		List<Pair<Integer, String>> answerUser = question.getAnswerUser();
		List<Pair<Integer, String>> answerCorrect = question.getAnswerCorrect();
		ArrayList<IStatisticItem> list = new ArrayList<IStatisticItem>();
		StatisticQuestion stat;
		// When showAll is false, only questions whose answer fails checkAnswer produce a row.
		if (showAll || !question.checkAnswer()) {
			// The correctness flag is taken from a second checkAnswer call, so it drives the red
			// font in the view.
			stat = new StatisticQuestion(question.getQuestion(), toStringList(answerUser), toStringList(answerCorrect), question.checkAnswer());
			list.add(stat);
		}
		return list;
	}

	/**
	 * Возвращает структуру данных по всем отвеченным вопросам в блоке
	 * @param block логический блок
	 * @param showAll если false, то будут отображены только неверно отвеченные вопросы
	 * @return список для {@link #getQuestionStatistic(Question, boolean)}
	 */
	public ArrayList<IStatisticItem> getBlockStatistic(Block block, boolean showAll) {
		List<Question> questions = block.getQuestions();
		ArrayList<IStatisticItem> statList = new ArrayList<IStatisticItem>();

		// Rows keep question order, and a block with no failing questions contributes nothing.
		for (Question question : questions) {
			ArrayList<IStatisticItem> stat = getQuestionStatistic(question, showAll);
			statList.addAll(stat);
		}

		return statList;
	}

	/**
	 * Возвращает структуру данных по всем отвеченным вопросам в тесте
	 * @param test тест
	 * @param showAll если false, то будут отображены только неверно отвеченные вопросы
	 * @return список для {@link #getBlockStatistic(Block, boolean)}
	 */
	public ArrayList<IStatisticItem> getTestStatistic(Context context, Test test, boolean showAll) {
		List<Block> blocks = test.getBlocks();
		ArrayList<IStatisticItem> statList = new ArrayList<IStatisticItem>();

		// Only blocks with rows and an id other than -1 are counted, so default headers are
		// numbered 1, 2, 3 with skipped empty blocks leaving no gaps.
		int block_count = 0;
		for (Block block : blocks) {
			ArrayList<IStatisticItem> tmp = getBlockStatistic(block, showAll);
			// An empty block gets neither a header nor a number, which keeps headers from showing
			// with no rows under them.
			if (!tmp.isEmpty()) {
				// "dummy block" is not shown in the statistics
				if (block.getId() != -1) {
					block_count++;
				}
				// If the block name is defined (not empty or null) statistics shows the block name
				// as first element in block.
				String name = block.getName();
				if (name == null || name.isEmpty()) {
				    // Otherwise statistics shows default header: "Block N"
					name = String.format("%s %d", context.getString(R.string.statistic_header_block), block_count);
				}
				// Don't add header for "Dummy block"
				if (block.getId() != -1) {
					statList.add(new StatisticBlock(name));
				}
				// Rows of a block with id -1 are still added, just without a header, so they
				// follow the previous block's rows.
				statList.addAll(tmp);
			}
		}
		return statList;
	}

	/**
	 * Возвращает заголовок статистики для блока.
	 * @param context контекст
	 * @param block логический блок
	 * @return сообщение вида: "Блок такой-то сдан/не сдан. Процент правильных ответов NN"
	 */
	public String getBlockHeader(Context context, Block block) {
		String title = context.getString(R.string.statistic_header_block);
		boolean passed = block.isPassed();
		int percent = block.getPassedPercent();

		return getPassedString(context, title, passed, percent);
	}

	/**
	 * Возвращает заголовок статистики для теста.
	 * @param context контекст
	 * @param test тест
	 * @return сообщение вида: "Тест такой-то сдан/не сдан. Процент правильных ответов NN"
	 */
	public String getTestHeader(Context context, Test test) {
		String title = context.getString(R.string.statistic_header_test);
		boolean passed = test.isTestPassed();
		int percent = test.getPassedPercent();

		return getPassedString(context, title, passed, percent);
	}

	private String getPassedString(Context context, String title, boolean passed, int percent) {
		String passed_msg = context.getString(
				passed ? R.string.statistic_header_pass : R.string.statistic_header_not_pass);
		// The statistic_header format must take the title, the pass or fail text and an integer
		// percent, in that order.
		return context.getString(R.string.statistic_header,
				title,
				passed_msg,
				percent);
	}

	/**
	 * Keeps only the text of each pair and drops the integer; a null input yields an empty list,
	 * not null.
	 */
	private ArrayList<String> toStringList(List<Pair<Integer, String>> pairs) {
		ArrayList<String> result = new ArrayList<String>();
		if (pairs != null) {
			for (Pair<Integer, String> pair : pairs) {
				result.add(pair.second);
			}
		}
		return result;
	}
}
