/*
 * Builds a Question from the database in stages. It reads the deadline attribute, then the answer
 * kind and media through loadQuestionData, then the correct answers. Last it builds the choice
 * list, which comes from the values of the answer attribute or, failing that, from the correct
 * answers. The steps must run in this order because the answer kind decides which correct-answer
 * query is used.
 */
package ru.pelraro.android.optimum.logic.edu;

import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.ObjectImage;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class QuestionFactory {

	/**
	 * String.matches needs the whole extension to match and is case-sensitive, so "JPG" counts as
	 * multimedia.
	 */
	private static final String REGEXP_IMAGE_EXTENSION = "jpg|png|jpeg|gif|bmp"; 

	/**
	 * The first correct answer also fixes the answer attribute that later supplies the choices.
	 */
	@Deprecated
	public static Question create (int id, String name, String value) {
		Question resultQuestion = new Question();
		
		resultQuestion.setName(name);
		resultQuestion.setQuestion(value);
		resultQuestion.setId(id);
		
		DbOperation questionAttrs = DbOperations.getQuestionObjectsAttributes(id);
		List<QuestionAttribute> attrs = PersistentFacade.getInstance().getCollection(QuestionAttribute.class, 
				questionAttrs); 

		for(QuestionAttribute attr: attrs){
			if(attr.getAttrId() == Attributes.ID.ATTR_QUESTION_DEADLINE){ // deadline attribute
				// Attribute 1597 holds the deadline in seconds as text; text that is not a number
				// is skipped.
				try {
					resultQuestion.setDeadline(Integer.valueOf( attr.getText()));
				} catch (NumberFormatException e) {}
			}
		}
	
		// Must run before the answer-kind check below, because until then every question has the
		// Free kind set by its constructor.
		resultQuestion = loadQuestionData(resultQuestion);
	
		// Correct answers
		List<Pair<Integer, String>> answerAnswerCorrect =  new ArrayList<Pair<Integer, String>>();

		DbOperation operation;

		// Free questions have their correct answers looked up as text, and all other kinds as
		// answer ids.
		if (resultQuestion.getTypeAnswer() == Question.TypeAnswer.Free) {
			operation = DbOperations.getTextAnswerCorrect(id);
		} else {
			operation = DbOperations.getAnswersCorrect(id);
		}
		List<Answer> answersCorrect = PersistentFacade.getInstance().getCollection(Answer.class,
				operation);
		// check if answers exist; the first answer gives the answer attribute
		if( (answersCorrect != null) && (answersCorrect.size() > 0) ){
			resultQuestion.setAnswerAttribute(answersCorrect.get(0).getAnswerAttrId());
			for(Answer a : answersCorrect){
				answerAnswerCorrect.add(new Pair<Integer, String>(a.getId(), a.getValue()));
			}
		}

		// Set even when empty, so checkAnswer sees an empty list instead of null and fails on the
		// count check.
		resultQuestion.setAnswerCorrect(answerAnswerCorrect);

		Attribute answerAttribute = PersistentFacade.getInstance().get(Attribute.class,
				resultQuestion.getAnswerAttribute());
		
		// It's choice list of possible answers
		List<Pair<Integer, String>> answerChoice = new ArrayList<Pair<Integer, String>>();

		// Only when the attribute is found and its type is 1 are its values offered as choices;
		// their ids are boxed to match the pair type.
		if( (answerAttribute != null) 
				&& (answerAttribute.getType() == 1) ){
			
			for(AttributeValue attrValue : answerAttribute.values()){
				answerChoice.add(new Pair<Integer, String>(Integer.valueOf(attrValue.id()), attrValue.getText()));
			}
		} else {
			// without an enumerated attribute the correct answers are the choices
			answerChoice.addAll(answerAnswerCorrect);						
		}

		resultQuestion.setAnswerChoice(answerChoice);

		return resultQuestion;	
	}
	
	
	/* loads type answer and media of the question */	
	private static Question loadQuestionData(Question question){
		
		// Search for question type
		DbOperation opv = DbOperations.getQuestionTypeId(question.getId());
		List<Integer> questionTypeId = PersistentFacade.getInstance().getCollection(Integer.class, opv);
		// If no type is found, the question keeps its Free default.
		if ( questionTypeId==null || (questionTypeId.size()==0) ) {
			Log.e("QuestionFactory", String.format("Question factory could not load Answer Type for Question %d", question.getId()));
		} else {
			if ( questionTypeId.size()>1 ) {
				Log.w("QuestionFactory", String.format("Too much Answer Types(%d) associated with Question %d",
						questionTypeId.size(), question.getId()));
			}
			// When several types are found, only the first is used; a value no constant matches
			// leaves the kind unchanged.
			int questionType =  questionTypeId.get(0);
			for(Question.TypeAnswer t:Question.TypeAnswer.values()){
				if(t.attrValue == questionType){
					question.setTypeAnswer(t);
					break;
				}
			}
		}
				
		// Search for is question have multimedia content, has image
		opv = DbOperations.getQuestionMaterials(question.getId());
		ArrayList<ObjectImage> definedMedia = PersistentFacade.getInstance().getCollection(ObjectImage.class, opv);
		
		// With no media rows the question type stays Text.
		if( (definedMedia==null) || (definedMedia.size()==0)){
			Log.e("QuestionFactory", String.format("Question factory could not load Question's materials for Question %d",
					question.getId()));
			
		} else {
			if(definedMedia.size()>1){
				Log.w("QuestionFactory", String.format("Too much materials (%d) associated with Question %d",
						definedMedia.size(), question.getId()));
			}
			
			// Only the first media row is used.
			ObjectImage mediaAddon  = definedMedia.get(0);
			String mediaFullPath= mediaAddon.getFullFileName();
			File file = new File(mediaFullPath);
			// A media row whose file is not on disk turns the question back into a text question
			// and leaves no media path set.
			if (file.exists()) {
				String fileFormat = FileUtils.getExtension(mediaFullPath);
				if(fileFormat.matches(REGEXP_IMAGE_EXTENSION) ){
					question.setType(Question.Type.Image);
				} else
					question.setType(Question.Type.Multimedia);	
				
				question.setMediaFile(mediaFullPath);
			} else {
				question.setType(Question.Type.Text);
			}
		}
		
		return question;
	}
	
}
