package ru.pelraro.android.optimum.logic.gps.routing;

/**
 * Исключение- нет точек с координатами для построение маршрута.
 */
@SuppressWarnings("serial")
public class NoPointsWithCoordinatesException extends Exception {
}
