/*
 * A WarningDialog variant that has a single button, captioned from buttonTextPropertyKey, which
 * only hides the dialog. Its center panel shows just the details label, left-aligned and without
 * the header.
 */
package de.drariren.bea.beaToolkit.ui.dialog;

import de.drariren.bea.beaToolkit.ui.style.CSHeader;
import de.drariren.bea.beaToolkit.ui.style.CSLabel;

import javafx.event.ActionEvent;
import javafx.geometry.Pos;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;

/**
 * @see WarningDialog Erzeugt ein Warning-Popup ohne OK-Link, sondern nur mit einem Cancel-Link.
 */
public class DialogWithOneButton extends WarningDialog {

  public DialogWithOneButton(String title, String body, double width, double height, String buttonTextPropertyKey) {
    super(title, body, width, height, buttonTextPropertyKey);
  }

  @Override
  protected void initCommands() {
    // Overrides the base setup completely and does not call super.initCommands, so only cmdCancel
    // is created and wired here.
    cmdCancel = createButton(buttonTextPropertyKey);
    cmdCancel.setOnAction((ActionEvent event) -> {
      hideDialog();
    });
  }

  @Override
  protected BorderPane buildControlPanel() {
    BorderPane pane = new BorderPane();
    // Buttons
    FlowPane buttonCancelPane = new FlowPane();
    // The lone button is aligned to the right of the bottom panel.
    buttonCancelPane.setAlignment(Pos.BASELINE_RIGHT);
    buttonCancelPane.getChildren().add(cmdCancel);
    pane.setCenter(buttonCancelPane);
    return pane;
  }

  @Override
  protected BorderPane buildCenterPanel() {

    // The header label is created and handed to the base class but not added to the layout; only
    // the details label is visible.
    setLblHeader(new CSHeader());
    setLblDetails(new CSLabel());

    BorderPane centerPane = new BorderPane();
    HBox hBox = new HBox();
    hBox.getChildren().add(getLblDetails());
    hBox.setAlignment(Pos.CENTER_LEFT);
    centerPane.setCenter(hBox);
    return centerPane;
  }

}
