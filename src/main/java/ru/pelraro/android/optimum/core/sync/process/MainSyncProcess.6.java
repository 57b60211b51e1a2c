package ru.pelraro.android.optimum.core.sync.process;

import static ru.pelraro.android.optimum.sync.core.TableReceive.ColumnValueType.R_double;
import static ru.pelraro.android.optimum.sync.core.TableReceive.ColumnValueType.R_int;
import static ru.pelraro.android.optimum.sync.core.TableReceive.ColumnValueType.R_string;
import static ru.pelraro.android.optimum.sync.core.TableReceive.ColumnValueType.R_time;

import android.database.Cursor;
import java.io.IOException;

import ru.pelraro.android.optimum.common.Invalid;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.sync.SyncCommand;
import ru.pelraro.android.optimum.sync.core.Header;
import ru.pelraro.android.optimum.sync.core.IPacket;
import ru.pelraro.android.optimum.sync.core.TableReceive;
import ru.pelraro.android.optimum.sync.core.Types;

public class MainSyncProcess extends BaseSyncProcess {

	/** Read realogramm record from database and save it to packet */
	private void WriteDocRealogramm(int iIid, int iMasterFid, int iOwnerDistId,
			IPacket aPacket, int iVersion) {
		Cursor m_cursor = DbHelper.query(db(),
				"SELECT OwnerDistID, MasterFID, DocID, FotoOwnerdistid, "
						+ "FotoGuid, PosX, PosY, Height, Width, Iid, Dublicate, State, "
						+ "Probability, ShelfIndex, Shelf_X_index, "
						+ "Shelf_Y_index, ActionTypeApplied, FaceType, "
						+ "PricePosX, PricePosY FROM DS_DocRealogramm WHERE DocID = ? AND "
						+ "MasterFID = ? AND OwnerDistId = ? AND "
						+ "(? >= 200 OR FaceType < 3) ", iIid, iMasterFid, iOwnerDistId, iVersion);

		aPacket.declareRecords(m_cursor.getCount());

		boolean m_bMoveFirst = m_cursor.moveToFirst();

		while (m_bMoveFirst) {

			aPacket.addInt(m_cursor.getInt(0));
			aPacket.addInt(m_cursor.getInt(1));
			aPacket.addInt(m_cursor.getInt(2));
			aPacket.addInt(m_cursor.getInt(3));
			aPacket.addString(m_cursor.getString(4));
			aPacket.addInt(m_cursor.getInt(5));
			aPacket.addInt(m_cursor.getInt(6));
			aPacket.addInt(m_cursor.getInt(7));
			aPacket.addInt(m_cursor.getInt(8));
			aPacket.addInt(m_cursor.getInt(9));
			aPacket.addInt(m_cursor.getInt(10));
			aPacket.addInt(m_cursor.getInt(11) != 8 ? 1 : 0); // 1 for 'Yes' -
																// status, 0 for
																// 'No' status

			if (iVersion >= 181) {
				aPacket.addDouble(m_cursor.getDouble(12)); // probability
			}

			if (iVersion >= 192) {
				aPacket.addInt(m_cursor.getInt(13));
				aPacket.addInt(m_cursor.getInt(14));
				aPacket.addInt(m_cursor.getInt(15));
				aPacket.addInt(m_cursor.getInt(16));
				aPacket.addInt(m_cursor.getInt(17));
				aPacket.addInt(m_cursor.getInt(18));
				aPacket.addInt(m_cursor.getInt(19));
			}

			m_bMoveFirst = m_cursor.moveToNext();
		}

		m_cursor.close();
	}

	/**
	 * Read planogram compliance record from database and save it to packet
	 */
	private void WriteDocPlanogrammCompliance(int iIid, int iMasterFid,
			int iOwnerDistId, IPacket aPacket, int iVersion) {
		Cursor m_cursor = DbHelper
				.query(db(),
						" SELECT OwnerDistID, MasterFID, DocID, FotoOwnerdistid, "
								+ "FotoGuid, Guid, id, PosX, PosY, Height, Width,  product_index, "
								+ "rack_index, shelf_index, Iid, Planogramm_iid, Action_Type, Comment, State, ActionTypeApplied  "
								+ " FROM DS_DocPlanogrammCompliance WHERE DocID = ? AND "
								+ "MasterFID = ? AND OwnerDistId = ? ",
								iIid, iMasterFid, iOwnerDistId);

		aPacket.declareRecords(m_cursor.getCount());

		boolean m_bMoveFirst = m_cursor.moveToFirst();

		while (m_bMoveFirst) {
			aPacket.addInt(m_cursor.getInt(0));
			aPacket.addInt(m_cursor.getInt(1));
			aPacket.addInt(m_cursor.getInt(2));
			aPacket.addInt(m_cursor.getInt(3));
			aPacket.addString(m_cursor.getString(4));
			aPacket.addString(m_cursor.getString(5));

			aPacket.addInt(m_cursor.getInt(6));
			aPacket.addInt(m_cursor.getInt(7));
			aPacket.addInt(m_cursor.getInt(8));
			aPacket.addInt(m_cursor.getInt(9));
			aPacket.addInt(m_cursor.getInt(10));
			aPacket.addInt(m_cursor.getInt(11));
			aPacket.addInt(m_cursor.getInt(12));
			aPacket.addInt(m_cursor.getInt(13));
			aPacket.addInt(m_cursor.getInt(14));
			aPacket.addInt(m_cursor.getInt(15));
			aPacket.addInt(m_cursor.getInt(16));

			aPacket.addString(m_cursor.getString(17));

			aPacket.addInt(m_cursor.getInt(18) != 8 ? 1 : 0); // 1 for 'Yes' -
																// status, 0 for
																// 'No' status

			if (iVersion >= 192) {
				aPacket.addInt(m_cursor.getInt(19));
			}

			m_bMoveFirst = m_cursor.moveToNext();
		}

		m_cursor.close();
	}

	@Override
	protected boolean isPasswordRequired(int iErrorCode) {
		return SyncCommand.DS_ERROR_INCORRECT_PASSWORD.equals(iErrorCode);
	}
	
    boolean ReceiveItems(Header aHeader, int iVersion) throws IOException
    {       
        TableReceive aTable = new TableReceive("DS_ITEMS", aHeader.getCount(), aHeader.isRewrite());
        
        aTable.ToReceive(R_int, 0, "iID");
        aTable.ToReceive(R_int, 1);
        aTable.ToReceive(R_int, 4);
        aTable.ToReceiveActiveFlag();
        aTable.ToReceive(R_string, 2);
        aTable.ToReceive(R_string, 3);
        aTable.ToWrite(5, 0);
        aTable.ToWrite(6, 0);
        aTable.ToReceive(R_int, 7);
        aTable.ToReceive(R_int, 8);
        aTable.ToReceive(R_string, 9);
        aTable.ToReceive(R_double, 10);
 
        if(iVersion >= 178)
        	aTable.ToReceive(R_int, 11);
        
        return aTable.Receive(in(), db());
    }

    boolean ReceivePaymentTypes(Header aHeader, int iVersion) throws IOException
    {
        TableReceive aTable = new TableReceive("DS_PaymentTypes", aHeader.getCount(), aHeader.isRewrite());

        aTable.ToReceive(R_int, 0, "ptID");
        aTable.ToReceive(R_string, 1);
        aTable.ToReceive(R_int, 2);
        aTable.ToReceive(R_int, 3);
        aTable.ToReceiveActiveFlag();
        aTable.ToReceive(R_string, 4);

        if(iVersion >= 178)
        	aTable.ToReceive(R_int, 5);

        return aTable.Receive(in(), db());
    }

	boolean ReceiveSqlQuery(Header aHeader) throws IOException {
		for (int i = 0; i < aHeader.getCount(); ++i) {

			String sqlQuery = Types.getStringUTF16(in());
			db().execSQL(sqlQuery);
		}
		return true;
	}

    boolean ReceiveMobFaces(Header aHeader) throws IOException
    {
        TableReceive aTable = new TableReceive("DS_MobFaces", aHeader.getCount(), aHeader.isRewrite());
        
        aTable.ToReceive(R_int, 0, "MasterFID");
        aTable.ToReceive(R_int, 1, "fID");
        aTable.ToReceive(R_int, 2);
        aTable.ToReceiveActiveFlag();
        
        return aTable.Receive(in(), db());
    }

    boolean ReceveFacesPriceLists(Header aHeader) throws IOException
    {
        TableReceive aTable = new TableReceive("DS_Faces_PriceLists", aHeader.getCount(), aHeader.isRewrite());
        aTable.ToIgnore(TableReceive.ColumnValueType.R_int);
        aTable.ToReceive(R_int, 0, "fID");
        aTable.ToReceive(R_int, 1, "plID");
        aTable.ToReceiveActiveFlag();
        aTable.ToReceive(R_int, 2, "ItemDictID");
        aTable.ToReceive(R_int, 3, "ItemID");
        aTable.ToReceive(R_int, 4, "PriceGroup");
        aTable.ToReceive(R_int, 5, "Priority");
        
        return aTable.Receive(in(), db());
    }
    
    boolean ReceiveItemPrices(Header aHeader, int iVersion) throws IOException
    {       
        TableReceive aTable = new TableReceive("DS_Items_Prices", aHeader.getCount(), aHeader.isRewrite());
        
        if(iVersion < 173)
        	aTable.ToIgnore(R_int);

        aTable.ToReceive(R_int, 0, "iID");
        aTable.ToReceive(R_int, 1, "plID");

        if(iVersion < 173) {
        	aTable.ToIgnore(R_double);
        }

        aTable.ToReceive(R_double, 2);

        if(iVersion < 173) {
        	aTable.ToIgnore(R_double);
        }

        aTable.ToReceiveActiveFlag();
        
        if(!aTable.Receive(in(), db()))
        	return false;
                
        return true;
    }
    
    boolean ReceiveStoresAmounts(Header aHeader, int iVersion) throws IOException
    {
        TableReceive aTable = new TableReceive("DS_StoresAmounts", aHeader.getCount(), aHeader.isRewrite());

		aTable.ToReceive(R_int, 1, "ItemID");
		aTable.ToReceiveActiveFlag();
        aTable.ToReceive(R_double, 2);
        aTable.ToReceive(R_int, 0, "StoreID");            
        aTable.ToReceive(R_int, 3, "DictID");
        
        if(iVersion >= 178)
        	aTable.ToReceive(R_int, 4, "OwnerDistId");
        
        if(!aTable.Receive(in(), db()))
        	return false;
        
        return true;
    }
    
    boolean ReceiveITypes(Header aHeader) throws IOException
    {
        TableReceive aTable = new TableReceive("DS_ITYPES", aHeader.getCount(), aHeader.isRewrite());
            
        aTable.ToReceive(R_int, 0, "itID");
        aTable.ToReceive(R_string, 1);
        aTable.ToReceiveActiveFlag();
		aTable.ToWrite(2, 0);
        
        return aTable.Receive(in(), db());
    }
    
    boolean ReceiveIGroups(Header aHeader) throws IOException
    {
        TableReceive aTable = new TableReceive("DS_IGROUPS", aHeader.getCount(), aHeader.isRewrite());
            
        aTable.ToReceive(R_int, 0, "igID");
        aTable.ToReceive(R_string, 1);
        aTable.ToReceive(R_int, 2, "itID");
        aTable.ToReceiveActiveFlag();
       
        return aTable.Receive(in(), db());
    }

	boolean ReceiveRouteClientMatrix(Header aHeader) throws IOException {
		TableReceive aTable = new TableReceive("ClientServiceMatrix",
				aHeader.getCount(), aHeader.isRewrite());

		aTable.ToReceive(R_int, 1);
		aTable.ToIgnore(R_int);
		aTable.ToIgnore(R_string);
		aTable.ToReceive(R_int, 3);
		aTable.ToReceive(R_time, 4);
		aTable.ToReceive(R_time, 5);
		aTable.ToReceive(R_int, 6);
		aTable.ToReceive(R_time, 7);
		aTable.ToReceive(R_time, 8);
		aTable.ToReceive(R_int, 0, "SMID");
		aTable.ToReceive(R_int, 2);
		aTable.ToReceiveActiveFlag();
		aTable.ToWrite(9, 1);

		return aTable.Receive(in(), db());
	}

    boolean ReceiveRouteClientMatrixError(Header aHeader) throws IOException
    {
        TableReceive aTable = new TableReceive("ClientServiceMatrixError", aHeader.getCount(), true);

        aTable.ToReceive(R_int, 0, "ServiceId");
        aTable.ToReceive(R_string, 1);
        
        return aTable.Receive(in(), db());
    }
    
    boolean ReceivePriceLists(Header aHeader, int iVersion) throws IOException
    {
        TableReceive aTable = new TableReceive("DS_PriceLists", aHeader.getCount(), aHeader.isRewrite());
        
        aTable.ToReceive(R_int, 0, "plID");
        aTable.ToReceiveActiveFlag();
        aTable.ToReceive(R_string, 1);
        aTable.ToReceive(R_string, 2);
        
        if(iVersion >= 178)
        	aTable.ToReceive(R_int, 3);
                
        return aTable.Receive(in(), db());

    }

    boolean ReceiveObjectPTypes(Header aHeader) throws IOException
    {
        TableReceive aTable = new TableReceive("DS_Objects_pTypes", aHeader.getCount(), aHeader.isRewrite());
        
        aTable.ToReceive(R_int, 1, "DictID");
        aTable.ToReceive(R_int, 2, "ID");
        aTable.ToReceive(R_int, 0, "ptID");
        aTable.ToReceiveActiveFlag();
                
        if(!aTable.Receive(in(), db()))
        	return false;
        
        return true;
    }
    
    boolean ReceiveUnits(Header aHeader) throws IOException
    {
        TableReceive aTable = new TableReceive("DS_Units", aHeader.getCount(), aHeader.isRewrite());
        
        aTable.ToReceive(R_int, 0, "UnitID");
        aTable.ToReceive(R_string, 1);
        aTable.ToReceive(R_string, 2);
        aTable.ToReceiveActiveFlag();
        aTable.ToReceive(R_string, 3);
        
        return aTable.Receive(in(), db());
    }
    
    boolean ReceiveBalances(Header aHeader) throws IOException
    {
        TableReceive aTable = new TableReceive("DS_Balance", aHeader.getCount(), aHeader.isRewrite());

        aTable.ToReceive(R_int, 0, "MasterfID");
        aTable.ToReceive(R_int, 1, "fID");
        aTable.ToReceive(R_time, 2);
        aTable.ToReceive(R_double, 3);
        aTable.ToReceive(R_double, 4);
        aTable.ToReceive(R_int, 5);
        aTable.ToReceive(R_int, 6, "DictId");
        aTable.ToReceive(R_int, 7, "Id");
       
        return aTable.Receive(in(), db());
    }
        
    boolean ReceiveBalanceDocs(Header aHeader) throws IOException
    {
        TableReceive aTable = new TableReceive("DS_Balance_Doc", aHeader.getCount(), aHeader.isRewrite());
                
        aTable.ToReceive(R_int, 0, "DocID");
        aTable.ToReceive(R_int, 1);
        aTable.ToReceive(R_time, 2);
        aTable.ToReceive(R_double, 3);
        aTable.ToReceive(R_double, 4);
        aTable.ToReceive(R_int, 5);
        aTable.ToReceive(R_int, 6);
        aTable.ToReceive(R_string, 7);
        aTable.ToReceive(R_time, 10);
        aTable.ToReceive(R_int, 8, "DictId");
        aTable.ToReceive(R_int, 9, "Id");
		
        return aTable.Receive(in(), db());
    }    

    boolean ReceiveDocTypesAttributes(Header aHeader, int iVersion) throws IOException
    {
        TableReceive aTable = new TableReceive("DS_DocTypesAttributes", aHeader.getCount(), aHeader.isRewrite());
        
        aTable.ToReceive(R_int, 0, "DocTypeID");
        aTable.ToReceive(R_int, 1, "AttrID");
        aTable.ToReceive(R_int, 2);
        aTable.ToReceive(R_int, 3);
        aTable.ToReceiveActiveFlag();
		if (iVersion >= 193) {
			aTable.ToReceive(R_string, 4);
			aTable.ToReceive(R_int, 5);
		}
               
        return aTable.Receive(in(), db());
    }
    
    boolean ReceiveOwnFirms(Header aHeader) throws IOException
    {
		if((aHeader.getCount() == 0) && aHeader.isRewrite())
			return true;
    	
        TableReceive aTable = new TableReceive("DS_FacesAttributes", aHeader.getCount(), aHeader.isRewrite());
                
		aTable.setFullDeleteQuery("DELETE FROM DS_FacesAttributes WHERE AttrID = 102 "
								+ "AND fID IN (SELECT fID FROM DS_Faces WHERE fType = 5)");
        aTable.ToReceive(R_int, 0, "fID");
        aTable.ToWrite(1, 102, "AttrID"); // Our Firm
        aTable.ToWrite(2, 0);
        aTable.ToReceive(R_string, 3);
		aTable.ToWrite(4, 0, "DefaultValue");
		aTable.ToWrite(5, 15);
		aTable.ToWrite(6, Invalid.Time);
		aTable.ToWrite(7, Invalid.Time);

        return aTable.Receive(in(), db());
    }
    
    boolean ReceiveDocNumbers(Header aHeader) throws IOException
    {
        TableReceive aTable = new TableReceive("DS_Doc_Numbers", aHeader.getCount(), aHeader.isRewrite());

        aTable.setFullDeleteQuery("DELETE FROM DS_Doc_Numbers WHERE Server = 1");        
        aTable.ToReceive(R_int, 0, "fID");
        aTable.ToReceive(R_int, 1, "DocTypeID");
        aTable.ToReceive(R_string, 2);
        aTable.ToWrite(3, DateUtils.nowDate());
        aTable.ToReceive(R_int, 4, "ptID");
        aTable.ToReceive(R_time, 5);
        aTable.ToReceive(R_string, 6, "Prefix");
		aTable.ToWrite(7, 1, "Server");

        return aTable.Receive(in(), db());
    }
    
    boolean ReceiveDocNumberPrefixes(Header aHeader) throws IOException
    {
        TableReceive aTable = new TableReceive("DS_DocNumberPrefixes", aHeader.getCount(), aHeader.isRewrite());
        
        aTable.ToReceive(R_int, 0, "fID");
        aTable.ToReceive(R_int, 1, "DocTypeID");
        aTable.ToReceive(R_int, 2, "ptID");
        aTable.ToReceive(R_string, 3);
        aTable.ToReceiveActiveFlag();
        
        return aTable.Receive(in(), db());
    }

	boolean ReceiveScriptsItems(Header aHeader) throws IOException {

		TableReceive aTable = new TableReceive("DS_Scripts_Items",
				aHeader.getCount(), aHeader.isRewrite());

		aTable.ToReceive(R_int, 0, "ScriptID");
		aTable.ToReceive(R_int, 1, "ScriptItemID");
		aTable.ToReceive(R_int, 2);
		aTable.ToReceive(R_int, 3);
		aTable.ToReceiveActiveFlag();

		if (!aTable.Receive(in(), db()))
			return false;

		return true;
	}
}
