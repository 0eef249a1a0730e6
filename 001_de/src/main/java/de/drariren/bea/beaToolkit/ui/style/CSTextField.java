/*
 * A text field that cuts its text down to a set maximum length on every change, where a maximum of
 * 0 means no limit.
 */
package de.drariren.bea.beaToolkit.ui.style;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextField;

/**
 * StyledFX Komponente: eigene Textfield-Klasse
 */
public class CSTextField extends TextField
{
    private int maxLen = 0;

    public CSTextField()
    {
        textProperty().addListener(new ChangeListener<String>()
        {
            /**
             * @see javafx.beans.value.ChangeListener#changed(ObservableValue, Object, Object)
             */
            @Override
            public void changed(ObservableValue<? extends String> _observableValue,
                                String _s,
                                String _s2)
            {
                // setText inside the listener fires the listener again with the shortened text,
                // which then passes this check. Example: with maxLen 5, pasting text that makes
                // abcdefg leaves abcde.
                if (_s2.length() > maxLen && maxLen > 0)
                {
                    setText(_s2.substring(0, maxLen));
                }
            }
        });
    }


    /**
     * Erlaubte Textlaenge festlegen
     *
     * @param _maxLength max. Textlaenge
     * @throws IllegalArgumentException wenn die Laenge negativ ist
     */
    public void setMaxLength(int _maxLength) throws IllegalArgumentException
    {
        // Zero is allowed and switches the limit off; the current text is not trimmed until its
        // next change.
        if (_maxLength < 0)
        {
            throw new IllegalArgumentException("Length must be at least 0!");
        }
        this.maxLen = _maxLength;
    }
}
