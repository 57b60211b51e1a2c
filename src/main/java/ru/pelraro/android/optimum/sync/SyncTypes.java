/*
 * Integer codes that name sync operations, a lookup that turns a code into a localized label
 * through Android string resources, and a test for which codes count as a default sync. Codes may
 * be negative, as MiniSyncAttachmentsToS3 (-1002) and Skynet (-2001) show.
 */
package ru.pelraro.android.optimum.sync;

import android.content.Context;

/**
 * Types of sync operations.
 */
public class SyncTypes {
    
    public static final int Default = 100;
    public static final int DefaultFull = 101;
    public static final int PasswordsSynchronization = 102;
    public static final int TerritoryEditing = 103;
    public static final int RouteServiceMatrix = 104;
    public static final int EventSend = 105;
    public static final int MiniSyncVisit = 1001;
    public static final int MiniSyncAttachments = 1002;
    public static final int MiniSyncAttachmentsToS3 = -1002;
    public static final int Skynet = -2001;



    /**
     * DefaultFull (101) has no case of its own, so it falls through to the default branch and gets
     * the same label as Default, as does any unknown code; context must be non-null, since every
     * branch calls it.
     */
    public static String getName(Context context, int type) {
        switch (type) {
            case Default:
                return context.getString(R.string.sync_type_default);
            case PasswordsSynchronization:
                return context.getString(R.string.sync_type_password);
            case TerritoryEditing:
                return context.getString(R.string.sync_type_territory);
            case RouteServiceMatrix:
                return context.getString(R.string.sync_type_route_service);
            case EventSend:
                return context.getString(R.string.sync_type_event);
			case MiniSyncVisit:
				return context.getString(R.string.sync_type_mini_visit);
			case MiniSyncAttachments:
				return context.getString(R.string.sync_type_mini_attachments);
			case MiniSyncAttachmentsToS3:
				return context.getString(R.string.sync_type_mini_attachments_to_s3);
            case Skynet:
            	return context.getString(R.string.sync_type_skynet);
			default:
                return context.getString(R.string.sync_type_default);
        }
    }

    /**
     * True for -1, 100 and 101 only; -1 has no named constant here, and 1001 gives false.
     */
    public static boolean isDefault(int tookplace) {
        return tookplace == -1 || tookplace == Default || tookplace == DefaultFull;
    }
}
