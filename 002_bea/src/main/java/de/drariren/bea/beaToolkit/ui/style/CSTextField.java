package de.drariren.bea.beaToolkit.ui.style;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextField;

/**
 * Custom Styled JavaFX TextField class.
 *
 */
public class CSTextField extends TextField
{

	/**
	 * Maximum text length; 0 means any length is allowed.
	 */
	private int									maxLen				= 0;

	/**
	 * Allows setting the maximum row length. using 0 will lead to any length possible
	 * 
	 * @param _maxLength
	 *          the max row length or 0 if any length is allowed
	 * @throws IllegalArgumentException
	 *           if the given maximum length is below 0
	 */
	public void setMaxLength(int _maxLength) throws IllegalArgumentException
	{
		if (_maxLength < 0)
		{
			throw new IllegalArgumentException("Length must be at least 0!");
		}
		this.maxLen = _maxLength;
	}

	/**
	 * Custom Styled JavaFX TextField constructor.
	 *
	 */
	public CSTextField()
	{
		super();
		this.textProperty().addListener(new ChangeListener<String>()
		{

			@Override
			public void changed(ObservableValue<? extends String> _observable, String _oldValue, String _newValue)
			{
				// Cuts longer text back to the limit, e.g. maxLen 5 and pasted "abcdefgh" give
				// "abcde". The setText call fires this listener again with a value that no longer
				// exceeds the limit.
				if (_newValue.length() > maxLen && maxLen > 0)
				{
					CSTextField.this.setText(_newValue.substring(0, maxLen));
				}
			}
		});
	}

}
