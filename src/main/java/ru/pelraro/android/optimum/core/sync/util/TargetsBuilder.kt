/*
 * Builds the fixed plan of state updates for local tables in the sync, app and GPS databases: each
 * target names a table, the state column to set, the value to write and a filter that picks the
 * rows. Tables with their own date column get a DateField filter. Dependent tables get a Join that
 * points at a parent target plus the field pairs linking child rows to parent rows. Groups are
 * numbered 1 to 5, and every parent sits in a lower group than its children. GPS alone uses a
 * ready-made SQL statement.
 */
package ru.pelraro.android.optimum.core.sync.util

import android.database.sqlite.SQLiteDatabase

import ru.pelraro.android.optimum.logic.prefs.DatabaseController
import ru.pelraro.android.optimum.logic.util.AttachmentsUtil

/**
 * Private target properties are initialised top to bottom when an instance is created, and the
 * Join helpers read other properties. Each parent target is therefore declared above every child
 * that joins on it. Moving a child above its parent would hand its Join a null parent at runtime.
 */
internal class TargetsBuilder {

    /**
     * Each call makes a new group list but reuses the same target objects held in properties.
     * Group 1 uses syncDb, groups 2 to 4 use appDb and group 5 uses gpsDb. The agentId is used
     * only inside the visits extraFilter lambda, spliced as text into the condition. The GPS mask
     * is computed during this call, while the lambda filters run only when something invokes them.
     */
    fun build(
        agentId: Int,
        appDb: SQLiteDatabase,
        syncDb: SQLiteDatabase,
        gpsDb: SQLiteDatabase,
    ): List<TargetGroup> = listOf(
        // Таблицы пишутся в Sync (1)
        TargetGroup(
            1,
            syncDb,
            listOf(
                TargetInfo.ForBuild(
                    "DS_SyncSession",
                    "RecordState",
                    CompositeFilter.DateField("StartDate"),
                    4
                ),
                TargetInfo.ForBuild(
                    "DS_SyncResults",
                    "RecordState",
                    CompositeFilter.DateField("DateStart"),
                    4
                )
            )
        ),
        // Таблицы пишутся в App (2)
        TargetGroup(
            2,
            appDb,
            listOf(
                TargetInfo.ForBuild(
                    "DS_merPointsVisits",
                    "vState",
                    CompositeFilter.DateField("vDate"),
                    22,
                    extraFilter = { "MasterFid = $agentId" }
                ),
                TargetInfo.ForBuild(
                    "DS_MESSAGES_HISTORY",
                    "fState",
                    CompositeFilter.DateField("ChangeDate"),
                    2
                ),
                TargetInfo.ForBuild(
                    "DS_ActionLog",
                    "State",
                    CompositeFilter.DateField("LogDate"),
                    22,
                ),
                TargetInfo.ForBuild(
                    "DS_Events",
                    "State",
                    CompositeFilter.DateField("EvDate"),
                    22,
                ),
                TargetInfo.ForBuild(
                    "DS_EventsActions",
                    "State",
                    CompositeFilter.DateField("ActionDate"),
                    22,
                ),
                TargetInfo.ForBuild(
                    "DS_EventsFiles",
                    "State",
                    CompositeFilter.DateField("FileDate"),
                    22,
                ),
                TargetInfo.ForBuild(
                    "DS_SalesRulesUsed",
                    "fState",
                    CompositeFilter.DateField("ViewDate"),
                    1,
                ),
                TargetInfo.ForBuild(
                    "DS_DiscountUsed",
                    "fState",
                    CompositeFilter.DateField("OrDate"),
                    22,
                ),
                TargetInfo.ForBuild(
                    "DS_Script_Used",
                    "fState",
                    CompositeFilter.DateField("DateUsed"),
                    22,
                ),
                TargetInfo.ForBuild(
                    "DS_Schedule",
                    "State",
                    CompositeFilter.DateField("ScheduleDate"),
                    22,
                ),
                TargetInfo.ForBuild(
                    "UserDevices",
                    "State",
                    CompositeFilter.DateField("ActualDate"),
                    4,
                ),
                TargetInfo.ForBuild(
                    "DS_PerfectStore_CalculatedValues",
                    "State",
                    CompositeFilter.DateField("ValueDate"),
                    22,
                ),
                messagesTarget,
                routeHeadersTarget,
                ordersTarget,
                docAttachmentsTarget,
                surveyResultsTarget
            )
        ),
        TargetGroup(
            3,
            appDb,
            listOf(
                routePointsTargetSecond,
                docsLinksTargetSecond,
                planogrammTargetSecond,
                realogrammTargetSecond,
                messagesAttachmentsTargetSecond,
                docAttachmentsAttributesTargetSecond,
                surveyQuestionResultsAttachmentsTargetSecond
            )
        ),
        TargetGroup(
            4,
            appDb,
            listOf(
                oseCorrectionByRealogrammTargetThird
            )
        ),
        // Таблица пишется в GPS (5)
        TargetGroup(
            5,
            gpsDb,
            listOf(
                TargetInfo.SqlQuery(
                    "DS_MerPointsGPS",
                    "UPDATE DS_MerPointsGPS " +
                            "SET State = State | ${getUnsentGpsStateMask()} " +
                            "WHERE isSyncNow = 0",
                    CompositeFilter.DateField("pDate")
                )
            )
        )
    )

    // Таблица пишется в App (2)
    private val routeHeadersTarget: TargetInfo.ForBuild =
        TargetInfo.ForBuild(
            "DS_RouteHeaders",
            "State",
            CompositeFilter.DateField("RouteDate"),
            22
        )

    // Таблица пишется в App (3)
    private val routePointsTargetSecond: TargetInfo.ForBuild =
        TargetInfo.ForBuild(
            "DS_RoutePoints",
            "State",
            routePointsByOrders(),
            22
        )

    // Таблица пишется в App (2)
    private val ordersTarget: TargetInfo.ForBuild =
        TargetInfo.ForBuild(
            "DS_ORDERS",
            "fState",
            CompositeFilter.DateField("orDate"),
            22,
            extraFilter = { "fID2 > 0" }
        )

    // Таблица пишется в App (3)
    private val docsLinksTargetSecond: TargetInfo.ForBuild =
        TargetInfo.ForBuild(
            "DS_DocsLinks",
            "State",
            docsLinksByOrders(),
            22
        )

    // Таблица пишется в App (3)
    private val planogrammTargetSecond: TargetInfo.ForBuild =
        TargetInfo.ForBuild(
            "DS_DocPlanogrammCompliance",
            "State",
            docPlanogrammComplianceByOrders(),
            22
        )

    // Таблица пишется в App (3)
    private val realogrammTargetSecond: TargetInfo.ForBuild =
        TargetInfo.ForBuild(
            "DS_DocRealogramm",
            "State",
            docRealogrammByOrders(),
            22
        )

    // Таблица пишется в App (4)
    private val oseCorrectionByRealogrammTargetThird: TargetInfo.ForBuild =
        TargetInfo.ForBuild(
            "DS_OSE_Correction",
            "State",
            oseCorrectionByRealogramm(),
            4,
        )

    // Таблица пишется в App (2)
    private val messagesTarget: TargetInfo.ForBuild =
        TargetInfo.ForBuild(
            "DS_Messages",
            "State",
            CompositeFilter.DateField("Date"),
            22,
        )

    // Таблица пишется в App (3)
    private val messagesAttachmentsTargetSecond: TargetInfo.ForBuild =
        TargetInfo.ForBuild(
            "DS_MessagesAttachments",
            "RecordState",
            msgAttachmentsByMessages(),
            22
        )

    // Таблица пишется в App (2)
    private val docAttachmentsTarget: TargetInfo.ForBuild =
        TargetInfo.ForBuild(
            "DS_DocAttachments",
            "State",
            CompositeFilter.DateField("FileDate"),
            22,
            extraFilter = { docAttachmentsExtraFilter() }
        )

    // Таблица пишется в App (3)
    private val docAttachmentsAttributesTargetSecond: TargetInfo.ForBuild =
        TargetInfo.ForBuild(
            "DS_DocAttachmentsAttributes",
            "State",
            docAttachAttrsByDocAttachs(),
            22
        )

    // Таблица пишется в App (2)
    private val surveyResultsTarget: TargetInfo.ForBuild =
        TargetInfo.ForBuild(
            "DS_Survey_Results",
            "State",
            CompositeFilter.DateField("AnswerDate"),
            7
        )

    // Таблица пишется в App (3)
    private val surveyQuestionResultsAttachmentsTargetSecond: TargetInfo.ForBuild =
        TargetInfo.ForBuild(
            "DS_Survey_Question_Results_Attachments",
            "State",
            surveyQuestionResAttachsBySurveyResults(),
            7,
            { surveyQuestionResultsAttachmentsExtraFilter() }
        )

    /**
     * Turns the active database ID into a single-bit mask as decimal text, so the GPS update ORs
     * one flag per database into State without clearing flags already set for other databases.
     */
    private fun getUnsentGpsStateMask(): String {
        // Makes the index zero-based. For example, ID 1 gives index 0 and ID 3 gives index 2.
        val dbIndex = DatabaseController.getActiveDatabase().getDatabaseID() - 1

        // ID 1 yields "1" and ID 3 yields "4". For Int, Kotlin's shl uses only the low five bits
        // of the count, so ID 0 (index -1) acts as a shift of 31 and yields "-2147483648", and IDs
        // above 32 reuse the bits of lower IDs.
        return (1 shl dbIndex).toString()
    }

    /**
     * Each FieldRelationship names the parent (orders) field first and the DS_DocsLinks field
     * second. Here orders.Masterfid pairs with ChildMasterFID and orders.orid pairs with
     * ChildDocID.
     */
    private fun docsLinksByOrders(): CompositeFilter.Join =
        CompositeFilter.Join(
            ordersTarget,
            setOf(
                FieldRelationship("Masterfid", "ChildMasterFID"),
                FieldRelationship("orid", "ChildDocID")
            )
        )

    /**
     * Message attachments are tied to messages by the message ID and by MasterFid on both sides.
     * Being in a set, an identical pair added twice would count once.
     */
    private fun msgAttachmentsByMessages(): CompositeFilter.Join =
        CompositeFilter.Join(
            messagesTarget,
            setOf(
                FieldRelationship("ID", "MessageID"),
                FieldRelationship("MasterFid", "MasterFid")
            )
        )

    /**
     * Attribute rows share the GUID column name with their attachment. Their selection therefore
     * follows the attachment target, which itself may carry the S3 state filter.
     */
    private fun docAttachAttrsByDocAttachs(): CompositeFilter.Join =
        CompositeFilter.Join(
            docAttachmentsTarget,
            setOf(
                FieldRelationship("GUID", "GUID")
            )
        )

    /**
     * The parent here is the realogramm target, which is itself a Join on orders. OSE corrections
     * thus reach orders through two levels, and this is why their target sits in group 4, one
     * above realogramm's group 3. The realogramm's FotoGuid is matched to the correction's GUID.
     */
    private fun oseCorrectionByRealogramm(): CompositeFilter.Join =
        CompositeFilter.Join(
            realogrammTargetSecond,
            setOf(
                FieldRelationship("FotoGuid", "GUID")
            )
        )

    /**
     * Both pairs use the same column name on each side, linking attachments to survey results by
     * owner distributor and result GUID.
     */
    private fun surveyQuestionResAttachsBySurveyResults(): CompositeFilter.Join =
        CompositeFilter.Join(
            surveyResultsTarget,
            setOf(
                FieldRelationship("OwnerDistId", "OwnerDistId"),
                FieldRelationship("SurResGuid", "SurResGuid")
            )
        )

    /**
     * Uses the same three pairs as the planogramm helper but builds its own set, so editing one
     * leaves the other unchanged.
     */
    private fun docRealogrammByOrders(): CompositeFilter.Join =
        CompositeFilter.Join(
            ordersTarget,
            setOf(
                FieldRelationship("orID", "DocID"),
                FieldRelationship("MasterFID", "MasterFID"),
                FieldRelationship("OwnerDistId", "OwnerDistId"),
            )
        )

    /**
     * The order's orID maps to DocID, while MasterFID and OwnerDistId match by name.
     */
    private fun docPlanogrammComplianceByOrders(): CompositeFilter.Join =
        CompositeFilter.Join(
            ordersTarget,
            setOf(
                FieldRelationship("orID", "DocID"),
                FieldRelationship("MasterFID", "MasterFID"),
                FieldRelationship("OwnerDistId", "OwnerDistId"),
            )
        )

    /**
     * Route points follow their headers, which are themselves chosen by RouteDate. A point is
     * linked only through RouteID.
     */
    private fun routePointsByOrders(): CompositeFilter.Join =
        CompositeFilter.Join(
            routeHeadersTarget,
            setOf(
                FieldRelationship("RouteID", "RouteID"),
            )
        )

    // Если используется S3 для закачки файлов вложений. Дополнительно проверка стейта.
    private fun docAttachmentsExtraFilter(): String? {
        // The setting is read each time the extraFilter lambda runs, not when the target is built,
        // so a change in upload mode affects the next evaluation without rebuilding the targets.
        if (AttachmentsUtil.isUsingS3ForAttachmentsFileUpload()) {
            // The condition is bare SQL text on the child table's own State column, the same
            // column this target writes with value 22.
            return "State <> 2"
        }

        // Null means no extra condition, matching the default extraFilter of ForBuild.
        return null
    }

    // Если используется S3 для закачки файлов вложений. Дополнительно проверка стейта.
    private fun surveyQuestionResultsAttachmentsExtraFilter(): String? {
        // Reads the same upload-mode setting as the attachment filter, so both attachment tables
        // switch together.
        if (AttachmentsUtil.isUsingS3ForAttachmentsFileUpload()) {
            // Same condition text as for DS_DocAttachments, applied to the State column, which
            // this target sets to 7 like its parent survey results target.
            return "State <> 2"
        }

        // Without S3, rows are chosen by the Join on survey results alone.
        return null
    }
}
