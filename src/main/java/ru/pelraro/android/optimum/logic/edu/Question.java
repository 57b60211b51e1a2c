/*
 * Holds one test question: its text, answer kind, optional media file, time limit and three lists
 * of (id, text) pairs, which are the offered choices, the user's answers and the correct answers.
 * checkAnswer compares the user list with the correct list by the rule of the answer kind.
 * Multiple checks that every chosen id is correct, Order compares position by position, Single
 * compares ids, and Free compares text ignoring case.
 */
package ru.pelraro.android.optimum.logic.edu;

import android.util.Pair;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.android.optimum.logic.log.Logger;

public class Question {

	private static final String TAG = "Question";

	/**
	 * Each constant carries the attribute value id that the database stores for that answer kind.
	 */
	public static enum TypeAnswer {

		Single(40000254),
		Multiple(40000255),
		Free(40000253),
		Order(40000256);

		/**
		 * Filled lazily on the first lookup so that values() is not copied on every call.
		 */
		private static TypeAnswer[] values;
		public final int attrValue;
		
		TypeAnswer(int value) {
			attrValue = value;
		}

		/**
		 * Returns null when no constant carries the given value.
		 */
		public static final TypeAnswer getByAttrValue(int value) {
			if (values == null)
				values = TypeAnswer.values();
			for(TypeAnswer t : values) {
				if (t.attrValue == value)
					return t;
			}
			return null;
		}
	}

	public static enum Type {
		Text, Multimedia, Image;
	}

	private String _name = null;
	private int _id;
	private Type _type;
	private TypeAnswer _typeAnswer;
	private String _question = null;
	private String _mediaFile = null;
	private int _answerAttribute;
	
	/**
	 * Milliseconds, with -1 meaning no limit.
	 */
	private int _deadline = -1;
	
	/**
	 * Choice list of answers
	 */
	private List<Pair<Integer, String>> _answerChoice = null;
	/**
	 * User answers list
	 */
	private List<Pair<Integer, String>> _answerUser = null;
	/**
	 * Currect answers list
	 */
	private List<Pair<Integer, String>> _answerCorrect = null;
	
	/**
	 * A new question is a text question with a free-text answer until it is loaded otherwise.
	 */
	public Question() {
		_id = -1;
		_type = Type.Text;
		_typeAnswer = TypeAnswer.Free;
	}
	
	public String getName() {
		return _name;
	}
	
	public void setName(String name) {
		_name = name;
	}
	
	/**
	 * Any zero or negative stored value reads as -1, so callers need only test for -1.
	 */
	public long getDeadline() {
		if (_deadline<=0) {
			return -1;
		} else {
			return _deadline;
		}
	}
	
	/**
	 * Takes seconds and stores milliseconds; for example, 30 is stored as 30000.
	 */
	public void setDeadline(int seconds) {
		this._deadline = seconds * 1000;
	}

	public int getId() {
		return _id;
	}

	public void setId(int x) {
		_id = x;
	}

	public Type getType() {
		return _type;
	}

	public void setType(Type x) {
		_type = x;
	}

	public TypeAnswer getTypeAnswer() {
		return _typeAnswer;
	}
	
	/**
	 * Order, Single and Multiple answers are picked from the choice list, while Free is typed.
	 */
	public boolean isListTypeAnswer(){
		switch(_typeAnswer){
		case Order:	
		case Single:
		case Multiple: return true;		
		}
		return false;
	}
	
	public boolean isTextTypeAnswer(){
		switch(_typeAnswer){
		case Free: return true;
		}
		return false;
	}

	public void setTypeAnswer(TypeAnswer x) {
		_typeAnswer = x;
	}

	public String getQuestion() {
		return _question;
	}

	public void setQuestion(String x) {
		_question = x;
	}

	public List<Pair<Integer, String>> getAnswerChoice() {
		return _answerChoice;
	}

	public void setAnswerChoice(List<Pair<Integer, String>> list) {
		_answerChoice = list;
	}

	public List<Pair<Integer, String>> getAnswerUser() {
		return _answerUser;
	}

	public void setAnswerUser(List<Pair<Integer, String>> list) {
		_answerUser = list;
	}

	public List<Pair<Integer, String>> getAnswerCorrect() {
		return _answerCorrect;
	}

	public void setAnswerCorrect(List<Pair<Integer, String>> list) {
		_answerCorrect = list;
	}	
	
	public void setMediaFile(String path) {
		_mediaFile = path;
	}

	public String getMediaFile() {
		return _mediaFile;
	}

	/**
	 * Collects only the ids, so duplicate ids collapse and an unset list yields an empty set.
	 */
	public Set<Integer> getSetCorrectAnswer() {
		Set<Integer> set_corr_answer = new HashSet<Integer>();
		if(_answerCorrect != null ) for(Pair<Integer, String> s : _answerCorrect){
			set_corr_answer.add(s.first);
		}
		return set_corr_answer;
	}
	
	public Set<Integer> getSetUserAnswer() {
		Set<Integer> set_user_answer = new HashSet<Integer>();
		if(_answerUser != null ) for(Pair<Integer, String> s : _answerUser){
			set_user_answer.add(s.first);
		}
		return set_user_answer;
	}
	
	/**
	 * A wrong answer count fails every kind before the kind-specific rule runs.
	 */
	public boolean checkAnswer(){
		// With no correct answers the question cannot be scored; this only logs and then falls
		// through to false.
		if(_answerCorrect == null){
			Logger.warn(TAG, "There is not currect answer specified for question %d",
					_id);
		}
		else if (_answerUser == null 
			|| (_answerCorrect.size() != _answerUser.size())) {
			return false;
		} else {
			switch(_typeAnswer){
			// Since the counts are equal, every chosen id being in the correct set means the user
			// picked the right ids, in any order.
			case Multiple:
				Set<Integer> set_corr_answer = new HashSet<Integer>();
				for(Pair<Integer, String> s : _answerCorrect){
					set_corr_answer.add(s.first);
				}
				
				for(Pair<Integer, String> s : _answerUser){
					if( !set_corr_answer.contains(s.first) )
						return false;
				}
				return true;

		    // The order matters here: correct ids [3, 1, 2] against user ids [3, 2, 1] fail at the
		    // second position.
		    case Order:
				for(int i = 0; i < _answerUser.size(); ++i){
					if( ! isEqualId(_answerCorrect.get(i), _answerUser.get(i) ) )
						return false;
				}
				return true;

		    // Only one correct answer is expected; with more, this logs and the method returns
		    // false.
		    case Single: 
		    	
		    	if(_answerCorrect.size() == 1) {
		    		return isEqualId(_answerUser.get(0), _answerCorrect.get(0));
		    	} else {
		    		Logger.warn(TAG, "Unexpected amount of answers %d for question %d. We expect 1 possible answer.",
		    											_answerCorrect.size(), _id);
				}
				break;
				
		    // Compares the typed text, not the id, and ignores case, so "Paris" matches "paris".
		    case Free: 
				if(_answerCorrect.size() == 1) {
		    		return isEqualValues(_answerUser.get(0), _answerCorrect.get(0) );		
		    	} else {
		    		Logger.warn(TAG, "Unexpected amount of answers %d for question %d. We expect 1 possible answer.",
		    											_answerCorrect.size()
							, _id);
		    	}
		    	break;
		    	
			}
			
			
		}		
		return false;
	}
	
	/**
	 * A null id on either side counts as a mismatch.
	 */
	private boolean isEqualId(Pair<Integer, String> l1, Pair<Integer, String> l2){
		if( (l1.first != null) && (l2.first != null))
			return l1.first.equals(l2.first);
		else{
			Logger.warn(TAG, "Id of Answer is incorrect! Question %d", _id);
			return false;
		}
	}
	
	private boolean isEqualValues(Pair<Integer, String> l1, Pair<Integer, String> l2){
		if( (l1.second != null) && (l2.second != null))
			return l1.second.equalsIgnoreCase(l2.second);
		else{
			Logger.warn(TAG, "Value of Answer (%d) could not be null! Question %d", l1.first, _id);
			return false;
		}
	}
	
	/**
	 * Gives text only when there is exactly one correct answer; otherwise it gives null.
	 */
	public CharSequence getStringCorrectAnswer(){
		if((_answerCorrect!=null) &&  (_answerCorrect.size()==1)) {
			return _answerCorrect.get(0).second;
		}			
		return null;
	}
	
	public int getAnswerAttribute() {
		return _answerAttribute;
	}

	public void setAnswerAttribute(int x) {
		_answerAttribute = x;
	}

	/**
	 * Puts each answer's text on its own line using the platform line separator.
	 */
	private String answersToString(List<Pair<Integer, String>> l){
		StringBuilder sb= new StringBuilder();
		if(l !=  null) for(Pair<Integer, String> s : l){
			sb.append(s.second);
			sb.append(System.getProperty("line.separator"));
		}
		return sb.toString();		
	}
	
}
