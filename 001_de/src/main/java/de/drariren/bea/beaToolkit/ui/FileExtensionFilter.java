/*
 * Static helpers that build a new, mutable list of JavaFX file chooser extension filters on each
 * call, either a catch-all or key store plus certificate files; the private constructor prevents
 * instances.
 */
package de.drariren.bea.beaToolkit.ui;

import java.util.ArrayList;
import java.util.List;

import javafx.stage.FileChooser;

public class FileExtensionFilter {
	
	
	private FileExtensionFilter()
	{
	}
	
	public static List<FileChooser.ExtensionFilter> getCommonFilter()
	{
		List<FileChooser.ExtensionFilter> result = new ArrayList<>();
		result.add(new FileChooser.ExtensionFilter("Alle Dateien", "*.*"));
		return result;
	}
	
	public static List<FileChooser.ExtensionFilter> getKeyStoreFilter()
	{
		List<FileChooser.ExtensionFilter> result = new ArrayList<>();
		result.add(new FileChooser.ExtensionFilter("Keystores", "*.jks", "*.p12", "*.pfx"));
		result.add(new FileChooser.ExtensionFilter("Zertifikate", "*.crt", "*.cer"));
		return result;
	}
	

}
