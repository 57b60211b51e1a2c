/*
 * Backs an email form addressed to a client: it holds one EMailMessage and mirrors it as a list of
 * editable property items. init restores a message from the bundle, or starts one with the first
 * profile, the client's address and a derived signature, and then builds the items. setValue
 * writes one edited field back into the message, and buildItemList must be called again for the
 * items to show the change. send hands the message to a background task, together with an intent
 * that can reopen the form with the same data.
 */
package ru.pelraro.android.optimum.core.data;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.SendEmailActivity;
import ru.pelraro.android.optimum.core.common.AlphanumComparator;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.prefs.EMailSendAsyncTask;
import ru.pelraro.android.optimum.core.propertyitem.FilesListPropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.PropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.SingleChoicePropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.TextPropertyItem;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.mail.EMailMessage;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class SendEmailData extends InitableImpl{

	/**
	 * These ids identify each item and select the field to update in setValue; the items are added
	 * in this same order.
	 */
	private static final int PROP_PROFILE = 0;
	private static final int PROP_TO = 1;
	private static final int PROP_SUBJECT = 2;
	private static final int PROP_ATTACHMENTS = 3;
	private static final int PROP_TEXT = 4;
	private static final int PROP_SIGNATURE = 5;

	private int _clientId;
	private EMailMessage _email;
	private ArrayList<AttributeValue> _profiles;
	private List<PropertyItem> _items = null;
	
	@Override
	public void init(Bundle bundle) {

		// bundle must not be null, and for a new message the client must exist because its address
		// is read.
		_clientId = bundle.getInt("key_client_id");
		Person client = Persons.getClient(_clientId);

		_items = new ArrayList<PropertyItem>();

		_profiles = Persons.getAgentAttributes(Attributes.ID.ATTR_EMAIL_PROFILE);

		// Profiles are ordered by name with AlphanumComparator, and null entries sort last.
		Collections.sort(_profiles, new Comparator<AttributeValue>() {

			private AlphanumComparator ac = new AlphanumComparator();

			@Override
			public int compare(AttributeValue av1,
					AttributeValue av2) {
				if(av1 == null){
					return av2 == null ? 0 : 1;
				}
				if(av2 == null)
					return -1;
				return ac.compare(av1.name(),av2.name());
			}
		});

		// A message restored from the bundle, such as the one placed there by send, is used as it
		// is and gets no defaults.
		_email =(EMailMessage) bundle.getSerializable("key_email");
		if(_email == null){
			_email = new EMailMessage();
			if (_profiles.size() > 0)
				_email.setProfile(_profiles.get(0));

			String to = client.getEmail();
			if (to != null)
				_email.setTo(to);

			_email.setSignature(getSignature(_email.getProfile()));
		}

		buildItemList();
	}

	public void buildItemList(){

		_items.clear();
		// indexOf gives -1 when the message has no profile or has one that is not in the list, and
		// the item is then marked invalid. Choosing a profile is only offered when there is more
		// than one.
		int profileIndex = _profiles.indexOf(_email.getProfile());
		PropertyItem profileProp = new SingleChoicePropertyItem(PROP_PROFILE, getString(R.string.send_email_profile),
				_profiles,
				profileIndex);
		profileProp.setEditable(_profiles.size() > 1);
		profileProp.setValid(profileIndex >= 0);

		_items.add(profileProp);

		PropertyItem toProp = new TextPropertyItem(PROP_TO, getString(R.string.send_email_to),
				_email.getTo());
		// Requires getTo to be non-null; an empty address marks the field invalid.
		toProp.setValid(_email.getTo().length() > 0);
		toProp.setEditable(true);
		_items.add(toProp);

		PropertyItem subjectProp = new TextPropertyItem(PROP_SUBJECT, getString(R.string.send_email_subject),
				_email.getSubject());
		subjectProp.setEditable(true);
		_items.add(subjectProp);

		PropertyItem attsProp = new FilesListPropertyItem(PROP_ATTACHMENTS, getString(R.string.send_email_attachments),
				new ArrayList<String>(_email.getAttachments()));
		attsProp.setEditable(true);

		_items.add(attsProp);

		PropertyItem textProp = new TextPropertyItem(PROP_TEXT, getString(R.string.send_email_text),
				_email.getText());
		textProp.setEditable(true);
		_items.add(textProp);
		PropertyItem signatureProp = new TextPropertyItem(PROP_SIGNATURE, getString(R.string.send_email_signature),
				_email.getSignature());
		signatureProp.setEditable(true);
		_items.add(signatureProp);		
	}
	
	private String getString(int resId){
		return getContext().getResources().getString(resId);
	}

	public List<PropertyItem> getItems() {
		return _items;
	}

	public void setValue(int propId, Bundle data) {

		// Null data leaves the message unchanged, and so does an unknown propId.
		if(data == null)
			return;

		switch(propId){
		case PROP_PROFILE:
			int id = data.getInt("selected_position", -1);
			String oldSignature = getSignature(_email.getProfile());
			_email.setProfile(_profiles.get(id));
			String newSignature = getSignature(_email.getProfile());
			// The signature is replaced only when the new profile yields a different one; if both
			// profiles resolve to the same text, a signature the user edited is kept.
			if(!newSignature.equals(oldSignature)){
				_email.setSignature(newSignature);
			}
			break;
		case PROP_TO:
			// The current value is kept when data holds no string under this key.
			_email.setTo(data.getString("string_value", _email.getTo()));
			break;
		case PROP_SUBJECT:
			_email.setSubject(data.getString("string_value", _email.getSubject()));
			break;
		case PROP_ATTACHMENTS:
			_email.setAttachments(data.getStringArrayList(
					"string_array_list"));
			break;
		case PROP_TEXT:
			_email.setText(data.getString("string_value", _email.getText()));
			break;
		case PROP_SIGNATURE:
			_email.setSignature(data.getString("string_value", _email.getSignature()));
			break;
		}
	}

	/**
	 * Uses the agent-level size limit unless the current profile defines its own. Example: with a
	 * limit of 5, a file of 6,000,000 bytes exceeds 5,000,000, so 5 is returned and nothing is
	 * added. A successful add returns 0.
	 */
	public int addAttachment(String fileName) {

		File file = new File(fileName);

		int maxSize = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_EMAIL_ATTACH_MAX_SIZE);
		if (_email.getProfile() != null) {
			AttributeValue limit = _email.getProfile().attributes().getFirstValue(
					Attributes.ID.ATTR_EMAIL_ATTACH_MAX_SIZE);
			if (limit != null)
				maxSize = limit.getInteger();
		}

		// - limit is in megabytes; the limit is returned when the file is too large
		if (file.length() > maxSize * 1000 * 1000)
			return maxSize;

		_email.getAttachments().add(fileName);
		return 0;
	}

	public boolean isEmpty() {
		return _email.isEmpty();
	}

	public boolean canSend() {
		// Needs a profile and a non-empty address; the subject and text may be empty.
		return _email.getProfile() != null && _email.getTo().length() != 0;
	}

	public boolean send(Context c) {

		// The intent carries the client id and the message under the keys init reads, so a retry
		// reopens the form with the same content.
		Intent intent = new Intent(c, SendEmailActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		bundle.putInt("key_client_id", _clientId);
		bundle.putSerializable("key_email", _email);
		intent.putExtra("KEY_BUNDLE", bundle);
		
		EMailSendAsyncTask task = new EMailSendAsyncTask(c, _email);
		task.setRetryIntent(intent);

		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// The result does not reflect delivery, which happens later on the thread pool.
		return true;
	}

	/**
	 * Takes the profile's own signature first, and falls back to the agent-level one when there is
	 * no profile or its signature is missing or empty.
	 */
	private String getSignature(AttributeValue profile) {
		String signature = "";
		if(profile != null && profile.attributes() != null){
			AttributeValue value = profile.attributes().getFirstValue(Attributes.ID.ATTR_EMAIL_SIGNATURE);
			if(value != null){
				signature = value.getText();
			}
		}
		if(signature.length() <= 0){
			signature = Persons.getAgentAttributeString(Attributes.ID.ATTR_EMAIL_SIGNATURE);
		}
		return signature;
	}
}
