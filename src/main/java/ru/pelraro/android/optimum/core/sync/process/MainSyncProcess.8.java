package ru.pelraro.android.optimum.core.sync.process;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.DataInputStream;
import java.io.IOException;
import ru.pelraro.android.optimum.common.LicenseBundle;
import ru.pelraro.android.optimum.core.recognition.sync.receiverTables.DocsAttachmentsAttributesTableReceive;
import ru.pelraro.android.optimum.core.recognition.sync.receiverTables.DocsLinksTableReceive;
import ru.pelraro.android.optimum.core.recognition.sync.receiverTables.UserDocsMappingTableReceive;
import ru.pelraro.android.optimum.core.sync.receivers.ActionLogReceive;
import ru.pelraro.android.optimum.core.sync.receivers.AutosubstitutionTableReceiver;
import ru.pelraro.android.optimum.core.sync.receivers.DiscountUsedTable;
import ru.pelraro.android.optimum.core.sync.receivers.DocTypeQuestions;
import ru.pelraro.android.optimum.core.sync.receivers.DocTypeReceive;
import ru.pelraro.android.optimum.core.sync.receivers.DocTypesAssignments;
import ru.pelraro.android.optimum.core.sync.receivers.DocsAttachmentsTableReceive;
import ru.pelraro.android.optimum.core.sync.receivers.DocsAttachmentsWithUrlsTableReceive;
import ru.pelraro.android.optimum.core.sync.receivers.DocumentsCommand;
import ru.pelraro.android.optimum.core.sync.receivers.EventsFilesReceiveCommand;
import ru.pelraro.android.optimum.core.sync.receivers.FacesAttributesReceiver;
import ru.pelraro.android.optimum.core.sync.receivers.IdsCommand;
import ru.pelraro.android.optimum.core.sync.receivers.MerObjAttributes;
import ru.pelraro.android.optimum.core.sync.receivers.MessagesAttachmentsTableReceive;
import ru.pelraro.android.optimum.core.sync.receivers.MessagesCommand;
import ru.pelraro.android.optimum.core.sync.receivers.MobileUsersTableReceive;
import ru.pelraro.android.optimum.core.sync.receivers.ObjectsImagesTableReceive;
import ru.pelraro.android.optimum.core.sync.receivers.PlanogramsReceive;
import ru.pelraro.android.optimum.core.sync.receivers.ReceiverAttributes;
import ru.pelraro.android.optimum.core.sync.receivers.ReceiverAttributesValues;
import ru.pelraro.android.optimum.core.sync.receivers.ReceiverMerPointsVisitsTables;
import ru.pelraro.android.optimum.core.sync.receivers.ReceiverTargets;
import ru.pelraro.android.optimum.core.sync.receivers.ReceiverTargetsResults;
import ru.pelraro.android.optimum.core.sync.receivers.RoutesCommand;
import ru.pelraro.android.optimum.core.sync.receivers.SaleRulesConditionsTable;
import ru.pelraro.android.optimum.core.sync.receivers.SalesHistoryTableReceive;
import ru.pelraro.android.optimum.core.sync.receivers.SalesRulesCommand;
import ru.pelraro.android.optimum.core.sync.receivers.SalesRulesObjectsTable;
import ru.pelraro.android.optimum.core.sync.receivers.SalesRulesSaledHistoryTable;
import ru.pelraro.android.optimum.core.sync.receivers.SalesRulesTable;
import ru.pelraro.android.optimum.core.sync.receivers.SalesRulesUsedTable;
import ru.pelraro.android.optimum.core.sync.receivers.SchedulesCommand;
import ru.pelraro.android.optimum.core.sync.receivers.ScriptUsedCommand;
import ru.pelraro.android.optimum.core.sync.receivers.SurveyResultsAttachmentsReceive;
import ru.pelraro.android.optimum.core.sync.receivers.SurveyResultsReceive;
import ru.pelraro.android.optimum.core.sync.receivers.SurveysReceive;
import ru.pelraro.android.optimum.core.sync.receivers.SysProfileReceive;
import ru.pelraro.android.optimum.core.sync.receivers.TracksCommand;
import ru.pelraro.android.optimum.sync.SyncCommand;
import ru.pelraro.android.optimum.sync.core.Header;
import ru.pelraro.android.optimum.sync.core.TableReceive;
import ru.pelraro.android.optimum.sync.core.Types;
import ru.pelraro.android.optimum.common.log.Logger;

/**
 * Sync process that receives the main data set from the server, with handlers for licences, faces,
 * corrections and sales links plus a lookup of command handlers by sync command.
 */
public class MainSyncProcess extends BaseSyncProcess
{
    /**
     * Reads header.getCount() licence records from the stream and applies each one to the
     * registration's license bundle. Returns true when every record has been read.
     */
    boolean ReceiveMobiles(Header header) throws IOException
    {
        // An empty block is never read, so the bundle stays untouched even when the header asks
        // for a rewrite.
        if (header.getCount() == 0)
        {
            return true;
        }

        boolean result = true;

        LicenseBundle licenseBundle = data().registration().getLicenseBundle();
        // A rewrite clears the bundle first, so only the records in this block stay in effect;
        // otherwise they are applied on top of the existing state.
        if (header.isRewrite())
        {
            licenseBundle.clear();
        }

        int i;
        for (i = 0; i < header.getCount(); i++)
        {
            // The first two ints of each record are read only to advance the stream; the fields
            // after them would be misread if these reads were dropped.
            Types.getInt(in());
            Types.getInt(in());
            int licenseActivationDays = Types.getInt(in());
            boolean isActive = Types.getBoolean(in());

            if (isActive)
            {
                licenseBundle.activate(licenseActivationDays);
            }
            else
            {
                licenseBundle.deactivate(licenseActivationDays);
            }
        }

        // The loop always runs to getCount(), so this holds only if the count changes during the
        // loop; a failed read ends the method with an IOException instead.
        if (i != header.getCount())
        {
            result = false;
        }

        return result;
    }

    /**
     * Reads header.getCount() face records and writes each one as a row in DS_Faces and a row in
     * DS_Faces_Accounts, inside a single transaction. Returns false if any SQLite write fails, and
     * then nothing from this block is committed.
     */
    boolean ReceiveFaces(Header header, int build) throws IOException
    {
        // Servers from build 178 send one more field, OwnerDistId, so both the column list and the
        // placeholders grow from 15 to 16 only for those builds. The bind at index 16 below must
        // use the same check.
        String sql = "INSERT INTO DS_Faces (fID, fhID, fName, fShortName, fType, fAddress, "
                + "fJurAddress, fPhone, fVIP, fEMail, fComment, fState, fActiveFlag, fJPFlag, ExId "

                + (build >= 178 ? ", OwnerDistId " : "")

                + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?"
                + (build >= 178 ? ",?" : "") + ");";

        String sqlAccounts = "INSERT INTO DS_Faces_Accounts (fID, fBankName, fBankAccount, "
                + "fCorrAccount, fBIK, fINN, fOKPO, fOKONH, fState) VALUES "
                + "(?,?,?,?,?,?,?,?,?);";

        SQLiteStatement st = db().compileStatement(sql);
        SQLiteStatement stAcc = db().compileStatement(sqlAccounts);

        boolean result = true;

        // The transaction begins before the rewrite deletes, so a failed block also rolls back the
        // clearing of both tables.
        db().beginTransaction();

        SQLiteStatement stDel = null;
        SQLiteStatement stDelAcc = null;

        if (header.isRewrite())
        {
            db().execSQL("DELETE FROM DS_Faces");
            db().execSQL("DELETE FROM DS_Faces_Accounts");
        }
        else
        {
            // Without a rewrite, each incoming fID replaces its old rows: the rows are deleted by
            // id and then inserted again.
            stDel = db().compileStatement("DELETE FROM DS_Faces WHERE fID = ?");
            stDelAcc = db().compileStatement("DELETE FROM DS_Faces_Accounts WHERE fID = ?");
        }

        try
        {
            try
            {
                DataInputStream dis = in();

                // Every record is read from the stream even after a failure, so the stream stays
                // lined up for the next block. Only the database writes are skipped once result is
                // false.
                for (int i = 0; i < header.getCount(); i++)
                {
                    // The read order follows the wire format and differs from the column order.
                    // For example, fhID arrives after fINN but is bound as column 2.
                    int fID = Types.getInt(dis);
                    int fActiveFlag = Types.getInt(dis);
                    int fType = Types.getInt(dis);
                    String fName = Types.getStringUTF16(dis);
                    String fShortName = Types.getStringUTF16(dis);
                    String fAddress = Types.getStringUTF16(dis);
                    String fPhone = Types.getStringUTF16(dis);
                    String fVIP = Types.getStringUTF16(dis);
                    String fEMail = Types.getStringUTF16(dis);
                    String fComment = Types.getStringUTF16(dis);
                    String fBankName = Types.getStringUTF16(dis);
                    String fBankAccount = Types.getStringUTF16(dis);
                    String fCorrAccount = Types.getStringUTF16(dis);
                    String fBIK = Types.getStringUTF16(dis);
                    String fINN = Types.getStringUTF16(dis);
                    int fhID = Types.getInt(dis);
                    String fJurAddress = Types.getStringUTF16(dis);
                    String fOKPO = Types.getStringUTF16(dis);
                    String fOKONH = Types.getStringUTF16(dis);
                    int fJPFlag = Types.getInt(dis);
                    String exId = Types.getStringUTF16(dis);

                    // On servers before build 178 the field is not in the stream, so nothing is
                    // read and -1 is kept only as a local value. It is never bound.
                    int OwnerDistId = (build >= 178) ? Types.getInt(dis) : -1;

                    if (result)
                    {
                        try
                        {
                            if (!header.isRewrite())
                            {
                                stDel.bindLong(1, fID);
                                stDelAcc.bindLong(1, fID);
                                stDel.execute();
                                stDelAcc.execute();
                                stDel.clearBindings();
                                stDelAcc.clearBindings();
                            }

                            st.bindLong(1, fID);
                            st.bindLong(2, fhID);
                            st.bindString(3, fName);
                            st.bindString(4, fShortName);
                            st.bindLong(5, fType);
                            st.bindString(6, fAddress);
                            st.bindString(7, fJurAddress);
                            st.bindString(8, fPhone);
                            st.bindString(9, fVIP);
                            st.bindString(10, fEMail);
                            st.bindString(11, fComment);
                            // The fState columns of both tables are always written as 15 for
                            // received rows.
                            st.bindLong(12, 15L);
                            st.bindLong(13, fActiveFlag);
                            st.bindLong(14, fJPFlag);
                            st.bindString(15, exId);

                            if (build >= 178)
                                st.bindLong(16, OwnerDistId);

                            st.execute();
                            st.clearBindings();

                            stAcc.bindLong(1, fID);
                            stAcc.bindString(2, fBankName);
                            // The parameters follow the column list: fBIK is bound to fCorrAccount
                            // and fCorrAccount to fBIK.
                            stAcc.bindString(3, fBankAccount);
                            stAcc.bindString(4, fBIK);
                            stAcc.bindString(5, fCorrAccount);
                            stAcc.bindString(6, fINN);
                            stAcc.bindString(7, fOKPO);
                            stAcc.bindString(8, fOKONH);
                            stAcc.bindLong(9, 15L);
                            stAcc.execute();
                            stAcc.clearBindings();

                        }
                        catch (SQLiteException e)
                        {
                            // A failed row is logged and stops all later writes for this block,
                            // but reading goes on.
                            Logger.error("CommonSyncProcess", "ReceiveFaces", e);
                            result = false;
                        }
                    }
                }

                // Without setTransactionSuccessful, endTransaction rolls back the deletes and
                // every insert of this block.
                if (result)
                {
                    db().setTransactionSuccessful();
                }
            }

            finally
            {
                // The delete statements are null on a rewrite, so they are closed only when they
                // were compiled.
                if (stDel != null)
                    stDel.close();

                if (stDelAcc != null)
                    stDelAcc.close();

            }
        }

        finally
        {
            st.close();
            stAcc.close();
            // endTransaction runs last, after the statements are closed, and commits or rolls back
            // depending on whether the block was marked successful.
            db().endTransaction();
        }

        return result;
    }

    /**
     * Maps the correction record fields onto DS_OSE_Correction. Each ToReceive call takes the next
     * value from the stream and writes it to the given column index, so the call order is the wire
     * order. For example, CorrectionId is the eighth value received but goes to column 13.
     */
    boolean ReceiveCorrection(Header header, int build) throws IOException
    {
        TableReceive table = new TableReceive("DS_OSE_Correction", header.getCount(), header.isRewrite());
        table.ToReceive(TableReceive.ColumnValueType.R_int, 0, "OwnerDistId");
        table.ToReceive(TableReceive.ColumnValueType.R_string, 1, "GUID");
        table.ToReceive(TableReceive.ColumnValueType.R_int, 2, "AutoPosX");
        table.ToReceive(TableReceive.ColumnValueType.R_int, 3, "AutoPosY");
        table.ToReceive(TableReceive.ColumnValueType.R_int, 4);
        table.ToReceive(TableReceive.ColumnValueType.R_int, 5);
        table.ToReceive(TableReceive.ColumnValueType.R_int, 6);
        table.ToReceive(TableReceive.ColumnValueType.R_int, 13, "CorrectionId");
        table.ToReceive(TableReceive.ColumnValueType.R_int, 7);
        table.ToReceive(TableReceive.ColumnValueType.R_int, 8);
        table.ToReceive(TableReceive.ColumnValueType.R_int, 9);
        table.ToReceive(TableReceive.ColumnValueType.R_int, 10);
        table.ToReceive(TableReceive.ColumnValueType.R_int, 11);
        // Columns 12 and 14 are not sent by the server and are filled with the fixed values 15 and
        // 1.
        table.ToWrite(12, 15);
        table.ToWrite(14, 1);

        // Servers from build 192 append four more int fields. On older builds these must not be
        // registered, or the reader would run into the next record.
        if(build >= 192)
        {
            table.ToReceive(TableReceive.ColumnValueType.R_int, 15);
            table.ToReceive(TableReceive.ColumnValueType.R_int, 16);

            table.ToReceive(TableReceive.ColumnValueType.R_int, 17);
            table.ToReceive(TableReceive.ColumnValueType.R_int, 18);
        }

        return table.Receive(in(), db());
    }

    /**
     * Same scheme as ReceiveCorrection for DS_OSE_Correction_Prices: 17 values are received in
     * column order 0 to 16, and columns 17 and 18 are fixed at 15 and 1.
     */
    boolean ReceiveCorrectionPrices(Header header, int build) throws IOException
    {
        TableReceive table = new TableReceive("DS_OSE_Correction_Prices", header.getCount(), header.isRewrite());
        table.ToReceive(TableReceive.ColumnValueType.R_int, 0, "OwnerDistId");
        table.ToReceive(TableReceive.ColumnValueType.R_string, 1, "GUID");
        table.ToReceive(TableReceive.ColumnValueType.R_int, 2, "AutoPosX");
        table.ToReceive(TableReceive.ColumnValueType.R_int, 3, "AutoPosY");
        table.ToReceive(TableReceive.ColumnValueType.R_int, 4);
        table.ToReceive(TableReceive.ColumnValueType.R_int, 5);
        table.ToReceive(TableReceive.ColumnValueType.R_double, 6);
        table.ToReceive(TableReceive.ColumnValueType.R_int, 7);
        table.ToReceive(TableReceive.ColumnValueType.R_int, 8);
        table.ToReceive(TableReceive.ColumnValueType.R_int, 9, "CorrectionId");
        table.ToReceive(TableReceive.ColumnValueType.R_int, 10);
        table.ToReceive(TableReceive.ColumnValueType.R_int, 11);
        table.ToReceive(TableReceive.ColumnValueType.R_int, 12);
        table.ToReceive(TableReceive.ColumnValueType.R_int, 13);
        table.ToReceive(TableReceive.ColumnValueType.R_double, 14);
        table.ToReceive(TableReceive.ColumnValueType.R_int, 15);
        table.ToReceive(TableReceive.ColumnValueType.R_int, 16);
        table.ToWrite(17, 15);
        table.ToWrite(18, 1);

        return table.Receive(in(), db());
    }

    /**
     * Receives face and item pairs into DS_FacesItemsSales, with the active flag column as the
     * last received field.
     */
    boolean ReceiveFacesItemsSales(Header header) throws IOException
    {
        TableReceive table = new TableReceive("DS_FacesItemsSales", header.getCount(), header.isRewrite());
        table.ToReceive(TableReceive.ColumnValueType.R_int, 0, "Fid");
        table.ToReceive(TableReceive.ColumnValueType.R_int, 1, "iid");
        table.ToReceiveActiveFlag();
        return table.Receive(in(), db());
    }

    /**
     * Returns the handler for a sync command. Handlers already known to the base class are used
     * first. New handlers are cached with setCommandHandler, so each one is built once per command
     * id. Returns null for commands not handled here.
     */
    @Override
    protected TableReceive getCommandHandler(int commandId)
            throws IOException
    {
        TableReceive handler = super.getCommandHandler(commandId);

        if (handler != null)
        {
            setLogDbOperationsStats(handler);
            return handler;
        }

        int userid = agentId();
        int build = data().registration().getServerVersion();

        // The last command is recorded before the switch, so it is set even when no handler is
        // found.
        SyncCommand command = SyncCommand.get(commandId);
        setLastCommand(command);

        // cases are ordinal positions of the sync commands
        switch (command.ordinal())
        {
            case 27:
                handler = new DocTypeReceive(build);
                break;

            case 97:
                handler = new TracksCommand();
                break;

            case 98:
            {
                handler = new MerObjAttributes(build);
            }
            break;
            case 45:
                handler = new SchedulesCommand();
                break;

            // In the supervisor configuration this command gets no handler and null is returned.
            case 33:
                if (!data().getConfig().getVersionInfo().isSupervisor())
                {
                    handler = new MessagesCommand(build, false);
                }
                break;
            case 34:
                handler = new MessagesCommand(build, true);
                break;

            case 36:
                handler = new ReceiverTargets(build);
                break;

            case 81:
                handler = new ReceiverTargetsResults();
                break;

            case 99:
                handler = new DocTypesAssignments();
                break;

            case 100:
                handler = new DocTypeQuestions();
                break;
            case 53:
                handler = new DocumentsCommand(userid, build);
                break;
            case 73:
                handler = new SalesRulesTable(build);
                break;

            case 74:
                handler = new SalesRulesObjectsTable();
                break;

            // Three commands share one SalesRulesCommand handler, but each id caches its own
            // instance.
            case 78:
            case 79:
            case 80:
                handler = new SalesRulesCommand(build);
                break;
            case 75:
                handler = new SaleRulesConditionsTable(build);
                break;
            case 76:
                handler = new SalesRulesUsedTable();
                break;
            case 244:
                handler = new DiscountUsedTable();
                break;
            case 243:
                handler = new SalesRulesSaledHistoryTable();
                break;
            case 83:
                handler = new RoutesCommand(build);
                break;

            case 37:
                handler = new ReceiverAttributes();
                break;

            case 38:
                handler = new ReceiverAttributesValues();
                break;

            case 56:
                handler = new ReceiverMerPointsVisitsTables(userid, build);
                break;
            case 40:
                handler = new FacesAttributesReceiver(build);
                break;

            case 60:
                handler = new DocsAttachmentsTableReceive(db(), build);
                break;

            case 61:
                handler = new DocsAttachmentsWithUrlsTableReceive(db(), build);
                break;

            case 249:
                handler = new MessagesAttachmentsTableReceive(db());
                break;

            case 69:
                handler = new ObjectsImagesTableReceive(db());
                break;

            case 94:
                handler = new SalesHistoryTableReceive();
                break;

            case 93:
                handler = new IdsCommand();
                break;

            case 96:
                handler = new MobileUsersTableReceive();
                break;

            case 95:
                handler = new ScriptUsedCommand(build);
                break;

            case 181:
                handler = new PlanogramsReceive();
                break;

            case 127:
                handler = new DocsLinksTableReceive();
                break;

            case 126:
                handler = new DocsAttachmentsAttributesTableReceive();
                break;

            case 118:
                handler = new AutosubstitutionTableReceiver();
                break;

            case 111:
                handler = new SysProfileReceive();
                break;

            case 128:
                handler = new UserDocsMappingTableReceive(build);
                break;

            case 64:
                handler = new EventsFilesReceiveCommand(db(), build);
                break;

            case 101:
                handler = new ActionLogReceive();
                break;

            case 252:
                handler = new SurveyResultsAttachmentsReceive(db(), build);
                break;

            case 251:
                handler = new SurveyResultsReceive();
                break;

            case 250:
                handler = new SurveysReceive();
                break;
            // This command uses a table description supplied by SurveysReceive rather than a new
            // receiver class.
            case 255:
                handler = SurveysReceive.getSurveyAvailableTable();
                break;
        }

        // Only a handler that was found is cached; a null result is looked up again on the next
        // call.
        if (handler != null)
        {
            setCommandHandler(commandId, handler);
            setLogDbOperationsStats(handler);
        }

        return handler;
    }
}
