package de.drariren.bea.beaToolkit.ui.style;

import javafx.scene.control.Label;

/**
 * Custom Styled JavaFX Label class.
 *
 */
public class CSLabel extends Label
{

	/**
	 * Custom Styled JavaFX Label constructor.
	 *
	 */
	public CSLabel()
	{
		super();
		// Unlike a plain Label, this one can receive keyboard focus, and long text wraps.
		this.setFocusTraversable(true);
		this.setWrapText(true);
	}

	/**
	 * Custom Styled JavaFX Label constructor.
	 *
	 */
	public CSLabel(String _value)
	{
		super();
		this.setFocusTraversable(true);
		this.setWrapText(true);
		this.setText(_value);
	}

}
