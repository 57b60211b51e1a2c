package ru.pelraro.android.optimum.common;

/**
 * General exception for situations, when some registration failed.
 */
public class UnableToRegisterException extends Exception {}
