/*
 * Shows a property list for the selected point and drives document creation, script runs, events
 * and visit closing through numbered dialogs. Button listeners from makeListener ask the data
 * controller for a fresh action context and choose between a normal dialog and a warning about
 * unfulfilled tasks. When an auto-saved document exists, they detour through a restore/delete
 * prompt, remembering their target in _dialogBeforeAutoSave or _menuBeforeAutoSave. onCreateDialog
 * builds each dialog; choosing a document type or script leads to onDocTypeChoosen, which either
 * confirms GPS coordinates first or executes the action context. Closing a visit goes through
 * onBackPressed(boolean), which falls back to a reject-reason dialog when closing throws
 * BusinessLogicException.
 */
package ru.pelraro.android.optimum.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;

import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.gps.core.Coordinate;
import ru.pelraro.android.optimum.logic.AutoSaveManager;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.VisitController;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.scripts.Script;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.persistent.mappers.DocumentParams;
import ru.pelraro.android.optimum.ui.common.IChooserContext;
import ru.pelraro.android.optimum.ui.common.ISimpleCallback;
import ru.pelraro.android.optimum.ui.common.OptimumActivity;
import ru.pelraro.android.optimum.ui.common.TextEditorActivity;
import ru.pelraro.android.optimum.ui.common.TextEditorActivity.ITextEditingListener;
import ru.pelraro.android.optimum.ui.common.ValueInputDialog;
import ru.pelraro.android.optimum.ui.common.ValueInputDialog.ValueWatcher;
import ru.pelraro.android.optimum.ui.data.ActionContext;
import ru.pelraro.android.optimum.ui.data.VisitDataController;
import ru.pelraro.android.optimum.ui.data.VisitStaticItems;
import ru.pelraro.android.optimum.ui.listitems.PropertyListAdapter;
import ru.pelraro.android.optimum.ui.listitems.SimpleItem;
import ru.pelraro.android.optimum.ui.util.Dialogs;
import ru.pelraro.android.optimum.ui.util.Toaster;

/**
 * Displays client info or visit info.
 * 
 */
public class VisitActivity extends OptimumActivity implements VisitStaticItems {
	/**
	 * Ids handed to makeDialog and resolved in the switch of onCreateDialog; they must differ from
	 * each other and from the R.id dialog ids in that switch, or the switch will not compile.
	 */
	private static final int DIALOG_CREATE_DOCUMENT = 1;
	private static final int DIALOG_CREATE_RECOMMENDED_DOCUMENT = 2;
	private static final int DIALOG_RUN_SCRIPT = 3;
	private static final int DIALOG_CONFIRM_GPS = 4;
	private static final int DIALOG_FORCE_WRITE_GPS = 5;
	private static final int DIALOG_NOT_FULFILL_EVENTS = 6;
	private static final int DIALOG_NOT_FULFILL_EVENTS_REC = 7;
	private static final int DIALOG_NOT_FULFILL_EVENTS_SCRIPT = 8;	
	public static final int DIALOG_TOO_FAR = 9;
	public static final int DIALOG_NO_COORDINATES = 10;
	public static final int DIALOG_DOCUMENT_TYPE_BLOCK = 11;
	public static final int DIALOG_VISIT_STOP = 12;
	public static final int DIALOG_EXIST_AUTO_SAVE = 13;
	public static final int DIALOG_VISIT_CLOSE_EXCEPTION = 14;
	public static final int DIALOG_REQUEST_MILEAGE = 15;
	
	/**
	 * License dialogs use a separate range from 501; the two warnings let the action continue
	 * through continueAfterLicenseWarning, while the blocking one only shows a message.
	 */
	public static final int DIALOG_DOCUMENT_TYPE_BLOCKED_BY_LICENSE = 501;
	public static final int DIALOG_DOCUMENT_TYPE_WARNING_BY_LICENSE_EXPIRED = 502;
	public static final int DIALOG_DOCUMENT_TYPE_WARNING_BY_LICENSE_NOT_STARTED = 503;	

	/**
	 * Set to MENU_VISIT_STOP when closing the visit is interrupted by the auto-save prompt,
	 * otherwise 0; callbackDelete reads it to decide whether to close the visit after deleting.
	 */
	private int _menuBeforeAutoSave;
	/**
	 * Dialog id the user was about to open when the auto-save prompt took over; callbackDelete
	 * reopens it and then resets it to 0.
	 */
	private int _dialogBeforeAutoSave;
	
	/**
	 * Assigned in onCreate from getDataController; every handler and callback relies on it being
	 * set first.
	 */
	private VisitDataController dc;

	/**
	 * Here only a marker value stored in _menuBeforeAutoSave, not an id registered with a menu in
	 * this class.
	 */
	public final int MENU_VISIT_STOP = Menu.FIRST;
	
	/**
	 * Builds a button listener that opens dialogId, or dialogNotFulfillEventsId when the new
	 * action context reports unfulfilled tasks. For example, the new-document button passes 1 and
	 * 6, so with open tasks dialog 6 asks about them before the chooser.
	 */
	private OnClickListener makeListener(final int dialogId, final int dialogNotFulfillEventsId) {
		OnClickListener listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new action context is created per click so the dialogs that follow read this
				// click's choices through getActionContext.
				dc.createActionContext();
				final int dialog = dc.getActionContext().hasNotFulfillTasks() ? dialogNotFulfillEventsId:dialogId;
				
				int actualDialog = dialog;
				
				// The intended dialog is stored and the auto-save prompt shown instead; clearing
				// _menuBeforeAutoSave makes deletion reopen the stored dialog rather than close
				// the visit.
				if (dc.getAutoSaveManager().hasAutoSaveDocument()) {
					_dialogBeforeAutoSave = dialog;
					_menuBeforeAutoSave = 0;
					actualDialog = DIALOG_EXIST_AUTO_SAVE;
				}
				
				makeDialog(actualDialog);
			}
		};
		
		return listener;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.visit_activity);
		createActivityCaption(getString(R.string.routes_info_activity_header), 0, 1);
		
		dc = (VisitDataController) getDataController();

		setListAdapter(new PropertyListAdapter(this, dc));
		
		Button newDocumentButton = (Button)findViewById(R.id.btn_document);
		// The new-document button is hidden when the point offers no documents or the visit is
		// read-only.
		if (!dc.isDocumentsAvailableForSelectedPoint() || dc.isReadOnly()){
			newDocumentButton.setVisibility(View.GONE);
		} else {
			newDocumentButton.setOnClickListener(makeListener(DIALOG_CREATE_DOCUMENT, DIALOG_NOT_FULFILL_EVENTS));
		}
		

		// The button bar and the optional recommended, close-visit and event buttons are shown
		// only when the visit is editable.
		if (!dc.isReadOnly()) {
			View view = findViewById(R.id.button_bar);
			view.setVisibility(View.VISIBLE);

			if (dc.canExplicitlyCreateRecommendedDocuments()){
				Button button = (Button) findViewById(R.id.btn_document_recommended);
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(makeListener(DIALOG_CREATE_RECOMMENDED_DOCUMENT, DIALOG_NOT_FULFILL_EVENTS_REC));
			}
			// The close-visit button appears only when visit control is enabled.
			if (VisitController.isVisitControl() && !dc.isReadOnly()) {
				Button button = (Button) findViewById(R.id.btn_close_visit);
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(_listenerCloseVisit);				
			}
			
			Button uiAddEvent = (Button) findViewById(R.id.btn_event);
			if (dc.canCreateEvent()) {
				uiAddEvent.setVisibility(View.VISIBLE);
				uiAddEvent.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dc.createEvent();						
					}
				});
			}			
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Wired on every resume, so a listener cleared by the single-script path in onCreateDialog
		// is set again here.
		if (dc.isScriptsAvailableForSelectedPoint()) {
			final Button button = (Button) findViewById(R.id.btn_script);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(makeListener(DIALOG_RUN_SCRIPT, DIALOG_NOT_FULFILL_EVENTS_SCRIPT));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void notifyDataChanged() {
	}

	@Override
	protected boolean onNavigationLeft() {
		// Left navigation opens the documents screen and returns true to consume the event.
		dc.gotoDocuments();
		return true;
	}

	@Override
	public PropertyListAdapter getListAdapter() {
		return (PropertyListAdapter) super.getListAdapter();
	}

	/**
	 * OnItemClick event handler.
	 * 
	 * @param l
	 *            list view where click happened
	 * @param v
	 *            view that was clicked within the list view
	 * @param position
	 *            position of the view in the list
	 * @param id
	 *            row id of the item that was clicked
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Rows with item ids 2, 4 and 5 are handled here; every other row is passed to the data
		// controller by list position, not by item id.
		SimpleItem item = (SimpleItem) getListAdapter().getItem(position);

		switch (item.id()) {
		case 2:
			// Row 2 opens the reject-reason chooser, only when the item is editable.
			if (item.isEditable())
				makeDialog(R.id.DIALOG_VISIT_REJECT_REASON);

			break;
		case 4:
			// Forcing a GPS write needs location to be usable, the visit to be editable and the
			// row editable.
			if (dc.canUseLocationPosition() && !dc.isReadOnly() && item.isEditable())
				makeDialog(DIALOG_FORCE_WRITE_GPS);

			break;
		case 5:
			if (item.isEditable()) {
				ITextEditingListener okListener = new ITextEditingListener() {
					@Override
					public void onTextEditingResult(int key, String result) {
						// A null result leaves the stored comment unchanged.
						if (result != null){
							dc.setComment(result);							
						}
					}
				};
				
				TextEditorActivity.edit(this, 
						0,
						getString(R.string.visit_comment_activity_header),
						dc.getComment(),
						getString(R.string.hint_enter_visit_comment), 
						okListener);
			}
			
			break;
		default:
			dc.handleListItemClick(position);
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		ISimpleCallback callbackMyWhenNotFulfillTask = null;
		
		// The action context is read once here; the chooser listeners call choose on its chooser
		// context and then continue through onDocTypeChoosen.
		final ActionContext ac = dc.getActionContext();
		
		Dialog dlg;
		final IChooserContext<DocumentType> dtcc;
		DialogInterface.OnClickListener listener;
		final IChooserContext<Script> scc;

		switch (id) {
		case DIALOG_CREATE_DOCUMENT:			
			dtcc = ac.getDocumentTypeChooserContext();
			
			listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dtcc.choose(which);
					onDocTypeChoosen(ac);
				}
			};
			dlg = Dialogs.selectDialog(this, R.string.create_doc, dtcc.items(), listener);
			break;
		case DIALOG_CREATE_RECOMMENDED_DOCUMENT:
			dtcc = ac.getRecommendedDocumentChooseContext();

			listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dtcc.choose(which);
					onDocTypeChoosen(ac);
				}
			};
			dlg = Dialogs.selectDialog(this, R.string.create_doc, dtcc.items(), listener);
			break;
		case DIALOG_RUN_SCRIPT:
			scc = ac.getScriptChooseContext();

			// With exactly one script no dialog is built: the script is chosen and run directly
			// and null is returned. The script button loses its listener until onResume sets it
			// again.
			if (scc.items().size() == 1) {

				final Button button = (Button) findViewById(R.id.btn_script);
				button.setOnClickListener(null);

				scc.choose(0);
				onDocTypeChoosen(ac);

				dlg = null;
				break;
			} else {
				listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int scriptIndex) {
						scc.choose(scriptIndex);
						onDocTypeChoosen(ac);
					}
				};
				dlg = Dialogs.selectDialog(this, R.string.select_script, scc.items(), listener);
			}
			break;
			
		// These three cases fall through; each earlier case sets the No callback, and later cases
		// set theirs only while it is still null. So id 8 reopens the script chooser, 7 the
		// recommended-document chooser and 6 the document chooser. Yes opens the events screen
		// instead.
		case DIALOG_NOT_FULFILL_EVENTS_SCRIPT:
			callbackMyWhenNotFulfillTask = new ISimpleCallback() {			
				@Override
				public void callback() {
					makeDialog(DIALOG_RUN_SCRIPT);
				}
			};
			
		case DIALOG_NOT_FULFILL_EVENTS_REC:
			if (callbackMyWhenNotFulfillTask == null)
				callbackMyWhenNotFulfillTask = new ISimpleCallback() {			
					@Override
					public void callback() {
						makeDialog(DIALOG_CREATE_RECOMMENDED_DOCUMENT);
					}
				};
				
		case DIALOG_NOT_FULFILL_EVENTS:
			if (callbackMyWhenNotFulfillTask == null)
				callbackMyWhenNotFulfillTask = new ISimpleCallback() {			
					@Override
					public void callback() {
						makeDialog(DIALOG_CREATE_DOCUMENT);
					}
				};
				
			ISimpleCallback callbackShowEvents = new ISimpleCallback() {
				@Override
				public void callback() {
					dc.gotoEvents();
				}
			};
			
			dlg = Dialogs.createCommonTwoButtonsMsgBox(
					this, 
					getString(R.string.event_ask_show_uncompleted), 
					getString(R.string.btn_yes), 
					getString(R.string.btn_no), 
					callbackShowEvents,
					callbackMyWhenNotFulfillTask);
			
			break;
			
		case DIALOG_CONFIRM_GPS:
			// The coordinates fixed in onDocTypeChoosen are shown for confirmation; Yes executes
			// with true, No with false. Without coordinates a single OK takes the false path.
			final Coordinate coords = ac.getGPSCoords();
			if (coords != null) {
				final String msg = String.format(getString(R.string.msg_confirm_temp_gps),
						dc.clientName(), coords.getLatitude(), coords.getLongitude());
				
				dlg = Dialogs.createConfirmDialog(this, msg, yesGPSCallback, noGPSCallback);
			} else {
				final String msg = String.format(
						getString(R.string.cannot_determine_gps_coords),
						dc.clientName());
				
				dlg = Dialogs.createCommonOneButtonMsgBox(this, msg,
						getString(R.string.btn_ok), noGPSCallback);
			}
			break;

		case DIALOG_FORCE_WRITE_GPS:
			ISimpleCallback yesForceGPSCallback = new ISimpleCallback() {
				
				@Override
				public void callback() {
				// On success the property list is rebuilt so the new coordinates appear; on
				// failure only an error toast is shown.
				boolean result = dc.forceWriteGPSCoords();

				if (!result)
					Toaster.showLongToast(VisitActivity.this,R.string.gps_coords_error);
				else {
					dc.rebuildPropertyList();
					Toaster.showLongToast(VisitActivity.this, R.string.gps_coords_ok);
				}
				}
			};
			
			dlg = Dialogs.createConfirmDialog(this, getString(R.string.confirm_force_write_gps), 
					yesForceGPSCallback, null);
			break;

		case DIALOG_TOO_FAR:
			dlg = Dialogs.createOkMsgBox(this, R.string.MSG_TOO_FAR_CREATE);
			break;

		case DIALOG_NO_COORDINATES:
			dlg = Dialogs.createOkMsgBox(this, R.string.MSG_COORDINATES_NOT_AVAILABLE);
			break;

		case DIALOG_DOCUMENT_TYPE_BLOCK:
			dlg = Dialogs.createOkMsgBox(this, R.string.exception_blocked);
			break;

		case DIALOG_DOCUMENT_TYPE_BLOCKED_BY_LICENSE:
			dlg = Dialogs.createOkMsgBox(this, R.string.error_client_license_absent);
			break;
		case DIALOG_DOCUMENT_TYPE_WARNING_BY_LICENSE_EXPIRED:
			dlg = Dialogs.createCommonOneButtonMsgBox(this, getString(R.string.warn_client_license_expired),
					getString(R.string.btn_ok), continueAfterLicenseWarning);
			break;	
		case DIALOG_DOCUMENT_TYPE_WARNING_BY_LICENSE_NOT_STARTED:
			dlg = Dialogs.createCommonOneButtonMsgBox(this, getString(R.string.warn_client_license_not_started),
					getString(R.string.btn_ok), continueAfterLicenseWarning);
			break;
			
		case R.id.DIALOG_VISIT_REJECT_REASON:
			dlg = Dialogs.cancelableSingleChoiceDialog(
					this,
					getString(R.string.status),
					dc.createRejectReasonChooserContext(null));
			
			break;
			
		// The reject-reason chooser here gets a callback that retries closing the visit once a
		// reason is picked.
		case R.id.DIALOG_VISIT_REJECT_REASON_AND_CLOSE:
			ISimpleCallback visitCloser = new ISimpleCallback() {
				
				@Override
				public void callback() {
					onBackPressed(true);
				}
			};
			
			dlg = Dialogs.cancelableSingleChoiceDialog(
					this,
					getString(R.string.status),
					dc.createRejectReasonChooserContext(visitCloser));
			
			break;
			
		case DIALOG_VISIT_STOP:
			dlg = Dialogs.createCommonTwoButtonsMsgBox(
				this,
				getString(R.string.msg_visit_close),
				getString(R.string.btn_yes),
				getString(R.string.btn_no),
				new ISimpleCallback() {
					@Override
					public void callback() {
						// Yes closes the visit, but first detours through the auto-save prompt
						// when needed; No leaves the screen without closing the visit.
						if (dc.getAutoSaveManager().hasAutoSaveDocument()) {
							_menuBeforeAutoSave = MENU_VISIT_STOP;
							makeDialog(DIALOG_EXIST_AUTO_SAVE);
						} else
							onBackPressed(true);
					}
				},
				new ISimpleCallback() {
					@Override
					public void callback() {
						onBackPressed(false);
					}				
				});
			break;
		case DIALOG_VISIT_CLOSE_EXCEPTION:
			dlg = Dialogs.createOkMsgBox(this, R.string.msg_visit_close_exception);
			break;
		case DIALOG_EXIST_AUTO_SAVE:
			// After deleting the auto-saved documents, either the visit is closed or the
			// interrupted dialog is reopened, depending on which flow started the prompt.
			ISimpleCallback callbackDelete = new ISimpleCallback() {
				
				@Override
				public void callback() {
					PersistentFacade dataSource = PersistentFacade.getInstance();
					dataSource.deleteDocumentsFromAutoSave();
					if (_menuBeforeAutoSave == MENU_VISIT_STOP) {
						_menuBeforeAutoSave = 0;
						onBackPressed(true);
					} else {
						makeDialog(_dialogBeforeAutoSave);
						_dialogBeforeAutoSave = 0;
					}
				}
			};
			
			ISimpleCallback callbackRestore = new ISimpleCallback() {
				
				@Override
				public void callback() {
					restoreAutoSaveDocuments();
				}
			};
			
			ISimpleCallback yesCallback;
			ISimpleCallback noCallback;
			String text;
			
			DocumentParams p = dc.getAutoSaveManager().getAutoSaveDocumentParams();
			// For internal document types Yes restores and No deletes. For a saved document of the
			// current client the same holds; for another client the text offers deletion, Yes
			// deletes and No does nothing.
			if (p.type().isInternalType()) {
				text = getString(R.string.dlg_restore_inner_auto_save);
				yesCallback = callbackRestore;
				noCallback = callbackDelete;
			} else {
				final boolean isCurrentClient = dc.checkCurrentClient(p.client().id());
				if (isCurrentClient) {
					text = getString(R.string.dlg_restore_auto_save);
				} else {
					text = getString(R.string.dlg_delete_auto_save, p.client().getShortName());
				}

				yesCallback = isCurrentClient ?	callbackRestore : callbackDelete;
				noCallback = isCurrentClient ? callbackDelete : null;
			}
			
			dlg = Dialogs.createCommonTwoButtonsMsgBox(
					this, 
					text,
					getString(R.string.btn_yes), 
					getString(R.string.btn_no),
					yesCallback, 
					noCallback);
			
			// removeDialog on dismiss makes the next request call onCreateDialog again, so text
			// and callbacks match the current auto-save state instead of a cached dialog.
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					VisitActivity.this.removeDialog(DIALOG_EXIST_AUTO_SAVE);
				}
				
			});
			
			break;
		case DIALOG_REQUEST_MILEAGE:
			// The mileage value is entered as a double and reported to the watcher supplied by the
			// action context.
			final ValueWatcher watcher = ac.getMileageValueWatcher();
			ValueInputDialog valueDialog = new ValueInputDialog(this, getString(R.string.mileage_start), watcher);
			valueDialog.setInputTypeDouble();
			dlg = valueDialog;
			break;
			
		default:
			dlg = super.onCreateDialog(id);
		}

		return dlg;
	}

	/**
	 * When GPS is enabled and the action needs a position, coordinates are fixed first and the
	 * confirmation decides the execute flag; otherwise the action runs with false.
	 */
	private void onDocTypeChoosen(ActionContext ac) {
		if (ac.gpsEnabled() && ac.needSaveGPS()) {
			ac.fixGPSCoords();
			makeDialog(DIALOG_CONFIRM_GPS);
		} else
			ac.execute(false);
	}



	/**
	 * These callbacks look up the action context when they run, so they act on whatever context
	 * makeListener created last.
	 */
	private ISimpleCallback yesGPSCallback = new ISimpleCallback() {
		
		@Override
		public void callback() {
			dc.getActionContext().execute(true);
		}
	};
	
	private ISimpleCallback noGPSCallback = new ISimpleCallback() {
		
		@Override
		public void callback() {
			dc.getActionContext().execute(false);
		}
	};
	
	private ISimpleCallback continueAfterLicenseWarning = new ISimpleCallback() {		
		@Override
		public void callback() {
			// After a license warning the action continues through executeAction rather than
			// execute.
			dc.getActionContext().executeAction();
		}
	};


	/**
	 * Same auto-save detour as the Yes branch of DIALOG_VISIT_STOP, but without asking for
	 * confirmation first.
	 */
	private View.OnClickListener _listenerCloseVisit = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (dc.getAutoSaveManager().hasAutoSaveDocument()) {
				_menuBeforeAutoSave = MENU_VISIT_STOP;
				makeDialog(DIALOG_EXIST_AUTO_SAVE);
			} else {
				onBackPressed(true);
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Back leaves directly when visit control is off or the visit is read-only; otherwise it
		// asks whether to close the visit.
		if (!VisitController.isVisitControl() || dc.isReadOnly()) {
			super.onBackPressed();
		} else {
			makeDialog(DIALOG_VISIT_STOP);
		}
	}

	/**
	 * With closeVisit true the screen is left only if closing succeeds; a BusinessLogicException
	 * shows the reject-reason dialog, whose choice calls back here with true.
	 */
	public void onBackPressed(boolean closeVisit) {
		if (closeVisit) {
			try {
				dc.closeVisit();
				super.onBackPressed();
			} catch (BusinessLogicException e) {
				showDialog(R.id.DIALOG_VISIT_REJECT_REASON_AND_CLOSE);
			}
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Loads the auto-saved documents and the last run script into the current action context, then
	 * continues through onDocTypeChoosen as if a type had just been chosen, so the GPS check
	 * applies too.
	 */
	private void restoreAutoSaveDocuments() {
		final ActionContext ac = dc.getActionContext();
		AutoSaveManager asm = dc.getAutoSaveManager();
		List<Document> docs = asm.getDocuments();
		ac.restoreAutoSaveContext(asm.getLastRunScript(), docs);
		onDocTypeChoosen(ac);
	}
}
