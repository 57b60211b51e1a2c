/*
 * Loads an education course and its materials for a client, or for the agent when no client id is
 * given, and can mark the course passed. init resolves the person and course from extras and
 * gathers materials by walking the product tree downward from the course id. The getters read the
 * _course and _materials that init set.
 */
package ru.pelraro.android.optimum.core.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.edu.CourseMaterial;
import ru.pelraro.android.optimum.logic.edu.EducationCourse;
import ru.pelraro.android.optimum.logic.edu.EducationUtils;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;
import ru.pelraro.android.optimum.logic.tree.INode;

public class CourseViewData extends InitableImpl {

    /**
     * Extras keys; init reads KEY_CLIENT and KEY_COURSE.
     */
    public static final String KEY_COURSE = "course";
    public static final String KEY_CLIENT = "client";
    public static final String KEY_QUEUE = "queue";

    private Person _client;
    private EducationCourse _course;
    private List<CourseMaterial> _materials;

    @Override
    public void init(Bundle extras) {
        // -1 marks a missing client id, and the agent is used instead.
        int personId = extras.getInt(KEY_CLIENT, -1);
        _client = personId != -1 ? Persons.getClient(personId) : Persons
                .getAgent();

        int courseId = extras.getInt(KEY_COURSE, -1);
        // Course and materials load only when a course id is given; otherwise both remain null.
        if (courseId != -1) {
        	_course = PersistentFacade.getInstance().get(EducationCourse.class, courseId);
        	// Binds the loaded course to the resolved person.
        	_course.setPerson(_client);
            _materials = getCourseMaterials(courseId);
        }
    }

    public String getCourseName() {
        return _course.getTitle();
    }

    public int getMaterialsCount() {
        return _materials.size();
    }

    public CourseMaterial getCourseMaterial(int i) {
        return _materials.get(i);
    }

    public int getClientId() {
        return _client.id();
    }

	public boolean hasTest() {
		return _course.hasTest();
	}

	public int getTestId() {
		return _course.getTest().getID();
	}

	public String getTestName() {
		return _course.getTest().getTitle();
	}

	public boolean setCoursePassed() {
		// Passing requires at least one material and either no test or a test with questions.
		// Three materials and a test with 0 questions give false, and nothing is recorded.
		boolean ok = getMaterialsCount() > 0
				&& (!_course.hasTest() || _course.getTest().getCountQuestion() > 0);

		if (ok) {
			EducationUtils.setCoursePassed(_course.id(), _client);
		}

		return ok;
	}
    
	/**
	 * The id passed in is the course id from init, and the result includes the materials of nested
	 * groups.
	 */
	private static List<CourseMaterial> getCourseMaterials(int change) {
		ArrayList<CourseMaterial> list = new ArrayList<CourseMaterial>();
		// education product hierarchy
		ProductsTree tree = Products.getProductHierarchy(226);
		
		if (tree != null) {
			findMaterialsForCourseHierarchy(tree, list, change);
		}
		
		return list;
	}

	private static void findMaterialsForCourseHierarchy(
			ProductsTree tree,
			List<CourseMaterial> list, int change) { 
		// Materials for this id are added before those of its children, so the walk is depth-first
		// with parent materials first.
		List<CourseMaterial> materialsList = PersistentFacade
				.getInstance()
				.getCollection(CourseMaterial.class,
						DbOperations.getCourseMaterials(change));
        
		list.addAll(materialsList);

		// 9 is the product group tree item type
		ProductTreeNode parent = tree.find(new ObjId(
				9, change));
		// The recursion stops where no tree node exists for the id or the node has no children.
		if (parent != null) {
			for (INode<ProductTreeItem> node : parent.getChildren()) {
				findMaterialsForCourseHierarchy(tree, list, node.getData()
						.id());
			}
		}
	}
}
