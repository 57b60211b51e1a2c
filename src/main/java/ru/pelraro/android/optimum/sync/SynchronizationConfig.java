/*
 * Holds the settings for one synchronization run and turns them into bytes and back. Instances are
 * built only through the nested Builder. Its setters write straight into a single config object,
 * and build hands out that same object. The copy constructor of Builder starts a new config from
 * an existing one, sharing its field references. serialize and deserialize use standard Java
 * object serialization, and deserialize reports every failure as null. equals looks at only two
 * fields, so configs for different databases can compare equal.
 */
package ru.pelraro.android.optimum.sync;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.VersionInfo;
import ru.pelraro.android.optimum.common.network.NetworkAddress;
import ru.pelraro.android.optimum.common.options.IOptionsManager;
import ru.pelraro.android.optimum.sync.common.IAttributeIdsProvider;
import ru.pelraro.android.optimum.sync.common.IDocumentAvailableChecker;
import ru.pelraro.android.optimum.sync.common.IPathProvider;
import ru.pelraro.android.optimum.sync.common.SyncChangeAtom;
import ru.pelraro.android.optimum.sync.process.SyncProcess.Type;

public class SynchronizationConfig implements Serializable {

  /**
   * Bytes from serialize can be read back only while this value matches; a mismatch raises
   * InvalidClassException, which deserialize catches and turns into null.
   */
  private static final long serialVersionUID = 7595381032213852099L;

  /**
   * Default for attrMaxAllowedTimeDivergence; this constant is read nowhere else in the class.
   */
  private static final int ALLOWED_DIVERGENCE_IN_MINUTES = 5;

  /**
   * databaseId and isFull have no setters; only the two Builder constructors assign them.
   */
  private int databaseId;

  private boolean isFull;

  /**
   * Builder(int, boolean) leaves this at Type.Default unless setType is called.
   */
  private Type type = Type.Default;

  private String password;

  private String sessionId;

  private int[] balanceOwners;

  private boolean isAuto = false;

  /**
   * Holds a single id. It is written by setAgentsId and read by getAgentId.
   */
  private int agents;

  private int typeOwnFirm;

  /**
   * May stay null when setNetworkAddresses is never called; the getter hides that case.
   */
  private ArrayList<NetworkAddress> availableNetworkAddresses;

  private int networkTimeout;

  private String protectedModeCode;

  private boolean isSslEnabled;

  private boolean isSdCardMounted;

  private boolean isVpnEnabled;

  private Date routeByMatrixDate;

  private ArrayList<Integer> routeByMatrixAgents;

  private SyncChangeAtom[] territoryChangesAtoms;

  private IDocumentAvailableChecker docAvailableChecker;

  private HistoryCleaner.Params historyCleanerParams;

  /**
   * Stays 0 unless setAttrGprsMaxFileSize is called.
   */
  private int attrGprsMaxFileSize = 0;

  private int attrMaxAllowedTimeDivergence = ALLOWED_DIVERGENCE_IN_MINUTES;

  private boolean attrUseTrimOrdersMode = false;

  private boolean attrSyncImagesGprs = false;

  private String attrSyncPeriodParam;
  
  /**
   * Defaults to true, unlike the other attr flags, which default to false.
   */
  private boolean attrRequiredWorkingDays = true;
  
  private boolean isNeedSendSyncLogs = false;

  /**
   * writeObject throws NotSerializableException if this or any other non-null reference field
   * holds an object whose class is not Serializable.
   */
  private IOptionsManager optionsManager;

  private IAttributeIdsProvider attributeProvider;

  private IPathProvider pathProvider;

  private VersionInfo versionInfo;
  
  private VersionInfo cameraVersionInfo;

  /**
   * Private, so outside code gets instances only from Builder or deserialize.
   */
  private SynchronizationConfig() {
  }
  
  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null || getClass() != other.getClass()) return false;
    SynchronizationConfig that = (SynchronizationConfig) other;
    // Only isFull and type are compared. For example, configs for database 1 and database 2, both
    // full and Type.Default, are equal.
    return isFull == that.isFull && type == that.type;
  }

  public int getDatabaseId() {
    return databaseId;
  }

  public boolean isFull() {
    return isFull;
  }

  public Type getType() {
    return type;
  }

  public String getPassword() {
    return password;
  }

  public String getSessionId() {
    return sessionId;
  }

  /**
   * Returns the stored array itself, so writes into it by a caller change this config.
   */
  public int[] getBalanceOwners() {
    return balanceOwners;
  }

  public boolean isAuto() {
    return isAuto;
  }

  public int getAgentId() {
    return agents;
  }

  public ArrayList<NetworkAddress> getAvailableNetworkAddresses() {
    // A null field yields a new empty list on every call. Items added to that list are not kept,
    // so two calls each see an empty list.
    if (availableNetworkAddresses == null) {
      return new ArrayList<>();
    }
    return availableNetworkAddresses;
  }

  public int getTypeOwnFirm() {
    return typeOwnFirm;
  }

  public int getNetworkTimeout() {
    return networkTimeout;
  }

  public String getProtectedModeCode() {
    return protectedModeCode;
  }

  public boolean isSslEnabled() {
    return isSslEnabled;
  }

  public boolean isSdCardMounted() {
    return isSdCardMounted;
  }

  public boolean isVpnEnabled() {
    return isVpnEnabled;
  }

  public Date getRouteByMatrixDate() {
    return routeByMatrixDate;
  }

  public ArrayList<Integer> getRouteByMatrixAgents() {
    return routeByMatrixAgents;
  }

  public SyncChangeAtom[] getTerritoryChangesAtoms() {
    return territoryChangesAtoms;
  }

  public int getAttrGprsMaxFileSize() {
    return attrGprsMaxFileSize;
  }

  public int getAttrMaxAllowedTimeDivergence() {
    return attrMaxAllowedTimeDivergence;
  }

  public boolean isAttrSyncImagesGprs() {
    return attrSyncImagesGprs;
  }

  public String getAttrSyncPeriodParam() {
    return attrSyncPeriodParam;
  }
  
  public boolean isRequiredWorkingDays() {
	  return attrRequiredWorkingDays;
  }

  public boolean isUsingTrimOrdersMode() {return attrUseTrimOrdersMode;}

  public IDocumentAvailableChecker getDocAvailableChecker() {
    return docAvailableChecker;
  }

  public HistoryCleaner.Params getHistoryCleanerParams() {
    return historyCleanerParams;
  }

  public IOptionsManager getOptionsManager() {
    return optionsManager;
  }

  public IAttributeIdsProvider getAttributeIdsProvider() {
    return attributeProvider;
  }

  public IPathProvider getPathProvider() {
    return pathProvider;
  }

  public VersionInfo getVersionInfo() {
    return versionInfo;
  }
  
  public VersionInfo getCameraVersionInfo() { return cameraVersionInfo; }

  public boolean isNeedSendSyncLogs () {
    return isNeedSendSyncLogs;
  }

  public static byte[] serialize(SynchronizationConfig config) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ObjectOutputStream os = new ObjectOutputStream(out);
    // A null config is written as a null reference. The bytes are then non-empty, and deserialize
    // returns null for them.
    os.writeObject(config);

    return out.toByteArray();
  }

  /**
   * Returns null in several cases: for null or zero-length input without opening a stream, and
   * when reading fails with IOException or ClassNotFoundException after printing the stack trace.
   * Callers cannot tell absent data from a failed read. Bytes that hold some other object type
   * make the cast throw ClassCastException, which is not caught.
   */
  public static SynchronizationConfig deserialize(byte[] array) {
    if (array == null || array.length == 0) return null;
    SynchronizationConfig config = null;
    ByteArrayInputStream bis = new ByteArrayInputStream(array);
    ObjectInputStream ois;
    try {
      ois = new ObjectInputStream(bis);
      config = (SynchronizationConfig) ois.readObject();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
    return config;
  }

  public static class Builder {
    /**
     * The one config being filled. build returns this same object, so setter calls made after
     * build still change the returned config, and a second build returns it again.
     */
    private SynchronizationConfig config;

    /**
     * All fields other than databaseId and isFull keep their declared defaults: the type is
     * Default, the time divergence is 5, and required working days is true.
     */
    public Builder(int id, boolean full) {
      config = new SynchronizationConfig();
      config.databaseId = id;
      config.isFull = full;
    }

    /**
     * Copies every field of the given config into a new one. Arrays, lists, dates and provider
     * objects are shared, not duplicated, so changing the contents of one shows in the other.
     * Setters called afterwards replace single fields of the copy without touching the source.
     */
    public Builder(SynchronizationConfig config) {
      this.config = new SynchronizationConfig();
      this.config.databaseId = config.getDatabaseId();
      this.config.isFull = config.isFull();
      this.config.type = config.getType();
      this.config.versionInfo = config.getVersionInfo();
      this.config.password = config.getPassword();
      this.config.sessionId = config.getSessionId();
      this.config.balanceOwners = config.getBalanceOwners();
      this.config.isAuto = config.isAuto();
      this.config.agents = config.getAgentId();
      this.config.typeOwnFirm = config.getTypeOwnFirm();
      // Goes through the getter, so a null list in the source becomes a new empty list in the
      // copy, which then never reports null here.
      this.config.availableNetworkAddresses = config.getAvailableNetworkAddresses();
      this.config.networkTimeout = config.getNetworkTimeout();
      this.config.protectedModeCode = config.getProtectedModeCode();
      this.config.isSslEnabled = config.isSslEnabled();
      this.config.isSdCardMounted = config.isSdCardMounted();
      this.config.isVpnEnabled = config.isVpnEnabled();
      this.config.routeByMatrixDate = config.getRouteByMatrixDate();
      this.config.routeByMatrixAgents = config.getRouteByMatrixAgents();
      this.config.territoryChangesAtoms = config.getTerritoryChangesAtoms();
      this.config.docAvailableChecker = config.getDocAvailableChecker();
      this.config.historyCleanerParams = config.getHistoryCleanerParams();
      this.config.optionsManager = config.getOptionsManager();
      this.config.attributeProvider = config.getAttributeIdsProvider();
      this.config.pathProvider = config.getPathProvider();
      this.config.attrGprsMaxFileSize = config.getAttrGprsMaxFileSize();
      this.config.attrMaxAllowedTimeDivergence = config.getAttrMaxAllowedTimeDivergence();
      this.config.attrSyncImagesGprs = config.isAttrSyncImagesGprs();
      this.config.attrSyncPeriodParam = config.getAttrSyncPeriodParam();
      this.config.attrRequiredWorkingDays = config.isRequiredWorkingDays();
      this.config.isNeedSendSyncLogs = config.isNeedSendSyncLogs();
      this.config.attrUseTrimOrdersMode = config.isUsingTrimOrdersMode();
      this.config.cameraVersionInfo = config.getCameraVersionInfo();
    }

    public Builder setType(Type type) {
      config.type = type;
      return this;
    }

    public Builder setPassword(String password) {
      config.password = password;
      return this;
    }

    public Builder setSessionId(String sessionId) {
      config.sessionId = sessionId;
      return this;
    }

    public Builder setBalanceOwners(int[] balanceOwners) {
      config.balanceOwners = balanceOwners;
      return this;
    }

    public Builder setIsAuto(boolean isAuto) {
      config.isAuto = isAuto;
      return this;
    }

    public Builder setAgentsId(int id) {
      config.agents = id;
      return this;
    }

    /**
     * The list is stored as given; a null argument brings back the empty-list fallback in the
     * getter.
     */
    public Builder setNetworkAddresses(ArrayList<NetworkAddress> networkAddresses) {
      config.availableNetworkAddresses = networkAddresses;
      return this;
    }

    public Builder setTypeOwnFirm(int typeOwnFirm) {
      config.typeOwnFirm = typeOwnFirm;
      return this;
    }

    public Builder setNetworkTimeout(int timeout) {
      config.networkTimeout = timeout;
      return this;
    }

    public Builder setProtectedModeCode(String code) {
      config.protectedModeCode = code;
      return this;
    }

    public Builder setSslEnabled(boolean isEnabled) {
      config.isSslEnabled = isEnabled;
      return this;
    }

    public Builder setSdCardMounted(boolean isMounted) {
      config.isSdCardMounted = isMounted;
      return this;
    }

    public Builder setVpnEnabled(boolean isEnabled) {
      config.isVpnEnabled = isEnabled;
      return this;
    }

    public Builder setRouteByMatrixDate(Date date) {
      config.routeByMatrixDate = date;
      return this;
    }

    public Builder setRouteByMatrixAgents(ArrayList<Integer> agents) {
      config.routeByMatrixAgents = agents;
      return this;
    }

    public Builder setTerritoryChangesAtoms(SyncChangeAtom[] atoms) {
      config.territoryChangesAtoms = atoms;
      return this;
    }

    public Builder setAttrGprsMaxFileSize(int attrGprsMaxFileSize) {
      this.config.attrGprsMaxFileSize = attrGprsMaxFileSize;
      return this;
    }

    /**
     * The value is stored as given, with no range check, and it replaces the default of 5.
     */
    public Builder setAttrMaxAllowedTimeDivergence(int attrMaxAllowedTimeDivergence) {
      this.config.attrMaxAllowedTimeDivergence = attrMaxAllowedTimeDivergence;
      return this;
    }

    public Builder setAttrSyncImagesGprs(boolean attrSyncImagesGprs) {
      this.config.attrSyncImagesGprs = attrSyncImagesGprs;
      return this;
    }

    public Builder setAttrSyncPeriodParam(String attrSyncPeriodParam) {
      this.config.attrSyncPeriodParam = attrSyncPeriodParam;
      return this;
    }

    public Builder setAttrRequiredWorkingDays(boolean value) {
      this.config.attrRequiredWorkingDays = value;
      return this;
    }

    public Builder setIsNeedSendSyncLogs(boolean isNeedSendSyncLogs) {
      this.config.isNeedSendSyncLogs = isNeedSendSyncLogs;
      return this;
    }

    public Builder setAttrUseTrimOrdersMode(boolean useTrimOrdersMode) {
      this.config.attrUseTrimOrdersMode = useTrimOrdersMode;
      return this;
    }

    public Builder setDocumentAvailableChecker(IDocumentAvailableChecker checker) {
      config.docAvailableChecker = checker;
      return this;
    }

    public Builder  setHistoryCleanerParams(HistoryCleaner.Params params) {
      config.historyCleanerParams = params;
      return this;
    }

    public Builder setOptionsManager(IOptionsManager optionsManager) {
      config.optionsManager = optionsManager;
      return this;
    }

    public Builder setAttributeIdsProvider(IAttributeIdsProvider provider) {
      config.attributeProvider = provider;
      return this;
    }

    public Builder setPathProvider(IPathProvider pathProvider) {
      config.pathProvider = pathProvider;
      return this;
    }

    public Builder setVersionInfo(VersionInfo versionInfo) {
      config.versionInfo = versionInfo;
      return this;
    }

    public Builder setCameraVersionInfo(VersionInfo versionInfo) {
      config.cameraVersionInfo = versionInfo;
      return this;
    }

    /**
     * Returns the builder's live config rather than a copy; see the note on the config field.
     */
    public SynchronizationConfig build(){
      return config;
    }

  }

}
