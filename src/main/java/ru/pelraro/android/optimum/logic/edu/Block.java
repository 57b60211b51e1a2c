package ru.pelraro.android.optimum.logic.edu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the questions of one block; the correct count, percent and pass flag are computed once on
 * first read and then cached.
 */
public class Block {
	
    private static final int DEFAULT_MIN_PERCENT_PASSED = 100;

    public enum ChoosingQuestionsType {
		ORDER_STRAIGHT(40000287),
		ORDER_RANDOM(40000288);
		
		 Integer _id;

		ChoosingQuestionsType(int id) {
			_id = id;
		}
		
		/**
		 * Returns null for any id that matches neither order type.
		 */
		public static ChoosingQuestionsType get(final int id) {
			ChoosingQuestionsType[] all = ChoosingQuestionsType.values();
			
			for(ChoosingQuestionsType type: all) {
				if (type._id.equals(id)) {
					return type;
				}
			}
			
			return null;
		}
	}

    private int _deadline = -1;
    private List<Question> _questions = new ArrayList<Question>();
    private String _name = null;
    private int _blockId = -1;
    private ChoosingQuestionsType _questionOrder = null;

    private int _minPercentPassing = DEFAULT_MIN_PERCENT_PASSED;

    private Integer _correctQuestionsCount;
    private Integer _passedPercent;
    private Boolean _isPassed;
    
    /**
     * default constructor
     */
    public Block() {
		_blockId = -1;
	}
    
    public Block (int blockId) {
    	_blockId = blockId;
    }
    
    /**
     * get block id
     * @return block id
     */
    public int getId() {
    	return _blockId;
    }
    
    /**
     * get questions count
     * @return
     */
    public int getQuestionsCount() {
        return _questions.size();
    }
    
    /**
     * returns true if questions of block are passed, false otherwise
     * @return passed flag
     */
    public boolean isPassed() {
        // The cached result is not reset when questions or the passing threshold change later, so
        // set those before the first read.
        if (_isPassed == null)
            calculateStatistics();
        return _isPassed;
    }
    
    /**
     * get passed percent count
     * @return
     */
    public int getPassedPercent() {
        if (_passedPercent == null)
            calculateStatistics();
        return _passedPercent;
    }
    
    /**
     * get correct answers count
     * @return
     */
    public int getCorrectAnswersCount() {
        if (_correctQuestionsCount == null)
            calculateStatistics();
        return _correctQuestionsCount;
    }
    
    
    /**
     * Fills all three cached values in one pass, so whichever getter runs first also fills the
     * other two.
     */
    private void calculateStatistics() {
        _correctQuestionsCount = 0;
        for ( Question question : getQuestions() )
            if (question.checkAnswer())
                _correctQuestionsCount++;
        // For 3 of 4 correct, 100 / 4.0 * 3 = 75. With no questions the division gives NaN, and
        // the rounding then yields 0.
        _passedPercent = (int) Math.round(100 / (double) getQuestionsCount() * _correctQuestionsCount);
        // With the default threshold of 100, every question must be answered correctly for the
        // block to pass.
        _isPassed = _passedPercent >= _minPercentPassing;
    }
    
    /**
     * get min percent passing value
     * @return
     */
    public int getMinPercentPassing() {
        return _minPercentPassing;
    }

    /**
     * set min percent passing
     * @param minPercentPassing
     */
    public void setMinPercentPassing(int minPercentPassing) {
        this._minPercentPassing = minPercentPassing;
    }

    /**
     * get block name
     * @return
     */
    public String getName() {
        return _name;
    }

    /**
     * set block name
     * @param name
     */
    public void setName(String name) {
        this._name = name;
    }
    
    /**
     * get questions
     * @return
     */
    public List<Question> getQuestions() {
        return _questions;
    }
    
    /**
     * define order of questions
     * @param isOrderRandom
     */
    public void makeQuestionOrder(boolean isOrderRandom) {
        // A stored order wins over the argument; the argument is used only when no known order was
        // set.
        if ((this._questionOrder != null && this._questionOrder == ChoosingQuestionsType.ORDER_RANDOM) || (this._questionOrder == null && isOrderRandom)) {
            // Shuffles the live list in place, so the change is seen through getQuestions().
            Collections.shuffle(_questions);
        }
    }

    /**
     * set questions array
     * @param questions
     */
    public void setQuestions(List<Question> questions) {
        // Keeps the given list itself, so later changes made by the caller show up in this block.
        _questions = questions;
    }
    
    /**
     * add question to block
     * @param question
     */
    public void addQuestion(Question question) {
    	_questions.add(question);
    }
    
    /**
     * get dealine value
     * @return
     */
    public long getDeadline() {
        // Stored in seconds and returned in milliseconds, for example 90 becomes 90000. The
        // product is computed as int before widening to long.
        if (this._deadline != -1)
            return this._deadline * 1000;
        return -1;
    }

    /**
     * set dealine value
     * @param deadline
     */
    public void setDeadline(int deadline) {
        this._deadline = deadline;
    }
    
    /**
     * set question order
     * @param id
     */
    public void setQuestionOrder(int id) {
    	_questionOrder = ChoosingQuestionsType.get(id);
    }
    
    /**
     * get order forquestion 
     * @return
     */
    public ChoosingQuestionsType getQuestionOrder() {
    	return _questionOrder;
    }

    /**
     * get questions count
     * @return
     */
	public int getCount() {
		return _questions.size();
	}
	
	/**
	 * check answers with correct answers
	 * @return
	 */
	public boolean checkAnswers() {
		// Stops at the first wrong answer; an empty block counts as all correct.
		for (Question q : _questions)
			if (!q.checkAnswer()) {
				return false;
			}
		return true;
	}
}
