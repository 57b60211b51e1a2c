package ru.pelraro.android.optimum.common;

/**
 * Observes whether there is a change in the state of the load process or there
 * is some event, within one process.
 * 
 * 
 */
public interface IProgressListener
{
	/**
	 * Called with one line of progress text; onComplete ends the process.
	 */
	public void onProgress( String line );
	public void onComplete( Exception exception );
}
