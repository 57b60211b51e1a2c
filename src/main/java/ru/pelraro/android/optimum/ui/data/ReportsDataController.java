/*
 * Builds a tree of the reports the current agent may open, lets the screen browse it one level at
 * a time, and starts a report state when a leaf is clicked. Report names are semicolon-separated
 * paths that `addTreeNode` turns into nested folder nodes under a single root. `_curLevel` is the
 * node whose children form the visible list; `setLevelUp` and `handleListItemClick` move it and
 * notify listeners. Printing runs on an `AsyncTask` that connects the fiscal registrator and then
 * runs the caller's `Runnable`. The connection error is then passed to the registered `IListener`
 * on the UI thread.
 */
package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.List;
import java.util.StringTokenizer;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.PropertiesItem;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.tree.INode;
import ru.pelraro.android.optimum.common.tree.Node;
import ru.pelraro.android.optimum.common.tree.Tree;
import ru.pelraro.android.optimum.fiscal.FiscalRegistrator;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.PersonAttributes;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.ui.ReportsActivity;
import ru.pelraro.android.optimum.ui.reports.Reports;
import ru.pelraro.android.optimum.ui.states.AbstractState;
import ru.pelraro.android.optimum.ui.states.DataContainer;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class ReportsDataController extends AbstractState {
    public interface IListener {
        /**
         * Receives the error the registrator reported while connecting, or null if it reported
         * none.
         */
        public void onComplete(Exception e);
    }

    private static final String TAG = "REPORTS";

    /**
     * Tree payload; `reportID` stays -1 for the root and for folder nodes, and only the last
     * segment of a path gets a real id.
     */
    private class ReportNodeItem {
        public int reportID = -1;
        public String reportName = "";

        public ReportNodeItem(int id, String name) {
            this.reportID = id;
            this.reportName = name;
        }
    }

    private class ReportNode extends Node<ReportNodeItem> {
        public ReportNode(ReportNodeItem data) {
            super(data);
        }
    }

    private class ReportTree extends Tree<ReportNode> {};

    private IListener _listener = null;

    /**
     * Most recent printing task, kept so `isPrinting` can check its status.
     */
    private AsyncTask<Runnable, Void, Exception> _task = null;

    private ReportTree _tree = new ReportTree();

    /**
     * Node whose children are currently listed; it is null until `init` runs.
     */
    private ReportNode _curLevel = null;

    public static class PropertiesItemReport extends PropertiesItem {

        /**
         * Report id carried with the tag/value/editable data so a caller can tell which report a
         * row stands for.
         */
        private final int _id;

        public PropertiesItemReport(int id, String tag, String value, boolean editable) {
            super(tag, value, editable);
            _id = id;
        }

        public int getId() {
            return _id;
        }
    }

    @Override
    protected void initState(DataContainer container) {
        init();
    }

    @Override
    protected void reenterState() {
        // Rebuilds only when nothing was built yet, so going back to this state keeps the folder
        // the user was in.
        if (_curLevel == null)
            init();
    }

    @Override
    protected Class<? extends Activity> activityClass() {
        return ReportsActivity.class;
    }

    private void init() {
        _tree = new ReportTree();
        // The root uses id -1 and the localized root caption, which also starts the path string.
        _curLevel = new ReportNode(new ReportNodeItem(-1, getString(R.string.reports_root)));
        _tree.setRootElement(_curLevel);

        // If this attribute is absent, the tree keeps only the empty root.
        Attribute attr = PersistentFacade.getInstance().get(Attribute.class,
                1048);
        if (attr != null) {
            List<AttributeValue> reports = attr.values();

            // разрешенные для данного агента
            PersonAttributes attributes = Persons.getAgent().attributes();
            // An agent with its own list sees just those reports; otherwise every value of the
            // attribute is added.
            if (attributes.contains(Attributes.ID.ATTR_AVAILABLE_REPORTS)) {
                List<AttributeValue> agentReps = attributes.valuesOf(Attributes.ID.ATTR_AVAILABLE_REPORTS);

                // заполняем узлы согласно разрешенным для данного агента отчетов
                for (AttributeValue avReport : agentReps)
                    addTreeNode(avReport.id(), avReport.name());
            } else
                for (AttributeValue avReport : reports)
                    addTreeNode(avReport.id(), avReport.name());
        }
    }

    /**
     * Splits the name on ';' and walks down from the root, reusing a child whose name matches the
     * segment ignoring case, or creating it. E.g. id 7 "Sales;Daily" adds folder "Sales" (-1) and
     * leaf "Daily" (7); then id 8 "sales;Weekly" reuses "Sales". If every segment already exists,
     * nothing is added and the earlier id stays.
     */
    private void addTreeNode(int id, String nodeTree) {
        if (Reports.isReportImplemented(id)) {
            ReportNode nodeParent = _tree.getRootElement();
            StringTokenizer stok = new StringTokenizer(nodeTree, ";",
                    false);
            try {
                while (stok.hasMoreTokens()) {
                    String nodeItem = stok.nextToken();
                    List<INode<ReportNodeItem>> childIndex = nodeParent
                            .getChildren();
                    boolean bSuchNode = false;
                    int lastID = -1;
                    for (INode<ReportNodeItem> li : childIndex) {
                        ReportNodeItem t = li.getData();
                        if (t.reportName
                                .equalsIgnoreCase(nodeItem)) {
                            bSuchNode = true;
                            nodeParent = (ReportNode) li;
                            break;
                        }
                    }

                    if (!bSuchNode) {
                        // A node gets the report id only when it is the last segment; nodes
                        // created for earlier segments are folders with -1.
                        lastID = stok.hasMoreTokens() ? -1 : id;
                        ReportNode newNode = new ReportNode(
                                new ReportNodeItem(
                                        lastID, nodeItem));
                        nodeParent.addChild(newNode);
                        nodeParent = newNode;
                    }
                }
            } catch (Exception e) {
                // On failure the rest of this path is skipped, but nodes already added stay in the
                // tree.
                Logger.error(TAG, "addTreeNode() fail", e);
            }
        }
    }

    public boolean isRootLevel() {
        return !_curLevel.hasParent();
    }

    public void setLevelUp() {
        // At the root the level stays the same, but listeners are still notified.
        if (_curLevel.hasParent())
            _curLevel = (ReportNode) _curLevel.getParent();

        fireListChanged();
        fireDataChanged();
    }

    /**
     * Prepends each ancestor's name with '>', giving e.g. "Root>Sales>Daily" for the current
     * level.
     */
    public String getPathString() {
        StringBuilder sb = new StringBuilder(20);
        ReportNode child = _curLevel;
        sb.append(child.getData().reportName);

        while (child.hasParent()) {
            child = (ReportNode) child.getParent();
            sb.insert(0,'>');
            sb.insert(0,child.getData().reportName);
        }

        return sb.toString();
    }

    @Override
    public int getItemCount() {
        return _curLevel.getNumberOfChildren();
    }

    @Override
    public PropertiesItemReport getItem(int position) {
        List<INode<ReportNodeItem>> childTree = _curLevel.getChildren();

        PropertiesItemReport resultItem;
        if (position >= 0 && position < childTree.size()) {
            INode<ReportNodeItem> curNode = childTree.get(position);
            ReportNodeItem item = curNode.getData();

            String tag;
            // A node with children is shown as a folder, any other node as a leaf.
            if (curNode.getNumberOfChildren() > 0)
                tag = getString(R.string.report_folder);
            else
                tag = getString(R.string.report_leaf);

            resultItem = new PropertiesItemReport(item.reportID, tag, item.reportName,
                    Reports.isReportImplemented(item.reportID));
        } else {
            // An out-of-range position yields a non-editable placeholder with id -1 instead of
            // throwing.
            resultItem = new PropertiesItemReport(-1, getString(R.string.ERROR),
                    getString(R.string.ERROR), false);
        }

        return resultItem;
    }

    public void handleListItemClick(int position) {
        List<INode<ReportNodeItem>> childTree = _curLevel.getChildren();

        if (position >= 0 && position < childTree.size()) {
            ReportNode curNode = (ReportNode) childTree.get(position);
            // A leaf opens the report state with its id stored under `Integer.class`, and an
            // unimplemented id does nothing. A folder becomes the new current level.
            if (curNode.getNumberOfChildren() == 0) {
                int reportID = curNode.getData().reportID;
                if (Reports.isReportImplemented(reportID)) {
                    DataContainer data = new DataContainer();
                    data.put(Integer.class, reportID);
                    gotoState(ReportDataController.class, data);
                }
            } else {
                _curLevel = curNode;

                fireListChanged();
                fireDataChanged();
            }
        }
    }

    public void doPrint(Runnable r) {
        // A call made while a task is running is ignored. Otherwise a new task is built, since an
        // `AsyncTask` can execute only once.
        if (!isPrinting()) {
            _task = getTaskForPrinting();
            _task.execute(r);
        }
    }

    public boolean isPrinting() {
        // A finished task reports FINISHED, so printing is allowed again.
        return _task != null && _task.getStatus() == AsyncTask.Status.RUNNING;
    }

    private AsyncTask<Runnable, Void, Exception> getTaskForPrinting() {
        return new AsyncTask<Runnable, Void, Exception>() {
            @Override
            protected Exception doInBackground(Runnable... params) {
                // Keeps the last error reported through `onError`; the start and complete
                // callbacks are ignored.
                class Listener implements ru.pelraro.android.optimum.fiscal.IListener {

                    private Exception _exception = null;

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onError(Exception e) {
                        _exception = e;
                    }

                    @Override
                    public void onComplete() {
                    }

                    public Exception getException() {
                        return _exception;
                    }
                }

                Listener listener = new Listener();

                FiscalRegistrator reg = FiscalRegistrator.getInstance();
                // The listener is attached only around `connect` and cleared afterwards, so errors
                // raised while the runnable prints are not captured here.
                reg.setListener(listener);
                reg.connect();
                reg.setListener(null);

                // Runs on the background thread even if connecting reported an error; only the
                // first runnable passed is used.
                params[0].run();
                
                return listener.getException(); 
            }

            @Override
            protected void onPostExecute(Exception result) {
                // Runs on the UI thread; a missing listener means the result is dropped.
                if (_listener != null)
                    _listener.onComplete(result);
                super.onPostExecute(result);
            }
        };
    }

    public void setListenerPrinting(IListener l) {
        _listener = l;
    }
}
