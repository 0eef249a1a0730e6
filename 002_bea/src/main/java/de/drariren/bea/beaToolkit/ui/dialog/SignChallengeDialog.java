/*
 * Shows the certificates from the soft-key cache and the keystore in a single-selection table, so
 * the user can pick one to sign a challenge. updateListView loads the aliases and asks the server
 * in one request which thumbprints are active and what their token names are. disableRow and
 * isTokenDisabled then stripe the rows and colour those that cannot be used, and the selection
 * listeners enable OK only for usable entries. selectAlias builds a LocalCryptoInformation around
 * a smart-card or soft-key CipherWorker, refuses expired certificates, and stores the result
 * before hiding the dialog.
 */
package de.drariren.bea.beaToolkit.ui.dialog;

import de.dalrefen.ci.asn1.ParseException;
import de.brak.bea.application.dto.rest.SecurityTokenCheckDTO;
import de.brak.bea.application.dto.rest.TokenDTO;
import de.drariren.bea.beaToolkit.certificateCache.AliasListFactory;
import de.drariren.bea.beaToolkit.certificateCache.CalledFromActionEnum;
import de.drariren.bea.beaToolkit.certificateCache.CertificateCache;
import de.drariren.bea.beaToolkit.certificateCache.DisplayedAlias;
import de.drariren.bea.beaToolkit.communication.CommunicatorFactory;
import de.drariren.bea.beaToolkit.crypto.LocalCryptoInformation;
import de.drariren.bea.beaToolkit.crypto.worker.CipherWorker;
import de.drariren.bea.beaToolkit.exceptions.BeaException;
import de.drariren.bea.beaToolkit.ui.DialogFactory;
import de.drariren.bea.beaToolkit.ui.DialogResult;
import de.drariren.bea.beaToolkit.ui.StartType;
import de.drariren.bea.beaToolkit.ui.WarningKey;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.NoSuchElementException;

import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

/**
 * Der SignChallengeDialog zeigt eine Liste aller verfügbaren Zertifikate zur Auswahl einer Signatur zur Challenge an
 */
public class SignChallengeDialog extends SignDialog
{

    /**
     * Passed as the session id to checkSecurityTokens, so every token check from this dialog uses
     * the same fixed value.
     */
    public static final String SIGN_CHALLENGE_SESSION_ID = "signChallengeStaticSessionID";

    public SignChallengeDialog(CalledFromActionEnum calledFromAction)
    {
        super(calledFromAction);
    }

    /**
     * The filter option is kept by the superclass and later handed to AliasListFactory.getAllAlias
     * in updateListView.
     */
    public SignChallengeDialog(CalledFromActionEnum calledFromAction,
                               AliasListFactory.AliasFilterOption aliasFilterOption)
    {
        super(calledFromAction, aliasFilterOption);
    }

    /**
     * Builds a single column bound to the "label" property of DisplayedAlias through
     * PropertyValueFactory, so DisplayedAlias must expose that property or a getLabel getter.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void initTable()
    {

        // Tabelle mit den verfügbaren Zertifikaten
        aliasTable = new TableView<>();
        aliasTable.setId("tblAttachments");
        aliasTable.setPlaceholder(new Label(""));
        aliasTable.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        aliasTable.setColumnResizePolicy(TableView.UNCONSTRAINED_RESIZE_POLICY);
        aliasTable.setStyle("-fx-border-width:1 1 1 1; -fx-border-color:darkgrey; -fx-background-color:transparent; -fx-table-cell-border-color:transparent; -fx-cell-size:2.0em;");

        String value = resources.getString("tableColumn");
        TableColumn<DisplayedAlias, String> name = new TableColumn<>(value);
        name.setCellValueFactory(new PropertyValueFactory<>("label"));
        name.setPrefWidth(600);
        aliasTable.getColumns().add(name);
        // A null selection, such as after the items are cleared, leaves OK as it is;
        // updateListView has already disabled it at that point.
        aliasTable.getSelectionModel().selectedItemProperty().addListener((observable, oldSelection, newSelection) ->
                                                                          {
                                                                              if (newSelection != null)
                                                                              {
                                                                                  cmdOK.setDisable(newSelection.isDisabled());
                                                                              }
                                                                          });
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void updateListView()
    {
        // Resets every row that is currently rendered before the reload. rowIndex counts only the
        // TableRow nodes that are found, so striping follows lookup order rather than
        // row.getIndex().
        int rowIndex = 0;
        for (Node n : aliasTable.lookupAll("TableRow"))
        {
            if (n instanceof TableRow)
            {
                disableRow((TableRow<DisplayedAlias>) n, rowIndex, false, DisplayedAlias.Validity.VALID);
                rowIndex++;
            }
        }

        aliasTable.getItems().clear();

        // Both buttons stay disabled until a row in the new list is selected.
        cmdOK.setDisable(true);
        cmdShowTokenInfo.setDisable(true);

        try
        {
            // If getAllAlias throws, the outer catch only logs the error, the table stays empty,
            // and allAlias keeps its previous list.
            allAlias = FXCollections.observableList(AliasListFactory.getAllAlias(aliasFilterOption, certificateCache.getSoftKeyCache(), keystore));
            // A BeaException from the server is only logged and the list is still shown. In that
            // case the findOnServer flag and token name are not set by this method.
            try
            {
                SecurityTokenCheckDTO securityTokenCheck = new SecurityTokenCheckDTO();
                for (DisplayedAlias displayedAlias : allAlias)
                {
                    securityTokenCheck.addCertificateThumbprint(displayedAlias.getFingerPrint());
                }

                // One request carries all the fingerprints, and the returned DTO replaces the
                // request object. Its map is then looked up by fingerprint below.
                securityTokenCheck = CommunicatorFactory.getCommunicator().checkSecurityTokens(securityTokenCheck, SIGN_CHALLENGE_SESSION_ID);

                for (DisplayedAlias displayedAlias : allAlias)
                {
                    TokenDTO tokenDTO = securityTokenCheck.getCheckedCertificateThumbprints().get(displayedAlias.getFingerPrint());
                    displayedAlias.setFindOnServer(tokenDTO.isActive());
                    displayedAlias.setTokenname(tokenDTO.getName());
                }

            }
            catch (BeaException e)
            {
                log.error(e.getMessage(), e);
            }

            aliasTable.setItems(allAlias);
        }
        catch (GeneralSecurityException | ParseException | IOException e)
        {
            log.error(e.toString(), e);
        }
    }

    @Override
    protected void selectAlias(DisplayedAlias alias)
    {
        log.info("alias: " + alias);
        // A null alias returns before any state changes.
        if (alias == null)
        {
            return;
        }

        stage.setAlwaysOnTop(false);
        CipherWorker worker = null;
        // A fresh LocalCryptoInformation is created on every call, so nothing from an earlier
        // failed attempt is kept.
        cryptoInformation = new LocalCryptoInformation();
        try
        {
            // An alias without a cache entry is treated as a smart card. A soft-key alias has an
            // entry and is opened with initializeSoftKeyWorker(alias, true).
            boolean isSmartcardUsed = alias.getCacheEntry() == null;
            worker = isSmartcardUsed ? CertificateCache.initializeSmartCardWorker(alias, keystore) : certificateCache.initializeSoftKeyWorker(alias, true);
            cryptoInformation.setSmartcard(isSmartcardUsed);
            if (isSmartcardUsed)
            {
                // For a smart card, signing uses the chosen alias, while the crypto alias is
                // looked up separately with findAliasForHardwareToken. For a soft key, both are
                // the same alias.
                cryptoInformation.setSignAlias(alias.getAlias());
                cryptoInformation.setCryptoAlias(findAliasForHardwareToken(alias));
            }
            else
            {
                cryptoInformation.setCryptoAlias(alias.getAlias());
                cryptoInformation.setSignAlias(alias.getAlias());
            }
            X509Certificate certificate = worker.getCertificate(alias.getAlias());
            // A certificate whose notAfter lies before the current time gets an error alert. A
            // null certificate skips this check.
            if (certificate != null && System.currentTimeMillis() > certificate.getNotAfter().getTime())
            {
                DialogFactory.getInstance().popAlert(StartType.IN_CURRENT_THREAD, WarningKey.CARD_EXPIRED_MSG, Alert.AlertType.ERROR);
                // Nulling both objects skips the block below, so the dialog stays open and no
                // result is set.
                cryptoInformation = null;
                worker = null;
            }
            if (worker != null)
            {
                cryptoInformation.setCipherWorker(worker);
                dialogResult.setReason(DialogResult.Reason.CMD_OK);
                dialogResult.setResult(cryptoInformation);
                hideDialog();
            }
        }
        catch (IOException | CertificateException | KeyStoreException | NoSuchAlgorithmException | ParseException e1)
        {
            // After the error alert the dialog stays open, so the user can choose another
            // certificate.
            log.error(e1.getMessage(), e1);
            DialogFactory.getInstance().popAlert(StartType.IN_CURRENT_THREAD, WarningKey.ERROR_NOT_SELECT_CERTIFICATE, Alert.AlertType.ERROR);
        }
    }

    @Override
    protected boolean isTokenDisabled(DisplayedAlias alias) throws NoSuchElementException
    {
        // Any validity other than VALID disables the entry, whatever the server reported.
        if (alias.getValidity() != DisplayedAlias.Validity.VALID)
        {
            return true;
        }

        // Finde das ausgewählte Schlüsselmaterial auf dem Server, deaktiviere Schlüsselmaterial, wenn diese nicht auf dem aktiven Server gefunden werden
        return !alias.isFindOnServer() || alias.isExpired();
    }

    @Override
    protected boolean disableRow(TableRow<DisplayedAlias> row,
                                 int index,
                                 boolean disableRow,
                                 DisplayedAlias.Validity validity)
    {
        // Stripes the rows by index parity: even rows get white and odd rows get #ecf5f7. Index 0
        // is white and index 1 is light blue.
        if (index % 2 == 0)
        {
            row.setStyle("-fx-control-inner-background:white");
        }
        else
        {
            row.setStyle("-fx-control-inner-background:#ecf5f7");
        }
        boolean disabled = false;
        // isTokenDisabled decides only when the caller does not already force the row disabled and
        // the row's index falls inside allAlias. Empty rows, whose index is -1, or rows past the
        // end of the list stay enabled.
        if (!disableRow && row.getIndex() >= 0 && allAlias.size() > row.getIndex())
        {
            DisplayedAlias alias = allAlias.get(row.getIndex());

            disableRow = isTokenDisabled(alias);
        }
        if (disableRow)
        {
            disabled = true;
            // The colour follows the validity argument, not the alias's own validity. When
            // updateListView passes VALID, a disabled row therefore turns dark grey, and this
            // style replaces the stripe.
            switch (validity)
            {
                case EXPIRED:
                    row.setStyle("-fx-control-inner-background:darkred;-fx-accent: derive(-fx-control-inner-background, -40%);");
                    break;
                case NOT_YET_VALID:
                    row.setStyle("-fx-control-inner-background:orange;-fx-accent: derive(-fx-control-inner-background, -40%);");
                    break;
                default:
                    row.setStyle("-fx-control-inner-background:darkgray;-fx-accent: derive(-fx-control-inner-background, -40%);");
                    break;
            }
        }
        // Returns true only when the disabled colouring was applied.
        return disabled;
    }

    @Override
    protected void changedSelection(final ObservableValue observable,
                                    final Object oldValue,
                                    Object newValue)
    {
        // The token info button is enabled for any selection, while OK follows isTokenDisabled for
        // the newly selected alias.
        cmdShowTokenInfo.setDisable(false);
        DisplayedAlias alias = (DisplayedAlias) newValue;
        cmdOK.setDisable(isTokenDisabled(alias));
    }
}
