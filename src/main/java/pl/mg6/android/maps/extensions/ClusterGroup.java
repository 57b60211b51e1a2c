package pl.mg6.android.maps.extensions;

/**
 * Constants for predefined cluster group ids.
 */
public final class ClusterGroup {
    /** Default group for markers and clusters (id = 0). */
    public static final int DEFAULT = 0;
    /** First user defined group (id = 1). */
    public static final int FIRST_USER = 1;
    /** Group for markers which should not be clustered (id = -1). */
    public static final int NOT_CLUSTERED = -1;

    // no instances allowed
    private ClusterGroup() { }
}
