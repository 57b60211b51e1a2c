/*
 * Builds a list of agents and a one-level tree over it for a selection screen. By default init
 * takes the current agent followed by the team members. When "KEY_FROM_EMPLOYEE_REPLACEMENT" is
 * set, init instead takes the persons whose ids arrive in "EmployeeReplacementFilter_KEY_AGENTS",
 * optionally narrowed by an attribute filter. The tree is then built from that list under a single
 * "all" root, so getAgents and getTreeStateManager reflect the same init call.
 */
package ru.pelraro.android.optimum.supervisor.data;

import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.core.filters.simple.ExpandableFilter;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.treeview.InMemoryTreeStateManager;
import ru.pelraro.android.optimum.core.treeview.TreeBuilder;
import ru.pelraro.android.optimum.core.treeview.TreeElement;
import ru.pelraro.android.optimum.core.treeview.TreeStateManager;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.tree.Node;

public class AgentListData extends InitableImpl {

    private ArrayList<Person> _agents = null;
    /**
     * Package-visible tree state, replaced on every init.
     */
    InMemoryTreeStateManager<TreeElement> _manager;

    @Override
    public void init(Bundle parameters) {
        _agents = new ArrayList<>();
        final ExpandableFilter.Value filterValue = (ExpandableFilter.Value) parameters.getSerializable(
                "EmployeeReplacementFilter_KEY_ATTRIBUTE");
        // When there is no filter value both ids are -1, which turns off the attribute check
        // below.
        final int attrId = filterValue != null ? filterValue.firstId() : -1;
        final int valueId = filterValue != null ? filterValue.secondId() : -1;

        final boolean isUserFromEmployeeList = parameters.getBoolean("KEY_FROM_EMPLOYEE_REPLACEMENT", false);

        // Normal mode: the current agent comes first, then the team, and no attribute filter
        // applies.
        if (!isUserFromEmployeeList) {
            _agents.add(Persons.getAgent());
            _agents.addAll(OptimumApplication.app().getTeamMembers());
        } else {
            // In replacement mode with no id list the agent list stays empty and the tree holds
            // only the root.
            if (parameters.containsKey("EmployeeReplacementFilter_KEY_AGENTS")) {
                ArrayList<Integer> listClientIds = parameters.getIntegerArrayList("EmployeeReplacementFilter_KEY_AGENTS");

                if (listClientIds != null && listClientIds.size() > 0) {
                    for (Integer idClient : listClientIds) {
                        Person person = Persons.getClient(idClient);
                        // Ids that resolve to no person are skipped.
                        if (person != null) {
                            // Filtering needs both ids; if either is -1, every person found is
                            // kept.
                            if (-1 != attrId && -1 != valueId) {
                                // A person passes only when it has the attribute and a value
                                // exists for this attribute and value pair.
                                if (person.attributes().contains(attrId)
                                        && person.attributes().getValue(new AttributeKey(attrId, valueId)) != null)
                                    _agents.add(person);
                            } else {
                                _agents.add(person);
                            }
                        }
                    }
                }
            }
        }

        _manager = createTreeStateManager();
    }

    private InMemoryTreeStateManager<TreeElement> createTreeStateManager() {
        final InMemoryTreeStateManager<TreeElement> manager = new InMemoryTreeStateManager<>();
        final TreeBuilder<TreeElement> treeBuilder = new TreeBuilder<>(manager);
        // The root uses id -1 and an AgentTreeNode without data, whose id() also returns -1.
        TreeElement parentNode = new TreeElement(-1, OptimumApplication.app().getString(R.string.all), new
                AgentTreeNode());
        // The root is added at level 0 before the relations that hang every agent directly under
        // it.
        treeBuilder.sequentiallyAddNextNode(parentNode, 0);

        for (Person p : _agents) {
            treeBuilder.addRelation(parentNode, new TreeElement(p.id(), p.name(), new AgentTreeNode(p)));
        }

        return manager;
    }

    public ArrayList<Person> getAgents() {
        return _agents;
    }

    public TreeStateManager<TreeElement> getTreeStateManager() {
        return _manager;
    }

    /**
     * Tree payload that wraps a Person. id() falls back to -1 for the root, which has no data.
     */
    public class AgentTreeNode extends Node<Person> {

        public AgentTreeNode() {
            super(null);
        }

        public AgentTreeNode(Person name) {
            super(name);
        }

        @Override
        public int id() {
            return null == getData() ? -1 : getData().id();
        }
    }
}
