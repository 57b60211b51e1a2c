/*
 * Loads the attachments of one object for a fragment. init reads the object's dictionary id and
 * id, a client id and the attribute ids from the arguments. It then fetches the object's images
 * for those attributes and keeps only the ones whose files exist on disk. It also builds the
 * Attribute objects for the same ids, keyed by id. When there are no arguments, init changes
 * nothing and leaves the object id and attribute map null.
 */
package ru.pelraro.android.optimum.core.data;

import android.os.Bundle;
import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.ObjectImage;
import ru.pelraro.android.optimum.logic.ObjectImagesCollection;
import ru.pelraro.android.optimum.logic.ObjectsImages;

/**
 * Contains Attachments data for fragment.
 *
 */
public class AttachmentsListData extends InitableImpl {
    protected ArrayList<ObjectImage> _items = new ArrayList<ObjectImage>();
    protected SparseArray<Attribute> _attrs;
    protected ObjId _oid = null;
    private int _clientId = -1;

	@Override
	public void init(Bundle args) {
		if (args != null) {
            int dictId = args.getInt("key_dictid", -1);
            int objId = args.getInt("key_id", -1);
            _oid = new ObjId(dictId, objId);
            _clientId = args.getInt("key_client_id", -1);
            int[] attrsIds = args.getIntArray("key_attributes");
            // When no attribute ids are given, the default pair 822 and 1558 is used both for
            // loading and for the attribute map.
            if (attrsIds == null) {
                attrsIds = new int[] { 
                		822, 
                		1558 
                };
            }

            ObjectImagesCollection imgs = ObjectsImages.getObjectImagesCollection(
                    _oid, attrsIds);
            
            // The same list object is cleared and refilled, so a reference obtained from getItems
            // sees the new contents.
            _items.clear();
            
            // only attachments whose files exist on disk
            if ( imgs  != null ) {
                for ( ObjectImage item : imgs.getAllItems() ) {
                    if ( new File( item.getFullFileName() ).exists() ) {
                        _items.add(item);
                    }
                }
            }						
			
            _attrs = createAttributeList(attrsIds);

		}
	}

	protected SparseArray<Attribute> createAttributeList(int[] attributes) {
		final SparseArray<Attribute> arr = new SparseArray<Attribute>();

		for (int id : attributes) {
			final Attribute a = Attribute.create(id);
			if (a != null) {
				// Ids for which Attribute.create returns null are left out of the map;
				// SparseArray.append still handles ids that are not in ascending order.
				arr.append(id, a);
			}
		}

		return arr;
	}

	/**
	 * Returns array of items to display in fragment.
	 */
	public ArrayList<ObjectImage> getItems() {
		return this._items;
	}

    /*
     Returns image files only
     */

    public ArrayList<ObjectImage> getImagesArray()
    {
        // Builds a new filtered list on each call and leaves the stored items unchanged.
        final ArrayList<ObjectImage> arr = new ArrayList<ObjectImage>();

        for (ObjectImage item: this._items){
            if(item.isImage()){
                arr.add(item);
            }
        }
        return arr;
    }

	/**
	 * Returns attributes which are connected with the items.
	 */
	public SparseArray<Attribute> getAttributes() {
		return this._attrs;
	}

    public int getClientId() {
        return _clientId;
    }

    public ObjId getObjectId() {
        return _oid;
    }
}
