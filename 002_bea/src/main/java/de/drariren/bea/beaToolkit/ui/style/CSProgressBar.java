package de.drariren.bea.beaToolkit.ui.style;

import javafx.scene.control.ProgressBar;

/**
 * Custom Styled JavaFX Progressbar class.
 *
 */
public class CSProgressBar extends ProgressBar
{

	/**
	 * Custom Styled JavaFX Progressbar constructor.
	 *
	 */
	public CSProgressBar()
	{
		super();
		// Lets keyboard focus reach the bar; the size is only preferred, so layouts may change it.
		this.setFocusTraversable(true);
		this.setPrefHeight(36);
		this.setPrefWidth(400);
	}

}
