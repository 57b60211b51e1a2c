/*
 * Loads the attachment images shown for one client: its own images plus those of the client sale
 * rules in effect today, keeping only images whose file exists on disk.
 */
package ru.pelraro.android.optimum.core.data;

import android.os.Bundle;
import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.ClientInformation;
import ru.pelraro.android.optimum.logic.ObjectImage;
import ru.pelraro.android.optimum.logic.ObjectImagesCollection;
import ru.pelraro.android.optimum.logic.ObjectsImages;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class ClientInformationData extends AttachmentsListData {

	private int _clientId;
	
	@Override
	public void init(Bundle arguments) {
		// Without arguments the previous items and client id are kept.
		if (arguments == null)
			return;
		
		// The client id defaults to -1 when the key is missing.
		_clientId = arguments.getInt("key_promotion_client_id", -1);
		
		_items.clear();

		ObjectImagesCollection objectImages = 
				ObjectsImages.getObjectImagesCollection
				( new ObjId(2, _clientId)
				, new int[] { 1928 }
				);

		
		@SuppressWarnings("unchecked")
		ArrayList<ClientInformation> clientSaleRuleList = PersistentFacade.getInstance().getCollection
				( ClientInformation.class
				, DbOperations.getClientSaleRuleList(_clientId, DateUtils.nowDate(), 40000766)
				);
		
		// Sale rule ids are gathered into one array, so their images come from a single call and
		// are appended to the client's own.
		if (clientSaleRuleList != null && !clientSaleRuleList.isEmpty()) {
			int[] clients = new int[clientSaleRuleList.size()];
			for (int i = 0; i < clientSaleRuleList.size(); i++) {
				clients[i] = clientSaleRuleList.get(i).id();
			}
			objectImages.addAll(ObjectsImages.getObjectImagesCollection(
				17, clients));
		}
		
		if (objectImages != null) {
			for (ObjectImage item : objectImages.getAllItems()) {
				File file = new File(item.getFullFileName());
				// Images whose file is missing are dropped.
				if (file.exists()) {
					_items.add(item);					
				}
			}
		}
		// Attribute data is reset to empty on each init.
		_attrs = new SparseArray<>();
	}

	@Override
	public int getClientId() {
		return _clientId;
	}
}
