package ru.pelraro.android.optimum.logic.gps.routing;

/**
 * Исключение- нет текущих коорданат телефона
 */
@SuppressWarnings("serial")
public class NoCurrentCoordinatesException extends Exception {
}
