package ru.pelraro.android.optimum.logic.edu;

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;

/**
 * Plain record filled from database columns by field annotation; every id starts at -1 until a row
 * sets it, and the text value stays null until set.
 */
public class Answer {
	
	@DatabaseField(name = "id")
	private int _questionId = -1;
	@DatabaseField(name = "attrid")
	private int _answerAttrId = -1;
	/**
	 * The column attrvalueid feeds the answer id, while the id column feeds the question id.
	 */
	@DatabaseField(name = "attrvalueid")
	private int _id = -1;
	@DatabaseField(name = "attrtext")
	private String _value;
	
	/**
	 * get question id
	 * @return the question id
	 */
	public int getQuestionId() {
		return _questionId;
	}

	/**
	 * set question id
	 * @param qid question id
	 */
	public void setQuestionId(int qid) {
		this._questionId = qid;
	}
	
	/**
	 * get answer attribute id
	 * @return attr id
	 */
	public int getAnswerAttrId() {
		return _answerAttrId;
	}

	/**
	 * set answer attr id
	 * @param answerAttrId attr id
	 */
	public void setAnswerAttrId(int answerAttrId) {
		this._answerAttrId = answerAttrId;
	}

	/**
	 * get answer id
	 * @return id
	 */
	public int getId() {
		return _id;
	}

	/**
	 * set answer id
	 * @param id answer id
	 */
	public void setId(int id) {
		this._id = id;
	}

	/**
	 * get text value of answer
	 * @return answer value
	 */
	public String getValue() {
		return _value;
	}

	/**
	 * set answer value
	 * @param value answer value
	 */
	public void setValue(String value) {
		this._value = value;
	}
}
