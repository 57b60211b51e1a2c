package ru.pelraro.android.optimum.logic.edu;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentAttributes;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.docs.constraints.EmptyConstraint;
import ru.pelraro.android.optimum.logic.exception.AcceptException;
import ru.pelraro.android.optimum.logic.filters.EnumerableValue;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Static helpers that load education materials assigned to the agent, to trade point workers or to
 * a manager's team, and filter them by status, type and active dates.
 */
public class EducationUtils {
	
	public static final int FILTER_EDUC_TYPE_ALL = 0;
	public static final int FILTER_EDUC_TYPE_TEST = 1;
	public static final int FILTER_EDUC_TYPE_ATTEST = 2;
	public static final int FILTER_EDUC_TYPE_CERT = 3;
	public static final int FILTER_EDUC_TYPE_ALL_TESTS = 4;		
	public static final int FILTER_EDUC_TYPE_ALL_COURSES = 5;
	
	public static final int FILTER_EDUC_STATUS_ALL = 0;
	public static final int FILTER_EDUC_STATUS_PASSED = 1;
	public static final int FILTER_EDUC_STATUS_NOT_PASSED = 2;
	
	
	
	/**
	 * Creates the list of training and testing items assigned to current agent
	 * and to pointes of current agent.
	 * @param checkCourse - Search for Courses
	 * @param checkTest - Search for Tests
	 * @param educStatus - Education Status
	 * @param educType - Education Type
	 * @param dateFrom - restrict materials--> activeTo.
	 * @param dateTo - restrict materials--> activeFrom.
	 * @return The list of training and testing items.
	 */
	public static ArrayList<EducationItem> getAllEducationItems(boolean checkCourse,
															boolean checkTest,
															int educStatus,
															int educType,
															Date dateFrom,
															Date dateTo){
		
		// Agent items come first, then visit items; the two maps use different keys, so one
		// material may appear once from each.
		List<EducationItem> items = new ArrayList<EducationItem>();
		
		// Agent
		HashMap<Integer, EducationItem> agentMap = 
			EducationUtils.getAgentTestItems(Persons.getAgentId(),
					checkCourse, checkTest, -1);
		items.addAll(agentMap.values());
		
		// Visits
		HashMap<Long, EducationItem> visitMap = 
			EducationUtils.getVisitEducationItems(-1, -1
					, checkCourse, checkTest);
		items.addAll(visitMap.values());
		
		// Null dates, face id -1 and false for the last flag leave out date and face filtering and
		// drop items of type 40000261.
		return filterEducItems(items, educStatus, educType, 
				dateFrom, dateTo, -1, false);
	}
	
	/**
	 * @param checkCourses - Search for Courses
	 * @param checkTest - Search for Tests
	 * @param educStatus passed \not passed \ all
	 * @param educType test\ course
	 * @param dateFrom training from date
	 * @param dateTo training to date
	 * @return filtered list of test-training materials.
	 */
	public static ArrayList<EducationItem> getFilteredAgentTestItems(
													 boolean checkCourses,
													 boolean checkTest,
													 int educStatus,
													 int educType,
													 Date dateFrom,
													 Date dateTo){
		
		HashMap<Integer, EducationItem> agentMap = 
			EducationUtils.getAgentTestItems(Persons.getAgentId(), 
					checkCourses, checkTest, -1);
		
		return filterEducItems(agentMap.values(), educStatus, educType, 
				dateFrom, dateTo, -1, false);
	}
	
	
	/**
	 * Creates the list of training and testing items assigned to the agent and his territory.
	 * @param agentId - The ID of the agent
	 * @param checkCourses - Search for Courses
	 * @param checkTest - Search for Tests
	 * @param educationId - The ID of training and testing item. Used for filtering
	 * @return Returns the list of training and testing items.
	 */
	private static LinkedHashMap<Integer, EducationItem> getAgentTestItems(int agentId,
																		 boolean checkCourses,
																		 boolean checkTest,
																		 int educationId) {
		
		// Keyed by material id only, so a later row for the same material replaces the earlier one
		// while the first insertion position is kept.
		LinkedHashMap<Integer, EducationItem> retVal = new LinkedHashMap<Integer, EducationItem>();
		// An agent id of -1 gives an empty map without a database query.
		if(agentId == -1){
			return retVal;
		}
		EducationItem.AssignedTo[] assignTargets = new EducationItem.AssignedTo[]{
				EducationItem.AssignedTo.Agent,
				EducationItem.AssignedTo.Territory,
				EducationItem.AssignedTo.All
				};
		
		// If both flags are false the type list is empty, and the query gets no types.
		List<Integer> types = getTypes(checkCourses, checkTest);
		
		DbOperation opv = DbOperations.getEducationItemsAssignedTo(
				agentId,educationId, types, 
				assignTargets);
		
		Collection<EducationItem> items = PersistentFacade.getInstance()
				.getCollection(EducationItem.class, opv);
		
		
		for(EducationItem item : items)
			retVal.put(item.getId(), item);
		
		return retVal;
	}
	
	public static ArrayList<EducationItem> getFilteredVisitEducationItems(
					int trPointFaceAttrId, 
					int educStatus,
					int educType,
					Date dateFrom,
					Date dateTo,
					int  workerFaceId){
		
		// Courses and tests are both always requested here, whatever the filters.
		HashMap<Long, EducationItem> visitMap = getVisitEducationItems(trPointFaceAttrId, -1, true, true);
		
		return EducationUtils.filterEducItems(
				visitMap.values(), 
				educStatus, 
				educType,
				dateFrom,dateTo, workerFaceId,
				false);
	}
	
	/**
	 * 
	 * @param visitWorkerId - Worker at trade point
	 * @param agentId - current agent
	 * @return Materials assigned to the given agent.
	 */
	public static ArrayList<EducationItem> getWorkerEducationItems (
																	int visitWorkerId,
																	int agentId,
																	int educType,
																	boolean checkTest,
																	boolean checkCourse){
		
		HashMap<Integer, EducationItem> agentMap = 
			EducationUtils.getAgentTestItems(agentId, true, true,  -1);
		
		Collection<EducationItem> items = agentMap.values();
		// The agent id is also used as the face id filter, and the status filter is always "all".
		return EducationUtils.filterEducItems(items, FILTER_EDUC_STATUS_ALL, educType,
				null, null, agentId, checkTest);
	}
	
	/**
	 * Creates the list of training and testing items assigned to a worker at a trade point.
	 * @param faceId - The worker ID
	 * @param materialId - The ID of training and testing item to filter the list
	 * @return Returns the list of training materials
	 * keyed by the material id packed with the face id.
	 */
	private static HashMap<Long, EducationItem> getVisitEducationItems(int faceId, int materialId,
			boolean checkCourses, boolean checkTest) {
		
		// Keyed by material id and face id packed into one long, so one material can appear once
		// for each worker.
		LinkedHashMap<Long, EducationItem> retVal = new LinkedHashMap<Long, EducationItem>();
		
		EducationItem.AssignedTo[] assignTargets = new EducationItem.AssignedTo[]{
				EducationItem.AssignedTo.Worker,
				EducationItem.AssignedTo.Client,
				EducationItem.AssignedTo.Attr,
				EducationItem.AssignedTo.Territory,	
				EducationItem.AssignedTo.All,
				};
		
		List<Integer> types = getTypes(checkCourses, checkTest);
		
	
		DbOperation opv = DbOperations.getEducationItemsAssignedTo(
				faceId, materialId, types, assignTargets);
		
		Collection<EducationItem> items = PersistentFacade.getInstance()
				.getCollection(EducationItem.class, opv);
		
		// Duplicate rows for the same material and face are dropped, so the first row returned by
		// the query wins.
		for(EducationItem item : items){
			// only the first item per material and face is kept
			Long key = Convert.packIntPairToLong(item.getId(), item.getFaceId());
			if(!retVal.containsKey(key)){
				retVal.put(key, item);
			}
		}
		
		return retVal;
	}
	
	/**
	 * Creates ArrayList of AttributeValueIDs
	 * @param checkCourses - Add the Tests' type (40000283)
	 * @param checkTest - Add the Courses' types (40000281, 40000285)
	 * @return ArrayList of AttributeValueIDs
	 */
	private static List<Integer> getTypes(boolean checkCourses, boolean checkTest){
		// 40000283 is a test (EducationItem.isTest, Attributes.EDUCATION_TEST), 40000281 and 40000285
		// a course and a programme: the first flag adds the test, the second the courses, and the
		// callers pass them so (the Tests list and tests chart the first, the Courses list the second).
		List<Integer> types = new ArrayList<Integer>();
		if(checkCourses){
			types.add(Attributes.Value.EDUCATION_TEST);
		}
		if(checkTest){
			types.add(Attributes.Value.EDUCATION_COURSE);
			types.add(Attributes.Value.EDUCATION_PROGRAMM);
		}
		return types;
	}
	
	/**
	 * Creates the list of 
	 * @param materialId - The ID of training and testing item. Used for filtering
	 * @param checkManager - Check for Manager of current agent
	 * @param managerIds - IDs of current agent's managers. Used if the last parameter is set to "true"
	 * @return ArrayList of EducationItems
	 */
	public static ArrayList<EducationItem> getMaterialEducationItems(int materialId, boolean checkManager, ArrayList<Integer> managerIds) {
		ArrayList<EducationItem> viewData = new ArrayList<EducationItem>();
		
		HashMap<Integer, EducationItem> agentMap = getAgentTestItems(Persons.getAgentId(),
					true, true, materialId);
		
		viewData.addAll(agentMap.values());
		
		// managerIds is read only when checkManager is true, so it must not be null in that case.
		if (checkManager) { // if the value of the variable is true then we are manager and checking his team
			for (Integer id : managerIds) {
				agentMap = getAgentTestItems(id,
						true, true, materialId);
			
				viewData.addAll(agentMap.values());
			}
		}else{
			List<EnumerableValue> trPointWorkers = PersistentFacade.getInstance()
			.getCollection(EnumerableValue.class, DbOperations.getWorkerPointsList());
			
			for (EnumerableValue workerPoint : trPointWorkers) {
				int faceId = workerPoint.id();
				String pointName = workerPoint.name();
				
				HashMap<Long, EducationItem> visitMap = 
					getVisitEducationItems(faceId, materialId, true, true);
				
				Collection<EducationItem> items = visitMap.values();
				for(EducationItem item : items){
					// This changes the face name on the loaded item itself, so each call to this
					// method appends the point name again.
					item.setFaceName(item.getFaceName() + "(" + pointName + ")");
					viewData.add(item);
				}
			}
		}
		
		return viewData;
	}
	
	/**
	 * Checks if education material is assigned for the given person
	 * @param materialId - The ID of training and testing item
	 * @param person - The person you want to check
	 * @return true or false
	 */
	public static boolean checkAssignment(Person person, int materialId) {
		
		boolean resultOK = false;
		
		// The agent path checks courses only (checkTest is false); any other person is checked
		// against both courses and tests.
		if (person.id() == Persons.getAgent().id()) { // current user is an agent
			HashMap<Integer, EducationItem> agentMap = 
				getAgentTestItems(Persons.getAgentId(), true, false, -1);
			resultOK = agentMap.containsKey(materialId);
		}else {
			HashMap<Long, EducationItem> visitMap = 
				getVisitEducationItems(person.id(), -1, true, true);
			Collection<EducationItem> items = visitMap.values();
			for(EducationItem item : items){
				if(item.getId() == materialId){
					resultOK = true; 
					break;
				}
			}
			
		}
	
		
		return resultOK;
	}
	
	/**
	 * Filter education items in the list
	 * @param allItems - the list of education items
	 * @param educStatus - education status ID
	 * @param educType - education type ID
	 * @param from - skip items that end before this date
	 * @param to - skip items that start after this date
	 * @param faceId - filter by face id, -1 for all
	 * @param filterCourseswithTests - If false skip items of type 40000261
	 * @return the list of the filtered education items
	 */
	private static ArrayList<EducationItem> filterEducItems(Collection<EducationItem> allItems,
													 int educStatus,
													 int educType,
													 Date from,
													 Date to,
													 int faceId,
													 boolean filterCourseswithTests){
		
		ArrayList<EducationItem> shown = new ArrayList<EducationItem>();
		for(EducationItem item : allItems){
			// A face id of -1 turns off the face filter.
			if ( (faceId!=-1) && ( faceId!=(item.getFaceId()) ) ){
				continue;
			}
			
			// Status values other than passed or not passed keep every item.
			switch (educStatus){
			case EducationUtils.FILTER_EDUC_STATUS_PASSED:
				if(item.getEducStatus()!=EducationItem.Status.Passed){
					continue;
				}
			break;
			case EducationUtils.FILTER_EDUC_STATUS_NOT_PASSED:
				// This case keeps only items equal to NotPassed, mirroring the passed case.
				if(item.getEducStatus()!=EducationItem.Status.NotPassed){
					continue;
				}
			break;
			default:break;
			}
			
			//educ type
			if(!checkEducType(item, educType,filterCourseswithTests)){
				continue;
			}
			
			// dates check
			if( ((from != null) && (item.getActiveTo().before(from))) ||
					((to != null) &&  (item.getActiveFrom().after(to)))){
				continue;
			}
			
			shown.add(item);
		}
		
		return shown;
	}
	
	// checks the item's material type against the type filter
	private static final boolean checkEducType(EducationItem item, int educType, boolean filterCourseswithTests){
		
		int itemType = item.getTestType(); 
		// Type 40000261 is always rejected unless filterCourseswithTests is true, whatever the
		// type filter.
		if(!filterCourseswithTests && (itemType == Attributes.Value.TEST_TYPE_TEST_FOR_COURSE)){
			return false;
		}
		
		switch (educType){
		case 	  EducationUtils.FILTER_EDUC_TYPE_ALL_COURSES:
			return !item.isTest();
		
		case 	  EducationUtils.FILTER_EDUC_TYPE_ALL_TESTS:
			return item.isTest();
		
		case 	  EducationUtils.FILTER_EDUC_TYPE_TEST:
			// The test filter takes both 40000262 and 40000261, but 40000261 only gets this far
			// when the flag is true.
			if((itemType!=Attributes.Value.TEST_TYPE_TEST)
					&& (itemType!=Attributes.Value.TEST_TYPE_TEST_FOR_COURSE)){
				return false;
			}
		break;
		
		case  EducationUtils.FILTER_EDUC_TYPE_ATTEST:
			if (itemType!=Attributes.Value.TEST_TYPE_TEST_ATTESTATION)
				return  false;
		break;
		
		case EducationUtils.FILTER_EDUC_TYPE_CERT:
			if (itemType!=Attributes.Value.TEST_TYPE_TEST_CERTIFICATION)
				return   false;
		
		break;		
		
		case EducationUtils.FILTER_EDUC_TYPE_ALL:
		default:
		
		}
		return true;
	}
	
	
	/**
	 * No constraints creation of passed course
	 * @param docType - ID of current document type
	 * @param visitor - current person
	 */
	public static void setCoursePassed(int docType, Person visitor){
		Merchandising doc = (Merchandising) Documents.createDocument(DocumentType.get(docType), visitor);
		DocumentAttributes attrs = doc.getAttributes();
		Collection<AttributeValue> vals = PersistentFacade.getInstance().get(Attribute.class,
				1630).values();
		for(AttributeValue val : vals){
			// Attribute 1630 is set to value 40000292 only when that value exists; otherwise the
			// document is accepted without it.
			if (val.id() == Attributes.Value.testResultSuccess){
				attrs.setValue(new AttributeKey(Attributes.ID.ATTR_TEST_RESULT)
						, val);
				break;
			}
		}
		
		// An AcceptException is ignored, and the document is still updated with a new session id.
		try {
			doc.accept(new EmptyConstraint());
		} catch (AcceptException e) {}
		
		Documents.updateDocumentWithNewSessionId(doc);
	}

	/**
	 * Creates trade point team members list.
	 * @return ID, Team member Person name pairs.
	 */
	public static ArrayList<EnumerableValue> getWorkerList(int tradePointId){
			
		// 1. load trade point.
		DbOperation opv = DbOperations.getTradePointGUIDBeforeLoadWorkerList(tradePointId);
		ArrayList<Integer> tmpWorkerGUID = PersistentFacade.getInstance().getCollection(Integer.class, opv);
		
		// Only the first GUID is used, and an empty list is returned when none is found.
		if (tmpWorkerGUID != null && !tmpWorkerGUID.isEmpty()) {
			opv = DbOperations.getWorkerListOfTradePoint(tmpWorkerGUID.get(0));
			return PersistentFacade.getInstance().getCollection(EnumerableValue.class, opv);
		}
		
		return new ArrayList<EnumerableValue>();
	}
	
	/**
	 * Creates trade point list.
	 * @return ID, Trade point name.
	 */
	public static ArrayList<EnumerableValue> getWorkerPointsList(){
		
		DbOperation opv2 = DbOperations.getWorkerPointsList();
		ArrayList<EnumerableValue> tmpWorkerPoints = PersistentFacade.getInstance().getCollection(EnumerableValue.class, opv2);
		
		return tmpWorkerPoints;
	}
	
	/**
	 * Creates list of workers on all trade points.
	 * @return workers.
	 */
	public static ArrayList<EnumerableValue> getWorkersOfAllPoints(){
		DbOperation opv = DbOperations.getAllWorkerList(-1);
		return PersistentFacade.getInstance().getCollection(EnumerableValue.class, opv);
	}
	
	/**
	 * Creates current user from trade point.
	 * @return current user - worker.
	 */
	public static ArrayList<EnumerableValue> getWorkerByID(){
			
		// getAgent returns null when AgentID is not set, so this line then throws.
		Person agent = EducationUtils.getAgent();
		
		DbOperation opv = DbOperations.getWorkerByID(agent.id());
		ArrayList<EnumerableValue> currentUser = PersistentFacade.getInstance().getCollection(EnumerableValue.class, opv);
		
		return currentUser;
	}
	
	/**
	 * Searching tradePointId based on current worker Id.
	 * @param workerId to search with.
	 * @return trade point id ("face id")
	 */
	public static int getTradePointFIDByWorker(int workerId){
		
		DbOperation opv = DbOperations.getTradePointFIDByWorker(workerId); 
		ArrayList<Integer> tmpPointGUID = PersistentFacade.getInstance().getCollection(Integer.class, opv);
		
		if (tmpPointGUID != null && !tmpPointGUID.isEmpty()) {
			return tmpPointGUID.get(0);
		} else {
			// 0 is returned when no trade point is found.
			return 0;
		}
	}
	
	/**
	 * Creates list of all education materials.
	 * @return list of education materials.
	 */
	public static ArrayList<EnumerableValue> getAllEducMaterials(){
		DbOperation opv = DbOperations.getAllEducMaterials();
		ArrayList<EnumerableValue> allMaterials = PersistentFacade.getInstance().getCollection(EnumerableValue.class, opv);
		
		return allMaterials;
	}
	
	/**
	 * From material id creates standard list of related types.
	 * @param materialId without types.
	 * @return list of selected material types.
	 */
	public static ArrayList<Integer> getFullMaterialsList(int materialId){
		
		ArrayList<Integer> fullMaterialList = new ArrayList<Integer>();
		String materialSelected = null;
		
		// -1 means all materials.
		if (materialId != -1) {
			materialSelected = materialId + "";
		}
	
		if (materialSelected == null) { 
			// puts in list all materials
			putAllMaterialsInList(fullMaterialList);
		} else if (materialSelected.contentEquals(Attributes.Value.EDUCATION_COURSE + "") 
				|| materialSelected.contentEquals(Attributes.Value.EDUCATION_PROGRAMM + "")) { 
			// puts in list all testing materials
			fullMaterialList.add(Attributes.Value.EDUCATION_COURSE);
			fullMaterialList.add(Attributes.Value.EDUCATION_PROGRAMM);
		} else if (materialSelected.contentEquals(Attributes.Value.TEST_TYPE_TEST_FOR_COURSE + "")
				|| materialSelected.contentEquals(Attributes.Value.TEST_TYPE_TEST + "")) {
			// 40000261 and 40000262 are grouped the same way.
			fullMaterialList.add(Attributes.Value.TEST_TYPE_TEST);
			fullMaterialList.add(Attributes.Value.TEST_TYPE_TEST_FOR_COURSE);
		} else { 
			fullMaterialList.add(materialId);
		}
	
		return fullMaterialList;
	}
	
	/**
	 * Puts all available materials in param list.
	 * @param allMaterialsList where to puts materials.
	 */
	public static void putAllMaterialsInList(ArrayList<Integer> allMaterialsList){
		allMaterialsList.add(Attributes.Value.EDUCATION_COURSE);
		allMaterialsList.add(Attributes.Value.EDUCATION_PROGRAMM);
		allMaterialsList.add(Attributes.Value.TEST_TYPE_TEST_FOR_COURSE);
		allMaterialsList.add(Attributes.Value.TEST_TYPE_TEST);
		allMaterialsList.add(Attributes.Value.TEST_TYPE_TEST_ATTESTATION);
		allMaterialsList.add(Attributes.Value.TEST_TYPE_TEST_CERTIFICATION);
	}
	
	/**
	 * Makes current user team.
	 */
	public static ArrayList<EnumerableValue> getSupervisorTeamOfAllPoints(){
		
		Person agent = EducationUtils.getAgent();
		
		DbOperation opv = DbOperations.getSupervisorTeamMembers(agent.id(),true);
		ArrayList<EnumerableValue> teamMembers = PersistentFacade.getInstance().getCollection(EnumerableValue.class, opv);
		
		return teamMembers;
	}
	
	/**
	 * Selects current agent from options.
	 * @return current agent (instance of Person concrete).
	 */
	public static Person getAgent(){
		// A missing AgentID option falls back to -1, which gives null.
		int agentId = Options.getInstance().get("AgentID", -1);
		if ( agentId != -1)
			return PersistentFacade.getInstance().get(Person.class, agentId);
		else
			return null;
	}

}
