/*
 * Runs a day-closing sequence as a chain of checks, where each check either shows a dialog and
 * stops or moves on to the next one: auto-saved documents, then a started visit, then validation
 * of the day, then closing it. Each dialog's answer returns through onActivityResult, with the
 * dialog identifier as the request code, and resumes the chain at the right step. Whether
 * validation and closing happen at all depends on _needCloseDay, which is set once in
 * onActivityCreated. Completed paths end in closeFragment, which removes this fragment and reports
 * true or false to a host activity that implements the listener.
 */
package ru.pelraro.android.optimum.core.fragments.daymanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.android.optimum.core.DayResultListActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.logic.DayManager;
import ru.pelraro.android.optimum.core.states.CloseDayValidator;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.AutoSaveManager;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.RejectReason;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.logic.VisitController;
import ru.pelraro.android.optimum.logic.exception.AttributeNotAssignedException;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Validate close day.
 *
 */
public class CloseDayFragment extends Fragment
{
	public static CloseDayFragment getInstance(Bundle intentBundle)
	{
		CloseDayFragment instance = new CloseDayFragment();
		instance.setArguments(intentBundle);
		return instance;
	}
	
	// dialog identifiers
	private static final int AUTO_SAVE_DIALOG      = 101;
	private static final int CLOSE_OPEN_VISIT_DIALOG = 102;
	private static final int DIALOG_REJECT_REASONS = 103;
	private static final int CONFIRM_CLOSE_DAY_DIALOG  = 104;
	private static final int CHECK_DAY_WARNING_DIALOG = 105;
	private static final int CHECK_DAY_ERROR_DIALOG = 106;
	private static final int CLOSE_VISIT_ERROR_DIALOG = 107;
	
	/**
	 * True only when the agent may close the day and the day status is NotBlocked; _validator is
	 * created only in that case, so it is non-null whenever this flag is true.
	 */
	private boolean _needCloseDay = false;
	private CloseDayValidator _validator;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_action,container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	
	{
		super.onActivityCreated(savedInstanceState);
	
		// Keeps the fields and the position in the dialog chain when the activity is recreated.
		this.setRetainInstance(true);
		
		DayManager.Status dayStatus = DayManager.getInstance().getStatus();
		
		if (Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_CAN_CLOSE_DAY) 
				&& (dayStatus == DayManager.Status.NotBlocked))
		{
		    _validator = new CloseDayValidator(this.getContext());
		    _needCloseDay = true;
		    
		}
		
		// Starts the chain; later steps run from here or from onActivityResult.
		checkAutoSaveDocs();
	}
	
	private void checkAutoSaveDocs()
	{
		AutoSaveManager saveManager = AutoSaveManager.init(getContext());
		if (saveManager.hasAutoSaveDocument())
		{
			Bundle b = new Bundle();
			b.putInt("message_resid",R.string.dlg_remove_all_auto_save);
			
			// On OK the auto-saves are deleted and the chain continues at checkOpenVisit; on
			// cancel the fragment closes with false.
			DialogsFragment.twoButtonDialog(this, AUTO_SAVE_DIALOG, b);
		}
		else
		{
		    checkOpenVisit();
		}
	}
	
	private void checkOpenVisit()
	{
		if (VisitController.isVisitControl())
		{
			Visit v = VisitController.getInstance().getStarted();
			
			if(v != null)
			{
				// The client of the started visit supplies the name shown in the dialog message.
				Person person = Persons.getClient(v.getClientId());
				
				Bundle b = new Bundle();
				b.putString("message", this.getString(R.string.msg_visit_is_open, person.name()));
				
				DialogsFragment.twoButtonDialog(this, CLOSE_OPEN_VISIT_DIALOG, b);
			}
			else
			{
			    checkCloseDay();
			}
		}
		else
		{
		    checkCloseDay();
		}
	}
	
	private void checkCloseDay()
	{
	    // Without close-day rights, or on a blocked day, the sequence ends successfully without
	    // validating.
	    if(!_needCloseDay)
	    {
	        closeFragment(true);
	        return;
	    }
	    
	    try
        {
            // Each failure type gets its own dialog; returning after each dialog stops the chain
            // until the answer arrives.
            _validator.check();
        }
        catch (AttributeNotAssignedException ex)
        {
            int resourceId = R.string.MSG_FIELD_VALUE_NOT_ASSIGNED;
            
            // The message is filled with the short name of the attribute that has no value.
            String value = this.getString(resourceId, ex.getDocumentAttribute().getShortName());
            
            Bundle b = new Bundle();
        	b.putString("message",value);
            
            DialogsFragment.twoButtonDialog(this,CHECK_DAY_WARNING_DIALOG,b);
        	
        	return;
        }
        catch (BusinessLogicException ex)
        {
            Bundle b = new Bundle();
        	b.putString("message",ex.getMessage());
            
            DialogsFragment.twoButtonDialog(this, CHECK_DAY_ERROR_DIALOG,b);
        	
            return;
        }
	    
		// Reached only when validation threw nothing.
		closeDay();
	}
	
	private void closeDay()
	{
	    DayManager.getInstance().closeDay(getActivity());
				
		closeFragment(true);
	}
	
	private void showDayResultView()
	{
		Intent intent = new Intent("cdc.intent.action.DAYRESULTS_LIST");
		
		// Limiting the implicit intent to this app's package means only its own activity can
		// receive it.
		intent.setPackage(getContext().getPackageName());
		
		Bundle bundle = new Bundle();
		// The mode travels inside a nested bundle stored under "KEY_BUNDLE".
		bundle.putSerializable("key_mode", DayResultListActivity.Mode.DayClose);
		intent.putExtra("KEY_BUNDLE", bundle);
		
		startActivity(intent);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelling the warning dialog still opens the day results list before closing;
		// cancelling any other dialog only closes with false.
		if (resultCode == Activity.RESULT_CANCELED)
		{
		    if(requestCode != CHECK_DAY_WARNING_DIALOG)
		    {
		        closeFragment(false);
		    }
			else
		    {
		       showDayResultView();
		       closeFragment(false);
		    }
			return;
		}
		
		// Result codes other than OK and CANCELED skip the chain and go straight to the
		// superclass.
		if (resultCode != Activity.RESULT_OK)
		{
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		
		switch (requestCode)
		{
			case AUTO_SAVE_DIALOG:
				PersistentFacade.getInstance().deleteDocumentsFromAutoSave();
				checkOpenVisit();
				break;
				
			case CLOSE_OPEN_VISIT_DIALOG:
			{
				VisitController vc = VisitController.getInstance();
				// An effective visit is finished directly; otherwise the user must pick a reject
				// reason first.
				if (vc.getStarted().isEffective())
				{
					closeVisit();
					checkCloseDay();
				}
				else
				{
					Bundle b = new Bundle();
		           	b.putInt("title_resid", R.string.status);
		           	b.putSerializable("string_list", Routes.getRejectReasons());
		           	b.putBoolean("has_choice_mode", false);
					
					DialogsFragment.singleChoiceDialog(this,DIALOG_REJECT_REASONS,b);
				}
				break;
			}
			case DIALOG_REJECT_REASONS:
			{
				// The chosen position indexes the same reject-reason list that the dialog was
				// given.
				int pos = data.getBundleExtra("KEY_BUNDLE").getInt("selected_position", -1);
				
				final Visit curVisit = VisitController.getInstance().getStarted();
				final RejectReason reason = Routes.getRejectReasons().get(pos);
				if (curVisit != null)
				{
					// The reason is stored and the visit is saved before finish is called.
					curVisit.setRejectReason(reason);
					Routes.updateVisit(curVisit);
					
					try
					{
						VisitController.getInstance().finish();
					}
					catch (BusinessLogicException e)
					{
						Bundle b = new Bundle();
	                	b.putInt("message_resid", R.string.close_visit_error);
	                	// The OK button of this error dialog closes the fragment with false.
	                	DialogsFragment.oneButtonDialog(this, CLOSE_VISIT_ERROR_DIALOG,b);
						
						return;
					}
				}
				
				checkCloseDay();
				
				break;
			}
			case CONFIRM_CLOSE_DAY_DIALOG:
				// Restarts the whole chain from the auto-save check.
				checkAutoSaveDocs();
				break;
			case CHECK_DAY_WARNING_DIALOG:
			{
			    // OK on a warning runs validation again, so the user is asked again until the
			    // value is assigned or the dialog is cancelled.
			    checkCloseDay();
				
			    break;
			}
			case CHECK_DAY_ERROR_DIALOG:
			{
			    showDayResultView();
			    
			    closeFragment(false);
			    break;
			}
			case CLOSE_VISIT_ERROR_DIALOG:
			{
			    closeFragment(false);
			    break;
			}    
			default:
				break;
		}
		
		// The superclass is also called after a handled OK result.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void closeVisit()
	{
	    try
        {
            VisitController.getInstance().finish();
        }
        catch(BusinessLogicException ex)
        {
            // The error is only logged, so the caller's checkCloseDay still runs.
            Logger.error("CloseDayFragment", "Could not close Visit which has reject reason!");
        }
	}
	
    /**
     * Does nothing if the fragment is detached. The result is true when the day was closed or
     * closing was not needed, and false on cancel or error.
     */
    public void closeFragment(boolean result)
    {
        FragmentActivity a = getActivity();
        if (a != null)
        {
            FragmentManager fManager = a.getSupportFragmentManager();
            FragmentTransaction ft = fManager.beginTransaction();
            ft.remove(this);
            ft.commit();
            fManager.popBackStack();
            
            if (a instanceof  CloseDayFragmentListener)
                ((CloseDayFragmentListener)a).onCloseDayFragmentClose(result);
        }
    }
    
    public interface CloseDayFragmentListener
    {
        public void onCloseDayFragmentClose(boolean result);
    }

}
