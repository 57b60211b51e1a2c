/*
 * Describes an education course mapped from a database row and decides whether a person has passed
 * it. Passing is judged through the course test, which is loaded lazily by id through
 * PersistentFacade and cached. When the course has no test, passing depends on whether a last pass
 * document was set. The person defaults to the current agent on first use, and allocation codes
 * map to display titles through the Allocation enum.
 */
package ru.pelraro.android.optimum.logic.edu;

import android.content.Context;

import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.R;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;
import ru.pelraro.android.optimum.logic.tree.INode;

public class EducationCourse {
	public enum Status {
		Passed(R.string.course_passed), NotPassed(R.string.course_not_passed);

		int _titleResId;

		Status(int resId) {
			_titleResId = resId;
		}

		public int getTitleResId() {
			return _titleResId;
		}
	}

	public enum Allocation {
		Public(R.string.educ_assigned_all), Territory(R.string.educ_assigned_terr), Attribute(
				R.string.educ_assigned_attr), Agent(R.string.educ_assigned_agent);

		int _resId;

		Allocation(int resId) {
			_resId = resId;
		}

		public int getTitleResId() {
			return _resId;
		}
		
		/**
		 * Maps only the codes -1, 2, 5 and 7; every other value yields null.
		 */
		public static Allocation get(int value) {
	        switch (value) {
	        case -1:
	            return Allocation.Public;
	        case 2:
	            return Allocation.Agent;
	        case 5:
	            return Attribute;
	        case 7:
	            return Allocation.Territory;
	        }
	        return null;
	    }
	}

	@DatabaseField(name = "DocTypeID")
	private int _id;

	@DatabaseField(name = "TestID")
	private int _testId;

	@DatabaseField(name = "DocumentRole")
	private int _documentRole;

	@DatabaseField(name = "Allocation")
	private String _allocation;

	@DatabaseField(name = "AllocationType")
	private int _allocationType;

	@DatabaseField(name = "Duration")
	private int _duration;

	@DatabaseField(name = "StartDate")
	private Date _startDate;

	@DatabaseField(name = "EndDate")
	private Date _endDate;

	@DatabaseField(name = "DocTypeName")
	private String _title;

	private Person _person;
	
	private Document _lastPassDocument;

	private Test _test = null;

	public void setLastPassDocument(Document lastPassDocument) {
		_lastPassDocument = lastPassDocument;
	}

	public String getTitle() {
		return _title;
	}

	public int getDocumentRole() {
		return _documentRole;
	}

	public Status getStatus() {
		if (isPassed())
			return Status.Passed;
		else
			return Status.NotPassed;
	}

	/**
	 * Uses getPerson, so with no person set this checks the current agent; e.g. a course with test
	 * id -1 and a set pass document counts as passed.
	 */
	public boolean isPassed() {
		Test courseTest = getTest();
		if (courseTest != null)
		    return courseTest.wasPassed(getPerson().id());
		else 
		    return _lastPassDocument != null;
	}

	/**
	 * Same rule for an explicit agent id; without a test the single pass document decides for
	 * every agent alike.
	 */
	public boolean isPassed(int agentId) {
        Test courseTest = getTest();
        if (courseTest != null)
            return courseTest.wasPassed(agentId);
        else 
            return _lastPassDocument != null;
	}

	/**
	 * _allocationType must be one of the codes Allocation.get maps, because its result is
	 * dereferenced directly.
	 */
	public String getAllocationType(Context context) {
		return context.getString(Allocation.get(_allocationType).getTitleResId());
	}

	/**
	 * For Public allocation the stored text is replaced by the current agent's short name.
	 */
	public String getAllocation() {
		if (Allocation.get(_allocationType) == Allocation.Public)
			return Persons.getAgent().getShortName();
		return _allocation;
	}

	public Date getStartDate() {
		return _startDate;
	}

	public Date getEndDate() {
		return _endDate;
	}

	/**
	 * Null when no pass document has been set.
	 */
	public Date getPassDate() {
		if (_lastPassDocument != null)
			return _lastPassDocument.acceptDate();
		return null;
	}

	public int getDuration() {
		return _duration;
	}

	public int id() {
		return _id;
	}
	
	public void setPerson(Person person) {
		this._person = person;
	}

	public Person getPerson() {
		if(_person == null)
			_person = Persons.getAgent();
		return _person;
	}

	public EducationCourse() {
	}

	/**
	 * A test id of -1 marks a course with no test.
	 */
	public boolean hasTest() {
		return _testId != -1;
	}

	/**
	 * Loads at most once while the lookup succeeds; a null result leaves _test unset, so the next
	 * call queries the facade again.
	 */
	public Test getTest() {
		if(hasTest() && _test == null)
			_test = PersistentFacade.getInstance().get(Test.class, _testId);
		return _test;
	}
	
	private Test findTestInTree() {
		//ищем тест для категории
		List<INode<ProductTreeItem>> children = getChildrenInHierarchy(226, id());
		// ищем тесты для курсов в этих категориях (в том числе и самой категории)
		if(children != null) {
			for(INode<ProductTreeItem> child : children) {
				Test test = findTestInTreeForCourseId(child.getData().id());
				if(test != null)
					return test;
			}
		}
		//ищем тест для курса, если тест не найден
		return findTestInTreeForCourseId(id());
	}

	/**
	 * Builds a Test for each child of the course in hierarchy 230 and returns the first that is a
	 * course test or is assigned to the person; null when none qualifies.
	 */
	private Test findTestInTreeForCourseId(int id) {
		List<INode<ProductTreeItem>> children = getChildrenInHierarchy(230, id);
		if(children != null) {
			for(INode<ProductTreeItem> child : children) {
				int testId = child.getData().id();
				Test test = new Test(testId);
				if(test.isTestForCourse() || EducationUtils.checkAssignment(getPerson(), testId))
					return test;
			}
		}
		return null;
	}
	
	/**
	 * Finds the course node by ObjId(9, courseId) and returns its children, or null when either
	 * the hierarchy or the node is absent.
	 */
	private List<INode<ProductTreeItem>> getChildrenInHierarchy(int hierarchy, int courseId) {
		ProductsTree ph = Products.getProductHierarchy(hierarchy);
		if(ph != null) {
			ProductTreeNode node = ph.find(new ObjId(9, courseId));
			if(node != null) {
				return node.getChildren();
			}
		}
		return null;
	}
}
