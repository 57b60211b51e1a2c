/*
 * Backs the clients list screen. It loads the clients that match the saved attribute filter,
 * indexes them by id, and serves them to the list through one reused ClientItem. initState builds
 * the item and the filter, restores the filter from the "ClientsFilter" option, then loads data;
 * reenterState saves the filter and reloads only when the filter reports a change. Selecting a
 * person by id enables the route, GPS, event and document actions. Documents are created through a
 * ClientContext, rebuilt whenever the selected person changes, and through an ActionContext whose
 * callbacks open dialogs or other states kept alive behind this one.
 */
package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.CollectionUtil;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.gps.core.Coordinate;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.AutoSaveManager;
import ru.pelraro.android.optimum.logic.ClientContext;
import ru.pelraro.android.optimum.logic.DocumentDebt;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.IEntity;
import ru.pelraro.android.optimum.logic.IGraphicalAttributesProvider;
import ru.pelraro.android.optimum.logic.Options;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.PersonGraphicalAttributesProvider;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.RoutePoint;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.SessionContext;
import ru.pelraro.android.optimum.logic.TempCoords;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.logic.VisitController;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.events.Event;
import ru.pelraro.android.optimum.logic.events.Events;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.RangeException;
import ru.pelraro.android.optimum.logic.filters.AttributesFilter;
import ru.pelraro.android.optimum.logic.scripts.Script;
import ru.pelraro.android.optimum.logic.tabs.TabType;
import ru.pelraro.android.optimum.persistent.mappers.DocumentParams;
import ru.pelraro.android.optimum.ui.ClientsActivity;
import ru.pelraro.android.optimum.ui.listitems.Item;
import ru.pelraro.android.optimum.ui.search.ISearchableItem;
import ru.pelraro.android.optimum.ui.search.SearchableInfo;
import ru.pelraro.android.optimum.ui.states.DataContainer;
import ru.pelraro.android.optimum.ui.states.IState;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class ClientsDataController extends SearchableDataController
		implements PersonGraphicalAttributesProvider.IRouteChecker,
		IActionExecutor
{
	/**
	 * Replaced by AutoSaveManager.init() on every reload in init().
	 */
	AutoSaveManager _autoSaveManager;
	
	private ArrayList<Person> _faces;
	/**
	 * Maps a person id to its Person for list rows and selection; rebuilt together with _faces, so
	 * it only holds the clients that pass the current filter.
	 */
	private SparseArray<Person> _facesByID;
	/**
	 * Today's route, re-queried after each reload and after a point is added.
	 */
	private Route _route;
	private Person _selectedPerson;
	/**
	 * One ClientItem is shared by every list position, and getItem repoints it, so a caller must
	 * finish reading one row before asking for the next.
	 */
	private ClientItem _item;
	private AttributesFilter _filter;
	private ClientContext _clientContext;

	@Override
	protected void initState(DataContainer data)
	{
		super.initState(data);
		
        // The started visit is captured only when visit control is on, and only once here, so a
        // visit started later is not reflected in the rows until the state is initialised again.
        Visit visit = VisitController.isVisitControl()
                ? VisitController.getInstance().getStarted()
                : null;
		_item = new ClientItem(visit, new PersonGraphicalAttributesProvider(this));
		
		_filter = createFilter();		
		// With no saved option the filter loads from an empty string.
		String filterInitString = Options.get("ClientsFilter", "");
		_filter.loadState(new StringBuilder(filterInitString));

		init();
	}
	
	@Override
	protected void reenterState()
	{
		super.reenterState();
		// Only a changed filter is saved and triggers a reload, so coming back from other states
		// otherwise keeps the current list and route.
		if (_filter.isChanged())
		{
			StringBuilder sb = new StringBuilder(100);
			_filter.saveState(sb);
			Options.set("ClientsFilter", sb.toString());			
			init();
		}
	}
	
	private void init()
	{
		// Clients are fetched for the filter's chosen attribute and value; if two share an id,
		// SparseArray.put keeps the later one.
		_faces = Persons.getClients(_filter.getAttribute(), _filter.getAttributeValue());
		_facesByID = new SparseArray<Person>(_faces.size());
		for (Person face : _faces)
		{
			_facesByID.put(face.id(), face);
		}
		
		requeryRoutes();
		_autoSaveManager = AutoSaveManager.init();
	}
	
	private AttributesFilter createFilter()
	{
		AttributesFilter.Parameters p = new AttributesFilter.Parameters();
		p.attributeFilterCaption = getString(R.string.attribute);
		p.attributeValueFilterCaption = getString(R.string.value);
		p.defaultValueCaption = getString(R.string.not_set);
		p.attributes = Persons.getFilterAttributes();
		
		// Values are offered only for enumerable attributes; for any other attribute the callback
		// yields null.
		AttributesFilter.AttributeValuesFilter f = new AttributesFilter.AttributeValuesFilter()
		{
			@Override
			public List<AttributeValue> performFiltration(Attribute attribute)
			{
				return attribute.isEnumerable() ? Persons.getFilterAttributeValuesFor(attribute) : null;
			}			
		};
		
		return new AttributesFilter(p, f);
	}
	
    private void requeryRoutes()
    {
        _route = Routes.makeRouteAtDate(DateUtil.nowDate());
    }		

	private Person getObjectByID(int objectID)
	{
		// Returns null for any id outside the current filtered list.
		return _facesByID.get(objectID);
	}
	
	@Override
	protected Class<? extends Activity> activityClass()
	{
		return ClientsActivity.class;
	}	
	
    @Override
    public ClientItem getItem(int position)
    {
        // The position is turned into a person id, and the shared _item is pointed at that person
        // before it is returned.
        _item.setPerson(getObjectByID(getItemId(position)));
        return _item;
    }

	/**
	 * ListItem for Clients tab
	 */	
	public final class ClientItem implements Item
	{
		private Person _person;
		private final IGraphicalAttributesProvider<IEntity> _provider;
        private final Visit _started;
		
        ClientItem(Visit started, IGraphicalAttributesProvider<IEntity> provider)
		{
			_provider = provider;
            _started = started;
		}
		
		void setPerson(Person person)
		{
			_person = person;
		}

		public int getId()
		{
			return _person.id();
		}
		
		public String getName()
		{
			return _person.getShortName();
		}

		public String getAddress()
		{
			return _person.getAddress();
		}

		public Integer getColor()
		{
			return _provider.colorFor(_person);
		}

		public boolean inRoute()
		{
			return isPointInRoute(_person);
		}
        
		public boolean haveStartedVisit()
		{
            // True only when a visit was started at construction and its client id equals this
            // row's person id.
            return _started != null && _started.getClientId() == _person.id();
		}
		
		public int[] getIcons()
		{
			return _provider.iconsFor(_person);
		}
	}

	@Override
	public String[] getSearchModes()
	{
		// Built once per controller from string resources and then reused.
		if (SEARCH_MODES == null)
		{
			SEARCH_MODES = new String[] {
					getString(R.string.search_product_by_name),
					getString(R.string.search_client_by_address)
					};
		}
		
		return SEARCH_MODES;
	}

	@Override
	public List<ISearchableItem> getSearchableItems()
	{
		List<ISearchableItem> items;
		
		if (_faces != null)
		{
			items = new ArrayList<ISearchableItem>(_faces.size());
			for (Person person : _faces)
			{
				// Each person gets two variants, name then address and address then name, in the
				// same order as the entries from getSearchModes.
				SearchableInfo.Searchable[] variants = new SearchableInfo.Searchable[] {
					new SearchableInfo.Searchable(person.getShortName(), person.getAddress()),
					new SearchableInfo.Searchable(person.getAddress(), person.getShortName()),
				};

				items.add(new SearchableInfo(variants, person.id()));
			}
		}
		else
		{
			// Before clients are loaded, search sees an empty list.
			items = new ArrayList<ISearchableItem>();
		}		
		
		return items;
	}

	@Override
	public AttributesFilter getFilter()
	{
		return _filter;
	}

	private String[] SEARCH_MODES = null;

	public void selectPersonByID(int id)
	{
		// Unknown ids leave the selection null, so the selection-based methods then return false,
		// "" or do nothing.
		_selectedPerson = getObjectByID(id);
	}
	
	public String getSelectedPersonName()
	{
		return _selectedPerson != null ? _selectedPerson.getShortName() : "";
	}
	
	public boolean selectedPersonExists()
	{
		return _selectedPerson != null;
	}
	
	@Override
	public boolean isPointInRoute(Person person)
	{
		return Routes.isPointInRouteDate(_route, person);
	}	
	
	public boolean isPointInRoute()
	{
		return _selectedPerson == null ? false : Routes.isPointInRouteDate(_route, _selectedPerson);
	}
	
	public void addPointForSelectedPerson() throws BusinessLogicException
	{
        // Counts the points on today's route flagged as PDA-created and compares them with the
        // agent's limit; with a limit of 3, two such points pass and a third causes the throw. The
        // limit is checked before the selection is.
        Route r = Routes.getRouteAtDate(DateUtil.nowDate());
        int unplannedCount = 0;
        if (r != null)
        {
            for (RoutePoint p : r.getPoints())
            {
                if (p.isPdaCreated())
                {
                    ++unplannedCount;
                }
            }
        }		
		
		int unplannedLimit = getUnplannedLimit();
		if (unplannedLimit <= unplannedCount)
			throw new BusinessLogicException();
			
		if (_selectedPerson != null)
		{
			// The point is added to the cached route, which is then stored, and re-queried so
			// _route includes the new point.
			Routes.addPoint(_route, _selectedPerson);
			Routes.updateRoute(_route);
			
			requeryRoutes();
		}		
	}
	
	public int getUnplannedLimit()
	{
		return Persons.getAgentAttributeInteger(Attributes.ID.OFID_CAN_CREATE_VISITS);		
	}
	
	public void gotoClientInfo(int id)
	{
		Person person = getObjectByID(id);
		
		DataContainer data = new DataContainer();
		data.put(Person.class, person);
		
		// The looked-up person, which may be null for an unknown id, is passed to the client info
		// state.
		gotoStateKeepAlive(ClientInfoDataController.class, data);
	}
	
	public void gotoNewClientInfo()
	{
		// Read-only mode blocks opening an empty client card.
		if (!isReadOnly())
		{
			Class<ClientInfoDataController> c = ClientInfoDataController.class;
			DataContainer data = new DataContainer();
			gotoStateKeepAlive(c, data);
		}
	}

	public void gotoFilter()
	{
		DataContainer data = new DataContainer();
		data.put("filter", _filter);
		gotoStateKeepAlive(FilterDataController.class, data);
	}
	
	public Coordinate fixGPSCoords()
	{
		return TempCoords.fixGPSCoords();
	}

	public boolean saveGPSCoordsForSelectedPerson()
	{
		// False when nothing is selected or the screen is read-only; otherwise it reports the
		// result of TempCoords.
		return _selectedPerson == null || isReadOnly() ?
			false : TempCoords.saveGPSCoordsForPerson(_selectedPerson);
	}

	public boolean isGPSFixCommandEnabled()
	{
		return _selectedPerson != null ?
			TempCoords.isGPSSavingEnabled(_selectedPerson) : false;
	}
	
	public boolean canCreateClient()
	{
		return Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_CAN_CREATE_CLIENT);
	}
	
	public void createEvent()
	{
		if (_selectedPerson != null)
		{
			Event event = Events.createEvent(_selectedPerson);
			
			DataContainer data = new DataContainer();
			data.put("event", event);
			gotoStateKeepAlive(EventDataController.class, data);
		}
	}

	private final ClientContext context()
	{
		// The context is rebuilt when there is none or when its person differs from the current
		// selection; a null selection always forces a rebuild.
		if (_clientContext == null ||
			!_clientContext.person().equals(_selectedPerson))
		{
			_clientContext = new ClientContext(_selectedPerson, _route);
		}
		
		return _clientContext;
	}

	public boolean isPreOrderAvailable()
	{
		// Checks for document type id 15 among the context's document types.
		return CollectionUtil.isExists(context().documents(), 15);
	}

	public boolean isContractAvailable()
	{
		return CollectionUtil.isExists(context().documents(), 673);
	}

	public ActionContext getActionContext()
	{
		return _actionContext;
	}

	public String clientName()
	{
		return _selectedPerson.name();
	}

	public void createPreOrder()
	{
		// createActionContext must have run first, since _actionContext is only assigned there.
		DocumentType dt = CollectionUtil.find(context().documents(), 15);
		
		Document document = Documents.createDocument(dt, _selectedPerson);
		
		_actionContext.onDocumentTypeChoosen(document);
	}

	public void createContract()
	{
		DocumentType dt = CollectionUtil.find(context().documents(), 673);
		Document document = Documents.createDocument(dt, _selectedPerson);
		
		_actionContext.onDocumentTypeChoosen(document);
	}

	@Override
	public void gotoDocument(SessionContext sc)
	{
		OptimumApplication.app().runDocumentEditor(this, true, sc);
	}

	@Override
	public void gotoScript(Script script)
	{
	}

	private ActionContext _actionContext;

	public void createActionContext()
	{
		// Binds this controller as the receiver of the action callbacks, using the context for the
		// current selection.
		_actionContext = new ActionContext(this, context());
	}

	@Override
	public void onClientHaveDebt(
		List<DocumentDebt> documents,
		ActionContext.Data acd,
		boolean canContinue)
	{
		// Packs the debts, action data, this state and the continue flag under class keys for the
		// debts state.
		DataContainer data = new DataContainer();
		data.put(DocumentDebt.class, documents);
		data.put(ActionContext.Data.class, acd);
		data.put(IState.class, this);
		data.put(Boolean.class, canContinue);
		
		gotoStateKeepAlive(PersonDebtsDataController.class, data);
	}

	@Override
	public void onRangeException(RangeException e)
	{
		if (e != null)
		{
			// A null exception is ignored, and only NoCoordinates and TooFar open a dialog; other
			// range types do nothing.
			switch (e.getType())
			{
			case NoCoordinates:
				getActivity().showDialog(4);
				break;
			case TooFar:
				getActivity().showDialog(3);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onDocumentTypeBlocked()
	{
		getActivity().showDialog(6);		
	}
	
	@Override
	public void onDocumentTypeBlockedByLicense()
	{
		getActivity().showDialog(501);		
	}
	
	@Override
	public void onDocumentTypeWarningByLicense(boolean licenseExpired)
	{
		// The license-expired flag chooses between the two warning dialogs.
		getActivity().showDialog(licenseExpired ?
				502 :
				503);
	}
	
	public AutoSaveManager getAutoSaveManager()
	{
		return _autoSaveManager;
	}

	public boolean checkCanRestoreAutoSave()
	{
		// Restoring is allowed only when the auto-saved document belongs to the selected person,
		// and either that person is on today's route or the document type id is 673 or 15.
		DocumentParams p = _autoSaveManager.getAutoSaveDocumentParams();
		if (_selectedPerson != null &&
			_selectedPerson.equals(p.client()))
		{
			int typeId = p.type().id();
			
			if (isPointInRoute() ||
				typeId == 673 ||
				typeId == 15)
				return true;
		}
		
		return false;
	}

	public boolean canCreateEvent()
	{
		// Requires both a visible Events tab and a client context that permits creating the event.
		return	OptimumApplication
				.app()
				.getTabsManager()
				.isTabVisible(TabType.Events) &&
				_clientContext.canCreateEvent();
	}
}
