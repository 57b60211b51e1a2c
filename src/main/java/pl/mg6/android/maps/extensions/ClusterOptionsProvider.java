package pl.mg6.android.maps.extensions;

import java.util.List;

/**
 * Provides options for a cluster.
 */
public interface ClusterOptionsProvider {
    /**
     * Returns options for a cluster made of the given markers.
     *
     * @param markers markers within the cluster
     * @return options for the cluster
     */
    ClusterOptions getClusterOptions(List<Marker> markers);
}
