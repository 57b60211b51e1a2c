/*
 * Checks, through a CalculatedNodeManager, whether a document carrying a calculated node type may
 * be saved for its client.
 */
package ru.pelraro.android.optimum.logic.docs.constraints;

import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.CalculatedNodeManager;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.CountCalculatedNodeException;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class CalculatedNodesConstraint implements IConstraint {

	private CalculatedNodeManager _manager;

	/**
	 * The manager is bound to the client of the document given here, so check should be called
	 * with documents of that client.
	 */
	public CalculatedNodesConstraint(Document doc) {
		_manager = new CalculatedNodeManager(doc.getClient());
	}

	@Override
	public void check(Document doc) throws BusinessLogicException {
		AttributeValue value = doc.getAttributes().getValue(new AttributeKey(Attributes.ID.ATTR_CALCULATED_NODE_TYPE));

		if (value != null) {
			// Documents without the node type attribute pass; otherwise the failure names the node
			// value and the client.
			int nodeId = value.id();
			if (!_manager.canSaveDocument(nodeId, doc.getType(), doc.getId()))
				throw new CountCalculatedNodeException(value.name(), doc.getClient().name());
		}
	}

}
