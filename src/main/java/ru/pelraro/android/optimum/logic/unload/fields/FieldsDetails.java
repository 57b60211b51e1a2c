/*
 * Supplies the select columns for unloading order item detail rows from OrdersItemsDetails.
 * getFields exposes every Fields constant, and each getSQL returns a pair of a column expression
 * and either a join clause or null. IIDText and Parts call the shared join helper. The helper
 * records the join type in the caller's list and returns its SQL only on first use within one
 * query, so the caller must collect every non-null join it is handed. No constant here reads
 * sessionId.
 */
package ru.pelraro.android.optimum.logic.unload.fields;

import android.util.Pair;

import java.util.List;

import ru.pelraro.android.optimum.logic.unload.JoinTypes;

public class FieldsDetails implements IStorage {

    @Override
    public IField[] getFields() {
        return Fields.values();
    }

    enum Fields implements IField {

        //fID(m),
        MasterFid() {
            @Override
            public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
                return new Pair<String, String>("OrdersItemsDetails.MasterfID", null);
            }
        },

        //<owner, xID,
        Id() {
            @Override
            public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
                return new Pair<String, String>("OrdersItemsDetails.orID", null);
            }
        },

        //orID, oIDD>
        DocId() {
            @Override
            public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
                // Selects the quoted text 'NULL' under DocID for every row; no table is read for
                // this column.
                return new Pair<String, String>("'NULL' AS DocID", null);
            }
        },

        IIDText() {
            @Override
            public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
                // Items is reached only through the ItemsDetails join. This field adds that join
                // to the list unless an earlier field already has, in which case the join part is
                // null.
                String join = join(JoinTypes.ItemsDetails, joinTypesAlreadyInList);
                return new Pair<String, String>("Items.iIDText", join);
            }
        },

        IID() {

            @Override
            public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
                return new Pair<String, String>("OrdersItemsDetails.iID", null);
            }
        },

        Type() {

            @Override
            public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
                return new Pair<String, String>("OrdersItemsDetails.Type", null);
            }
        },

        PartId() {
            @Override
            public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
                return new Pair<String, String>("OrdersItemsDetails.PartID", null);
            }
        },

        Amount() {

            @Override
            public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
                return new Pair<String, String>("OrdersItemsDetails.Amount", null);
            }
        },

        CostPrice() {

            @Override
            public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
                return new Pair<String, String>("OrdersItemsDetails.CostPrice", null);
            }
        },

        Cost() {

            @Override
            public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
                return new Pair<String, String>("OrdersItemsDetails.Cost", null);
            }
        },

        Comment() {

            @Override
            public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
                return new Pair<String, String>("OrdersItemsDetails.Comment", null);
            }
        },
        Parts() {

            @Override
            public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
                String join = join(JoinTypes.Parts, joinTypesAlreadyInList);
                // Type 1 yields '', Type 0 yields the part's ExID through the Parts join, and any
                // other type, NULL included, yields NULL. For example, a row with Type 0 outputs
                // its part's ExID as TypeItemExId, while a row with Type 1 outputs an empty
                // string.
                return new Pair<String, String>("CASE OrdersItemsDetails.Type WHEN 1 THEN '' "
                        + "WHEN 0 THEN Parts.ExID ELSE NULL END As TypeItemExId", join);
            }
        };

        @Override
        public abstract Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList);

        /**
         * Same once-per-query rule as the other field sets: on first use it adds joinType to the
         * caller's list and returns its SQL. It returns null when the list already holds that
         * type, so a join shared by several fields appears only once.
         */
        private static String join(JoinTypes joinType, List<JoinTypes> joinTypesAlreadyInList) {
            if (!joinTypesAlreadyInList.contains(joinType)) {
                joinTypesAlreadyInList.add(joinType);
                return joinType.getSQL();
            } else {
                return null;
            }
        }
    }
}
