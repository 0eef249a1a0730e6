/*
 * Chooses the thread that showDialog(StartType) shows a dialog in.
 */
package de.drariren.bea.beaToolkit.ui;

public enum StartType {
	IN_NEW_THREAD,
	IN_CURRENT_THREAD
}
