package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.IValue;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.log.LoggerGPS;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.gps.client.ClientLocationManager;
import ru.pelraro.android.optimum.gps.core.Coordinate;
import ru.pelraro.android.optimum.gps.core.PositionManager;
import ru.pelraro.android.optimum.logic.AutoSaveManager;
import ru.pelraro.android.optimum.logic.ClientContext;
import ru.pelraro.android.optimum.logic.DocumentDebt;
import ru.pelraro.android.optimum.logic.Options;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.PersonGraphicalAttributesProvider;
import ru.pelraro.android.optimum.logic.RejectReason;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.RoutePoint;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.SessionContext;
import ru.pelraro.android.optimum.logic.TempCoords;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.logic.VisitController;
import ru.pelraro.android.optimum.logic.events.Event;
import ru.pelraro.android.optimum.logic.events.Events;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.RangeException;
import ru.pelraro.android.optimum.logic.filters.RoutesFilter;
import ru.pelraro.android.optimum.logic.scripts.Script;
import ru.pelraro.android.optimum.logic.tabs.TabType;
import ru.pelraro.android.optimum.printing.PrintingManager;
import ru.pelraro.android.optimum.ui.RoutesActivity;
import ru.pelraro.android.optimum.ui.common.IChooserContext;
import ru.pelraro.android.optimum.ui.common.ISimpleCallback;
import ru.pelraro.android.optimum.ui.common.RejectReasonChooserContext;
import ru.pelraro.android.optimum.ui.listitems.Item;
import ru.pelraro.android.optimum.ui.reports.routes.RoutesReportPrintable;
import ru.pelraro.android.optimum.ui.search.ISearchableItem;
import ru.pelraro.android.optimum.ui.search.SearchableInfo;
import ru.pelraro.android.optimum.ui.states.DataContainer;
import ru.pelraro.android.optimum.ui.states.IState;

/**
 * Класс, отвечающий за представление данных для <code>RoutesActivity</code><br>
 * (для работы со списком "Маршрут")
 * 
 *
 */
public class RoutesDataController extends SearchableDataController implements IActionExecutor, IMileageExecutor
{
	private final static String TAG = "RoutesDataController";
	
	/**
	 * Keyed by client id, so one point per client; insertion order keeps the route's point order,
	 * and getSearchableItems and the search list show points in that order.
	 */
	private LinkedHashMap<Integer, RouteItem> _items = new LinkedHashMap<Integer, RouteItem>();
	
	/**
	 * Many methods dereference this without a null check (context(), deleteSelectedRoutePoint,
	 * checkNearEnough, isSelectedStarted and others), so callers must select an item first.
	 */
	private RouteItem      _selectedItem = null;    // выбранная точка (связанный с ней визит)
	private Coordinate     _coords       = null;    // GPS - координаты
	
	private RoutesFilter   _filter ;
	private Route          _route  ;

	private ClientContext _clientContext;
	
	private PersonGraphicalAttributesProvider _providerGraphical = null;
	
	private ActionContext _actionContext;
	
	AutoSaveManager _autoSaveManager;
	private UUID _uuidRequestLocation;
	
	
	@Override
	protected void initState(DataContainer data)
	{
		super.initState(data);
		_providerGraphical = new PersonGraphicalAttributesProvider();
		setMarked(true);
	
		RoutesFilter filter = (RoutesFilter) data.get(RoutesFilter.class);
		_filter = createFilter(filter);
		
		// The saved filter state is applied over both a fresh filter and one passed back in data,
		// so stored options always win at init.
		String filterInitString = Options.get("RoutesFilter", "");
		_filter.loadState(new StringBuilder(filterInitString));
		
		init();
	}
	
	@Override
	protected void destroyState()
	{
		super.destroyState();
	}
	
	/**
	 * Метод, который вызывается при возврашении к состоянию 
	 * (используется при возвращении из фильтра)
	 */
	@Override
	protected void reenterState()
	{
		// Reloading happens only when the filter reports a change; otherwise the list and the
		// search state are kept as they are.
		if (_filter.isChanged())
		{
			super.reenterState();
			StringBuilder sb = new StringBuilder(100);
			// The state is saved before init() so the stored "RoutesFilter" option matches the
			// filter the list is rebuilt from.
			_filter.saveState(sb);
			Options.set("RoutesFilter", sb.toString());
	
			init();
		}
	}

	private void init()
	{
		_route = Routes.getRouteAtDate(_filter.getDate());
		filterRoutePoints();
		
		_autoSaveManager = AutoSaveManager.init();
	}

	/**
	 * Cached per selected client: a new ClientContext is built only when the selected person
	 * differs from the cached one. If the route changes while the same client stays selected, the
	 * old context and its route are kept.
	 */
	private final ClientContext context()
	{
		Person p = _selectedItem.point.getClient();
		
		if (_clientContext == null
		|| !_clientContext.person().equals(p))
		{
			_clientContext = new ClientContext(p, _route);
		}
		return _clientContext;
	}
	
	@Override
	protected Class<? extends Activity> activityClass()
	{
		return RoutesActivity.class;
	}

	@Override
	public List<ISearchableItem> getSearchableItems()
	{
		List<ISearchableItem> items = new ArrayList<ISearchableItem>(_items.size());
		for (RouteItem item : _items.values())
		{
			items.add(new SearchableInfo(item.name(), item.address(), item.id()));
		}
		return items;
	}

	@Override
	public RouteItem getItem(int position)
	{
		// Position is an index into the search results, not into _items; the result id is then
		// resolved back to a RouteItem, so a position outside the results or an unknown id gives
		// whatever the search data and the map return.
		int itemID = getItemId(position);
		return getObjectByID(itemID);
	}

	@Override
	public RoutesFilter getFilter()
	{
		return _filter;
	}
	
	private RoutesFilter createFilter(RoutesFilter dcFilter)
	{
		RoutesFilter filter;
		// With no filter passed in, a new one is built from resources; with one passed back from a
		// child activity, that same object is reused.
		if (dcFilter == null)
		{
			RoutesFilter.Parameters params = new RoutesFilter.Parameters();
			
			params.setStatus(getString(R.string.status));
			params.setDate(getString(R.string.date));
			params.setFilterStatuses(getResources().getStringArray(R.array.filter_status));

			filter = new RoutesFilter(params);
		}
		else  // Передан фильтр (при возврате из дочерней активити)
		{
			filter = dcFilter;
		}
		return filter;
	}

	/**
	 * Фильтрация точек маршрута на основе выбранного {@link #_filter фильтра}
	 */
	private void filterRoutePoints()
	{
		// Always cleared first, so a missing route for the filter date leaves an empty list rather
		// than stale points.
		_items.clear();
		if (_route != null)
		{
			RoutesFilter.Status status = _filter.getVisitStatus();
			
			for (RoutePoint rp: _route.getPoints())
			{
				// The visit is looked up for the route's date, not today, so past routes show the
				// visits of their own day; visit may be null for unvisited points.
				Visit visit = Routes.visitFor(rp.getClient(), _route.getDate());
									
				if (status.match(visit))
				{
					RouteItem item = new RouteItem(rp, visit);
					_items.put(item.id(), item);
				}
			}
		}
	}
	
	/**
	 * Проверяет, можно ли использовать GPS - координаты выбранной точки 
	 * (точка выбрана и по ней есть визит)
	 * @return  - да/нет
	 */
	public boolean canUseLocationPosition ()
	{
		return OptimumApplication.app().useGPSTracking() && visitExistsForSelectedPoint();
	}
	
	/**
	 * GPS-координаты на данной точке
	 * @return - существуют/не существуют
	 */
	public boolean forceWriteGPSCoords()
	{
		boolean inRange = false;
		
		if (canUseLocationPosition())
		{
			Coordinate coord = PositionManager.getInstance().getLastCoordinate();
			
	    	if(coord != null)
			{
	    		// проверяем можно использовать gps-координаты или нет
				try	
				{
					// canUseLocationPosition already required GPS tracking, so this check repeats
					// it; the else branch only logs.
					if(OptimumApplication.app().useGPSTracking())
					{
						ClientLocationManager aClientLocationManager = OptimumApplication.app().getClientLocationManager();
					
						// Throws RangeException when the client is not near; in that case
						// setClientConfirmed is skipped and false is returned.
						aClientLocationManager.isNearToCoordinateWithReason(context().person(), coord);
						aClientLocationManager.setClientConfirmed(context().person().id(), coord);
						inRange = true;
					}
					else
					{
						LoggerGPS.warn(this.getClass().getName(), "Trying to use ClientLocationManager, when OFID_USE_GPS (1025) is 0. Attempt has been rejected");
					}
				}
				catch (RangeException e)
				{
					// do nothing
				}
			}
		}
		return inRange;
	}
	
	public void selectItemByID(int id)
	{
		_selectedItem = getObjectByID(id);
		
		// Сбрасываем предыдущие gps-координаты 
		// (они могут быть связаны с другой точкой)
		_coords = null;
	}

	public boolean selectedItemExists()
	{
		return _selectedItem != null;
	}
	
	/**
	 * Выбранная точка маршрута не была сгенерирована на основе визита
	 */
	public boolean isSelectedPDAcreated()
	{
		// With nothing selected the answer is true.
		return _selectedItem != null ? _selectedItem.point.isPdaCreated() : true;
	}
	
	public void deleteSelectedRoutePoint()
	{
		Person client = _selectedItem.client();
		
		// убираем точку из маршрута
		_route.getPoints().delete(client);
		
		_items.remove(_selectedItem.id());
		
		// The point is removed from both the route and _items before the route is saved, then the
		// search is re-run so the list drops the removed id.
		Routes.updateRoute(_route);
		
    	requerySearch();
	}
	
	public Person getSelectedVisitClient()
	{
		Person client = null;
		if (_selectedItem != null)
			client = _selectedItem.client();
		else
			Logger.warn(TAG, "There is no selected Visit");
		
		return client;
	}
	
	/**
	 * Возвращает короткое название клиента по выбранной точке (визиту)
	 * , связанной с {@link ClientContext}
	 * @return - короткое название клиента
	 */
	public String clientName()
	{
		return context().person().getShortName();
	}
	
	/**
	 * Проверяет близость расстояния по GPS - координатам к выбранной точке
	 * (в случае, когда для данной точки существует визит)<br>
	 * В случае, когда данное условие не выполняется генерируется исключение
	 * @throws RangeException
	 */
	public void checkNearEnough() throws RangeException
	{
		Person person = _selectedItem.client();
		// Built lazily so the context exists for later actions once proximity has been checked.
		if (_actionContext == null)
		{
			createActionContext();
		}
		
    	// The last coordinate may be null; it is passed on as is and the location manager decides
    	// the result.
    	Coordinate coord = PositionManager.getInstance().getLastCoordinate();
    	
    	if(OptimumApplication.app().useGPSTracking())
		{
    		ClientLocationManager aClientLocationManager = OptimumApplication.app().getClientLocationManager();
    		aClientLocationManager.isNearToCoordinateWithReason(person, coord);
		}
		else
		{
			LoggerGPS.warn(this.getClass().getName(), "Trying to use ClientLocationManager, when OFID_USE_GPS (1025) is 0. Attempt has been rejected");
		}
	}
	
	/**
	 * Проверяет, корректное ли значение {@link Visit#setResult(ru.pelraro.android.optimum.logic.VisitResult) статус визита}
	 * @return - корректное/не корректное значение статуса
	 */
	public boolean isSelectedVisitRejectReasonUnspecified()
	{
		// True when there is no visit or the visit is not effective; throws if nothing is
		// selected.
		return (!visitExistsForSelectedPoint() || !_selectedItem.visit.isEffective());
	}
	
	/**
	 * Проверяет возможность удаления точки из маршрута на основе связанного с ней статуса визита:<br>
	 * 1. Был создан операционной системой КПК<br>
	 * 2. Был создан не операционной системой КПК
	 * @return - да/нет
	 */
	public boolean canDeleteSelectedRoutePoint()
	{
		return _selectedItem.isPdaCreated();
	}
	
	/**
	 * Проверяет, существует ли визит по {@link #_selectedItem выбранной точке} маршрута
	 * @return - да/нет
	 */
	public boolean visitExistsForSelectedPoint()
	{
		return _selectedItem.visit != null;
	}
	
	/**
	 * Проверяет, является ли текущий день выбранной датой в фильтре
	 * @return - да/нет
	 */
	public boolean isTodayFilter()
	{
		// Equal only when the filter date and DateUtil.nowDate() compare as identical Date values.
		return _filter.getDate().compareTo(DateUtil.nowDate()) == 0;
	}
	
	/**
	 * Получение кол-ва обслуженных клиентов
	 * @return - кол-во обслуженных клиентов
	 */
	public int getVisitedPointsCount()
	{
		return _route == null ? 0 : Routes.visitedPointsCount(_route);
	}
	
	/**
	 * Получение кол-ва всех клиентов в маршруте
	 * @return - кол-во всех клиентов
	 */
	public int getPointCount()
	{
		return _route == null ? 0 : _route.getPoints().size();
	}
	
	/**
	 * Проверка возможность явного создания рекомендуемых документов
	 * @return - да/нет
	 */
	public boolean canExplicitlyCreateRecommendedDocuments()
	{
		return context().canExplicitlyCreateRecommendedDocuments();
	}
	
	/**
	 * Для точки маршрута {@link RouteItem} по заданному ее идентификатору получает 
	 * ее модель
	 * @param id - идентификатор точки
	 * @return - модель точки
	 */
	private RouteItem getObjectByID(int id)
	{
		return _items.get(id);
	}
	
	/**
	 * Возвращает присоединенные к выбранной точке маршрута скрипты
	 * @return - список скриптов
	 */
	public ArrayList<Script> getScriptsForSelectedPoint()
	{
		return context().scriptList();
	}

	/**
	 * Проверяет наличие присоединенных к выбранной точке маршрута скриптов
	 * @return - да/нет
	 */
	public boolean isScriptsAvailableForSelectedPoint()
	{
		return !getScriptsForSelectedPoint().isEmpty();
	}
	

	/**
	 * Создание контекста визуализации причин отказа для выбранной настраиваемой точки
	 * @param callaback - функция - обработчик события после закрытия диалога со списком 
	 * причин отказа
	 * @return контекст
	 */
	public IChooserContext<RejectReason> createRejectReasonChooserContext(ISimpleCallback callaback)
	{
		ISimpleCallback callback = new ISimpleCallback()
		{
				@Override
				public void callback()
				{
					// After a reason is chosen the visit status may change, so the list is
					// rebuilt, the search re-run and listeners notified before the caller's
					// callback.
					filterRoutePoints();  
					requerySearch();
					fireListChanged();
					fireDataChanged();
					
					if (callaback != null)
						callaback.callback();
				}
		};
		return createRejectReasonChooserContext(_selectedItem.client(), callback);
	}
	
	/**
	 * Создание контекста визуализации причин отказа для заданного клиента
	 * @param p - клиент
	 * @param callaback - функция - обработчик события после закрытия диалога со списком 
	 * причин отказа
	 * @return контекст
	 */
	public static IChooserContext<RejectReason> createRejectReasonChooserContext(Person p, ISimpleCallback callaback)
	{
		Person client = p;
		
		ISimpleCallback callback = new ISimpleCallback()
		{
				@Override
				public void callback()
				{
					if (callaback != null)
						callaback.callback();
				}
		};

		return new RejectReasonChooserContext(client, callback);
	}

	@Override
	public void gotoDocument(SessionContext sc)
	{
		OptimumApplication.app().runDocumentEditor(this, true, sc);
	}

	@Override
	public void gotoScript(Script script)
	{
		OptimumApplication.app().runScriptEditingManager(this, true, context(), script);
	}
	
	public void gotoVisit()
	{
		if(_selectedItem!=null)
		{
			DataContainer data = new DataContainer();
			data.put(RoutePoint.class, _selectedItem.point);
			data.put(Date.class, _filter.getDate()); 
			data.put(ClientContext.class, context());
			
			gotoStateKeepAlive(VisitDataController.class, data);
		}
	}
	
	/**
	 * Переход к активити визита (учитывая, что пользователь может быть только в одном визите,
	 * при этом проверка производится только не в режиме "только для чтения")
	 * @param id - ид клиента (точки)
	 * @throws BusinessLogicException - выбранный - не единственый запущеный
	 */
	public void gotoVisit( int id) throws BusinessLogicException
	{
			selectItemByID(id);
			RoutePoint rp = _selectedItem.point;
			// The check runs only with visit control on and outside read-only mode: the only visit
			// allowed to open is the one already started, matched against today's visit for this
			// client.
			if (VisitController.isVisitControl()&&!isReadOnly())
			{
				Visit visit = VisitController.getInstance().getStarted();
				Visit visitItem = Routes.visitFor(
						rp.getClient(), DateUtil.nowDate());
				// Also throws when no visit is started at all.
				if (visit == null
						|| !visit.equals(visitItem))
				{
					throw new BusinessLogicException();
				}
			}
			
			gotoVisit();
	}
	
	public void gotoFilter()
	{
		DataContainer data = new DataContainer();
		data.put("filter", _filter);
		
		gotoStateKeepAlive(FilterDataController.class, data);
	}
	
	/**
	 * Производит проверку наличия рекомендуемых документов для выбранной точки
	 * @return - да/нет
	 */
	public boolean isDocumentsAvailableForSelectedPoint()
	{
		return !context().documents().isEmpty();
	}
		
	public ActionContext getActionContext()
	{
		return _actionContext;
	}
	
	public void createActionContext()
	{
		_actionContext = new ActionContext(this, context());
	}
	
	/**
	 * Переход к диалогу создания сообщения
	 */
	public void createEvent()
	{
		if(_selectedItem != null && _selectedItem.point != null)
		{
			Event aEvent = Events.createEvent(_selectedItem.point.getClient());
			
			DataContainer data = new DataContainer();
			data.put("event", aEvent);
	
			gotoStateKeepAlive(EventDataController.class, data);
		}
	}
	
	public void gotoEvents()
	{
		DataContainer data = new DataContainer();
		data.put("client", context().person());
		
		gotoStateKeepAlive(EventsDataController.class, data);
	}

	@Override
	public void onClientHaveDebt(List<DocumentDebt> documents, 
			ActionContext.Data  actionData, boolean canContinue)
	{
		DataContainer data = new DataContainer();
		data.put(DocumentDebt.class, documents);
		data.put(ActionContext.Data.class, actionData);
		data.put(IState.class, this);
		data.put(Boolean.class, canContinue);
		
		gotoStateKeepAlive(PersonDebtsDataController.class, data);
	}

	@Override
	public void onRangeException(RangeException e) 
	{
		if(e != null)
		{
			switch (e.getType()) 
			{
				case NoCoordinates:
					// Dialog ids here and below are passed as is to showDialog.
					getActivity().showDialog(14);
					break;
				case TooFar:
					getActivity().showDialog(13);
					break;
				default:
					break;
			}
		}
	}
	
    /*------------------------------------------------------------------------
     * Печать списка точек маршрута
     *------------------------------------------------------------------------*/
	
	/**
	 * Осуществляет печать маршрута для текущей выбранной даты
	 */
	public void printRoutes() 
	{
		ArrayList<RouteItem> items = new ArrayList<RouteItem>();
        // Prints the search results as shown on screen, in display order, not the whole route.
        int size = getItemCount();
        for(int idx = 0; idx < size; idx++)
        	items.add(getItem(idx));
		
		RoutesReportPrintable printable = new RoutesReportPrintable(items, _filter.getDate());
		
		PrintingManager pm = PrintingManager.getInstance();
		PrintingManager.PrintingTaskInfo info = new PrintingManager.PrintingTaskInfo(getActivity(), printable);
		pm.print(info);
	}
	
	@Override
	public void onDocumentTypeBlocked()
	{
		getActivity().showDialog(18);
	}
	
	@Override
	public void onDocumentTypeBlockedByLicense()
	{
		getActivity().showDialog(501);
	}
	
	@Override
	public void onDocumentTypeWarningByLicense(boolean licenseExpired)
	{
		int dialogId = licenseExpired ? 
				502 :
				503;
		
		getActivity().showDialog(dialogId);
	}
	
    @Override
	public void onMileageNecessary()
    {
		getActivity().showDialog(25);
	}
	
    /**
     * Проверка состояния (начат/не начат) выбранной точки 
     * @return - да/нет
     */
	public boolean isSelectedStarted()
	{
		Person client = _selectedItem.point.getClient();
    	    	
    	// Looked up again instead of using the item's cached visit, so the answer reflects the
    	// current stored state.
    	Visit visit = Routes.visitFor(client, _route.getDate()); //Была ли начата эта точка
    	return visit != null ? visit.isStarted() : false;
	}
	
	/**
	 * Проверяет, является ли выбранная точка последней настраиваемой
	 * @return - да/нет
	 */
	public boolean isSelectedTheLast()
	{
		Person client = _selectedItem.point.getClient();
    	    	
    	Visit visit = Routes.visitFor(client, _route.getDate());
    	return visit != null ? visit.isTheLast() : false;
	}
	
	/**
	 * Проверка состояния (начат/не начат) визита
	 * @return - да/нет
	 */
	public boolean isVisitStarted()
	{
		return VisitController.getInstance().getStarted() != null;
	}
	
	/**
	 * Запуск визита
	 * @throws BusinessLogicException
	 */
	public void startVisit() 
			throws BusinessLogicException
	{
		Person client = _selectedItem.client();
    	
		VisitController.getInstance().start(client);
	}
	
	/**
	 * Завершение визита
	 * @throws BusinessLogicException
	 */
	public void stopVisit() 
			throws BusinessLogicException
	{    	
		VisitController controller = VisitController.getInstance();
		// Read before finish() so the finished visit can be matched afterwards; throws
		// NullPointerException if no visit was started.
		Visit visit = controller.getStarted(); 
		controller.finish();
		
		// Only the first item whose visit equals the finished one is refreshed; points without a
		// visit are not updated.
		for(RouteItem item : _items.values())
			if(visit.equals(item.visit))
			{
				item.setVisit(visit);
				break;
			}
	}
	
	public AutoSaveManager getAutoSaveManager()
	{
		return _autoSaveManager;
	}
	
	/**
	 * Проверяет принадлежность идентификатора {@link #_selectedItem текущей точке}
	 * (клиенту)
	 * @param clientID - идетификатор
	 * @return - да/нет
	 */
	public boolean checkCurrentClient(int clientID)
	{
		return _selectedItem.client().id() == clientID;
	}
	
	/**
	 * Проверка возможности создания сообщения
	 * <br>Условие для создания сообщения: обе составляющие активны!!!
	 * @return - да/нет
	 */
	public boolean canCreateEvent()
	{
		return  OptimumApplication.app().getTabsManager().isTabVisible(TabType.Events) &&
				context().canCreateEvent();
	}

	/**
	 * Проверка соответствия {@link PositionManager присланных GPS - координат}
	 * {@link #_selectedItem выбранному объекту} (на основении актуальности для визита или 
	 * расположении к объекту)
	 * @param coord - координаты
	 * @return - да/нет
	 */
	public boolean isNear(Coordinate coord)
	{
		boolean result = false;
		_coords = coord;
		
		Person selected = getSelectedVisitClient();
    	if(OptimumApplication.app().useGPSTracking())
		{
    		result = OptimumApplication.app().getClientLocationManager().isNearToCoordinateSimple(selected, coord);
		}
		else
		{
			LoggerGPS.warn(this.getClass().getName(), "Trying to use ClientLocationManager, when OFID_USE_GPS (1025) is 0. Attempt has been rejected");
		}
    	return result;
	}

	public void updateCoordinates()
	{
		// Writes only when a point is selected and coordinates were set; selectItemByID clears
		// _coords, so a new selection needs new coordinates.
		if(_selectedItem != null && _selectedItem.client() != null && _coords != null )
		{
			TempCoords.saveGPSCoordsForPerson(_selectedItem.client(), _coords);
		}
		else
		{
			Logger.error(TAG, "Could not update temporary coordinates");
		}
	}
	
	public UUID getUUIDPositionRequest()
	{
		return _uuidRequestLocation;
	}
	
    public void setUUIDPositionRequest(UUID uuid)
	{
		_uuidRequestLocation = uuid;
	}
	/**
	 * Класс, отвечающий за представление данных точки маршрута
	 */
	public final class RouteItem implements Item, IValue
	{
		private final RoutePoint point;
		private Visit            visit;
		
		RouteItem (RoutePoint rp, Visit visit)
		{
			point = rp;
			this.visit = visit;
		}
		
		Person client()
		{
			return point.getClient();
		}
			
		@Override
		public  int    id()
		{
			// The item id is the client id, the same key used in _items and in the search results.
			return client().id();
		}
		
		@Override
		public  String name()
		{
			return client().getShortName();
		}
		
		public  String address()
		{
			return client().getAddress();
		}
		
		public  String phone()
		{
			return client().getPhone();
		}
		
	    public  String status()
	    {
	        return visit == null
	                ? getResources().getString(R.string.notVisited)
	                : visit.result();
	    }
		
		public  String time()
		{
			return ToString.seconds(point.getStart());
		}
		
		public boolean isPdaCreated()
		{
			return point.isPdaCreated();
		}
		
		public boolean isVisitStarted()
		{
			return visit == null ? false : visit.isStarted();
		}
		
		public Date start()
		{
			return visit == null ? null : visit.getDateBegin();
		}
		
		public Date end()
		{
			return visit == null ? null : visit.getDateEnd();
		}
	    
		/**
		 * Проверяет для данной точки маршрута
		 * {@link ClientLocationManager#checkVisitConfirmed(Visit) достоверность} визита
		 * (только при включенном GPS - трекинге)
		 * @return - да/нет
		 */
		public boolean isLocationFound()
		{
			// Without GPS tracking this is always false; with it, a null visit is passed on to the
			// location manager.
			return OptimumApplication.app().useGPSTracking() ? OptimumApplication.app().getClientLocationManager().checkVisitConfirmed(visit) : false;
		}
		
		/**
		 * Определяет цвет отображения точки маршрута
		 */
		public Integer color()
		{
			return _providerGraphical.colorFor(client());
		}
		
	    /**
	     * Определяет значок (контекстного меню) отображения точки маршрута
	     */
	    public int[]  icons()
	    {
	    	return _providerGraphical.iconsFor(client());
	    }
	    
	    public void setVisit(Visit visit)
	    {
	    	this.visit = visit;
	    }
	}
}
