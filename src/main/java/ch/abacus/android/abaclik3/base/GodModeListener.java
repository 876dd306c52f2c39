/*
 * Receives the new active state each time the detector toggles it.
 */
package ch.abacus.android.abaclik3.base;

public interface GodModeListener {

	public void onChange(boolean active);

}
