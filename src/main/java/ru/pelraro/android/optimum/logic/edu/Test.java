/*
 * Models a test assembled from a product tree, scores the answers given to its questions and
 * exposes test settings read from an attribute collection. The deprecated constructor takes the
 * title and attributes from the document type with the test's id. It looks up each linked id in
 * the tree and builds blocks with their own deadline, question limit and order. Questions linked
 * directly to the test go into one extra block at the end. Scoring sums correct answers over all
 * blocks and compares the percentage with a minimum. Every settings getter reads _attrs, so
 * attributes must be set before those getters are used.
 */
package ru.pelraro.android.optimum.logic.edu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.EntityAttributesCollection;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;
import ru.pelraro.android.optimum.logic.tree.INode;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class Test {
    public static final String TAG = "Test";

	/**
	 * Id of the product hierarchy the constructor searches for the test's questions and blocks.
	 */
	private static final int TREE_ID = 225;
    /**
     * With this default, a test passes only on a full score unless the attribute or
     * setMinPercentPassing gives a lower positive value.
     */
    private static final int DEFAULT_MIN_PERCENT_PASSED = 100; 
    
    private int _testID;
    private List<Block> _blocks = new ArrayList<Block>();
    private String _title;
    private EntityAttributesCollection _attrs;
    
    private int _minPercentPassing = DEFAULT_MIN_PERCENT_PASSED;
    /**
     * -1 means not yet computed; getPassedPercent fills it on the first call and returns it
     * unchanged afterwards.
     */
    private int _percentPass = -1;
    
	/**
	 * Leaves id, title and attributes unset; setAttributes must be called before any getter that
	 * reads _attrs, because those getters dereference it without a null check.
	 */
	public Test() {
	}

	@Deprecated
	public Test(int testID) {
		_testID = testID;

		final DocumentType dt = DocumentType.get(_testID);
		_title = dt.getShortName();
		_attrs = dt.attributes();

		final ProductsTree tree = Products
				.getProductHierarchy(TREE_ID);

		final PersistentFacade pf = PersistentFacade.getInstance();

		// Each returned id is either a question or a block, and its dictId decides which branch
		// below handles it.
		List<ObjId> questionsList = pf.getCollection(ObjId.class,
				DbOperations.getQuestions(_testID));

		boolean randomQuestions = false;
		// Only ORDER_RANDOM_BLOCK sets the flag; any other value, including the straight default
		// for a missing attribute, leaves it false.
		if (getChooserQuestionType() == ChoosingQuestionsType.ORDER_RANDOM_BLOCK) {
			randomQuestions = true;
		}

		// Collects questions attached to the test directly rather than through a block; it is
		// added as the last block only if it ends up non-empty.
		Block looseQuestions = new Block();

		int limitQuantity;
		for (ObjId questionOrBlock : questionsList) {
			ProductTreeNode node = tree.findInRoot(questionOrBlock);
			// Ids missing from the tree are logged and skipped, so the test is built from the ids
			// that remain.
			if (node == null) {
				Logger.error(
						TAG,
						String.format(
								"Answer/Block with id %d associate with Test, but could not be found in tree. Test id %d",
								questionOrBlock.getId(), _testID));
			} else if (questionOrBlock.getDictId() == 7) { // answer dictionary
				ProductTreeItem pti = node.getData();
				looseQuestions.addQuestion(QuestionFactory.create(questionOrBlock.getId(),
						pti.name(), pti.fullName()));
			} else {
				Block block = new Block(questionOrBlock.getId());
				block.setName(node.getData().fullName());
				// Reset for every block; -1 means no limit unless this block's attributes supply
				// one.
				limitQuantity = -1;

				List<QuestionAttribute> attrs = pf.getCollection(
						QuestionAttribute.class,
						DbOperations.getQuestionAttributes(questionOrBlock
								.getId()));

				if (null != attrs) {
					for (QuestionAttribute attr : attrs) {
						try {
							switch (attr.getAttrId()) {
							case Attributes.ID.ATTR_BLOCK_DEADLINE: // block timeout, minutes
								// The text holds minutes, so "5" passes 300 to the block.
								block.setDeadline(Integer.parseInt(attr
										.getText()) * 60);
								break;
							case Attributes.ID.ATTR_BLOCK_LIMIT: // question quantity in block
								limitQuantity = Integer.parseInt(attr.getText());
								break;
							case Attributes.ID.ATTR_BLOCK_ORDER: // question order in block
								block.setQuestionOrder(attr.getAttrValueId());
								break;
							default:
								break;
							}
						} catch (NumberFormatException nfe) {
							// malformed value is skipped, the next attribute is processed
						}
					}
				}

				// Questions under nested sub-nodes are flattened into this block before it is
				// ordered.
				pullAllQuestions(block, node.getChildren());
				// Ordering runs before the limit is applied, so the limit keeps the first
				// questions of the final order; for example, a limit of 3 on 5 questions keeps
				// positions 0 to 2.
				block.makeQuestionOrder(randomQuestions);
				
				// A limit of 0 leaves the block empty; a limit equal to or above the question
				// count leaves the block unchanged.
				if (limitQuantity >= 0 && limitQuantity < block.getQuestionsCount()) {
					//отставляем только нужное количество вопросов в блоке
					block.setQuestions(
							block.getQuestions().subList(0, limitQuantity)
					);
				}

				getBlocks().add(block);
			}
		}

		if (looseQuestions.getQuestions().size() > 0) {
			looseQuestions.makeQuestionOrder(randomQuestions);
			getBlocks().add(looseQuestions);
		}
		
		//check minimum percent passing
		AttributeValue minPercentPass = _attrs.getFirstValue(Attributes.ID.ATTR_TEST_MIN_PERCENT);
		// A zero value is treated like a missing one, so the minimum falls back to 100.
		if (minPercentPass == null || minPercentPass.getInteger() == 0) {
			minPercentPass = null;
		}

		_minPercentPassing = minPercentPass == null ? DEFAULT_MIN_PERCENT_PASSED
				: minPercentPass.getInteger();
	}

	/**
	 * Pull all questions from hierarchy to the one Block
	 * 
	 * @param block
	 * @param children
	 */
	private void pullAllQuestions(Block block, List<INode<ProductTreeItem>> children) {
		// Any node with dictId 7 becomes a question and its children are not visited; every other
		// node is descended into at any depth.
		for (INode<ProductTreeItem> child : children) {
			ProductTreeItem pti = child.getData();
			if (pti.dictId() == 7) {
				block.addQuestion(
						QuestionFactory.create(pti.id(), pti.name(), pti.fullName())
				);
			} else {
				pullAllQuestions(block, child.getChildren());
			}
		}
	}

	public List<Block> getBlocks() {
		return _blocks;
	}

	public void setId(int id) {
		_testID = id;
	}

	public int getID() {
		return _testID;
	}

	// Процент выполнения теста
	public int getPassedPercent() {
		// The result is computed once and cached, so answers changed after the first call do not
		// alter the returned value.
		if (_percentPass >= 0) {
			return _percentPass;
		}
		
		double cq = 0; // countQuestions
		double cr = 0; // countRightQuestions

		for (Block block : _blocks) {
			cq += block.getQuestionsCount();
			cr += block.getCorrectAnswersCount();
		}

		// Doubles avoid integer division: 2 correct out of 3 gives 100 / 3 * 2 = 66.67, rounded to
		// 67; a test with no questions scores 0.
		if (cq != 0)
			_percentPass = (int) Math.round(100 / cq * cr);
		else
			_percentPass = 0;

		return _percentPass;
	}

	// Проверка ответов
	public boolean checkAnswers() {
		// Stops at the first failed check, so true means every question in every block passed; a
		// test with no blocks returns true.
		for (Block b : _blocks) {
			for (Question q : b.getQuestions()) {
				if (!q.checkAnswer()) {
					return false;
				}
			}
		}
		return true;
	}

	public boolean isTestPassed() {
		// With the default minimum of 100, a score of 67 fails and only a full score passes.
		return getPassedPercent() >= _minPercentPassing;
	}
	
	public void setMinPercentPassing(int minPercent) {
		// Zero or negative input resets the minimum to 100, matching how the constructor treats a
		// zero attribute.
		if (minPercent <= 0) {
			minPercent = DEFAULT_MIN_PERCENT_PASSED;
		}
		_minPercentPassing = minPercent;
	}
	
	public int getMinPercentPassing() {
		return _minPercentPassing;
	}

	public void setAttributes(EntityAttributesCollection attributes) {
		_attrs = attributes;
	}

	public long getDuration() {
		long msec = 0;
		AttributeValue testDurationValue = _attrs
				.getFirstValue(Attributes.ID.ATTR_TEST_NORM_TIME);
		// A missing attribute gives 0; a stored value of 30 minutes gives 30 * 1000 * 60 =
		// 1,800,000 ms.
		if (testDurationValue != null) {
			// duration is stored in minutes
			msec = testDurationValue.getInteger() * 1000 * 60;
		}
		return msec;
	}

	public boolean isPauseEnabled() {
		boolean ret = false;

		AttributeValue pauseEnabled = _attrs
				.getFirstValue(Attributes.ID.ATTR_TEST_PAUSE_ENABLED);
		// A missing attribute means pausing is off.
		if (pauseEnabled != null) {
			ret = pauseEnabled.getBoolean();
		}

		return ret;
	}

	public String getHelloString() {
		AttributeValue helloString = _attrs
				.getFirstValue(Attributes.ID.ATTR_TEST_HELLO_TEXT);
		if (helloString != null)
			return helloString.getText();
		else
			return null;
	}

	public String getGoodbyeString() {
		// The attribute id depends on the outcome: 1618 when the test is passed, 1619 otherwise.
		// Calling this computes and caches the pass percent.
		int attrId = 1619;
		if (isTestPassed()) {
			attrId = 1618;
		}

		AttributeValue goodbyeString = _attrs.getFirstValue(attrId);
		if (goodbyeString != null)
			return goodbyeString.getText();
		else
			return null;
	}

	public ShowingAnswerType getShowAnswerType() {
		AttributeValue value = _attrs
				.getFirstValue(Attributes.ID.ATTR_TEST_ANSWER_SHOW);
		if (value != null) {
			// This can still be null when the stored value id matches no constant.
			return ShowingAnswerType.get(value.id());
		}

		return null;
	}

	public ShowingWrongType getShowWrongType() {
		AttributeValue value = _attrs
				.getFirstValue(Attributes.ID.ATTR_TEST_SHOW_WRONG);
		if (value != null) {
			return ShowingWrongType.get(value.id());
		}

		// A missing attribute defaults to None, whereas the answer-show and show-after getters
		// return null.
		return ShowingWrongType.None;
	}

	public ShowingWrongAfterType getShowWrongAfterType() {
		AttributeValue value = _attrs
				.getFirstValue(Attributes.ID.ATTR_TEST_SHOW_WRONG_AFTER);
		if (value != null) {
			return ShowingWrongAfterType.get(value.id());
		}

		return null;
	}

	public ChoosingQuestionsType getChooserQuestionType() {
		AttributeValue value = _attrs
				.getFirstValue(Attributes.ID.ATTR_QUESTION_ORDER);
		if (value != null) {
			return ChoosingQuestionsType.get(value.id());
		}

		return ChoosingQuestionsType.ORDER_STRAIGHT;
	}

	public int getCountQuestion() {
		int count = 0;
		for (Block b : _blocks) {
			count += b.getCount();
		}
		return count;
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public boolean isTestForCourse() {
		AttributeValue value = _attrs
				.getFirstValue(Attributes.ID.ATTR_TEST_TYPE);
		// True only when the attribute exists and its value id equals the course-test constant.
		if (value != null && value.id() == Attributes.Value.TEST_TYPE_TEST_FOR_COURSE) {
			return true;
		}

		return false;
	}

	public boolean wasPassed(int visitId) {
		return wasPassed(_testID, visitId);
	}
	
	/**
	 * Only the first attempt document id returned for this visit and test is examined, and only
	 * the first result of that document. A null or empty list at either step gives false.
	 */
	public static boolean wasPassed(int testID, int visitId) {
		DbOperation resultOperation = DbOperations.getTestAttemptsDocumentIDs(visitId, testID); 
		
		Integer docId = null;
		final PersistentFacade pf = PersistentFacade.getInstance();
		ArrayList<Integer> documentIds = pf.getCollection(Integer.class, resultOperation);
		if (null != documentIds && documentIds.size() > 0)
		{
			docId = documentIds.get(0);
		} else {
			return false;
		}
		DbOperation resultOfTestOperation = DbOperations.getResultOfTest(docId);
		
		ArrayList<Integer> results = pf.getCollection(Integer.class, resultOfTestOperation);
		if (results == null || results.size() == 0) {
			return false;
		}
		
		final Integer result = results.get(0);
		return (result.intValue() == Attributes.Value.testResultSuccess);
	}
	
	/**
	 * Each constant holds an attribute value id; get scans the constants in order and returns null
	 * for an id that none holds.
	 */
	public static enum ShowingAnswerType {
		AfterQuestion(40000267),
		AfterBlock(40000268),
		AfterTest(40000269),
		;

		/**
		 * Boxed, so equals in get compares it with the autoboxed int argument by value.
		 */
		Integer _id;

		private ShowingAnswerType(int id) {
			_id = id;
		}

		public static ShowingAnswerType get(int id) {
			for (ShowingAnswerType sat : ShowingAnswerType.values()) {
				if (sat._id.equals(id)) {
					return sat;
				}
			}
			return null;
		}
	}

	/**
	 * Looked up the same way as ShowingAnswerType, with null for an unknown id.
	 */
	public static enum ShowingWrongType {
		/*
		 * 40000270 Отсутствие индикации правильного или неправильного ответа
		 * до окончания теста. 40000271 Показывать только номера неправильных
		 * ответов. 40000272 Показывать все номера ответов с указанием того,
		 * какие из них неправильные.
		 */

		None(40000270),
		OnlyWrong(40000271),
		WrongAndCorrect(40000272),
		;

		ShowingWrongType(int id) {
			_id = id;
		}

		Integer _id;

		public static ShowingWrongType get(int id) {
			for (ShowingWrongType swt : ShowingWrongType.values()) {
				if (swt._id.equals(id)) {
					return swt;
				}
			}
			return null;
		}
	}

	public static enum ShowingWrongAfterType {
		/*
		 * 40000276 «После ответа на каждый вопрос» 40000277 «После ответа на
		 * каждый блок» 40000278 «После ответа на все вопросы теста»
		 */
		AfterQuestion(40000276),
		AfterBlock(40000277),
		AfterTest(40000278),
		;

		ShowingWrongAfterType(int id) {
			_id = id;
		}

		Integer _id;

		public static ShowingWrongAfterType get(int id) {
			for (ShowingWrongAfterType swat : ShowingWrongAfterType.values()) {
				if (swat._id.equals(id)) {
					return swat;
				}
			}
			return null;
		}
	}

	/**
	 * Resolved from the question-order attribute; in the constructor only ORDER_RANDOM_BLOCK
	 * switches on shuffled ordering.
	 */
	public static enum ChoosingQuestionsType {
		/*
		 * 40000273 Последовательно
		 * 
		 * 40000274 В случайном порядке внутри блоков
		 * 
		 * 40000275 В случайном порядке внутри всего теста
		 */
		ORDER_STRAIGHT(40000273),
		ORDER_RANDOM_BLOCK(40000274),
		ORDER_RANDOM_ALL(40000275),
		;

		Integer _id;

		ChoosingQuestionsType(int id) {
			_id = id;
		}

		public static ChoosingQuestionsType get(int id) {
			for (ChoosingQuestionsType cqt : ChoosingQuestionsType.values()) {
				if (cqt._id.equals(id)) {
					return cqt;
				}
			}
			return null;
		}
	}
}
