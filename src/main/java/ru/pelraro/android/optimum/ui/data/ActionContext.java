/*
 * Decides what happens when a user starts an action for a client, either opening a document or
 * running a script. Chooser contexts call back into this object to store the chosen document or
 * script in the shared Data. execute then checks whether the document type is blocked or its
 * license allows it, and may ask for mileage through the executor. executeAction runs the GPS,
 * proximity and debt checks before handing off to gotoDocument or gotoScript. Each failing check
 * reports to the IActionExecutor and stops the flow, and the static settings debtCheckingType and
 * checkMileage are shared by every instance.
 */
package ru.pelraro.android.optimum.ui.data;

import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.Convert;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.log.LoggerGPS;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.gps.core.Coordinate;
import ru.pelraro.android.optimum.gps.core.PositionManager;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.ClientContext;
import ru.pelraro.android.optimum.logic.DayResults;
import ru.pelraro.android.optimum.logic.Debts;
import ru.pelraro.android.optimum.logic.DocumentDebt;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.IPersonContext;
import ru.pelraro.android.optimum.logic.Options;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.SessionContext;
import ru.pelraro.android.optimum.logic.TempCoords;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.exception.RangeException;
import ru.pelraro.android.optimum.logic.scripts.Script;
import ru.pelraro.android.optimum.logic.scripts.ScriptAction;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.ui.common.DocumentTypeChooserContext;
import ru.pelraro.android.optimum.ui.common.ScriptChooserContext;
import ru.pelraro.android.optimum.ui.common.ValueInputDialog;
import ru.pelraro.android.optimum.ui.states.Session;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class ActionContext
	implements DocumentTypeChooserContext.IDocumentTypeChooseListener,
		ScriptChooserContext.IScriptChooseListener {

	/**
	 * Zero disables debt checks and any positive value enables them; only the value 1 is passed to
	 * onClientHaveDebt as true.
	 */
	private static int debtCheckingType = 0;
	/**
	 * Only the value 2 turns on the mileage prompt in isMileageNeeded.
	 */
	private static int checkMileage = 0;

    public static void setDebtCheckingType(int type) {
        debtCheckingType = type;
    }

    public static void setCheckMileage(int param) {
        checkMileage = param;
    }
	
	/**
	 * The selection built up by chooser callbacks, handed to the executor with debts so the flow
	 * can be resumed; doc and script may each be null, and recommended marks a session for a
	 * recommended document.
	 */
	public class Data {
		final IPersonContext clientContext;
		Document doc;
		Script script;
		boolean recommended;
		
		public Data(IPersonContext cc) {
			clientContext = cc;
			recommended = false;
		}
	}
	
	private final Data _data;
    
    /**
     * Set by fixGPSCoords and null when GPS saving does not apply to this action.
     */
    private Coordinate coords;
    
    IActionExecutor executor;
	
	/**
	 * Stored by execute so that executeAction, which may run later from the mileage watcher, still
	 * knows whether to save coordinates.
	 */
	private boolean _writeGPS;
	
	public ActionContext(IActionExecutor executor, IPersonContext clientContext) {	
		_data = new Data(clientContext);
		this.executor = executor;
		_writeGPS = false;
	}
	
	/**
	 * Blocking and license checks run only when a document was chosen, so a script goes straight
	 * to the mileage decision; a blocked type is reported before its license is looked at.
	 */
	public void execute(boolean writeGPS) {	
		_writeGPS = writeGPS;
 
		Document doc = _data.doc;
		if (doc != null) {
			if (_data.clientContext.isBlocked(doc.type())) {
				executor.onDocumentTypeBlocked();
				return;
			}

            ClientContext.LicenseCheckingResult licenseCheckingResult =
                    _data.clientContext.checkLicense(doc.type());
            // Only these three license results stop the action; any other result falls through to
            // the mileage step.
            switch (licenseCheckingResult) {
                case DocumentTypeDisabled:
					executor.onDocumentTypeBlockedByLicense();
					return;
                case DocumentTypeWarnLicenseExpired:
					executor.onDocumentTypeWarningByLicense(true);
					return;
                case DocumentTypeWarnLicenseNotStarted:
					executor.onDocumentTypeWarningByLicense(false);
					return;
            }
		}

		// Mileage can only be asked for when the executor implements IMileageExecutor; the
		// watcher's onDone later calls executeAction itself after storing the value.
		if (executor instanceof IMileageExecutor &&
				isMileageNeeded()) {
			((IMileageExecutor)executor).onMileageNecessary();
		} else {
			executeAction();
		}
	}
	
	public void executeAction() {
		
		// Autosaved documents are cleared first, so starting any action discards them even if a
		// later check stops it.
		PersistentFacade.getInstance().deleteDocumentsFromAutoSave();

        Document doc = _data.doc;
        IPersonContext cc = _data.clientContext;
        
		
		if (_writeGPS) {
			TempCoords.saveGPSCoordsForPerson(cc.person());
        }

		// The proximity check runs only with GPS tracking on; a RangeException is reported to the
		// executor and logged, and nothing further happens.
		if (OptimumApplication.app().useGPSTracking()) {
            try {
                checkNearToPerson(doc, cc.person());
            } catch (RangeException exception) {
                executor.onRangeException(exception);
                logException(exception, doc);
                return;
            }
        }

        List<DocumentDebt> debts
                = getClientDebts();
        // A null list means debt checking did not apply; when debts exist the executor gets them
        // with the Data and decides, and this method does not continue.
        if (debts != null && !debts.isEmpty()) {
            executor.onClientHaveDebt(debts, _data, debtCheckingType == 1);
            return;
        }

        // Without a document the chosen script is run; otherwise a Session wraps the document and
        // the recommended flag.
        if (doc == null) {
            executor.gotoScript(_data.script);
        } else {
            Session session = new Session(doc, _data.recommended);
            SessionContext sc = new SessionContext(cc, session);
            executor.gotoDocument(sc);
        }
	}

    /**
     * Returns false only when the document has a client, GPS tracking is on and the proximity
     * check throws; the check uses this context's person, and the failure is logged but not
     * reported to the executor.
     */
    public boolean canEditDocument(Document doc) {
        boolean result = true;

        if (doc != null) {
            Person client = doc.getClient();
            if (client != null && OptimumApplication.app().useGPSTracking()) {
                try {
                    checkNearToPerson(doc, _data.clientContext.person());
                } catch (RangeException exception) {
                    result = false;
                    logException(exception, doc);
                }
            }
        }

        return result;
    }

	public void onDocumentTypeChoosen(Document doc){
		_data.doc = doc;
	}
	
	public void onScriptChoosen(Script script) {		
		_data.script = script;
	}
	
	/**
	 * Unlike the chooser contexts, a document made from a sample always clears the recommended
	 * flag.
	 */
	public void onDocumentBySample(Document doc) {				
		_data.doc = doc;
		_data.recommended = false;
	}
	
	/**
	 * The recommended flag is preset from Documents.alwaysCreateRecommended before the user picks,
	 * and onDocumentTypeChoosen keeps it unchanged.
	 */
	public DocumentTypeChooserContext getDocumentTypeChooserContext() {
		_data.recommended = Documents.alwaysCreateRecommended();
		return new DocumentTypeChooserContext(
				_data.clientContext.person(), _data.clientContext.documents(),
				this);
	}
	
	public DocumentTypeChooserContext getRecommendedDocumentChooseContext() {
		_data.recommended = true;
		return new DocumentTypeChooserContext(
				_data.clientContext.person(),_data.clientContext.recommendedDocuments(),
				this);
	}
	
	public ScriptChooserContext getScriptChooseContext() {
		return new ScriptChooserContext(_data.clientContext.scriptList(), this);
	}
    
    /**
     * Coordinates are captured only when gpsEnabled holds; otherwise any previous value is cleared
     * to null.
     */
    public void fixGPSCoords() {
    	coords = gpsEnabled() ? TempCoords.fixGPSCoords() : null;
    }
    
    public Coordinate getGPSCoords() {
    	return coords;
    }
    	
	/**
	 * True only when the client has no effective visit today and TempCoords allows saving GPS for
	 * a first action.
	 */
	public boolean gpsEnabled() {
		return isFirstActionForPerson(_data.clientContext.person()) &&
				TempCoords.isGPSSavingEnabledForFirstAction(_data.clientContext.person());
	}

	/**
	 * Unfulfilled tasks matter only before the day's effective visit exists.
	 */
	public boolean hasNotFulfillTasks() {
        return _data.clientContext.haveUnfulfilledTasks()
                && isFirstActionForPerson(_data.clientContext.person());
    }
    
    /**
     * A client counts as first-time today when there is no visit for today or the visit is not
     * effective.
     */
    private boolean isFirstActionForPerson(Person person) {
    	
    	Visit v = Routes.visitFor(_data.clientContext.person(), DateUtil.nowDate());    	
		return v == null || !v.isEffective();
    }
    
    /**
     * Script actions always need GPS saved; a document needs it only when its type is visit
     * related.
     */
    public boolean needSaveGPS() {
        return _data.doc == null ?
                true :
                _data.doc.type().isVisitRelated();
    }

    /**
     * Returns null when checking is off or no relevant document type is involved. For a script,
     * the first action whose document type checks debts is enough: with debtCheckingType 2 and a
     * three-action script whose second action checks debts, the loop stops at that action and the
     * client's debts are fetched.
     */
    private List<DocumentDebt> getClientDebts() {
        boolean check = false;

        if (debtCheckingType > 0) {
            if (_data.script != null) {
                for (ScriptAction sa : _data.script) {
                    if (sa.documentType().isDebtChecking()) {
                        check = true;
                        break;
                    }
                }
            } else {
                check = _data.doc.type().isDebtChecking();
            }
        }

        return !check ? null :
                Debts.getDebtValue(_data.clientContext.person());
    }
	
    /**
     * Writes an info log line for a failed proximity check; NoCoordinates gets a short message,
     * TooFar includes coordinates, and any other type logs nothing.
     */
    private void logException(RangeException e, Document document) {
    	String TAG = RangeException.class.getName();
     
    	String _docType;
    	if (document != null) {
    		_docType = document.type().getShortName();
		} else {
			_docType = "none";
		}
		
		int FID = _data.clientContext.person().id();
		
		if (e.getType() == RangeException.RangeExceptionType.NoCoordinates) {
			Logger.info(TAG, "Unsuccessful attempt to create document. Document's type is: %s. Coordinates are not determined.", _docType);
		} else if (e.getType() == RangeException.RangeExceptionType.TooFar) {
			double latLocationTT = e.getLocationTT().getLatitude();
			double longLocationTT = e.getLocationTT().getLongitude();
			
			// The distance and second coordinates are logged only when the RangeException carries
			// both locations.
			if (e.getLocationTP() != null) {
				double latLocationTP = e.getLocationTP().getLatitude();
				double longLocationTP = e.getLocationTP().getLongitude();
				double _distanceFromTPtoTT = e.getLocationTP().distanceTo(e.getLocationTT());
				
				Logger.info(TAG, "Unsuccessful attempt to create document. Document's type is:%s. Distance between TП and TT is: %f. Coordinates of TT: (FID = %d) Lat = %f Lon = %f. Coordinates of TП: Lat = %f Lon = %f.", 
						_docType == null ? "null" : _docType, 
						_distanceFromTPtoTT, 
						FID, latLocationTT, longLocationTT, 
						latLocationTP, longLocationTP);
							
			} else {
				Logger.info(TAG, "Unsuccessful attempt to create document. Document's type is: %s. Coordinates of TT: (FID = %d) Lat = %f Lon = %f. Coordinates of TП are not determined.",
						_docType == null ? "null" : _docType, 
						FID, latLocationTT, longLocationTT);
			}
			
		}
    }
    
    /**
     * Document types whose ATTR_NOT_BLOCK_DOCTYPE attribute is true skip the check entirely.
     * Otherwise the last known position is passed to the client location manager, and callers
     * learn the outcome only through RangeException.
     */
    private void checkNearToPerson(Document doc, Person client) throws RangeException {

        if (doc != null) {
            DocumentType type = doc.type();
            AttributeValue value = type.attributes().getFirstValue(Attributes.ID.ATTR_NOT_BLOCK_DOCTYPE);

            if (value != null && value.getBoolean()) {
                return;
            }
        }

        Coordinate lastCoord = PositionManager.getInstance().getLastCoordinate();
        // GPS tracking is tested again here, so a direct call with tracking off only logs a
        // warning and lets the action through.
        if (OptimumApplication.app().useGPSTracking()) {
            OptimumApplication.app().getClientLocationManager().isNearToCoordinateWithReason(client, lastCoord);
        } else {
            LoggerGPS.warn(this.getClass().getName(), "Trying to use ClientLocationManager, when OFID_USE_GPS (1025) is 0. Attempt has been rejected");
        }

    }
    
    /**
     * If a script with the saved id is found, the documents are attached to it and it becomes the
     * selection. Otherwise the first document is selected, so documents must then be non-empty.
     * The recommended flag is restored from the "LastRunRecommended" option parsed as a number:
     * "1" gives true and "0" gives false.
     */
    public void restoreAutoSaveContext(int scriptID, List<Document> documents) {
    	ScriptChooserContext scripts = getScriptChooseContext();
    	for (Script script: scripts.items()) {
    		if (script.id() == scriptID) {
    			script.setAutoSaveDocuments(documents);
    			this._data.script = script;
    			return;
    		}
    	}

		_data.doc = documents.get(0);
        final String lastValue = Options.get("LastRunRecommended", "0");
        double recom = Double.valueOf(lastValue);
		_data.recommended = (recom > 0);
    }

    /**
     * With checkMileage 2 the prompt is needed when today's visit is missing or its mileage is
     * exactly zero.
     */
    private boolean isMileageNeeded() {
        // mileage checking is on
        if (checkMileage == 2) {
            Visit v = Routes.visitFor(_data.clientContext.person(),
                    DateUtil.now());

            // mileage is not set or it is equal zero
            if (v == null || v.getMileage() == 0) {
                return true;
            }
        }

        return false;
    }

	/**
	 * isValid stores the check result: 0 means accepted, a negative value means too small and a
	 * positive value means too large. Empty input is invalid but has no error text. onDone ignores
	 * empty input; otherwise it saves the mileage and resumes executeAction.
	 */
	public ValueInputDialog.ValueWatcher getMileageValueWatcher() {
		return new ValueInputDialog.ValueWatcher() {
			private int _lastResult;
			
			public void onDone(String value) {
				if (value.length() != 0) {
					double mileage = Convert.toDouble(value);
					setVisitMileage(mileage);
					executeAction();
				}
			}
			
			@Override
			public boolean isValid(String value) {
				if (value.length() == 0) {
					_lastResult = 0;
				} else {
					_lastResult = checkCurrentMileage(Convert.toDouble(value));
					if (_lastResult == 0) {
						return true;
					}
				}
				return false;
			}
			
			public String getErrorDescription() {
				return _lastResult == 0 ? null : 
					OptimumApplication.app()
						.getString((_lastResult < 0 ? R.string.mileage_smaller 
							: R.string.mileage_greater));
			}
		};
	}
	
	/**
	 * Obtains today's visit through Routes.makeVisitFor and stores the new mileage on it.
	 */
	private void setVisitMileage(double value) {
		Visit v = Routes.makeVisitFor(_data.clientContext.person(), DateUtil.now());
    	v.setMileage(value);
    	Routes.updateVisit(v);
	}
	
	/**
	 * A value below the highest mileage already in today's route is rejected as -1, for example
	 * 100 against 120, which shows mileage_smaller; otherwise DayResults decides.
	 */
	private int checkCurrentMileage(double value) {
		return (value < Routes.getMaxMileageInRoute(DateUtil.now())) ? 
				-1 : DayResults.checkCurrentMileage(value);
	}
}
