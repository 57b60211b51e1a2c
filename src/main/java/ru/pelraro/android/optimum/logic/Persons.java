/*
 * Static lookups for people (clients, agents, own firms, team members) and for the current agent's
 * attribute values. Each lookup hands a DbOperations query to the PersistentFacade singleton and
 * returns the mapped rows. The current agent is resolved from the "AgentID" option on each call
 * rather than held, so agent-scoped methods follow option changes at once. Typed attribute getters
 * fall back to defaults from Attributes when the agent has no value. The owner distributor id is
 * the only cached state, and clearCache drops it.
 */
package ru.pelraro.android.optimum.logic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.common.Attributes;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class Persons {
	
	/**
	 * Lazily filled by getAgentOwnerDistId and reset to null by clearCache; null means not yet
	 * loaded.
	 */
	private static Integer _ownerDistId;
	
	private Persons() {
	}

	public static void update(Person person) {
		PersistentFacade.getInstance().put(person, null);
	}

	public static Person getClient(int id) {	
		return PersistentFacade.getInstance().get(Person.class, id);
	}

	public static ArrayList<Person> getPersonsByType(int type) {
		return PersistentFacade.getInstance().getCollection(Person.class,
				DbOperations.getPersons(type));
	}

	public static ArrayList<Person> getClientsByAgent(int agentId) {			
		// The current agent's own id is swapped for -1 before querying, e.g. agentId 7 while the
		// current agent is 7 sends -1 to DbOperations.getClientsByAgent.
		if (agentId == getAgentId())
			agentId = -1;		
		return PersistentFacade.getInstance().getCollection(Person.class,
				DbOperations.getClientsByAgent(agentId));
	}
	
	public static ArrayList<Person> getAgentsForClient(int clientId) {
		ArrayList<Person> agents = PersistentFacade.getInstance().getCollection(Person.class,
				DbOperations.getAgentsForClient(clientId));
		// The current agent is put at index 0 only when the query did not already return it, as
		// judged by Person equality; with no agent configured getAgent gives null, and null is
		// then inserted unless the list already holds it.
		Person currentAgent = getAgent();
		if (!agents.contains(currentAgent)) {
			agents.add(0, currentAgent);
		}
		return agents;
	}

	public static ArrayList<Person> getClients(){
		return getClients(-1, -1);
	}

	public static ArrayList<Person> getAgents() {
		return getPersonsByType(4);
	}
		
	public static ArrayList<Person> getClients(Collection<Integer> selectedProperties, int begin, int length) {
		return PersistentFacade.getInstance().getCollection(Person.class,
				DbOperations.getClients(begin, length, selectedProperties));
	}
	
	public static ArrayList<Person> getClients(int begin, int length) {
	    return PersistentFacade.getInstance().getCollection(Person.class,
                DbOperations.getClients(begin, length));
	}
		
	public static ArrayList<Attribute> getFilterAttributes() {
		return PersistentFacade.getInstance().getCollection(Attribute.class,
				DbOperations.getClientsFilterAttributes());
	}

	public static ArrayList<Attribute> getAgentsFilterAttributes() {
		return PersistentFacade.getInstance().getCollection(Attribute.class,
				DbOperations.getAgentsFilterAttributes());
	}
	
	public static ArrayList<AttributeValue> getFilterAttributeValuesFor(Attribute prop) {
		return PersistentFacade.getInstance().getCollection(AttributeValue.class,
				DbOperations.getClientsFilterAttributeValues(prop.id()));		
	}
	
	public static ArrayList<AttributeValue> getFilterAttributeValuesForAttrID(int attrId) {
		return PersistentFacade.getInstance().getCollection(AttributeValue.class,
				DbOperations.getClientsFilterAttributeValues(attrId));		
	}
	
	public static ArrayList<Attribute> getClientsAttributes(Person client)
	{
		return PersistentFacade.getInstance().getCollection(Attribute.class, 
				DbOperations.getClientsAttributes(client.id(), 
					getClientSystemFlag(client), getClientAccess(client)));
	}

	public static ArrayList<Integer> getClientsRequiredAttributes(Person client) {
		return PersistentFacade.getInstance().getCollection(Integer.class,
				DbOperations.getClientsRequiredAttributes(client.id(), 
					getClientSystemFlag(client), getClientAccess(client)));
	}

	/**
	 * Builds a bit mask from the person's type: type 1 gives 64, 4 gives 32, 8 gives 128, and 7
	 * gives 256 plus 64 when its hId equals its own id; any other type starts at 0. A juridical
	 * person also gets 128 ORed in, so a juridical type-7 person whose hId equals its id yields
	 * 256|64|128 = 448.
	 */
	private static int getClientSystemFlag(Person client) {
		int flag = 0;
		switch (client.getType()) {
		case 1:
			flag = 64;
			break;
		case 4:
			flag = 32;
			break;
		case 7:
			flag = 256;
			
			if (client.gethId() == client.id())
				flag |= 64;
					
			break;
		case 8:
			flag = 128;
			break;
		}
		if (client.isJuridicalPerson())
			flag |= 128;

		return flag;
	}

	private static int getClientAccess(Person client) {
		// Access mask 4 for persons that are neither editable nor new, 7 (4|2|1) otherwise.
		return !client.isEditable() && !client.isNew() ? 4 : 7;
	}

	public static ArrayList<Person> getOwnFirms() {
		// When the agent has this attribute (true by default if its integer default is positive),
		// the firms query is scoped to the agent's id; otherwise -1 is passed.
		boolean exclusions = getAgentAttributeBoolean(Attributes.ID.ATTR_CAN_ADD_JURPERSON);
		int relation = -1;
		if (exclusions)
			relation = getAgentId();

		ArrayList<Person> firms = PersistentFacade.getInstance().getCollection(Person.class,
				DbOperations.getOwnFirms(relation));

		// Если у каких-то фирм задан hId, возвращаем только их.
		ArrayList<Person> own = new ArrayList<Person>();
		for (Person client : firms) {
			if (client.gethId() != 0) {
				own.add(client);
			}
		}
		// With no firm carrying a non-zero hId, including an empty result, the unfiltered query
		// list is returned.
		return own.size() > 0 ? own : firms;
	}
	
	public static Person getAgent() {
		// -1 is both the fallback and the no-agent marker, so an absent or -1 option gives null
		// without querying.
		int agentId = Options.getInstance().get("AgentID", -1);
		if (agentId != -1) {
			return PersistentFacade.getInstance().get(Person.class, agentId);
		}
		return null;
	}

	public static int getAgentId() {
		Person agent = getAgent();
		// -1 when no agent id is configured or the facade finds no person for it.
		return agent == null ? -1 : agent.id();
	}

	public static AttributeValue getAgentAttribute(int attrId) {
		// Agent attributes are client attributes looked up with the agent's id, so with no agent
		// the query runs for id -1.
		return getClientAttribute(getAgentId(), attrId);
	}

	public static AttributeValue getClientAttribute(int clientId, int attrId) {
		ArrayList<AttributeValue> attr = PersistentFacade.getInstance()
				.getCollection(AttributeValue.class,
							   DbOperations.getAgentAttribute(clientId, attrId));
		// Only the first matching value is used; null when the query returns none.
		return attr.size() > 0 ? attr.get(0) : null; 
				
	}
	
	public static ArrayList<AttributeValue> getAgentAttributes(int attrId) {
		return getClientAttributes(getAgentId(), attrId);
	}

	public static ArrayList<AttributeValue> getClientAttributes(int clientId, int attrId) {
		ArrayList<AttributeValue> attrs = PersistentFacade.getInstance()
				.getCollection(AttributeValue.class,
							   DbOperations.getAgentAttributeValues(clientId, attrId));
		// Never returns null: a null collection from the facade becomes a new empty list.
		return attrs == null ? new ArrayList<AttributeValue>() : attrs;
	}
	
	public static boolean getAgentAttributeBoolean(int attrId, boolean defVal) {
		AttributeValue attr = getAgentAttribute(attrId);
		return attr != null ? attr.getBoolean() : defVal;
	}
	
	public static boolean getAgentAttributeBoolean(int attrId) {
		// The boolean default is derived from the integer default: positive means true, 0 or
		// negative means false.
		boolean defVal = Attributes.defaultIntegerValueFor(attrId) > 0; 
		return getAgentAttributeBoolean(attrId, defVal);
	}

	public static int getAgentAttributeInteger(int attrId, int defVal) {
		AttributeValue attr = getAgentAttribute(attrId);

		// Unlike the boolean, double and string getters, an attribute that exists but is empty
		// also falls back to defVal.
		return (attr!= null && !attr.isEmpty()) ? attr.getInteger() : defVal;
	}

	public static int getAgentAttributeInteger(int attrId) {
		int defVal = Attributes.defaultIntegerValueFor(attrId);
		return getAgentAttributeInteger(attrId, defVal);
	}

	public static double getAgentAttributeDouble(int attrId, double defVal) {
		AttributeValue attr = getAgentAttribute(attrId);
		return attr != null ? attr.getDouble() : defVal;
	}

	public static double getAgentAttributeDouble(int attrId) {
		double defVal = Attributes.defaultDoubleValueFor(attrId);
		return getAgentAttributeDouble(attrId, defVal);
	}

	public static String getAgentAttributeString(int attrId, String defVal) {
		AttributeValue attr = getAgentAttribute(attrId);
		return attr != null ? attr.getText() : defVal;
	}
	
	public static String getAgentAttributeString(int attrId) {
		String defVal = Attributes.defaultStringValueFor(attrId);
		return getAgentAttributeString(attrId, defVal);
	}

	public static int getAgentEnumerableAttributeValueId(int attrId) {
		AttributeValue attrVal = getAgentAttribute(attrId);
		// Returns the id of the stored value object, not its content; with no value the
		// attribute's integer default is returned.
		return attrVal == null ? Attributes.defaultIntegerValueFor(attrId) : attrVal.id();
	}

	public static int getAgentEnumerableAttributeValueId(int attrId, int defVal) {
		AttributeValue attrVal = getAgentAttribute(attrId);
		return attrVal != null ? attrVal.id() : defVal;
	}

	/**
	 * Resolution order is the agent's ATTR_DEFAULT_OWN_FIRM value, then the "OwnFirmDefault"
	 * option when that is 0, then the first firm. Example: attribute 0, option 12, firms 5 and 12
	 * gives firm 12; if CollectionUtil.find finds nothing for 12, firm 5.
	 */
	public static Person getDefaultOwnFirm(List<Person> firms) {
		// An empty list yields Person.Null rather than null.
		if (firms.isEmpty())
			return Person.Null;
		
		int attrDefaultValue = getAgentAttributeInteger(Attributes.ID.ATTR_DEFAULT_OWN_FIRM);
		if (attrDefaultValue == 0) {
			int id = Options.getInstance().get("OwnFirmDefault", attrDefaultValue);  
			attrDefaultValue = id;
		}
		
		Person firm = attrDefaultValue == 0 ? null : CollectionUtil.find(firms, attrDefaultValue);
		return firm == null ? firms.get(0) : firm;
	}
	
	public static Person getAgentVanWarehouse() {
		List<Person> res = PersistentFacade.getInstance().getCollection(Person.class,
				DbOperations.getAgentVanWarehouse(getAgentId()));
		// Only the first row is used; a null or empty result gives Person.Null.
		return res != null && !res.isEmpty() ? res.get(0) : Person.Null;
	}
	
	public static List<Person> getTeamMembers() {
		Person agent = getAgent();
		// Without an agent no query runs and an immutable empty list is returned.
		if (agent == null)
			return Collections.emptyList();
		
		// Same query as getInactiveMembers, which passes false here instead of true.
		return PersistentFacade.getInstance().getCollection(Person.class,
				DbOperations.getTeamMembers(agent.id(), true));
	}
	
	/**
	 * Teams of the supervisor: the distinct heads (owners) of the team members, in member order.
	 */
	public static List<Person> getCities() {
		List<Person> cities = new ArrayList<Person>();
		for (Person member : getTeamMembers()) {
			Person head = member.getOwner();
			// Members without an owner are skipped, and a head already collected is found by its
			// id and not added twice.
			if (head != null && CollectionUtil.find(cities, head.id()) == null)
				cities.add(head);
		}
		return cities;
	}

	public static boolean isSingleTeam() {
		// Also true with no agent or no team members, since the list is then empty.
		return getCities().size() <= 1;
	}

	public static List<Person> getInactiveMembers() {
		Person agent = getAgent();
		if (agent == null)
			return Collections.emptyList();

		return  PersistentFacade.getInstance().getCollection(Person.class,
				DbOperations.getTeamMembers(agent.id(), false));
	}

	/**
	 * The agent's OFID_MASTER_BALANCES setting picks the result: 0 gives the department, 1 its
	 * owner (or the department when it has no owner and isOwner() is true), 2 its legal persons;
	 * other values add nothing. An empty result, clientId -1 or an unknown client all return null,
	 * not an empty list.
	 */
	public static ArrayList<Person> getDeptOwners(int clientId) {
		if (-1 != clientId) {
			ArrayList<Person> deptOwners = new ArrayList<Person>();		
			Person dept = getClient(clientId);
			
			if(dept != null){				
				switch (getAgentAttributeInteger(Attributes.ID.OFID_MASTER_BALANCES)){
					case 1:
						Person deptOwner = dept.getOwner();
						// When the owner is null and isOwner() is false, the null owner itself is
						// added, so the list can hold a null entry.
						if ((deptOwner != null) || (!dept.isOwner())) {
							deptOwners.add(deptOwner);
						} else {					
							deptOwners.add(dept);
						}
						break;
						
					case 0:
						deptOwners.add(dept);
						break;
						
					case 2:						
						ArrayList<Person> lps = dept.getLegalPersons();
						if(lps != null && lps.size() > 0)
							deptOwners.addAll(lps);
						break;
				}	
				
			}
			return  deptOwners.size() > 0 ? deptOwners : null;
		}
		
		return null;
	}
	
	public static void clearCache() {
		_ownerDistId = null;
	}

	/**
	 * Distributor at the head of the agent's data: the agent's own distributor.
	 */
	public static int getHeadOwnerDistId() {
		// Shares the cached value of getAgentOwnerDistId.
		return getAgentOwnerDistId();
	}

	/**
	 * Метод для изолированного кеширования значения
	 */
	public static int getAgentOwnerDistId() {
		// Read once and kept, including a fallback default from Attributes, so later attribute
		// changes are seen only after clearCache.
		if (_ownerDistId == null)
			_ownerDistId = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_OWNER_DIST_ID); 
		
		return _ownerDistId;
	}

}
