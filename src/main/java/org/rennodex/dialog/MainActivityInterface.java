/*
 * Declares two methods for implementers: a search that takes a pattern, and a login check.
 */
package org.rennodex.dialog;

public abstract interface MainActivityInterface {

	public abstract void Ricerca(CharSequence patternRicerca);

	public abstract void checkLogin();

}
