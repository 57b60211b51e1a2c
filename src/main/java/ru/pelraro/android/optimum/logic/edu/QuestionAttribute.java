/*
 * Maps one attribute row of a question from the columns attrid, attrvalueid and attrtext. The
 * constructor sets -1 and null so that fields the row leaves unset can be told apart.
 */
package ru.pelraro.android.optimum.logic.edu;

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;

public class QuestionAttribute{

	@DatabaseField(name="attrid")
	private int _attrId;
	
	@DatabaseField(name="attrvalueid")
	private int _attrValueId;
	
	@DatabaseField(name="attrtext")
	private String _text;
	
	public QuestionAttribute(){
		_attrId = -1;
		_attrValueId = -1;
		_text = null;
	}
	
	public int getAttrId(){
		return _attrId;
	}
	
	public void setAttrId(int id){
		_attrId = id;
	}
	
	public int getAttrValueId(){
		return _attrValueId;
	}
	
	public void setAttrValueId(int attrValueId){
		_attrValueId = attrValueId;
	}
	
	public String getText(){
		return _text;
	}
	
	public void setText(String text){
		_text = text;
	}
}
