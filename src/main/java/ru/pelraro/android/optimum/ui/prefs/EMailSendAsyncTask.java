/*
 * Sends an email built from the current email profile, with an optional attachment, as a
 * background settings task. `processing` sends the message and reports success; `nextTask` then
 * passes the outcome to the foreground `SettingsActivity`, which shows a sent dialog, a retry
 * prompt or a too-big-attachment dialog.
 */
package ru.pelraro.android.optimum.ui.prefs;

import android.app.Activity;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.mail.EMailMessage;
import ru.pelraro.android.optimum.mail.EMailProfile;
import ru.pelraro.android.optimum.mail.EMailUtils;

public class EMailSendAsyncTask extends SettingsAsyncTaskWrapper<Boolean> {
	private EMailProfile _profile;
	private EMailMessage _message;

	private EMailUtils.EMailResult _emailResult;

	/**
	 * Static, so the no-argument constructor can rebuild a task for the attachment used by the
	 * last task created.
	 */
	static private String _attachFileName = null;

	protected EMailSendAsyncTask(String attachFile) {
		super(OptimumApplication.app().getString(R.string.msg_email_sending), true);

		_attachFileName = attachFile;
		_profile = EMailProfile.create();
		_message = EMailProfile.createMessage(_profile, attachFile, true);
	}

	protected EMailSendAsyncTask() {
		this(_attachFileName);
	}

	@Override
	protected Boolean processing() {
		_emailResult = EMailUtils.sendMail(_message, _profile);
		// Only `EMAIL_SENT` counts as success; every other result gives false.
		return _emailResult == EMailUtils.EMailResult.EMAIL_SENT;
	}

	@Override
	protected String postProcessing(Boolean result) {
		// An empty string; the result is reported through `nextTask` instead.
		return "";
	}

	@Override
	protected void nextTask() {
		Activity a = ServiceController.getInstance().getActivity();

		// Nothing is shown unless the current activity is a `SettingsActivity`.
		if (a instanceof SettingsActivity) {
			switch (_emailResult) {
			case EMAIL_SENT:
				((SettingsActivity) a).showEMailSentDialog();
				break;
			case EMAIL_SENDING_ERROR:
				((SettingsActivity) a).askRetryEmailSending();
				break;
			case EMAIL_ATTACH_IS_TO_BIG:
				((SettingsActivity) a).showEMailAttachIsToBigDialog();
			}
		}
	}
}
