/*
 * Builds the question sequence for one test run, answers the screen's questions about timing,
 * statistics and block ranges, and finally writes the results into a new merchandising document.
 * init reads the client and test ids from the extras and, when the test changes, fillQuestionList
 * flattens the test's blocks into _questions and records cumulative block ends in _bounds.
 * getBlockStart and getBlockEnd turn those bounds into question index ranges. finishTest is the
 * last call: it stores test-level attributes, per-question answer items and per-block summary
 * items, then accepts and saves the document.
 */
package ru.pelraro.android.optimum.core.data;

import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentAttributes;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.docs.constraints.EmptyConstraint;
import ru.pelraro.android.optimum.logic.edu.Block;
import ru.pelraro.android.optimum.logic.edu.Question;
import ru.pelraro.android.optimum.logic.edu.Test;
import ru.pelraro.android.optimum.logic.exception.AcceptException;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class TestViewData extends InitableImpl {

    /**
     * Bundle key for the client id; a missing key is read as -1 and passed to Persons.getClient.
     */
    public static final String KEY_CLIENT = "client";
    /**
     * Bundle key for the test id, read as -1 when missing.
     */
    public static final String KEY_TEST = "test";

    private Person _client;
    private Test _test;

    private List<Question> _questions;
    private List<Block> _blocks;
    /**
     * Cumulative question counts at the end of each block in _blocks order, or a single total when
     * all questions are shuffled together.
     */
    private List<Integer> _bounds;

    /**
     * Wall-clock start in milliseconds, set on every init and used to compute the seconds spent
     * when results are saved.
     */
    private long _testStart = 0;


    @Override
    public void init(Bundle extras) {


        _client = Persons.getClient(extras.getInt(KEY_CLIENT, -1));

        int testId = extras.getInt(KEY_TEST, -1);
        // The question order is rebuilt only when the test differs from the one already loaded.
        // Calling init again with the same id keeps the earlier shuffle and given answers, and
        // only resets the start time.
        if (_test == null || _test.getID() != testId) {
            _test = PersistentFacade.getInstance().get(Test.class, testId);
            fillQuestionList();
        }


        _testStart = System.currentTimeMillis();
    }


    private void fillQuestionList() {

        _questions = new ArrayList<Question>();
        _bounds = new ArrayList<Integer>();

        // Заполгение списка вопросов
        Test.ChoosingQuestionsType type = _test.getChooserQuestionType();
        _blocks = new ArrayList<Block>(_test.getBlocks());
        // With random block order, whole blocks are shuffled but questions keep their order inside
        // each block.
        if (type == Test.ChoosingQuestionsType.ORDER_RANDOM_BLOCK)
            Collections.shuffle(_blocks);
        for (Block block : _blocks) {
            _questions.addAll(block.getQuestions());
        }
        // With fully random order, block boundaries no longer apply, so _bounds holds just the
        // total count and getBlocksCount reports 1.
        if (type == Test.ChoosingQuestionsType.ORDER_RANDOM_ALL) {
            Collections.shuffle(_questions);
            _bounds.add(_questions.size());
        } else {
            int index = 0;
            for (Block block : _blocks) {
                // Bounds accumulate block.getCount(). For example, counts 3 and 2 give _bounds [3,
                // 5].
                index += block.getCount();
                _bounds.add(index);
            }
        }

    }


    public long getQuestionTime(int index) {
        return _questions.get(index).getDeadline();
    }


    public long getBlockTime(int index) {
        return _blocks.get(index).getDeadline();
    }


    public long getTestTime() {
        return _test.getDuration();
    }


    public Question getQuestion(int index) {
        return _questions.get(index);
    }


    public Block getBlock(int index) {
        return _blocks.get(index);
    }


    public Test getTest() {
        return _test;

    }


    public int getQuestionsCount() {
        return _questions.size();
    }


    public int getBlocksCount() {
        // Counts _bounds, not _blocks, so after an ORDER_RANDOM_ALL shuffle this is 1 whatever the
        // number of blocks.
        return _bounds.size();
    }


    public boolean isPauseEnabled() {
        if (_test != null) {
            return _test.isPauseEnabled();
        }
        return false;
    }


    public boolean isShowingQuestionStatistic(int position) {
        boolean isWrong = !getQuestion(position).checkAnswer();
        return isShowingWrongAnswer(Test.ShowingWrongAfterType.AfterQuestion, isWrong);
    }


    public boolean isShowingBlockStatistic(int position) {
        boolean isWrong = !getBlock(position).checkAnswers();
        return isShowingWrongAnswer(Test.ShowingWrongAfterType.AfterBlock, isWrong);
    }


    public boolean isShowingTestStatistic() {
        boolean isWrong = !_test.checkAnswers();
        return isShowingWrongAnswer(Test.ShowingWrongAfterType.AfterTest, isWrong);
    }


    /**
     * Statistics show only at the stage the test configures and only if its show type is not None.
     * WrongAndCorrect forces true so correct answers show too. Otherwise the result is whether the
     * item was answered wrongly.
     */
    private boolean isShowingWrongAnswer(Test.ShowingWrongAfterType afterType, boolean isWrong) {
        if (_test.getShowWrongAfterType() == afterType) {
            if (_test.getShowWrongType() == Test.ShowingWrongType.None) {
                return false;
            } else {
                if (isShowFullStatistic()) {
                    isWrong = true; // To show all answers.
                }
                return isWrong;
            }

        } else {
            return false;
        }
    }


    public String getStartDialogText() {
        return (_test != null) ? _test.getHelloString() : null;
    }


    public String getGoodbyeDialogText() {
        return (_test != null) ? _test.getGoodbyeString() : null;
    }


    public boolean isShowFullStatistic() {
        return _test.getShowWrongType() == Test.ShowingWrongType.WrongAndCorrect;
    }


    public int getBlockStart(int position) {
        // Start is the previous block's bound. With _bounds [3, 5], block 0 starts at 0 and block
        // 1 at 3.
        return position > 0 ? _bounds.get(position - 1) : 0;
    }


    public int getBlockEnd(int position) {
        // End is inclusive: with _bounds [3, 5], block 0 ends at 2 and block 1 at 4. A position
        // past the bounds falls back to the last question index.
        int result = (position < _bounds.size()) ? _bounds.get(position)
                : getQuestionsCount();
        return result - 1;
    }


    public boolean finishTest() {

        // Returns false and writes nothing when no test is loaded or it has no questions.
        if (_test != null && getQuestionsCount() != 0) {
            // The document type is looked up by the test's own id, and the created document is
            // cast to Merchandising.
            Merchandising document = (Merchandising) Documents
                    .createDocument(DocumentType.get(_test.getID()), _client);

            DocumentAttributes attributes = document.getAttributes();
            saveTestResults(attributes);

            MerchendisingItemsCollection items = new MerchendisingItemsCollection();
            // Iterates the test's blocks as stored, not the shuffled _blocks, so saved items
            // follow the test's own order.
            List<Block> blocks = _test.getBlocks();
            for (Block block : blocks) {
                List<Question> questions = block.getQuestions();
                for (Question question : questions) {
                    saveQuestionResults(items, block, question);
                }

                // Blocks with id -1 still get their question items, but no block summary items.
                if (block.getId() != -1) {
                    saveBlockResults(items, block);
                }
            }

            document.setItems(items);
            try {
                // An AcceptException is swallowed, so the session-id update below and the true
                // result happen whether or not acceptance succeeds.
                document.accept(new EmptyConstraint());
            } catch (AcceptException ignored) {
            }

            Documents.updateDocumentWithNewSessionId(document);

            return true;
        }
        return false;
    }


    /**
     * Сохраняет результаты теста в круодоке.
     */
    private void saveTestResults(DocumentAttributes attributes) {
        // Набранные баллы в тесте
        AttributeValue value = new AttributeValue(_test.getPassedPercent());
        AttributeKey key = new AttributeKey(Attributes.ID.ATTR_TEST_RESULT_PERCENT);
        attributes.setValue(key, value);


        // Результат теста (Сдал/Не сдал)
        Attribute attr = PersistentFacade.getInstance().get(Attribute.class, 1630);
        // The pass/fail value must be one of the attribute's own values. If none matches, the
        // result attribute is left unset.
        value = getAttributeValueForResult(attr, _test.isTestPassed());
        if (value != null) {
            key = new AttributeKey(Attributes.ID.ATTR_TEST_RESULT);
            attributes.setValue(key, value);
        }


        // Время прохождения теста
        value = new AttributeValue((System.currentTimeMillis() - _testStart) / 1000);
        key = new AttributeKey(Attributes.ID.ATTR_TEST_TIME_SPENT);
        attributes.setValue(key, value);
    }


    /**
     * Заносит результаты заданных пользователем вопросов
     */
    private void saveQuestionResults(MerchendisingItemsCollection items,
                                     Block block, Question question) {
        List<Pair<Integer, String>> answers = question.getAnswerUser();
        // An unanswered question still gets one item, valued -1 with an empty string, so it
        // appears in the document.
        if (question.getAnswerUser() == null) {
            ObjAttributeKey key = getKeyForQuestion(question);
            key.setDopField(block.getId());
            AttributeValue value = new AttributeValue(-1, "");

            items.setValue(key, value);
        } else {

            for (int i = 0; i < answers.size(); i++) {
                ObjAttributeKey key = getKeyForQuestion(question);
                // Each answer gets its own key, told apart by the answer's index as the default
                // value and by the block id as the extra field.
                key.setDefaultValue(i);
                key.setDopField(block.getId());

                Pair<Integer, String> pairAnswer = answers.get(i);

                AttributeValue value = new AttributeValue(
                        pairAnswer.first.intValue(), pairAnswer.second);

                items.setValue(key, value);
            }
        }
    }


    /**
     * Возвращает набор ключей для ответа на вопрос
     */
    private ObjAttributeKey getKeyForQuestion(Question question) {
        int attributeId = question.getAnswerAttribute();
        ObjId objId = new ObjId(7, question.getId());
        ObjAttributeKey key = new ObjAttributeKey(attributeId, objId);

        return key;
    }


    /**
     * Возвращает набор ключей для блока
     *
     * @param block       блок вопросов
     * @param attributeId идентификатор аттрибута
     */
    private ObjAttributeKey getKeyForBlock(Block block, int attributeId) {
        // Block keys use object kind 5 where question keys use 7, so block and question items with
        // equal ids don't collide.
        ObjId objId = new ObjId(5, block.getId());
        ObjAttributeKey key = new ObjAttributeKey(attributeId, objId);

        return key;
    }


    /**
     * Заносит результаты прохождения блока вопросов
     */
    private void saveBlockResults(MerchendisingItemsCollection items, Block block) {
        Attribute attr = PersistentFacade.getInstance().get(Attribute.class, 1630);
        // Writes up to three items per block: pass/fail (skipped when no matching value exists),
        // passed percent and right-answer count.
        ObjAttributeKey key = getKeyForBlock(block, Attributes.ID.ATTR_TEST_RESULT);
        AttributeValue value = getAttributeValueForResult(attr, block.isPassed());
        if (value != null) {
            items.setValue(key, value);
        }

        key = getKeyForBlock(block, Attributes.ID.ATTR_TEST_RESULT_PERCENT);
        value = new AttributeValue(block.getPassedPercent());
        items.setValue(key, value);

        key = getKeyForBlock(block, Attributes.ID.ATTR_BLOCK_RIGHT_ANSWER_COUNT);
        value = new AttributeValue(block.getCorrectAnswersCount());
        items.setValue(key, value);
    }


    /**
     * Picks the success or failure value id, then searches the attribute's value list. It returns
     * null when none matches, and callers then skip writing.
     */
    private AttributeValue getAttributeValueForResult(Attribute attr, boolean passed) {
        int passId = passed ? Attributes.Value.testResultSuccess : Attributes.Value.testResultFailure;
        for (AttributeValue value : attr.values()) {
            if (value.id() == passId) {
                return value;
            }
        }

        return null;
    }

}
