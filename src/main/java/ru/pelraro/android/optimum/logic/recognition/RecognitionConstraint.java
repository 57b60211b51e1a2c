/*
 * Validates a recognition document. check collects every failed rule (a missing showcase, no
 * photos, or no follow-up document) and then throws one RecognitionConstraintException listing
 * them all.
 */
package ru.pelraro.android.optimum.logic.recognition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.constraints.IConstraint;
import ru.pelraro.android.optimum.logic.scripts.Script;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class RecognitionConstraint implements IConstraint
{
	/**
	 * Not cleared inside check, so errors from an earlier check on the same instance are reported
	 * again by a later one.
	 */
	private ArrayList<RecognitionConstraintException.Error> _errors;
	private Script _script;

	public RecognitionConstraint(Script script)
	{
		_errors = new ArrayList<RecognitionConstraintException.Error>();
		_script = script;
	}

	@Override
	public void check(Document document)
		throws RecognitionConstraintException
	{
		// Any document that is not a Recognition fails here with ClassCastException.
		Recognition recognition = (Recognition)document;
		if (recognition.getAttributes().getFirstValue(Attributes.ID.ATTR_SHOWCASE) == null)
			_errors.add(RecognitionConstraintException.Error.NO_SHOWCASE);
		if (recognition.getItems().size() == 0)
			_errors.add(RecognitionConstraintException.Error.NO_PHOTOS);

		boolean hasFollowedDocs = false;
		// With no tree (one item or fewer) the docs rule passes outright. Otherwise either the
		// script's child docs or a true ATTR_SELECTED value must supply a follow-up document.
		boolean hasDocumentsTree = recognition.hasDocumentsTree(_script);
		if (hasDocumentsTree)
		{
			if (_script != null)
			{
				// check if at least one doc is in script
				hasFollowedDocs = RecognitionHelper.isScriptContainsChildDocs(recognition, _script);
			}
			if (!hasFollowedDocs)
			{
				// check if at least one followed doc selected
				Iterator<Map.Entry<ObjAttributeKey, AttributeValue>> it = recognition.getContentAttributes().iterator();
				while (it.hasNext())
				{
					Map.Entry<ObjAttributeKey, AttributeValue> entry = it.next();
					if (entry.getKey().getAttrId() == Attributes.ID.ATTR_SELECTED)
					{
						AttributeValue val = entry.getValue();
						if (val != null && val.getBoolean())
						{
							hasFollowedDocs = true;
							break;
						}
					}
				}
			}
		}
		else
			hasFollowedDocs = true;
		if (!hasFollowedDocs)
			_errors.add(RecognitionConstraintException.Error.NO_DOCS);

		// Throws only once, after all rules have run, so a document with no showcase and no photos
		// gets both errors together.
		if (_errors.size() > 0)
			throw new RecognitionConstraintException(_errors);
	}
}
