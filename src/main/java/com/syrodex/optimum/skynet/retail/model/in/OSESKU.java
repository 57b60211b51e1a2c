/*
 * Loads active SKUs once, with their model class, competitor flag, dimensions and parent SKU, and
 * caches the list. It offers lookups by external ID and a lookup for the SKU whose external ID is
 * "0". The query takes the model class from the type-2 model found through OSEModel.loadModels,
 * and the constructor reads columns 3 to 8 in the order the query selects them. Group memberships
 * load lazily per SKU and resolve against OSEGroup.getAll. Parcelling writes only the ID, so
 * OSESKUCreator can return the cached instance.
 */
package com.syrodex.optimum.skynet.retail.model.in;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.syrodex.optimum.skynet.retail.internal.Preconditions;
import com.syrodex.optimum.skynet.retail.internal.model.OSEModel;
import com.syrodex.optimum.skynet.retail.internal.model.base.CachedQueryModel;
import com.syrodex.optimum.skynet.retail.model.base.OSESimpleExIDObject;

import java.util.List;

/**
 * <p>SKU structures equivalence</p>
 */
public final class OSESKU extends OSESimpleExIDObject implements Parcelable {

    /**
     * Creator that store links to a same shared
     * model structure in memory from which he deserialize.
     */
    public static final Creator<OSESKU> CREATOR = new OSESKUCreator();

    /**
     * Null when the SKU has no matching ENG_ModelsSKUs row, since that table is left-joined.
     */
    private final Integer classId;
    private final boolean competitor;
    private final Float width;
    private final Float height;
    private final Float depth;
    private final int parentId;

    /**
     * Loaded on the first getGroups call and kept on this instance, not in the shared query cache.
     */
    private List<OSEGroup> groups;

    // limits and the actual price used by the engine for price tags of this SKU
    private Float minPrice;
    private Float maxPrice;
    private Float actualPrice;

    private OSESKU(final Cursor cursor) {
        super(cursor);

        classId = cursor.isNull(3) ? null : cursor.getInt(3);
        // Only the value 1 counts as competitor; 0 or any other number gives false.
        competitor = (cursor.getInt(4) == 1);
        width = cursor.isNull(5) ? null : cursor.getFloat(5);
        height = cursor.isNull(6) ? null : cursor.getFloat(6);
        depth = cursor.isNull(7) ? null : cursor.getFloat(7);
        // -1 marks a SKU without a COM_SKUTree parent row.
        parentId = cursor.isNull(8) ? -1 : cursor.getInt(8);
    }

    private static OSESKU createSKU(final Cursor cursor) {
        return CachedQueryModel.fromCursor(OSESKU.class, cursor.getInt(0), cursor);
    }

    private static OSEGroup findGroup(final Cursor cursor) {
        return Preconditions.findFirst(
                OSEGroup.getAll(),
                group -> matchesGroupId(cursor, group)
        );
    }

    /**
     * Reads column 0 of the current COM_GroupsSKUs row for each group it compares, so it must run
     * inside the queryList row callback while the cursor sits on that row.
     */
    private static boolean matchesGroupId(final Cursor cursor, final OSEGroup group) {
        return group.getID() == cursor.getInt(0);
    }

    public static OSESKU findByExID(final String exID) {
        Preconditions.throwIf(exID == null || exID.isEmpty(), IllegalArgumentException.class, "Argument [exID] should be not null or empty");

        return Preconditions.findFirst(
                getAll(),
                sku -> matchesSkuExID(exID, sku)
        );
    }

    private static boolean matchesSkuExID(String expectedExID, OSESKU sku) {
        return sku.getExID().equals(expectedExID);
    }

    /**
     * fetch sku and cache it
     *
     * @return fetched or already fetched sku
     */
    public static synchronized List<OSESKU> getAll() {
        int cacheID = (OSESKU.class.toString() + "skus").hashCode();
        List<OSESKU> skus = (List<OSESKU>) CachedQueryModel.getCached(cacheID);

        if (skus == null) {
            // When no model has type ID 2, -1 is bound instead, so the ModelID condition then
            // passes only for SKUs without a model row, unless some ModelID equals -1.
            OSEModel typeTwoModel = Preconditions.findFirst(OSEModel.loadModels(), model -> isTypeTwoModel(model));
            // Parameters bind in order: ActiveFlag 1, the model ID, then ConnectionType 1; the IS
            // NULL branches keep SKUs that have no row in the left-joined tables.
            skus = CachedQueryModel.queryList(
                    "SELECT s.SKUID, s.SKUExID, s.SKUName, ms.ClassID, s.SKUIsCompetitor, s.SKUWidth, s.SKUHeight, s.SKUDepth, st.ParentSKUID FROM COM_SKUs as s " +
                    "LEFT JOIN ENG_ModelsSKUs as ms on (ms.SKUID = s.SKUID) " +
                    "LEFT JOIN COM_SKUTree as st on (st.SKUID = s.SKUID) " +
                    "WHERE s.ActiveFlag = ? AND (ms.ModelID IS NULL or ms.ModelID = ?) AND (st.ConnectionType IS NULL or st.ConnectionType = ?) " +
                    "ORDER BY s.Sort ASC",
                    cursor -> createSKU(cursor),
                    1,
                    typeTwoModel == null ? -1 : typeTwoModel.getID(),
                    1
            );
            CachedQueryModel.putCached(cacheID, skus);
        }

        return skus;
    }

    private static boolean isTypeTwoModel(final OSEModel model) {
        return model.getTypeId() == 2;
    }

    public static synchronized OSESKU getSKUOther() {
        // check cache
        int cacheID = (OSESKU.class.toString() + "skuOther").hashCode();
        OSESKU sku = (OSESKU) CachedQueryModel.getCached(cacheID);

        // if not in cache retieve it
        if (sku == null) {
            // Picks the SKU whose external ID is "0" from the cached list and stores it under its
            // own cache key.
            sku = Preconditions.findFirst(getAll(), osesku -> isOtherSKU(osesku));

            CachedQueryModel.putCached(cacheID, sku);
        }
        return sku;
    }

    private static boolean isOtherSKU(final OSESKU sku) {
        return sku.exId.equals("0");
    }

    /**
     * Synchronized on the instance, the same lock getGroups holds, so all three prices are
     * replaced together.
     */
    public synchronized void setPrices(Float minPrice, Float maxPrice, Float actualPrice) {
        this.minPrice = minPrice;
        this.maxPrice = maxPrice;
        this.actualPrice = actualPrice;
    }

    public Integer getClassID() {
        return classId;
    }

    public Float getDepth() {
        return depth;
    }

    /**
     * Instance-synchronized, so concurrent first calls run the query only once; the query has no
     * ORDER BY, so group order follows the database's row order.
     */
    public synchronized List<OSEGroup> getGroups() {
        if (groups == null) {
            groups = CachedQueryModel.queryList(
                    "SELECT GroupID FROM COM_GroupsSKUs WHERE SKUID = ?",
                    cursor -> findGroup(cursor),
                    id
            );
        }

        return groups;
    }

    public Float getHeight() {
        return height;
    }

    public int getParentID() {
        return parentId;
    }

    public Float getWidth() {
        return width;
    }

    public boolean isCompetitor() {
        return competitor;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Only the ID is written; OSESKUCreator resolves it back through getAll.
        dest.writeInt(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
