/*
 * Builds fresh lists of JavaFX file chooser filters. DialogFactory adds the keystore list to its
 * keystore open dialog.
 */
package de.drariren.bea.beaToolkit.ui;

import java.util.ArrayList;
import java.util.List;

import javafx.stage.FileChooser.ExtensionFilter;

public class FileExtensionFilter
{

	public static List<ExtensionFilter> getCommonFilter()
	{
		List<ExtensionFilter> result = new ArrayList<>();

		result.add(new ExtensionFilter("Alle Dateien", "*.*"));

		return result;
	}


	public static List<ExtensionFilter> getKeyStoreFilter()
	{
		List<ExtensionFilter> result = new ArrayList<>();

		// Each call returns a new mutable list, so callers may change it without affecting others.
		result.add(new ExtensionFilter("Keystores", "*.jks", "*.p12", "*.pfx"));
		result.add(new ExtensionFilter("Zertifikate", "*.crt", "*.cer"));

		return result;
	}
}
