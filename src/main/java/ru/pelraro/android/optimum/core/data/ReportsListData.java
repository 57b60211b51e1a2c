/*
 * Builds a tree of the reports available to the current agent and turns it into a collapsed tree
 * state manager for display. init reads the supervisor flag from the bundle and picks the matching
 * list of attribute values. The name of each value is a ';'-separated path, and it becomes a chain
 * of nodes under one root; reports that Reports does not mark as implemented are skipped. The
 * finished tree is then copied node by node into an InMemoryTreeStateManager through a
 * TreeBuilder. init must run, with a context attached, before getTreeStateManager or
 * getReportNameById is called.
 */
package ru.pelraro.android.optimum.core.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.reports.Reports;
import ru.pelraro.android.optimum.core.treeview.InMemoryTreeStateManager;
import ru.pelraro.android.optimum.core.treeview.TreeBuilder;
import ru.pelraro.android.optimum.core.treeview.TreeElement;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.PersonAttributes;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.producttree.TreePath;
import ru.pelraro.android.optimum.logic.reporttree.ReportTree;
import ru.pelraro.android.optimum.logic.reporttree.ReportTreeItem;
import ru.pelraro.android.optimum.logic.reporttree.ReportTreeNode;
import ru.pelraro.android.optimum.logic.tree.INode;

public class ReportsListData extends InitableImpl {

	private static final String TAG = ReportsListData.class.getSimpleName();

	InMemoryTreeStateManager<TreeElement> _manager;
	private ReportTree _tree;
	/**
	 * Stays false when init gets a null bundle or the key is absent.
	 */
	private boolean _supervisorMode = false;

	@Override
	public void init(Bundle args) {

		if (args != null) {
			_supervisorMode = args.getBoolean("key_supervisor_mode");
		}
		// The report tree must be built first, because createTreeStateManager reads _tree.
		_tree = createReportTree();
		_manager = createTreeStateManager();
	}

	public InMemoryTreeStateManager<TreeElement> getTreeStateManager() {
		return  _manager;
	}
	
	private ReportTree createReportTree() {
		ReportTree tree = new ReportTree();
		// The root carries id -1 and the localized root title; the root itself is never added to
		// the manager, only its descendants are.
		ReportTreeNode root = new ReportTreeNode(new ReportTreeItem(-1, getString(R.string.reports_root)));
		tree.setRootElement(root);

		List<AttributeValue> listAttributesValues;
		if (_supervisorMode) {
			listAttributesValues = getSupervisorReports();
		} else {
			listAttributesValues = getOptimumReports();
		}

		for (AttributeValue value : listAttributesValues) {
			// Values whose report is not implemented are dropped inside addTreeNode, so the tree
			// may hold fewer leaves than the list has entries.
			addTreeNode(tree.getRootElement(), value.id(), value.name());
		}

		return tree;
	}

	/**
	 * The agent's own values of attribute 1936 take precedence over the full value list of the
	 * stored attribute. With no agent, an empty list is returned and the two built-in reports 1002
	 * and 1003 are not added. Otherwise those two are appended even when no attribute values were
	 * found.
	 */
	private List<AttributeValue> getSupervisorReports() {
		List<AttributeValue> listAttributesValues = new ArrayList<AttributeValue>();
		Person agent = Persons.getAgent();
		if (agent == null) {
			return listAttributesValues;
		}
		PersonAttributes personAttributes = agent.attributes();
		int attrId = 1936;
		if (personAttributes.contains(attrId)) {
			listAttributesValues = personAttributes.valuesOf(attrId);
		} else {
			Attribute attr = PersistentFacade.getInstance().get(Attribute.class, attrId);
			if (attr != null)
				listAttributesValues = attr.values();
			else
				Logger.warn(TAG, "There is no available supervisor reports. Check attr %d.", attrId);
		}
		listAttributesValues.add(
				new AttributeValue(1002, 
						getString(R.string.report_events_completeness_title)));
		listAttributesValues.add(
				new AttributeValue(1003, 
						getString(R.string.report_routes_control_title)));
		return listAttributesValues;
	}

	/**
	 * Uses the same lookup as the supervisor case, but with attribute 1048 and no built-in
	 * entries; a missing agent or attribute gives an empty list.
	 */
	private List<AttributeValue> getOptimumReports() {
		List<AttributeValue> listAttributesValues = new ArrayList<AttributeValue>();
		Person agent = Persons.getAgent();
		if (agent != null) {
			PersonAttributes personAttributes = agent.attributes();
			int attrId = 1048;
			if (personAttributes.contains(attrId)) {
				listAttributesValues = personAttributes.valuesOf(attrId);
			} else {
				Attribute attr = PersistentFacade.getInstance().get(Attribute.class, attrId);
				if (attr != null)
					listAttributesValues = attr.values();
				else
					Logger.warn(TAG, "There is no available reports. Check attr %d.", attrId);
			}
		} 
		return listAttributesValues;
	}

	/**
	 * Derives the path from the root to itself. When that path is non-empty, the code climbs to
	 * the topmost node and adds the whole tree to the manager, so the root's children become
	 * top-level rows and deeper nodes hang under them.
	 */
	private InMemoryTreeStateManager<TreeElement> createTreeStateManager() {
		List<ReportTreeNode> treePath = (_tree.getRootElement() == null) ?
				new ArrayList<ReportTreeNode>() :
					new TreePath<ReportTreeNode>(_tree.getRootElement(), _tree.getRootElement()).getPath();

				InMemoryTreeStateManager<TreeElement> manager = new InMemoryTreeStateManager<TreeElement>();
				TreeBuilder<TreeElement> tb = new TreeBuilder<TreeElement>(manager);

				if (treePath.size() == 0) {
					ReportTreeNode root = _tree.getRootElement();
					root.setChildren(null);
					treePath.add(root);
				} else {
					// - climb to the topmost node and build the whole tree from it
					ReportTreeNode root = treePath.get(0);
					while (root.hasParent()) {
						root = (ReportTreeNode) root.getParent();
					}
					addNode(tb, root, null);
				}

				manager.collapseChildren(null);

				if (manager.getExpanded() == null) {
					List<TreeElement> toExpand = new ArrayList<TreeElement>();
					for (int i = 0; i < treePath.size() - 1; i++) {
						ReportTreeNode n = treePath.get(i);
						toExpand.add(new TreeElement(n.id(), n.getData().name(), n));
					}
				}

				return manager;
	}

	/**
	 * Resolves strings through the context held by InitableImpl, so a context must be attached
	 * before init.
	 */
	private String getString(int resId) {
		return getContext().getString(resId);
	}

	/**
	 * Walks the node tree depth-first. Each child becomes a TreeElement holding its node and is
	 * attached under parentElement, or added at level 0 when parentElement is null. Its own
	 * children are added before its next sibling. getChildren must not return null here.
	 */
	private void addNode(TreeBuilder<TreeElement> tb, ReportTreeNode node, TreeElement parentElement) {

		List<INode<ReportTreeItem>> children = node.getChildren();

		for (INode<ReportTreeItem> ch : children) {
			ReportTreeNode node_ch = (ReportTreeNode) ch;
			TreeElement element = new TreeElement(node_ch.id(),
					node_ch.getData().name(), node_ch);
			if (parentElement != null) {
				tb.addRelation(parentElement, element);
			} else {
				tb.sequentiallyAddNextNode(element, 0);
			}
			addNode(tb, node_ch, element);
		}
	}

	/**
	 * Example: path "Sales;Daily" with id 7 creates Sales with id -1 and Daily with id 7. A later
	 * "sales;Weekly" with id 8 reuses Sales through the case-insensitive match and adds Weekly
	 * with id 8. If the full path already exists, no node is added and the existing id is kept.
	 * StringTokenizer skips empty parts, so "a;;b" gives two levels and an empty path adds
	 * nothing.
	 */
	private void addTreeNode(ReportTreeNode rootNode, int itemId, String itemPath) {
		if (Reports.isReportImplemented(itemId)) {
			// - path parts are separated by ';', only the last part gets the report id
			StringTokenizer  st = new StringTokenizer(itemPath, ";", false);
			ReportTreeNode nodeParent = rootNode;
			while (st.hasMoreTokens()) {
				String stNodeName = st.nextToken();
				ReportTreeNode treeNode = findExistingNode(nodeParent.getChildren(), stNodeName);
				if (treeNode == null) {
					int id = st.hasMoreTokens() ? -1 : itemId;
					treeNode = new ReportTreeNode(new ReportTreeItem(id, stNodeName));
					nodeParent.addChild(treeNode);
				}
				nodeParent = treeNode;
			}
		}
	}

	/**
	 * Returns the first child whose name matches ignoring case, or null when none does.
	 */
	private ReportTreeNode findExistingNode(List<INode<ReportTreeItem>> children, String stNodeName) {
		for (INode<ReportTreeItem> node : children) {
			if (node.getData().name().equalsIgnoreCase(stNodeName)) {
				return (ReportTreeNode) node;
			}
		}
		return null;
	}

	/**
	 * Searches every node in the tree in turn and returns an empty string when no node has
	 * reportId.
	 */
	public String getReportNameById(int reportId) {
		List<ReportTreeNode> list = _tree.toList();
		for (ReportTreeNode node: list) {
			if (node.getData().id() == reportId) {
				return node.getData().name();
			}
		}
		return "";
	}
}
