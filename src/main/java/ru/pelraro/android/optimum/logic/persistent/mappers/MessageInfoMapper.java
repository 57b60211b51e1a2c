package ru.pelraro.android.optimum.logic.persistent.mappers;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.MessageInfo;
import ru.pelraro.android.optimum.logic.Messages;

/**
 * MessageMapper
 * 
 * Атрибуты со следующими ID считаются системными:
 * статусы сообщений = 253;
 * типы сообщений = 251;
 * 
 * При чтении описания сообщения названия Status и Type берутся из поля
 * AttrValueName таблицы DS_AttributesValues по значению и ID атрибута.
 */


public class MessageInfoMapper extends ReflectionMapper<MessageInfo> {

	private static final String TAG = "MessageMapper";

	public MessageInfoMapper()
			throws SecurityException, NoSuchMethodException,
			InvalidClassException {
	}

	@Override
	protected String getFetchQuery() {
		return "SELECT " +
				"MasterFID, " +
				"ID, " +
				"Date, " +
				"Message, " +
				"ClientID, " +
				"Client.fShortName AS ClientName, " +
				"Status, " +
				"StatusAttr.AttrValueName AS StatusName, " +
				"Type, " +
				"TypeAttr.AttrValueName AS TypeName, " +
				"MessageDateBegin, " +
				"MessageDateEnd, " +
				"State " +
				"FROM DS_Messages " +
				"LEFT JOIN DS_Faces AS Client ON Client.fID = DS_Messages.ClientID " +
				"LEFT JOIN DS_AttributesValues AS StatusAttr ON StatusAttr.AttrValueID = DS_Messages.Status AND StatusAttr.AttrID = ? " +
 				"LEFT JOIN DS_AttributesValues AS TypeAttr ON TypeAttr.AttrValueID = DS_Messages.Type AND TypeAttr.AttrID = ? " +
				"WHERE ID = ? AND MasterFID = ?";
	}
	
	@Override
	protected Object[] getParameters(Object id) {
		// Порядок совпадает с параметрами запроса: статусы, типы, ID, MasterFID
		if (id instanceof Messages.MessageID) {
			Messages.MessageID iid = (Messages.MessageID)id;
			// 253 and 251 are the status and type attribute IDs named in the class comment; order
			// matches the query.
			return new Object[] { 253, 251, iid.id, iid.masterFid };
		} else {
			// Any other key gives -1 for ID and master, so the query finds no message.
			return new Object[] { 253, 251, -1, -1 };
		}
		
	}
}
