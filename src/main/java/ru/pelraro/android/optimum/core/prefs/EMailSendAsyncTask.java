/*
 * Sends an e-mail and reacts to the outcome with a toast or a dialog. One constructor builds a
 * message from an attachment path, the agent's distributor and name, and the support address.
 * Another sends a prepared message with that message's own profile. processing stores the send
 * result, and nextTask uses it to show a success toast, an oversized-attachment dialog, or a retry
 * dialog. The dialogs use a system-level window type so they can appear without an activity.
 */
package ru.pelraro.android.optimum.core.prefs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import androidx.appcompat.view.ContextThemeWrapper;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.mail.EMailMessage;
import ru.pelraro.android.optimum.logic.mail.EMailProfile;
import ru.pelraro.android.optimum.logic.mail.EMailUtils;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Класс для выполения в потоке отправки Электронной почты.
 */
public class EMailSendAsyncTask extends SettingsAsyncTaskWrapper<Boolean> {
    /**
     * Static, so the last attachment name set by any instance is shared. The public one-argument
     * constructor sends that name again.
     */
    private static String _attachFileName;
    private Context _context;
    private EMailProfile _profile;
    private EMailMessage _message;
    private EMailUtils.EMailResult _emailResult;
    private Intent _retryIntent;
    /**
     * Runs only on EMAIL_SENT, before the toast.
     */
    private Runnable _onSent;
    /**
     * True only for the prepared-message constructor. The retry dialog uses it to resend the same
     * message.
     */
    private boolean _prepared;

    public EMailSendAsyncTask(Context application) {
        // Reads the static field before the delegated constructor writes the same value back. If
        // no attachment has been set yet, the value is null.
        this(application, _attachFileName);
    }

    protected EMailSendAsyncTask(Context application, String attachFileName) {
        super(application.getString(R.string.msg_email_sending), true);

        _attachFileName = attachFileName;
        _context = application;
        ArrayList<String> attachList = new ArrayList<String>();
        attachList.add(attachFileName);

        // The distributor name defaults to "". With name "D1" and agent "A1" the subject is
        // "D1-A1", and with no agent it is "D1-".
        String hostID = Persons.getAgentAttributeString(Attributes.ID.ATTR_DISTRIBUTOR_NAME,"");
        Person agent = Persons.getAgent();
        String agentName = "";
        if (agent != null) {
            agentName = agent.name();
        }

        _message = new EMailMessage();
        _message.setSubject(hostID + "-" + agentName );
        _message.setText( hostID + "-" + agentName + ":" + new Date().toString());
        _message.setAttachments(attachList);
        _message.setTo(Persons.getAgentAttributeString(Attributes.ID.ATTR_EMAIL_EMAIL_SEND_SUPPORT_TO));

        // A profile built with create(). The prepared-message constructor instead derives its
        // profile from the message.
        _profile = EMailProfile.create();
    }

    /**
     * Runs onSent once the mail has gone.
     */
    protected EMailSendAsyncTask(Context application, String attachFileName, Runnable onSent) {
        this(application, attachFileName);
        _onSent = onSent;
    }

    public void setRetryIntent(Intent intent) {
        _retryIntent = intent;
    }

    public EMailSendAsyncTask(Context application, EMailMessage message) {
        super(application.getString(R.string.msg_email_sending), true);
        _context = application;
        _profile = EMailProfile.create(message.getProfile());
        _message = message;
        _prepared = true;
    }

    @Override
    protected Boolean processing() {
        // The result is kept in a field because nextTask branches on it after processing returns.
        _emailResult = EMailUtils.sendMail(_message, _profile);

        return _emailResult == EMailUtils.EMailResult.EMAIL_SENT;
    }

    @Override
    protected String postProcessing(Boolean result) {
        // The empty string is returned for every outcome, because all feedback comes from
        // nextTask.
        return "";
    }

    @Override
    protected void nextTask() {
        // Any result other than the three listed produces no feedback.
        switch (_emailResult) {
            case EMAIL_ATTACH_IS_TO_BIG:
                showEMailAttachIsToBigDialog();
                break;

            case EMAIL_SENT:
                if (_onSent != null)
                    _onSent.run();
                showEMailSentDialog();
                break;

            case EMAIL_SENDING_ERROR:
                askRetryEmailSending();
                break;

            default:
                break;
        }
    }

    private ContextThemeWrapper getTheme() {
        final int theme;
        // Uses the Material alert dialog theme from API 21 and the Holo light dialog theme on
        // older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            theme = android.R.style.Theme_Material_Light_Dialog_Alert;
        } else {
            theme = android.R.style.Theme_Holo_Light_Dialog;
        }

        return new ContextThemeWrapper(_context, theme);
    }

    /**
     * Сообщение о превышении допустимого размера вложения
     */
    public void showEMailAttachIsToBigDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getTheme());
        // The agent's maximum attachment size is formatted into the message text.
        int maxSize = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_EMAIL_ATTACH_MAX_SIZE);
        builder.setMessage(_context.getString(R.string.msg_email_attach_is_to_big, maxSize));
        builder.setPositiveButton(R.string.btn_ok, null);
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        // API 26 and later need TYPE_APPLICATION_OVERLAY. Earlier versions use TYPE_SYSTEM_ALERT.
        dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    public void showEMailSentDialog() {
        // Success is shown only as a long toast, not a dialog.
        Toaster.showLongToast(_context,R.string.msg_email_sent_ok);
    }

    public void askRetryEmailSending() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getTheme());
        builder.setMessage(R.string.msg_email_send_error);

        builder.setPositiveButton(R.string.send_email_retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A retry intent, if set, opens its screen; a prepared message is sent again;
                // otherwise the last attachment is sent again.
                if (_retryIntent != null) {
                    _context.startActivity(_retryIntent);
                } else if (_prepared) {
                    // The retry is a new task with a new profile from the same message, and
                    // _onSent is not carried over.
                    new EMailSendAsyncTask(_context, _message).execute();
                } else {
                    // This task reads the static attachment name, which is whatever the latest
                    // instance set. It has no _onSent.
                    new EMailSendAsyncTask(_context).execute();
                }
            }
        });

        // Cancel only closes the dialog. The dialog is not cancelable, so a button must be
        // pressed.
        builder.setNegativeButton(R.string.btn_cancel, null);

        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }
}
