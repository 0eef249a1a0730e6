/*
 * A warning dialog whose body is a scrollable text flow mixing three message texts with two
 * hyperlinks that open web pages in the browser. All texts and URLs are looked up through Messages
 * by key. The constructor passes an empty body, a fixed size of 500 by 225, and the "ok" button
 * key to WarningDialog.
 */
package de.drariren.bea.beaToolkit.ui.dialog;

import de.drariren.bea.beaToolkit.ui.style.CSHeader;
import de.drariren.bea.beaToolkit.ui.style.CSLabel;
import de.drariren.bea.beaToolkit.util.BrowserUtil;
import de.drariren.bea.beaToolkit.util.Messages;

import java.io.IOException;
import java.net.URISyntaxException;

import javafx.geometry.Insets;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

/**
 * Dialog warning the user that an old card was detected.
 *
 */
public class OldCardDetectedDialog extends WarningDialog {

  /**
   * These constants are message keys resolved through Messages.get, not the displayed texts.
   */
  private static final String OLD_CARD_DETECTED_DIALOG_TITLE = "old.card.detected.dialog.title";

  private static final String OLD_CARD_DETECTED_DIALOG_MESSAGE_1 = "old.card.detected.dialog.message1";

  private static final String OLD_CARD_DETECTED_DIALOG_MESSAGE_2 = "old.card.detected.dialog.message2";

  private static final String OLD_CARD_DETECTED_DIALOG_MESSAGE_3 = "old.card.detected.dialog.message3";

  private static final String OLD_CARD_DETECTED_DIALOG_LINK_1_URL = "old.card.detected.dialog.link1.url";

  private static final String OLD_CARD_DETECTED_DIALOG_LINK_2_URL = "old.card.detected.dialog.link2.url";

  private static final String OLD_CARD_DETECTED_DIALOG_LINK_1 = "old.card.detected.dialog.link1";

  private static final String OLD_CARD_DETECTED_DIALOG_LINK_2 = "old.card.detected.dialog.link2";

  public OldCardDetectedDialog() {
    super(Messages.get(OLD_CARD_DETECTED_DIALOG_TITLE), "", 500, 225, "ok");
  }

  @Override
  protected BorderPane buildCenterPanel() {

    // The labels are created for the base class but not placed; the text flow replaces them as the
    // visible body.
    setLblHeader(new CSHeader());
    setLblDetails(new CSLabel());

    VBox vbox = new VBox(buildTextWithLinks());
    ScrollPane scrollPane = new ScrollPane(vbox);
    // Fitting the width makes the text wrap at the viewport edge, while the unfitted height lets
    // longer text scroll vertically.
    scrollPane.setFitToWidth(true);
    scrollPane.setFitToHeight(false);
    // Transparent background so the scroll pane blends into the dialog.
    scrollPane.setStyle("-fx-background-color:transparent;");
    return new BorderPane(scrollPane);
  }

  private TextFlow buildTextWithLinks() {
    TextFlow textFlow = new TextFlow();

    // The resulting order is message 1, link 1, message 2, link 2, message 3.
    addTextAndLinkToTextFlow(textFlow, Messages.get(OLD_CARD_DETECTED_DIALOG_MESSAGE_1),
                             Messages.get(OLD_CARD_DETECTED_DIALOG_LINK_1),
                             Messages.get(OLD_CARD_DETECTED_DIALOG_LINK_1_URL));
    addTextAndLinkToTextFlow(textFlow, Messages.get(OLD_CARD_DETECTED_DIALOG_MESSAGE_2),
                             Messages.get(OLD_CARD_DETECTED_DIALOG_LINK_2),
                             Messages.get(OLD_CARD_DETECTED_DIALOG_LINK_2_URL));

    // The closing message follows the second link with no link of its own.
    textFlow.getChildren().add(new Text(Messages.get(OLD_CARD_DETECTED_DIALOG_MESSAGE_3)));
    return textFlow;
  }

  private void addTextAndLinkToTextFlow(TextFlow textFlow, String text, String link, String url) {
    textFlow.getChildren().add(new Text(text));
    Hyperlink hyperlink = new Hyperlink(link);
    // A left padding of 2 and a right padding of -2 pull the link's right edge toward the
    // following text.
    hyperlink.setPadding(new Insets(0.0, -2.0, 0.0, 2.0));

    // Each link captures its own URL; if the browser cannot be opened, the error is logged with
    // that URL and the dialog stays open.
    hyperlink.setOnAction(event -> {
      try {
        BrowserUtil.browse(url);
      }
      catch (IOException | URISyntaxException ex) {
        log.error("Can not navigate to url: " + url, ex);
      }
    });
    textFlow.getChildren().add(hyperlink);
  }
}
