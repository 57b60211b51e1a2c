/*
 * Builds a Test from its document type and the question tree in the database; writing, listeners,
 * cache clearing and query-based loading are left empty. get fills the title, attributes and pass
 * percent from the DocumentType. It then runs four loaders in a fixed order that share two maps
 * keyed by ID: loadQuestions creates blocks and questions, loadBlocksAttributes names, trims and
 * times the blocks, loadQuestionsAttributes sets answer type, deadline and media, and loadAnswers
 * fills correct and choice answers. Each loader closes its cursor in finally and lets
 * SQLiteException reach get, which logs it.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.util.Pair;
import android.util.SparseIntArray;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.IDbMapper;
import ru.pelraro.android.optimum.database.persistent.IMapperListener;
import ru.pelraro.android.optimum.database.utils.DbQueryHelper;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.edu.Block;
import ru.pelraro.android.optimum.logic.edu.Question;
import ru.pelraro.android.optimum.logic.edu.Test;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.prefs.PathManager;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class TestMapper implements IDbMapper<Test> {
	private static final String TAG = "TestMapper";	
	/**
	 * Used with String.matches, so the whole extension must equal one of these lowercase
	 * alternatives: 'png' selects an image, while 'PNG' or 'mp4' does not.
	 */
	private static final String REGEXP_IMAGE_EXTENSION = "jpg|png|jpeg|gif|bmp"; 
	/**
	 * Bound twice in the questions query, restricting both the block nodes and the question nodes
	 * to this tree.
	 */
	public static final int TREE_ID = 225;
	
	@Override
	public Test get(SQLiteDatabase db, Object uniqueKey) {
		// The key must be an Integer test ID; any other type throws ClassCastException here.
		int ID = (Integer) uniqueKey;
		Test test = new Test();
		test.setId(ID);
		DocumentType type = DocumentType.get(test.getID());
		test.setTitle(type.getShortName());
		test.setAttributes(type.attributes());
		
		// mark: set min percent. 
		AttributeValue minPercentAttribute = type.attributes().getFirstValue(Attributes.ID.ATTR_TEST_MIN_PERCENT);
		if (minPercentAttribute != null) {
			// avoid exceptions. Try - catch 
			try {
			// A non-numeric value such as '75%' leaves the test's minimum percent as it was.
			test.setMinPercentPassing(Integer.parseInt(minPercentAttribute.getText()));
			} catch (NumberFormatException e) {
				
			}
		}
		
		List<Block> blocks = new ArrayList<Block>();
		// Both maps are filled by loadQuestions and read by the later loaders, which look rows up
		// by ID instead of walking the block list.
		HashMap<Integer, Block> blocksCache = new HashMap<Integer, Block>();			
		HashMap<Integer, Question> questionsCache = new HashMap<Integer, Question>();
		
		try {
			// Order matters: the block limit trims the question lists filled here, and loadAnswers
			// reads the answer type set by loadQuestionsAttributes.
			loadQuestions(db, ID, blocksCache, questionsCache, blocks);
			loadBlocksAttributes(db, blocksCache);
			loadQuestionsAttributes(db, questionsCache);
			loadAnswers(db, questionsCache);
			
			// mark: shuffle option test questions. 
			boolean shuffleQuestions = test.getChooserQuestionType() == Test.ChoosingQuestionsType.ORDER_RANDOM_BLOCK;
			for(Block block : blocks) {
				block.makeQuestionOrder(shuffleQuestions);
			}
			
			// Blocks are added only after all loaders succeed, so after a SQLiteException the
			// returned Test keeps its title and attributes but gets no blocks from this call.
			test.getBlocks().addAll(blocks);
		} catch (SQLiteException e) {
			Logger.error("Test", "Could not get Test: ", e);
		}
		
		return test;
	}
	
	/**
	 * Reads one row per question in Item.Sort order and groups the rows into blocks in the order
	 * each block is first seen. The first column is the block ID only when the block has child
	 * questions. A block without children comes back as its own info row with a null first column,
	 * so it becomes a question inside the shared block -1. For example, rows (7,101), (7,102),
	 * (null,9) give block 7 with two questions and block -1 holding node 9.
	 */
	private void loadQuestions(SQLiteDatabase db, int testID, Map<Integer, Block> blocksCache, Map<Integer, Question> questionsCache, List<Block> blocks) throws SQLiteException {
		Cursor cursor = null;
		try {
			String query = "SELECT " +
					"CASE WHEN Question.GUID IS NULL THEN NULL ELSE Block.ID END, Info.ID, Info.Name, Info.FullName " +
					"FROM DocTypes AS Test " +
					"LEFT JOIN DS_DocTypesQuestions AS Item ON Test.DocTypeID = Item.DocTypeID " +
					"LEFT JOIN DS_Forest AS Block ON Block.ID = Item.ID AND Block.TreeID = ? " +
					"LEFT JOIN DS_Forest AS Question ON Question.Father = Block.GUID AND Question.TreeID = ? "+
					"LEFT JOIN DS_Forest_Nodes AS Info ON CASE WHEN Question.GUID IS NULL THEN Block.ID = Info.ID ELSE Question.ID = Info.ID END " +
					"WHERE Test.DocTypeID = ? AND Info.ID IS NOT NULL " +
					"ORDER BY Item.Sort";
			cursor = DbHelper.query(db, query, TREE_ID, TREE_ID, testID);
			while (cursor.moveToNext()) {
				int blockID = cursor.isNull(0) ? -1 : cursor.getInt(0);
				Block block = blocksCache.get(blockID);
				if (block == null) {
					block = new Block(blockID);
					blocks.add(block);
					blocksCache.put(blockID, block);
				}
				Question question = new Question();
				question.setId(cursor.getInt(1));
				question.setName(cursor.getString(2));
				question.setQuestion(cursor.getString(3));
				block.addQuestion(question);			
				
				// A repeated question ID is still added to its block, but the map keeps only the
				// last Question, so the later loaders fill only that one.
				questionsCache.put(question.getId(), question);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Applies block settings from two sources merged by UNION: per-item attribute rows, and
	 * attribute-value rows whose value ID equals a block ID. The second source supplies text in
	 * column 3 and a null value ID.
	 */
	private void loadBlocksAttributes(SQLiteDatabase db, Map<Integer, Block> blocksCache) throws SQLiteException {
		if (blocksCache.isEmpty()) {
			return;
		}
		Cursor cursor = null;
		try {
			String query = "SELECT * FROM (" +
					"SELECT ID, AttrID, AttrValueID, AttrText FROM DS_DocTypesQuestions_Attributes " + 
					"UNION " +
					"SELECT AttrValueID AS ID, AttrID AS AttrID, NULL AS ValueID, AttrValueName AS Value FROM DS_AttributesValues " +
					") WHERE ID IN (" + DbQueryHelper.getInString(blocksCache.keySet()) + ")";
			cursor = DbHelper.query(db, query);
			
			while (cursor.moveToNext()) {
				Block block = blocksCache.get(cursor.getInt(0));
				int typeAttribute = cursor.getInt(1);
				
				switch (typeAttribute) {
					case Attributes.ID.ATTR_BLOCK_NAME:
						block.setName(cursor.getString(3));
						break;
						
					// limits the number of questions in the block
					case Attributes.ID.ATTR_BLOCK_LIMIT:
						try {
							int count = Integer.parseInt(cursor.getString(3));
							// Only a limit below the current count trims the block: with 10
							// questions, a limit of 3 keeps the first three, while 10, 12 or -1
							// keep all of them. Trimmed questions stay in questionsCache, so their
							// attributes and answers are still loaded.
							if (count >= 0 && count < block.getQuestionsCount()) {
								block.setQuestions(block.getQuestions().subList(0, count));
							}
						} catch (NumberFormatException e) {} 
						break;
						
					// deadline is stored in minutes
					case Attributes.ID.ATTR_BLOCK_DEADLINE:
						try {
							// For example, a value of 5 becomes 300.
							block.setDeadline(Integer.parseInt(cursor.getString(3))*60);
						} catch (NumberFormatException e) {}
						break;
						
					case Attributes.ID.ATTR_BLOCK_MIN_PERCENT:
						try {
							block.setMinPercentPassing(Integer.parseInt(cursor.getString(3)));
						} catch (NumberFormatException e) {}
					break;		
						
					case Attributes.ID.ATTR_BLOCK_ORDER:
						// The order is read from the value ID column, not from the text column
						// used by the other cases.
						block.setQuestionOrder(cursor.getInt(2));
						break;	
				}					
			}
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}		
	}
		
	/**
	 * Sets answer type, deadline and media for each question from attribute rows and image rows in
	 * one UNION query. Image rows carry the record ID in column 2 and the file name in column 3.
	 * Afterwards it logs any question whose type or media count is not exactly one.
	 */
	private void loadQuestionsAttributes(SQLiteDatabase db, Map<Integer, Question> questionsCache) throws SQLiteException {
		if (questionsCache.isEmpty()) {
			return;
		}
		Cursor cursor = null;
		try {
			SparseIntArray questionTypes = new SparseIntArray();
			SparseIntArray questionMaterials = new SparseIntArray();
			String inField = DbQueryHelper.getInString(questionsCache.keySet());
			String query = "SELECT ID, AttrID, AttrValueID, AttrText FROM DS_ObjectsAttributes " +
					"WHERE ID IN (" + inField + ") " +
					"UNION " +
					"SELECT ID, AttrID, RecordID, ObjectImageFileName FROM DS_ObjectsImages " +
					"WHERE ID IN (" + inField + ")";
			cursor = DbHelper.query(db, query);
			
			while (cursor.moveToNext()) {
				int questionID = cursor.getInt(0);
				Question question = questionsCache.get(questionID);
				int typeAttribute = cursor.getInt(1);
				switch (typeAttribute) {
					case Attributes.ID.ATTR_QUESTION_TYPE:
						question.setTypeAnswer(Question.TypeAnswer.getByAttrValue(cursor.getInt(2)));
						// SparseIntArray.get returns 0 for a missing key, so this counts the rows
						// per question; when there are several type rows, the last one read wins.
						questionTypes.put(questionID, questionTypes.get(questionID) + 1);
						break;
					
					case Attributes.ID.ATTR_QUESTION_DEADLINE:
						// Like the other numeric fields, a non-numeric deadline is skipped.
						try {
							question.setDeadline(Integer.valueOf(cursor.getString(3))); 
						} catch (NumberFormatException e) {}
						break;
						
					case Attributes.ID.ATTR_QUESTION_IMAGES:
						setQuestionMedia(question, cursor.getString(3));
						questionMaterials.put(questionID, questionMaterials.get(questionID) + 1);
						break;
				}					
			}
			// Counts are checked after the loop, so a question with a missing or repeated type
			// only produces a log line and does not stop the others from loading.
			for (Integer questionId : questionsCache.keySet()) {
				int count = questionTypes.get(questionId);
				if (count == 0) {
					Log.e(TAG, String.format("Question factory could not load Answer Type for Question %d", questionId));
				} else if (count > 1) {
					Log.w(TAG, String.format("Too much Answer Types(%d) associated with Question %d", count, questionId));
				}
				count = questionMaterials.get(questionId);
				if (count == 0) {
					Log.e(TAG, String.format("Question factory could not load Question's materials for Question %d", questionId));					
				} else if (count > 1) {
					Log.w(TAG, String.format("Too much materials (%d) associated with Question %d", count, questionId));
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Chooses Image, Multimedia or Text from whether the resolved file exists and from its
	 * extension. A media path is stored, in absolute form, only when the file exists.
	 */
	private void setQuestionMedia(Question question, String mediaPath) {
		File file = new File(PathManager.getFullPath(mediaPath));
		if (file.exists()) {
			String extension = FileUtils.getExtension(mediaPath);
			if (extension.matches(REGEXP_IMAGE_EXTENSION)) {
				question.setType(Question.Type.Image);
			} else {
				question.setType(Question.Type.Multimedia);
			}
			question.setMediaFile(file.getAbsolutePath());
		}
		else {
			question.setType(Question.Type.Text);
		}
	}
		
	/**
	 * Fills each question's correct answers and choice options as (value ID, text) pairs from a
	 * three-part UNION. The last column is 1 for correct rows from the first two parts and 0 for
	 * choice rows from the third. All rows are ordered by Sort, and choice rows are fixed at 0.
	 */
	private void loadAnswers(SQLiteDatabase db, Map<Integer, Question> questionsCache) throws SQLiteException {
		if (questionsCache.isEmpty()) {
			return;
		}
		Cursor cursor = null;
		try {
			String inField = DbQueryHelper.getInString(questionsCache.keySet());
			String query = "SELECT Attr.ID, Attr.AttrID, Attr.AttrValueID, Attr.AttrText, Attr.Sort, 1 AS Correct " +
					"FROM DS_ObjectsAttributes AS Attr " +
					"JOIN DS_ObjectsAttributes AS Role ON Attr.AttrID = Role.ID AND Role.AttrID = ? AND Role.AttrValueID = ? AND Attr.ID IN (" + inField + ") AND  Role.DictID = ? " +
					"UNION " +
					"SELECT ID, AttrID, AttrValueID, AttrText, Sort, 1 AS Correct " +
					"FROM DS_ObjectsAttributes " +
					"WHERE ID IN (" + inField + ") AND AttrID = ? " +
					"UNION " +
					"SELECT Attr.ID, Role.AttrID, Value.AttrValueID, Value.AttrValueName, 0 AS Sort, 0 AS Correct " +
					"FROM DS_Attributes " +
					"LEFT JOIN DS_AttributesValues AS Value ON DS_Attributes.AttrID = Value.AttrID AND DS_Attributes.AttrTypeID = ?  " +
					"LEFT JOIN DS_ObjectsAttributes AS Attr ON Attr.ID IN (" + inField + ") AND Attr.AttrID = DS_Attributes.AttrID " +
					"JOIN DS_ObjectsAttributes AS Role ON Attr.AttrID = Role.ID AND Role.AttrID = ? AND Role.AttrValueID = ? AND Role.DictID = ? " +						
					"WHERE Value.AttrValueName NOT NULL " +
					"ORDER BY Sort";
			// Arguments bind to the ? marks in order: three for the first branch, one for the
			// second and four for the third. The repeated triple feeds the identical Role join in
			// branches one and three.
			cursor = DbHelper.query(db, query, 
					1639, 40000294,
					10, 
					1628, 
					1, 
					1639, 40000294, 10);
			while (cursor.moveToNext()) {
				int questionID = cursor.getInt(0);
				int answerAttrID = cursor.getInt(1);
				boolean isCorrect = (cursor.getInt(5) == 1) ? true : false;
				Question question = questionsCache.get(questionID);
				// For free-text questions, only correct rows of the text-correct attribute are
				// kept, so other correct attributes are not added as expected answers.
				if (isCorrect && question.getTypeAnswer() == Question.TypeAnswer.Free) {
					if (answerAttrID != Attributes.ID.ATTR_ANSWER_TEXT_CORRECT) {
						continue;
					}
				}
				List<Pair<Integer, String>> answerPack = isCorrect ? question.getAnswerCorrect() : question.getAnswerChoice();
				// The list is created on first use and set back on the question, so later rows for
				// the same question append to it.
				if (answerPack == null) {
					answerPack = new ArrayList<Pair<Integer, String>>();
				}
				Pair<Integer, String> answer = new Pair<Integer, String>(cursor.getInt(2), cursor.getString(3));
				answerPack.add(answer);
				if (isCorrect) {
					question.setAnswerCorrect(answerPack);
					// Overwritten on every correct row, so the last correct row read decides the
					// answer attribute.
					question.setAnswerAttribute(answerAttrID);
				} else {
					question.setAnswerChoice(answerPack);
				}
			}
			// Questions with no answer rows still end up with empty, non-null lists for both
			// kinds.
			for (Question question : questionsCache.values()) {
				if (question.getAnswerCorrect() == null) {
					List<Pair<Integer, String>> emptyList = new ArrayList<Pair<Integer,String>>();
					question.setAnswerCorrect(emptyList);
				}
				if (question.getAnswerChoice() == null) {
					List<Pair<Integer, String>> emptyList = new ArrayList<Pair<Integer,String>>();
					question.setAnswerChoice(emptyList);
				}
 			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public ArrayList<Test> get(SQLiteDatabase taken, DbOperation query) {
		return null;
	}
	@Override
	public void setListener(IMapperListener<Test> listener) {
		
	}
	@Override
	public void clearCache() {
		
	}
	@Override
	public void put(SQLiteDatabase db, Test obj, Object archive)
			throws SQLiteException, IOException {
		
	}
}
