/*
 * Supplies the select columns for unloading document attribute rows, mostly read from
 * DocsAttributes. getFields hands out every Fields constant, and each constant's getSQL returns a
 * pair: the first item is a column expression, the second is a join clause or null. Constants that
 * need another table call the shared join helper with the list the caller passes to every field of
 * one query. Each join type is therefore emitted once, by the first field that asks for it, and
 * later fields get null. No constant here reads the sessionId argument.
 */
package ru.pelraro.android.optimum.logic.unload.fields;

import android.util.Pair;

import java.util.List;

import ru.pelraro.android.optimum.logic.unload.JoinTypes;

public class FieldsAttributes implements IStorage {

    @Override
    public IField[] getFields() {
        return Fields.values();
    }
    
    enum Fields implements IField {
        //<owner, id документа,
        Id() {
            @Override
            public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
                return new Pair<String, String>("DocsAttributes.DocId", null);
            }
        },
        //attribute>
        AttrId() {
            @Override
            public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
                return new Pair<String, String>("DocsAttributes.AttrId", null);
            }
        },
        AttrName() {
            @Override
            public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
                String join = join(JoinTypes.AttrValues, joinTypesAlreadyInList);
                // A negative AttrID takes tNodeName.AttrValueID, and any other AttrID takes
                // Attributes.AttrName. Both tables appear in the expression, so this field
                // requests the AttrValues join before building it.
                return new Pair<String, String>("CASE WHEN DocsAttributes.AttrID<0 THEN tNodeName.AttrValueID ELSE Attributes.AttrName END AS AttrName", join);
            }
        },
        AttrText() {
            @Override
            public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
                return new Pair<String, String>("DocsAttributes.AttrText", null);
            }
        },
        DefaultValue() {
            @Override
            public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
                return new Pair<String, String>("DocsAttributes.DefaultValue", null);
            }
        },
        MasterfID() {
            @Override
            public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
                return new Pair<String, String>("DocsAttributes.MasterfID", null);
            }
        },
        AgentExId() {
            @Override
            public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
                String join = join(JoinTypes.Agents, joinTypesAlreadyInList);
                return new Pair<String, String>("Agents.ExID", join);
            }
        },
        AttrValueID() {
            @Override
            public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
                return new Pair<String, String>("DocsAttributes.AttrValueID", null);
            }
        },
        NodeAttrValue() {
            @Override
            public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
                String join = join(JoinTypes.NodeAttrValue, joinTypesAlreadyInList);
                // A negative AttrID reads the ExId of DS_Forest_Nodes, otherwise the ExId of AVal,
                // and both go through the NodeAttrValue join. The leading and trailing spaces are
                // part of the returned text.
                return new Pair<String, String>(" CASE WHEN DocsAttributes.AttrID<0 THEN DS_Forest_Nodes.ExId ELSE AVal.ExId END As AttrValExId ", join);
            }
        },
        AttrValueExID() {
            @Override
            public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
                // Shares the AttrValues join with AttrName. If both are selected in one query,
                // whichever is asked first carries the join text and the other gets null, so the
                // caller must keep every non-null join it receives.
                String join = join(JoinTypes.AttrValues, joinTypesAlreadyInList);
                return new Pair<String, String>("CASE WHEN DocsAttributes.AttrID<0 THEN tNodeName.ExID ELSE Attributes.AttrName END AS AttrName", join);
            }
        },
        DocId() {
            @Override
            public Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList) {
                // A constant empty-string literal rather than a table column, so every row gets ''
                // under DocId.
                return new Pair<String, String>("'' AS DocId", null);
            }
        };

        @Override
        public abstract Pair<String, String> getSQL(int sessionId, List<JoinTypes> joinTypesAlreadyInList);
        
        /**
         * Returns joinType's SQL and adds it to the list the first time, and returns null on any
         * later call with the same list. The list is changed in place, so it must be modifiable
         * and must be shared across the fields of one query only, or joins would be dropped or
         * repeated.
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
