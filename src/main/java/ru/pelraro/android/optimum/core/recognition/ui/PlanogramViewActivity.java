/*
 * Opens a screen that shows the planograms of a document. show collects planogram attribute values
 * from the document, puts them in a Bundle under PlanogramViewData's key, and starts this activity
 * with that Bundle as the KEY_BUNDLE extra; createFragment hands the Bundle on to
 * PlanogramViewFragment. The document's own planogram value is used when it is set. Otherwise a
 * showcase value is taken from the document, or from an earlier recognition step of the current
 * script. It is mapped to planogram ids through SkynetHelper and filtered against the planogram
 * values that the document type lists.
 */
package ru.pelraro.android.optimum.core.recognition.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.android.optimum.baseui.activity.BaseSingleActivity;
import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.recognition.provider.skynet.SkynetHelper;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.states.SessionManager;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.recognition.RecognitionHelper;
import ru.pelraro.android.optimum.logic.scripts.ScriptAction;
import ru.pelraro.android.optimum.logic.states.Session;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class PlanogramViewActivity extends BaseSingleActivity
{

	/**
	 * Does nothing for a null document; when no planogram is found, an empty list is still passed
	 * on, so the screen opens with no pages.
	 */
	public static void show(Activity context, Document document) {
		if (document == null) {
			return;
		}
		Intent intent = new Intent(context, PlanogramViewActivity.class);
		Bundle bundle = new Bundle();
		ArrayList<AttributeValue> planograms = getPlanograms(document);
		bundle.putSerializable(PlanogramViewData.EXTRA_ATTRIBUTE_VALUE_PLANOGRAMS, planograms);
		intent.putExtra("KEY_BUNDLE", bundle);
		context.startActivity(intent);
	}
	
	@Override
	protected String getName()
	{
		return getString(R.string.planogram);
	}

	@Override
	protected boolean isSaveButtonVisible()
	{
		return false;
	}

	@Override
	protected Fragment createFragment(Bundle bundle)
	{
		return PlanogramViewFragment.getInstance(bundle);
	}

	/**
	 * Returns a single-item list when the document has an actual planogram value. Otherwise it
	 * needs a showcase S: the ids from SkynetHelper.getPlanogramsIds(S.id()) are kept in that
	 * order and mapped to the planogram attribute's values. For example, if the type lists {5, 7}
	 * and the ids are [3, 5, 7], id 3 is dropped, and 5 and 7 are kept if they resolve to values.
	 */
	private static ArrayList<AttributeValue> getPlanograms(Document document) {
		ArrayList<AttributeValue> list = new ArrayList<>();
		if (document == null) {
			return list;
		}

		// 16000015 - planogram attribute, 16000014 - showcase attribute
		AttributeValue actualValue = document.getAttributes().getActualValue(Attributes.ID.ATTR_PLANOGRAM);

		if (actualValue != null) {
			list.add(actualValue);
		} else {
			AttributeValue showCase = document.getAttributes().getActualValue(Attributes.ID.ATTR_SHOWCASE);
			if (showCase == null) {
				showCase = getShowCaseFromParentRecognition(document);
				if (showCase == null) {
					return list;
				}
			}
			Attribute attribute = Attribute.create(Attributes.ID.ATTR_PLANOGRAM);
			if (attribute == null) {
				return list;
			}
			// An empty set means the document type lists no planogram values, and then every id
			// from SkynetHelper is accepted.
			Set<Integer> docValues = new HashSet<>();
			Iterator<Map.Entry<AttributeKey, AttributeValue>> iterator = document.type().attributes().valuesOf(attribute);
			while (iterator.hasNext()) {
				Map.Entry<AttributeKey, AttributeValue> entry = iterator.next();
				docValues.add(entry.getValue().id());
			}
			List<Integer> planogramsIds = SkynetHelper.getPlanogramsIds(showCase.id());
			for (Integer id : planogramsIds) {
				if (!docValues.isEmpty() && !docValues.contains(id)) {
					continue;
				}
				// Ids that CollectionUtil.find cannot resolve to a value of the planogram
				// attribute are skipped, not added as null.
				AttributeValue pValue = CollectionUtil.find(attribute.values(), id);
				if (pValue == null) {
					continue;
				}
				list.add(pValue);
			}
		}
		return list;
	}

	/**
	 * Walks back from the step before the current document and stops at the nearest recognition
	 * step. A filled session yields its first document's actual showcase value, which may be null.
	 * An empty step yields a showcase only when RecognitionHelper returns exactly one candidate
	 * for the document's client. Returns null when there is no session manager or script.
	 */
	private static AttributeValue getShowCaseFromParentRecognition(Document document) {
		SessionManager sessionManager = Services.getSessionManager();
		if (sessionManager == null || sessionManager.getScript() == null) {
			return null;
		}
		int currentDocIndex = sessionManager.getCurrentDocumentIndex();
		Attribute attribute = Attribute.create(Attributes.ID.ATTR_SHOWCASE);
		if (attribute == null) {
			return null;
		}

		// Starts at currentDocIndex - 1, so a current index of 0 skips the loop and returns null.
		for (int i = currentDocIndex - 1; i >= 0; i--) {
			Session s = sessionManager.getSessions()[i];
			if (s != null && s.size() > 0) {
				if (s.isRecognition()) {
					AttributeValue value =  s.first().getAttributes().getActualValue(Attributes.ID.ATTR_SHOWCASE);
					return value;
				}
			} else {
				// Sessions and script actions share the index i, so a step with no documents yet
				// is judged by the document type its action plans.
				ScriptAction action = sessionManager.getScript().actions().get(i);
				if (action != null) {
					DocumentType type = action.documentType();
					if (type.isRecognition()) {
						List<AttributeValue> showcases = RecognitionHelper.getShowcaseValues(document.getClient(), type, attribute);
						// Zero or several candidate showcases count as ambiguous, and the search
						// ends with null instead of looking further back.
						if (showcases.size() == 1) {
							return showcases.get(0);
						}
						return null;
					}
				}
			}
		}
		return null;
	}
}
