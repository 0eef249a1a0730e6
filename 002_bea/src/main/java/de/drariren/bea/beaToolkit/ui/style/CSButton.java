/*
 * Button subclass that wraps its text, shows underscores literally, centres its content, keeps its
 * width between 100 and 200, and also fires its action on Enter.
 */
package de.drariren.bea.beaToolkit.ui.style;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * Custom Styled JavaFX Button class.
 *
 */
public class CSButton extends Button
{

	/**
	 * Custom Styled JavaFX Button constructor.
	 *
	 */
	public CSButton()
	{
		super();
		this.setWrapText(true);
		this.setMnemonicParsing(false);
		this.setAlignment(Pos.CENTER);
		this.setMinWidth(100.0);
		this.setMaxWidth(200);
		this.setOnKeyPressed(new EventHandler<KeyEvent>()
		{

			@Override
			public void handle(KeyEvent _ke)
			{
				// Enter only counts while the button is enabled and focused; fireEvent then
				// delivers an ActionEvent so the onAction handler runs as on a click.
				if (_ke.getCode().equals(KeyCode.ENTER))
				{
					if (!CSButton.this.isDisabled())
					{
						if (CSButton.this.isFocused())
						{
							CSButton.this.fireEvent(new ActionEvent());
						}
					}
				}
			}
		});
	}

}
