package de.drariren.bea.beaToolkit.ui.style;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;

/**
 * Custom Styled JavaFX pane: a text framed by a border with a title set into the border's top
 * line.
 *
 */
public class BorderedTitledPane extends StackPane
{

	/**
	 * Custom Styled JavaFX BorderedTitledPane constructor.
	 *
	 */
	public BorderedTitledPane(String titleString, CSLabel content)
	{
		super();
		// The title's background covers the border line behind it.
		Label title = new Label(" " + titleString + " ");
		title.setStyle("-fx-background-color: -fx-background; -fx-font-weight: bold;");
		StackPane.setAlignment(title, Pos.TOP_LEFT);
		StackPane.setMargin(title, new Insets(0, 0, 0, 8));

		// The top margin lets the border line run through the middle of the title.
		StackPane contentPane = new StackPane(content);
		contentPane.setStyle("-fx-border-color: -fx-text-base-color; -fx-border-width: 1; -fx-padding: 12 8 8 8;");
		StackPane.setMargin(contentPane, new Insets(8, 0, 0, 0));

		this.getChildren().addAll(contentPane, title);
	}

}
