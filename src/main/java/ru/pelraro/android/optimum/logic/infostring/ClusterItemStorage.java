/*
 * Exposes a map cluster item's title and snippet as info-string fields tagged Marker.Title and
 * Marker.Snippet, evaluated on the item given at construction.
 */
package ru.pelraro.android.optimum.logic.infostring;

import com.google.maps.android.clustering.ClusterItem;

public class ClusterItemStorage extends Storage<ClusterItem> {
    private ClusterItem _clusterItem = null;

    public ClusterItemStorage(ClusterItem item) {
        this._clusterItem = item;
    }

    /**
     * Tags carry a Marker. prefix, so they differ from the constant names.
     */
    private enum Fields implements EvaluableField<ClusterItem> {
        Title("Marker.Title") {
            @Override
            public String evaluate(ClusterItem data) {
                return data.getTitle();
            }
        },

        Snippet("Marker.Snippet") {
            @Override
            public String evaluate(ClusterItem data) {
                return data.getSnippet();
            }
        };

        private final String _tag;

        Fields(String tag) {
            _tag = tag;
        }

        @Override
        public String tag() {
            return _tag;
        }
    }

    @Override
    protected EvaluableField<ClusterItem>[] createItems() {
        return Fields.values();
    }

    /**
     * Params are ignored; every field is evaluated against the single stored item.
     */
    @Override
    protected ClusterItem createParams(String[] some_params) {
        return _clusterItem;
    }
}
