/*
 * Builds an Intent that shows the images attached to a nomenclature object, which can be filtered
 * by attribute ids. With no images it returns null. With one image it returns the intent
 * FileOpener gives for that file. With several it returns an intent with a custom action, whose
 * bundle carries the object's dict id, id and client id. The shorter overloads fill in the missing
 * attributes, title or subtitle.
 */
package ru.pelraro.android.optimum.core.logic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.common.FileOpener;
import ru.pelraro.android.optimum.logic.ObjectImagesCollection;
import ru.pelraro.android.optimum.logic.ObjectsImages;

public class PresentationController {
    public static Intent createIntent(Context context, int clientId, ObjId nomenclatureId, int[] attributes, String title, String text) {
        ObjectImagesCollection list = ObjectsImages.getObjectImagesCollection(nomenclatureId, attributes);
        Intent intent = null;
        int count = list.size();
        if (count > 0) {
            intent = new Intent();
            if (count == 1) {
                // The empty Intent made above is discarded here; the result is whatever FileOpener
                // returns.
                intent = FileOpener.getOpenFileIntent(context, list.getFirst().getFullFileName());
            }
            else {
                intent.setAction("cdc.intent.action.ATTACHMENTS_VIEW");
                Bundle bundle = new Bundle();
                bundle.putInt("key_dictid", nomenclatureId.getDictId());
                bundle.putInt("key_id", nomenclatureId.getId());
                bundle.putInt("key_client_id", clientId);

                intent.putExtra("KEY_BUNDLE", bundle);

                if (title != null) {
                    intent.putExtra("KEY_TITLE", title);
                }
                if(text != null) {
                    intent.putExtra("KEY_SUBTITLE", text);
                }
                // Attributes go into the nested bundle, not into the intent's own extras.
                if(attributes != null) {
                    bundle.putIntArray("key_attributes", attributes);
                }
            }
        }

        return intent;
    }

    public static Intent createIntent(Context context, int clientId, ObjId nomenclatureId, String title, String text) {
        return createIntent(context, clientId, nomenclatureId,null, title, text);
    }

    public static Intent createIntent(Context context, int clientId, ObjId nomenclatureId, String title) {
        // The caller's title becomes the subtitle, and the item_presentation string is used as the
        // title.
        return createIntent(context, clientId, nomenclatureId,
                context.getString(R.string.item_presentation), title);
    }

    public static Intent createIntent(Context context, int clientId, ObjId nomenclatureId) {
        // A null title leaves KEY_SUBTITLE out of the intent.
        return createIntent(context, clientId, nomenclatureId, null);
    }
}
