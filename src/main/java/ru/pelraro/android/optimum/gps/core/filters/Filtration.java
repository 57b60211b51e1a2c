/*
 * Runs each incoming point through a fixed chain of filters, stops at the first one that returns
 * null, and logs a one-line summary keyed by each filter's first letter. CoarseFilter and
 * TimeDiffFilter receive this object, and CoarseFilter queries isStand, which reads the
 * StandsFilter later in the chain. In visit-confirming mode, filters that return false from
 * usedInConfirmingVisit are skipped, and resetUnusedInConfirmingVisitFilters clears exactly those.
 * loadFilters must run before filtering, or the chain is empty and points pass unchanged.
 */
package ru.pelraro.android.optimum.gps.core.filters;

import java.util.ArrayList;

import ru.pelraro.android.optimum.gps.core.Acceleration;
import ru.pelraro.android.optimum.gps.core.CoreCoordinate;
import ru.pelraro.android.optimum.gps.core.log.LoggerGPSCore;

/**
 * Responsible for selection of useful coordinates.
 *
 * It use time, accuracy, speed, course, and new/previous GPS points.
 */
public class Filtration {

    private final static String TAG = "Filtration";

    private StandsFilter _standsFilter;

    /**
     * The order of entries is the order in which each point visits them; the constructor with
     * arguments fills it.
     */
    protected ArrayList<IFilter> _filters;

    /**
     * use {@link #loadFilters(CoreCoordinate, int, boolean, boolean, IFiltrationHelper)}
     */
    public Filtration(){
        _filters = new ArrayList<>();
    }

    public Filtration(CoreCoordinate coordinate,
                      int minAccuracy,
                      boolean accelerationStand,
                      boolean coordinateStands,
                      IFiltrationHelper helper) {
        this();

        loadFilters(coordinate, minAccuracy, accelerationStand, coordinateStands, helper);
    }

    public void loadFilters(CoreCoordinate coordinate, int minAccuracy,
                            boolean accelerationStand, boolean coordinateStands,
                            IFiltrationHelper helper) {
        // order is important for right working
        _filters.add(new AccuracyFilter(minAccuracy));
        _filters.add(new CoarseFilter(coordinate, this));
        _filters.add(new TimeDiffFilter(coordinate, this));
        _filters.add(new SpeedFilter(coordinate));
        _filters.add(new AccelerationFilter(coordinate));
        // Kept in its own field so that acceleration updates and stand queries can reach it
        // directly.
        _filters.add(_standsFilter = new StandsFilter(accelerationStand, coordinateStands, helper));
        _filters.add(new SmoothFilter(coordinate));
        _filters.add(new FreqFilter(coordinate));
        _filters.add(new DiagnosticFilter(coordinate));
    }

    /**
     * Is executing filters on component point
     *
     * @param coordinate
     * @return null if must be rejected
     */
    public CoreCoordinate filter(CoreCoordinate coordinate, boolean isConfirmingVisit) {
        @SuppressWarnings("StringBufferMayBeStringBuilder") StringBuilder sb = new StringBuilder();
        try {
            for (IFilter filter : _filters) {
                // Reduces to isConfirmingVisit && !filter.usedInConfirmingVisit(): a filter is
                // skipped only in confirming mode, and only when it opts out.
                if (isConfirmingVisit && (!isConfirmingVisit || !filter.usedInConfirmingVisit())){
                    continue;
                }
                coordinate = filter.filter(coordinate);

                String res;
                // StandsFilter reports its standing state instead of YES or NO, for example
                // "STAND(acc)(coord)".
                if (filter instanceof StandsFilter) {
                    StandsFilter f = (StandsFilter) filter;
                    if (f.isStand()) {
                        res = "STAND";
                        if (f.isStandByAccelerations()) {
                            res += "(acc)";
                        }
                        if (f.isStandByCoordinates()) {
                            res += "(coord)";
                        }
                    } else {
                        res = "NOT STAND";
                    }
                } else {
                    res = (coordinate == null) ? "NO" : "YES";
                }

                // Example summary: "A - YES, C - NO".
                sb.append(filter.getName().charAt(0)).append(" - ").append(res);
                if (_filters.indexOf(filter) != (_filters.size() - 1)) {
                    sb.append(", ");
                }

                if (coordinate == null) {
                    break;
                }
            }
        } catch (ClassCastException e) {
            LoggerGPSCore.error(TAG, "Filters order is wrong, ", e);
        } finally {
            // The summary is logged even when the loop ends early or throws.
            LoggerGPSCore.info(TAG, sb.toString());
        }
        return coordinate;
    }

    public void updateAcceleration(Acceleration acc){
        // Before loadFilters there is no StandsFilter, so the update is dropped and isStand gives
        // false.
        if(_standsFilter != null) {
            _standsFilter.updateAcceleration(acc);
        }
    }

    public void resetUnusedInConfirmingVisitFilters(){
        for (IFilter filter : _filters) {
            if(!filter.usedInConfirmingVisit()){
                filter.reset();
            }
        }
    }

    public boolean isStand(){
        return _standsFilter != null && _standsFilter.isStand();
    }
}
