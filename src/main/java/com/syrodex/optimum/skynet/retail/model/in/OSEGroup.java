/*
 * Loads the group hierarchy from COM_SKUGroups once, caches the flat list and a top-level subset,
 * and links each group to its parent and children. getAll runs the query and records each row's
 * parent ID in a side map while building groups. A second pass then turns those IDs into object
 * links once every group exists. getTopLevel and findByExID both work from the cached list.
 * Parcelling sends only the ID, so the creator can hand back the instance held in that list.
 */
package com.syrodex.optimum.skynet.retail.model.in;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.syrodex.optimum.skynet.retail.internal.Preconditions;
import com.syrodex.optimum.skynet.retail.internal.model.base.CachedQueryModel;
import com.syrodex.optimum.skynet.retail.model.base.OSESimpleExIDObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups structure equivalence
 *
 */
public final class OSEGroup extends OSESimpleExIDObject implements Parcelable {

    /**
     * Creator that store links to a same shared
     * model structure in memory from which he deserialize.
     */
    public static final Creator<OSEGroup> CREATOR = new OSEGroupCreator();

    /**
     * Assigned only in linkParent during the load pass, and nowhere else in this class.
     */
    private OSEGroup parent;
    /**
     * Filled by linkParent in list order, so siblings keep the Sort order of the query;
     * getChildren hands out this same mutable list.
     */
    private List<OSEGroup> children;

    private OSEGroup(final Cursor cursor) {
        super(cursor);

        children = new ArrayList<>();
    }

    private static boolean matchesGroupExID(String expectedExID, OSEGroup group) {
        return group.getExID().equals(expectedExID);
    }

    public static OSEGroup findByExID(final String exID) {
        // Null and empty IDs are rejected before the scan, which is a linear pass over the cached
        // list.
        Preconditions.throwIf(exID == null || exID.isEmpty(), IllegalArgumentException.class, "Argument [exID] should be not null or empty");

        return Preconditions.findFirst(
                getAll(),
                group -> matchesGroupExID(exID, group)
        );
    }

    /**
     * Both static loaders are synchronized on the class, so the first caller builds the list while
     * others wait; getTopLevel can call getAll under the same lock because Java monitors are
     * reentrant.
     */
    public static synchronized List<OSEGroup> getAll() {
        int cacheID = (OSEGroup.class.toString() + "groups").hashCode();
        List<OSEGroup> groups = (List<OSEGroup>) CachedQueryModel.getCached(cacheID);

        if (groups == null) {
            Map<OSEGroup, Integer> parentsMap = new HashMap<>();
            Map<Integer, OSEGroup> groupsMap = new HashMap<>();

            // Column order must match what the base constructors read: ID at 0, external ID at 1,
            // name at 2; createGroup alone reads the parent ID at 3.
            groups = CachedQueryModel.queryList(
                    "SELECT GroupID, GroupExID, GroupName, ParentGroupID FROM COM_SKUGroups ORDER BY Sort ASC",
                    cursor -> createGroup(parentsMap, groupsMap, cursor)
            );

            // link children and parents together
            Preconditions.forEachIndexed(groups, (group, index) -> linkParent(parentsMap, groupsMap, group, index));

            // The list is cached only after linking, so a cached list always has its parent and
            // child links set.
            CachedQueryModel.putCached(cacheID, groups);
        }

        return groups;
    }

    public static synchronized List<OSEGroup> getTopLevel() {
        int cacheID = (OSEGroup.class.toString() + "groupsTopLevel").hashCode();
        List<OSEGroup> groups = (List<OSEGroup>) CachedQueryModel.getCached(cacheID);

        if (groups == null) {
            // Filters the already linked list, so parents are resolved before top-level status is
            // decided.
            groups = Preconditions.filter(getAll(), group -> isTopLevel(group));

            CachedQueryModel.putCached(cacheID, groups);
        }

        return groups;
    }

    public List<OSEGroup> getChildren() {
        return children;
    }

    public OSEGroup getParent() {
        return parent;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Only the ID is written; OSEGroupCreator rebuilds the group by looking that ID up in
        // getAll.
        dest.writeInt(id);
    }

    private static OSEGroup createGroup(final Map<OSEGroup, Integer> parentsMap, final Map<Integer, OSEGroup> groupsMap, final Cursor cursor) {
        OSEGroup group = CachedQueryModel.fromCursor(OSEGroup.class, cursor.getInt(0), cursor);

        // A NULL parent column keeps the group out of parentsMap, so linkParent skips it and it
        // stays a root.
        if (!cursor.isNull(3)) {
            parentsMap.put(group, cursor.getInt(3));
        }

        // groupsMap keys by ID for the second pass; parentsMap is keyed by the group itself and
        // relies on OSEIDObject equals and hashCode.
        groupsMap.put(group.id, group);

        return group;
    }

    private static void linkParent(final Map<OSEGroup, Integer> parentsMap, final Map<Integer, OSEGroup> groupsMap, final OSEGroup group, final int index) {
        // Example: rows A (ID 1, no parent) and B (ID 2, parent 1) put only B in parentsMap, so
        // B.parent becomes A and A.children becomes [B].
        if (parentsMap.containsKey(group)) {
            // If the parent ID matches no loaded group, parent stays null and the group is top-level.
            group.parent = groupsMap.get(parentsMap.get(group));
            if (group.parent != null) {
                group.parent.children.add(group);
            }
        }
    }

    private static boolean isTopLevel(final OSEGroup group) {
        return group.parent == null;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
