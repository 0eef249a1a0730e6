/*
 * Maps alert kinds to classpath image paths, which toString returns.
 */
package de.drariren.bea.beaToolkit.ui;

public enum IconPath {
	ERROR("/images/error.png"), 
	WARNING("/images/warning.png"), 
	INFO("/images/info.png"), 
	QUESTION("/images/question.png");
	
	private String path;
	
	private IconPath(String path) {
		this.path = path;
	}
	
	@Override
	public String toString()
	{
		return path;
	}
}
