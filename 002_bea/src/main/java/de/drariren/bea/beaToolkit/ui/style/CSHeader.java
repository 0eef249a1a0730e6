package de.drariren.bea.beaToolkit.ui.style;

import javafx.scene.control.Label;

/**
 * Custom Styled JavaFX Header class.
 *
 */
public class CSHeader extends Label
{

	/**
	 * Custom Styled JavaFX Header constructor.
	 *
	 */
	public CSHeader()
	{
		super();
		this.setStyle("-fx-font-weight: bold; -fx-font-size: 14px;");
		// Labels take no keyboard focus by default; this lets Tab navigation stop on the header.
		this.setFocusTraversable(true);
		this.setWrapText(true);
	}

}
