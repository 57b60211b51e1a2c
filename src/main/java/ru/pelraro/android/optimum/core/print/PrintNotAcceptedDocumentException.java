/*
 * Checked exception carrying no message; only a no-argument constructor exists.
 */
package ru.pelraro.android.optimum.core.print;

public class PrintNotAcceptedDocumentException extends Exception{
    public PrintNotAcceptedDocumentException(){
        super();
    }
}
