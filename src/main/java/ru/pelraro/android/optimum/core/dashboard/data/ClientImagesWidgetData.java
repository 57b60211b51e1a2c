/*
 * Collects images of one object, identified by dictionary id and id, from the given image
 * categories. It keeps only images whose file exists on the device and exposes the first three.
 * _items is a single list that init clears and refills, so getItems returns the same live list
 * each time.
 */
package ru.pelraro.android.optimum.core.dashboard.data;

import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.ObjectImage;
import ru.pelraro.android.optimum.logic.ObjectImagesCollection;
import ru.pelraro.android.optimum.logic.ObjectsImages;

public class ClientImagesWidgetData extends InitableImpl {

    private static final int MAX_IMAGES = 3;

    private ArrayList<ObjectImage> _items = new ArrayList<>();

    @Override
    public void init(Bundle extras)
    {
        // Getting data for widget
        final int dictId = extras.getInt("key_dictid", -1);
        final int id = extras.getInt("key_id", -1);
        int[] imageCategoriesOrg = extras.getIntArray("key_attributes");
        // Without "key_attributes", a fixed pair of categories is used.
        if (imageCategoriesOrg == null) {
            imageCategoriesOrg = new int[]{
                    822,
                    1558
            };
        }
        final ObjectImagesCollection imagesCollection =
                ObjectsImages.getObjectImagesCollection(new ObjId(dictId, id), imageCategoriesOrg);
        final List<ObjectImage> allItems = imagesCollection.getAllItems();
        final List<ObjectImage> availableItems = new ArrayList<>();
        for (final ObjectImage item : allItems) {
            final File file = new File(item.getFullFileName());
            // Items whose file is missing are dropped before the limit is applied, so every kept
            // image is present on disk.
            if (file.exists()) {
                availableItems.add(item);
            }
        }
        _items.clear();

        // Example: 5 available images keep the first 3; 2 available images keep both.
        if (availableItems.size() < MAX_IMAGES) {
            _items.addAll(availableItems);
        } else {
            _items.addAll(availableItems.subList(0, MAX_IMAGES));
        }
    }

    public ArrayList<ObjectImage> getItems()
    {
        return _items;
    }

    public boolean isEmpty()
    {
        return _items.isEmpty();
    }
}
