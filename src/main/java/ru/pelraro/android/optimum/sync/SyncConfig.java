/*
 * Carries the settings of one sync run and, through static fields, the process-wide sync services.
 * Instances come only from Builder, which fills one private config object, or from the Parcel
 * constructor via CREATOR. writeToParcel and that constructor must keep the same field order. The
 * options manager, process creator and connection parameters are plain static fields, so each must
 * be set before anything reads it; until then, its getter returns null.
 */
package ru.pelraro.android.optimum.sync;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import ru.pelraro.android.optimum.common.VersionInfo;

@SuppressWarnings("UnusedDeclaration")
public class SyncConfig implements Parcelable {

    private boolean isAuto = false;
    private int agentId;
    /**
     * Stays -1 until setType is called; equals compares this value.
     */
    private int type = -1;
    private int databaseId;
    private boolean isFull;
    private String password;
    private Bundle args;

    private VersionInfo versionInfo;

    private SyncConfig() {
    }

    public static class Builder {

        /**
         * Every setter writes into this one object, and build returns it without copying. A setter
         * called after build therefore changes the built config, and calling build twice returns
         * the same instance.
         */
        private SyncConfig config = new SyncConfig();

        /**
         * databaseId and isFull are required. Everything else keeps its default: type -1, isAuto
         * false, agentId 0 and null references.
         */
        public Builder(int databaseId, boolean isFull) {
            config.databaseId = databaseId;
            config.isFull = isFull;
        }

        public Builder setType(int type) {
            config.type = type;
            return this;
        }

        public Builder setPassword(String password) {
            config.password = password;
            return this;
        }

        public Builder setIsAuto(boolean isAuto) {
            config.isAuto = isAuto;
            return this;
        }

        public Builder setAgentId(int agentId) {
            config.agentId = agentId;
            return this;
        }

        public Builder setVersionInfo(VersionInfo versionInfo) {
            config.versionInfo = versionInfo;
            return this;
        }

        public Builder setAdditionalArgs(Bundle additionalArgs) {
            config.args = additionalArgs;
            return this;
        }

        public SyncConfig build() {
            return config;
        }
    }

    private static IOptionsManager sOptionsManager;
    private static ISyncProcessCreator sProcessCreator;
    private static IConnectionParams sConnectionParams;

    public static void setOptionsManager(IOptionsManager optionsManager) {
        sOptionsManager = optionsManager;
    }

    public static IOptionsManager getOptionsManager() {
        return sOptionsManager;
    }

    public static void setProcessCreator(ISyncProcessCreator creator) {
        sProcessCreator = creator;
    }

    public static ISyncProcessCreator getProcessCreator() {
        return sProcessCreator;
    }

    public static void setConnectionParams(IConnectionParams params) {
        sConnectionParams = params;
    }

    public static IConnectionParams getConnectionParams() {
        return sConnectionParams;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SyncConfig syncConfig = (SyncConfig) o;

        // Only isFull and type are compared, and database, agent, password and the other fields
        // are ignored. For example, two full configs of type 3 for databases 1 and 2 are equal.
        if (isFull != syncConfig.isFull) return false;
        if (type != syncConfig.type) return false;

        return true;
    }

    public int getDatabaseId() {
        return databaseId;
    }

    public boolean isFull() {
        return isFull;
    }

    /**
     * Package-private, so only code in the sync package can read the type.
     */
    int getType() {
        return type;
    }

    public String getPassword() {
        return password;
    }

    public boolean isAuto() {
        return isAuto;
    }

    public int getAgentId() {
        return agentId;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public Bundle getAdditionalArgs() {
        return args;
    }

    private SyncConfig(Parcel in) {
        databaseId = in.readInt();
        agentId = in.readInt();
        // Each boolean takes one byte, 1 for true and 0 for false, matching writeToParcel.
        isFull = in.readByte() != 0;
        isAuto = in.readByte() != 0;
        type = in.readInt();
        versionInfo = (VersionInfo) in.readSerializable();
        password = in.readString();
        args = in.readBundle();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor exactly: databaseId, agentId, isFull,
        // isAuto, type, versionInfo, password, args. Moving a field on one side shifts every later
        // field.
        dest.writeInt(databaseId);
        dest.writeInt(agentId);
        dest.writeByte((byte) (isFull ? 1 : 0));
        dest.writeByte((byte) (isAuto ? 1 : 0));
        dest.writeInt(type);
        dest.writeSerializable(versionInfo);
        dest.writeString(password);
        dest.writeBundle(args);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SyncConfig> CREATOR = new Creator<SyncConfig>() {
        @Override
        public SyncConfig createFromParcel(Parcel in) {
            return new SyncConfig(in);
        }

        @Override
        public SyncConfig[] newArray(int size) {
            return new SyncConfig[size];
        }
    };
}
