/*
 * Represents a row of ENG_Models and loads related data on demand. The full model list is cached
 * through CachedQueryModel and shared by all callers, while each instance lazily loads and keeps
 * its own ordered attribute list. Model data is read with a length query followed by a blob query.
 * serializeModels flattens the cached list into one id-and-version string, and equality compares
 * attribute lists, so comparing two models can trigger database reads.
 */
package com.syrodex.optimum.skynet.retail.internal.model;

import android.database.Cursor;

import com.syrodex.optimum.skynet.retail.internal.Preconditions;
import com.syrodex.optimum.skynet.retail.internal.model.base.CachedQueryModel;
import com.syrodex.optimum.skynet.retail.internal.model.base.OSESimpleIDObject;

import java.util.List;

public final class OSEModel extends OSESimpleIDObject {

    private final int typeId;
    private final String fullVersion;

    private List<OSEAttribute> attributes;

    /**
     * In the model query, column 2 is the type id and column 3 the full version.
     */
    private OSEModel(Cursor cursor) {
        super(cursor);
        this.typeId = cursor.getInt(2);
        this.fullVersion = cursor.getString(3);
    }

    public int getTypeId() {
        return typeId;
    }

    public String getFullVersion() {
        return fullVersion;
    }

    private OSEAttribute createAttribute(Cursor cursor) {
        int attributeId = cursor.getInt(2);
        int modelId = id;
        // The cache key uses cursor column 2, which the attribute query fills with
        // ModelAttributeID, plus this model's id. For example, 7 and 3 give "7_3_OSEModel", so the
        // same row loaded for different models is cached separately.
        return CachedQueryModel.fromCursor(OSEModelAttribute.class, attributeId + "_" + modelId + "_OSEModel", cursor);
    }

    private static OSEModel createModel(Cursor cursor) {
        return CachedQueryModel.fromCursor(OSEModel.class, cursor.getInt(0), cursor);
    }

    static String serializeModels() {
        List<OSEModel> models = loadModels();
        if (models.isEmpty()) {
            return null;
        }
        StringBuilder modelNames = new StringBuilder();
        for (OSEModel model : models) {
            // For example, model 4 with version "2.1" and model 9 with version "1.0" give
            // "4_2.1;9_1.0" once the trailing separator is removed below.
            modelNames.append(model.getID() + "_" + model.getFullVersion() + ";");
        }
        modelNames.deleteCharAt(modelNames.length() - 1);
        return modelNames.toString();
    }

    @SuppressWarnings("unchecked")
    public static synchronized List<OSEModel> loadModels() {
        // The hash of this string is the cache key, so the list stays shared until
        // CachedQueryModel is cleared.
        String id = OSEModel.class.toString() + "models";
        List<OSEModel> models = (List<OSEModel>) CachedQueryModel.getCached(id.hashCode());
        if (models == null) {
            models = CachedQueryModel.queryList("SELECT ModelID, ModelName, ModelTypeID, ModelFullVersion FROM ENG_Models ORDER By Sort ASC", OSEModel::createModel);
            CachedQueryModel.putCached(id.hashCode(), models);
        }
        return models;
    }

    public synchronized List<OSEAttribute> loadAttributes() {
        if (attributes == null) {
            attributes = CachedQueryModel.queryList("SELECT ma.AttributeID, a.AttributeTypeID, ma.ModelAttributeID FROM ENG_ModelAttributes as ma JOIN ATR_Attributes as a on (a.AttributeID = ma.AttributeID) WHERE ma.ModelID = ? ORDER BY ma.Sort ASC", this::createAttribute, id);
        }
        return attributes;
    }

    public byte[] loadModelData() {
        // getModelDataLength runs first as a separate query and sizes the blob read; a missing row
        // or a null length gives 0.
        return CachedQueryModel.queryBlob("SELECT ModelData FROM ENG_Models WHERE ModelID = ?", getModelDataLength(), id);
    }

    public int getModelDataLength() {
        Integer length = CachedQueryModel.queryInt("SELECT LENGTH(ModelData) FROM ENG_Models WHERE ModelID = ?", id);
        return length != null ? length : 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof OSEModel)) return false;

        OSEModel model = (OSEModel) obj;

        // This loads the attributes of both models if they are not loaded yet.
        return super.equals(obj) && fullVersion.equals(model.fullVersion) && Preconditions.listsEqual(loadAttributes(), model.loadAttributes());
    }
}
