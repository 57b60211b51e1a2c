/*
 * Backs the visit screen for one route point on one date. initState takes the point, date and
 * client context from the DataContainer, and buildItemList turns the visit's current state into
 * SimpleItems that the activity reads through getItemCount and getItem. Editing actions change the
 * Visit or the client location record, then rebuild or patch the list and fire change
 * notifications. These actions are status through the reject-reason chooser, the comment, and GPS
 * coordinates. Navigation methods pack the point, date and client context, or parts of them, into
 * new DataContainers to open document, script, event, debt and client screens. Business-logic
 * callbacks show dialogs on the activity.
 */
package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.log.LoggerGPS;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.gps.client.ClientLocationManager;
import ru.pelraro.android.optimum.gps.core.Coordinate;
import ru.pelraro.android.optimum.gps.core.PositionManager;
import ru.pelraro.android.optimum.logic.AutoSaveManager;
import ru.pelraro.android.optimum.logic.ClientContext;
import ru.pelraro.android.optimum.logic.DocumentDebt;
import ru.pelraro.android.optimum.logic.DocumentTypeBlock;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.RejectReason;
import ru.pelraro.android.optimum.logic.RoutePoint;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.SessionContext;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.logic.VisitController;
import ru.pelraro.android.optimum.logic.events.Event;
import ru.pelraro.android.optimum.logic.events.Events;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.RangeException;
import ru.pelraro.android.optimum.logic.infostring.ClientStorage;
import ru.pelraro.android.optimum.logic.infostring.CustomInfoFormatter;
import ru.pelraro.android.optimum.logic.scripts.Script;
import ru.pelraro.android.optimum.logic.tabs.TabType;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.ui.VisitActivity;
import ru.pelraro.android.optimum.ui.common.IChooserContext;
import ru.pelraro.android.optimum.ui.common.ISimpleCallback;
import ru.pelraro.android.optimum.ui.common.RejectReasonChooserContext;
import ru.pelraro.android.optimum.ui.listitems.Item;
import ru.pelraro.android.optimum.ui.listitems.SimpleItem;
import ru.pelraro.android.optimum.ui.states.AbstractState;
import ru.pelraro.android.optimum.ui.states.DataContainer;
import ru.pelraro.android.optimum.ui.states.IState;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class VisitDataController extends AbstractState implements IActionExecutor, VisitStaticItems, IMileageExecutor {
    /**
     * Recreated by both initState and reenterState, so callers of getAutoSaveManager get the
     * instance from the latest entry into this state.
     */
    AutoSaveManager _autoSaveManager;
    private RoutePoint _point;
    private Date _date;
    /**
     * Replaced wholesale on every buildItemList, so list positions shift with the number of custom
     * info items placed ahead of the fixed ones.
     */
    private ArrayList<SimpleItem> _items;
    private ClientContext _clientContext;
    private String _type;
    private ActionContext _actionContext;

    @Override
    protected void initState(DataContainer data) {
        setMarked(true);

        // The three values read here must be present under these class keys, because buildItemList
        // and every navigation method dereference them.
        _point = (RoutePoint) data.get(RoutePoint.class);
        _date = (Date) data.get(Date.class);
        _clientContext = (ClientContext) data.get(ClientContext.class);
        // Computed once per init: the extraordinary label when the point was created on the
        // device, the planned label otherwise.
        _type = this.getString(_point.isPdaCreated() ? R.string.extraordinary : R.string.planed);
        // Must run after the three fields above are assigned, since building the items reads the
        // point, date and client context.
        buildItemList();
        _autoSaveManager = AutoSaveManager.init();
    }

    @Override
    protected void destroyState() {
        super.destroyState();
    }

    @Override
    protected void reenterState() {
        // Rebuilds from the current Visit on return from another state and then notifies the list,
        // so status, comment and coordinates reflect changes made elsewhere.
        buildItemList();
        fireListChanged();
        _autoSaveManager = AutoSaveManager.init();
    }

    @Override
    protected Class<? extends Activity> activityClass() {
        return VisitActivity.class;
    }

    @Override
    public int getItemCount() {
        return _items.size();
    }

    @Override
    public Item getItem(int position) {
        return _items.get(position);
    }

    private String visitStatus() {
        // With no visit record for this client and date, the status shows the not-visited string;
        // otherwise it shows the visit's own result text.
        Visit visit = visit();
        if (visit == null) {
            return this.getString(R.string.notVisited);
        } else {
            return visit.result();
        }
    }

    private Visit visit() {
        // Looked up on every call rather than cached, so each caller sees the visit as it stands
        // at that moment.
        return Routes.visitFor(_point.getClient(), _date);
    }

    public String getComment() {
        Visit visit = Routes.visitFor(_point.getClient(), _date);
        if (visit == null) {
            return "";
        }
        return visit.getComment();
    }

    public String clientName() {
        return _point.getClient().getShortName();
    }

    public IChooserContext<RejectReason> createRejectReasonChooserContext(final ISimpleCallback callback) {
        Person client = _point.getClient();
        // Wraps the caller's callback so the item list is rebuilt before it runs; a null callback
        // is allowed and only triggers the rebuild.
        ISimpleCallback c = new ISimpleCallback() {
            public void callback() {
                rebuildPropertyList();
                if(callback != null)
                    callback.callback();
            }
        };
        return new RejectReasonChooserContext(client, c);
    }

    private void buildItemList() {
        Visit visit = visit();
        boolean isEditable = false;

        // Under visit control, only the visit currently started in VisitController is editable.
        // Without it, any existing visit dated today is editable, for example a visit for today
        // but not one for yesterday.
        if (VisitController.isVisitControl()) {
            Visit started = VisitController.getInstance().getStarted();
            if (started != null && started.equals(visit)) {
                isEditable = true;
            }
        } else {
            if (visit != null && DateUtil.isToday(_date)) {
                isEditable = true;
            } else {
                isEditable = false;
            }
        }

        _items = new ArrayList<SimpleItem>(5);

        // Custom rows come first, with id -1, from the agent's format attribute resolved against
        // the client. With no format attribute, none are added.
        String format = Persons.getAgentAttributeString(Attributes.ID.VISIT_INFO_FORMAT);
        if (format != null) {
            List<CustomInfoFormatter.Pair> pairs = CustomInfoFormatter.parse(format, new ClientStorage(
                    _clientContext.person()));
            for (CustomInfoFormatter.Pair pair : pairs) {
                SimpleItem itemCustom = new SimpleItem(-1, pair.title, pair.value);
                _items.add(itemCustom);
            }
        }


        // The && short-circuits, so isEffective is read only when isEditable is true. An effective
        // visit keeps its status locked even when the visit is editable.
        final boolean isStatusEditable = (isEditable && !visit.isEffective());
        _items.add(new SimpleItem(VISIT_STATUS_ID, getString(R.string.status), visitStatus(),
                isStatusEditable, isStatusEditable));
        _items.add(new SimpleItem(VISIT_TYPE_ID, getString(R.string.type), _type));
        // Coordinates show as confirmed only when GPS tracking is on, a visit exists and the
        // location manager confirms that visit.
        boolean gpsCoordsOK = false;
        if (visit != null && OptimumApplication.app().useGPSTracking()) {
            gpsCoordsOK = OptimumApplication.app().getClientLocationManager()
                                              .checkVisitConfirmed(visit);
        }
        final String title = getString(R.string.click_to_write_visit_coords);
        final String value = gpsCoordsOK
                ? getString(R.string.gps_coords_ok)
                : getString(R.string.no_gps_coords);
        SimpleItem item = new SimpleItem(VISIT_GPS_COORDS_OK, title, value);
        // The coordinates row is editable only for an editable visit that is also the last one and
        // has location use available.
        item.setEditable(canUseLocationPosition() && isEditable && visit != null && visit.isTheLast());
        _items.add(item);
        _items.add(new SimpleItem(VISIT_COMMENT_ID, getString(R.string.comment), getComment(),
                isEditable));

        // The block row is added only when the client has document-type blocks; their texts are
        // joined with newlines and the row is never editable.
        List<DocumentTypeBlock> blocks = _clientContext.person().getBlocking();
        if (blocks.size() > 0) {
            StringBuilder message = new StringBuilder();
            for (DocumentTypeBlock block: blocks) {
                if (message.length() > 0) {
                    message.append('\n');
                }
                message.append(block.toString());
            }
            _items.add(new SimpleItem(VISIT_BLOCK, getString(R.string.block),
                    message.toString(),
                    false));
        }
    }

    public void gotoDocument(SessionContext context) {
        OptimumApplication.app().runDocumentEditor(this, false, context);
    }

    public void gotoScript(Script script) {
        OptimumApplication.app().runScriptEditingManager(this, false, _clientContext, script);
    }

    public void gotoDocuments() {
        // Carries the same three keys initState reads, so the documents state receives this
        // screen's context.
        DataContainer data = new DataContainer();
        data.put(RoutePoint.class, _point);
        data.put(Date.class, _date);
        data.put(ClientContext.class, _clientContext);

        gotoState(DocumentsDataController.class, data);
    }

    /**
     * Returns true only when a last known coordinate was recorded as the client's confirmed
     * position.
     */
    public boolean forceWriteGPSCoords() {
        boolean result = false;
        Visit visit = visit();
        if (canUseLocationPosition() && visit != null && visit().isTheLast()) {
            Coordinate lastCoord = PositionManager.getInstance()
                    .getLastCoordinate();
            if (lastCoord != null) {
                try {
                    if (OptimumApplication.app().useGPSTracking()) {
                        ClientLocationManager clm = OptimumApplication.app()
                                                                          .getClientLocationManager();
                        // Called for its exception: a RangeException thrown here skips
                        // setClientConfirmed, and the method returns false.
                        clm.isNearToCoordinateWithReason(_clientContext.person(), lastCoord);
                        clm.setClientConfirmed(_clientContext.person().id(), lastCoord);
                        result = true;
                    } else {
                        LoggerGPS.warn(getClass().getName(),
                                       "Trying to use ClientLocationManager, when OFID_USE_GPS (1025) is 0. Attempt has been rejected");
                    }
                } catch (RangeException e) {
                    result = false;
                }
            }
        }

        return result;
    }

    public boolean canExplicitlyCreateRecommendedDocuments() {
        return _clientContext.canExplicitlyCreateRecommendedDocuments();
    }

    public boolean isScriptsAvailableForSelectedPoint() {
        return !_clientContext.scriptList().isEmpty();
    }

    public boolean isDocumentsAvailableForSelectedPoint() {
        return !_clientContext.documents().isEmpty();
    }

    /**
     * Only a position equal to VISIT_CLIENT_ID is handled, opening client info for the point's
     * client; any other position returns false.
     */
    public boolean handleListItemClick(int position) {
        boolean handled = false;
        switch (position) {
        case VISIT_CLIENT_ID:
            DataContainer route = new DataContainer();
            route.put(Person.class, _point.getClient());
            gotoState(ClientInfoDataController.class, route);
            handled = true;
            break;
        }
        return handled;
    }

    public void setComment(String newComment) {

        // With no visit for this client and date, the new comment is dropped.
        Visit visit = Routes.visitFor(_point.getClient(), _date);
        if (visit != null) {
            visit.setComment(newComment);
            PersistentFacade.getInstance().put(visit, null);
            // Patches the existing comment row in place instead of rebuilding the whole list, and
            // fires a single list change after the match.
            for (SimpleItem item : _items) {
                if (item.id() == VISIT_COMMENT_ID) {
                    item.setValue(newComment);
                    item.setEditable(true);
                    fireListChanged();
                    break;
                }
            }
        }
    }

    public ActionContext getActionContext() {
        // The context is created lazily on first request; createActionContext can also be called
        // directly to replace it.
        if (_actionContext == null) {
            createActionContext();
        }
        return _actionContext;
    }

    public void createActionContext() {
        _actionContext = new ActionContext(this, _clientContext);
    }

    public void gotoEvents() {
        DataContainer data = new DataContainer();
        // Unlike the other states, the client is passed under the string key "client".
        // gotoStateKeepAlive is used here.
        data.put("client", _clientContext.person());
        gotoStateKeepAlive(EventsDataController.class, data);
    }

    public void createEvent() {
        Event event = Events.createEvent(_clientContext.person());

        DataContainer data = new DataContainer();
        data.put("event", event);
        gotoStateKeepAlive(EventDataController.class, data);
    }

    public void onClientHaveDebt(List<DocumentDebt> documents,
            ActionContext.Data actionData, boolean canContinue) {
        DataContainer data = new DataContainer();
        data.put(DocumentDebt.class, documents);
        data.put(ActionContext.Data.class, actionData);

        // Passes this state under IState.class and the continue flag under Boolean.class along
        // with the debts and pending action data.
        data.put(IState.class, this);
        data.put(Boolean.class, canContinue);
        gotoStateKeepAlive(PersonDebtsDataController.class, data);
    }

    public void onRangeException(RangeException e) {
        // A null exception, and any type other than TooFar or NoCoordinates, shows nothing.
        if(e != null) {
            switch(e.getType()) {
            case TooFar:
                getActivity().showDialog(9);
                break;
            case NoCoordinates:
                getActivity().showDialog(10);
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onDocumentTypeBlocked() {
        getActivity().showDialog(11);
    }
    @Override
    public void onDocumentTypeBlockedByLicense() {
        getActivity().showDialog(501);
    }

    @Override
    public void onDocumentTypeWarningByLicense(boolean licenseExpired) {
        // Chooses dialog 502 when the license has expired and 503 otherwise.
        getActivity().showDialog(licenseExpired
                ? 502
                : 503);
    }

    @Override
    public void onMileageNecessary() {
        getActivity().showDialog(15);
    }

    public void closeVisit() throws BusinessLogicException {
        // Finishes whatever visit VisitController has started, which is not checked against this
        // screen's visit. A BusinessLogicException from finish reaches the caller.
        final VisitController visitController = VisitController.getInstance();
        visitController.finish();
    }

    @Override
    public boolean isReadOnly() {
        // Under visit control, a visit that is not the started one is forced read-only. In every
        // other case the superclass decides.
        if (VisitController.isVisitControl()) {
            Visit visit = visit();
            if (visit != null) {
                return !visit.equals(VisitController.getInstance().getStarted())
                        ? true
                        : super.isReadOnly();
            }
        }
        return super.isReadOnly();
    }

    public AutoSaveManager getAutoSaveManager() {
        return _autoSaveManager;
    }

    public boolean checkCurrentClient(int clientID) {
        return _clientContext.person().id() == clientID;
    }

    public boolean canCreateEvent() {
        // Both the Events tab must be visible and the client context must allow event creation.
        if (!OptimumApplication.app().getTabsManager().isTabVisible(TabType.Events)) {
            return false;
        }

        if (!_clientContext.canCreateEvent()) {
            return false;
        }

        return true;
    }

    public boolean canUseLocationPosition() {
        // Also requires an existing visit for this client and date, so the check fails before any
        // visit record exists.
        return OptimumApplication.app().useGPSTracking()
                && visit() != null;
    }

    public void rebuildPropertyList() {
        // Rebuilds from the current Visit and then fires both list and data notifications.
        buildItemList();
        fireListChanged();
        fireDataChanged();
    }
}
