package ru.pelraro.android.optimum.common;

/**
 * Exception notifies that application cannot operate without SD card
 * 
 */
public class NoSdCardException extends Exception {

}
