/*
 * Shows one message with its history list, lets the user edit the message text or a record's
 * comment, and change its status. The screen state comes from the activity's data controller,
 * which also feeds the MessageHistoryAdapter list. Row 0 edits the message text when the
 * controller allows it, and other rows edit that record's comment. Leaving a still-editable
 * message asks whether to keep it, and answering no deletes it before closing.
 */
package ru.pelraro.android.optimum.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.ui.common.ISimpleCallback;
import ru.pelraro.android.optimum.ui.common.OptimumActivity;
import ru.pelraro.android.optimum.ui.common.TextEditorActivity;
import ru.pelraro.android.optimum.ui.data.MessageInfoDataController;
import ru.pelraro.android.optimum.ui.listitems.MessageHistoryAdapter;
import ru.pelraro.android.optimum.ui.util.Dialogs;
import ru.pelraro.android.optimum.ui.util.Toaster;

public class MessageInfoActivity extends OptimumActivity implements AdapterView.OnItemLongClickListener, View.OnClickListener
{
	private static final int DIALOG_DELETE_RECORD = 0;
	private static final int DIALOG_CHANGE_STATUS = 1;
	private static final int DIALOG_SAVE          = 2;
	
	private MessageInfoDataController dc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_info_activity);
		createActivityCaption(getString(R.string.message_info_activity_header), 0, 0);
		Button btnStatus = (Button) findViewById(R.id.btn_msg_status);
		btnStatus.setOnClickListener(this);
		dc = (MessageInfoDataController) getDataController();
		getListView().setOnItemLongClickListener(this);
		setListAdapter(new MessageHistoryAdapter(this, dc));
	}

	@Override
	protected void onResume() 
	{ 
		Button btnStatus = (Button) findViewById(R.id.btn_msg_status);
		// The status button is rechecked on every resume rather than once in onCreate, so it
		// follows the controller's current read-only state.
		if (dc.isReadOnly())
			btnStatus.setEnabled(false);
		else
			btnStatus.setEnabled(true);
		super.onResume();
	}

	@Override
	public void notifyDataChanged()
	{
	}

	/**
	 * Used for the row-0 message editor. It stores the edited text and refreshes the list so the
	 * new text shows at once.
	 */
	TextEditorActivity.ITextEditingListener okListener = new TextEditorActivity.ITextEditingListener() 
	{ 
		public void onTextEditingResult(int resultType, String str) 
		{
			dc.setMessage(str);	
			notifyListChanged();
		}
	  };
	  
	@Override
	protected final void onListItemClick(ListView l, View v, int position, long id) 
	{
		// This branch refers to the okListener field, because the local listener of the same name
		// is only declared further down.
		if (position == 0 && dc.isMessageEditable())
		{
			TextEditorActivity.edit(MessageInfoActivity.this, 0, getString(R.string.message_add_message_header),
					dc.getMessage(), getString(R.string.hint_enter_message_text), okListener, false);
			return;
		}
		// A final copy of the position, so the comment listener below can capture it.
		final int index = position;
		
		if (!dc.isEditable(index))
		{
			Toaster.showShortToast(this, R.string.msg_cannot_edit_message);
			return;
		}
		
		TextEditorActivity.ITextEditingListener okListener = new TextEditorActivity.ITextEditingListener()
		{
			public void onTextEditingResult(int resultType, String str) 
			{
				// Null text leaves the stored comment unchanged.
				if (str != null) 
					dc.setComment(index, str);
			}
		};
		String current = dc.getComment(index);
		TextEditorActivity.edit(MessageInfoActivity.this, 0, getString(R.string.message_comment_activity_header),
				current, getString(R.string.hint_enter_message_comment), okListener);
		

	}
	
	public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id)
	{
		dc.selectRecord(pos);
		if (dc.selectedRecordExists())
		{
		}
		// Returning true consumes the long press, so the normal item click does not also fire for
		// the same touch.
		return true;
	}
	
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		
		case R.id.btn_msg_status:
			makeDialog(DIALOG_CHANGE_STATUS);
			break;
		default: break;
		}
	}
	
	@Override
	public MessageHistoryAdapter getListAdapter()
	{
		return (MessageHistoryAdapter) super.getListAdapter();		
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog d;
		switch (id)
		{	
		case DIALOG_DELETE_RECORD:
			// The confirm text ends with the selected record's text, so a record must already be
			// chosen through selectRecord.
			ISimpleCallback yesCallback = new ISimpleCallback()
			{
				public void callback() 
				{
					dc.deleteSelectedRecord();
				}
			};
			d = Dialogs.createConfirmDialog(this, 
					getString(R.string.msg_delete_history_record) + "\n" + dc.selectedRecordText(), yesCallback, null);
			break;
		case DIALOG_CHANGE_STATUS:
			// The choices and their handling come from the controller's status chooser context,
			// and the dialog can be dismissed without choosing.
			d = Dialogs.cancelableSingleChoiceDialog(this, dc.statusChooserContext());
			break;
			
		case DIALOG_SAVE:
			ISimpleCallback callbackYes = new ISimpleCallback()
			{
				public void callback()
				{
					// Calls the base onBackPressed directly. Going through this class's override
					// would show the save dialog again, because the message is still editable.
					MessageInfoActivity.super.onBackPressed();
				}
			};
			ISimpleCallback callbackNo = new ISimpleCallback()
			{
				public void callback()
				{
					// The message is deleted before the screen closes, so the list behind it no
					// longer holds an unsaved message.
					dc.deleteMessage();
					MessageInfoActivity.super.onBackPressed();
				}
			};
			d = Dialogs.createCommonTwoButtonsMsgBox(this, getString(R.string.messages_save),
					getString(R.string.btn_yes), getString(R.string.btn_no), callbackYes, callbackNo);
			break;
		default:
			d = super.onCreateDialog(id);
		}
		return d;
	}
	
	@Override
	public void onBackPressed()
	{
		// Only an editable message gets the keep-or-discard prompt. Any other message just closes
		// the screen.
		if (dc.isMessageEditable())
		{
			showDialog(DIALOG_SAVE);
		}
		else
		{
			super.onBackPressed();
		}
	}
	
}
