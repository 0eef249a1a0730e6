/*
 * Builds a JavaFX summary panel for one certificate or attribute certificate. The constructor
 * reads everything once through scanX509Certificate into fields: subject and issuer names, the
 * formatted expiry date and whether it has passed, attribute-certificate base data, a
 * qualification level, and the flattened label/value pairs from the certificate library. getPane
 * then lays these out as a name/value grid beside an icon. Below them it places a titled,
 * scrollable details grid built from the pairs. All labels come from the Flattable resource bundle
 * in the chosen locale.
 */
package de.drariren.bea.beaToolkit.ui.dialog;

import de.dalrefen.ci.Flattable;
import de.dalrefen.ci.Hex;
import de.dalrefen.ci.QLevel;
import de.dalrefen.ci.asn1.OBJECTIDENTIFIER;
import de.dalrefen.ci.asn1.x509.AttributeCertificate;
import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.ci.asn1.x509.Extensions;
import de.dalrefen.ci.asn1.x509.FlatCertificate;
import de.dalrefen.ci.asn1.x509.IssuerSerial;
import de.dalrefen.ci.asn1.x509.PolicyInformation;
import de.dalrefen.ci.asn1.x509.QCStatement;
import de.dalrefen.ci.asn1.x509.Subject;
import de.dalrefen.ci.asn1.x509.ext.CertificatePoliciesExtension;
import de.dalrefen.ci.asn1.x509.ext.QCStatementsExtension;

import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TitledPane;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.text.Text;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CIViewJavaFX
{

  private static Logger LOG = LogManager.getLogger(CIViewJavaFX.class);
  protected String subjectCN;
  protected String issuerCN;
  protected String expirationDate;
  protected boolean isAttributeCertificate;
  protected boolean expired;
  protected QLevel level;
  protected boolean commonPKIExtensions;
  protected String baseCertificateSCN;
  protected String baseCertificateSN;
  /**
   * Label/value pairs from FlatCertificate.flatten; a pair with a label but no value is drawn as a
   * section heading in the details.
   */
  protected List<Flattable.Pair> pairs;
  private ResourceBundle res;

  public CIViewJavaFX(FlatCertificate _cert, boolean _short, Date _referenceDate, Locale _locale)
  {
    // The bundle is loaded once for the scan and again for getPane; both fall back to the default
    // locale when none is given.
    scanX509Certificate(_cert, _referenceDate, _short,
            ResourceBundle.getBundle(Flattable.class.getName(), (_locale == null) ? Locale.getDefault() : _locale));
    res = ResourceBundle.getBundle(Flattable.class.getName(), (_locale == null) ? Locale.getDefault() : _locale);
  }

  private void scanX509Certificate(FlatCertificate c, Date _referenceDate, boolean _short, ResourceBundle res)
  {
    pairs = new ArrayList<Flattable.Pair>();
    // The _short flag is only passed on to flatten.
    pairs = c.flatten(res, _short);
    subjectCN = c.getSubjectCommonName();
    issuerCN = c.getIssuer().getDisplayName();
    Date d = c.getNotAfter();
    // Without a reference date, the expiry is judged against the current time.
    if (_referenceDate == null)
    {
      _referenceDate = new Date();
    }
    if (d != null)
    {
      // Expired only when the reference date is strictly after notAfter, so a certificate still
      // counts as valid at its exact end time.
      expired = _referenceDate.after(d);
      // A bundle key formatpattern, when present, overrides the long date pattern.
      SimpleDateFormat sdf = new SimpleDateFormat(res.getString(res.containsKey("formatpattern") ? "formatpattern" : "dateformat.pattern.long"));
      expirationDate = sdf.format(d);
    }
    else if (c instanceof Certificate)
    {
      Certificate cc = (Certificate) c;
      // When notAfter could not be parsed, the raw notAfter value replaces the XXX marker in the
      // date.unparsable text, and expired stays false.
      expirationDate = Hex.replace(res.getString("date.unparsable"), "XXX", cc.getTBSCertificate().getValidity().getNotAfterTime().getValueAsString());
    }
    isAttributeCertificate = c instanceof AttributeCertificate;
    if (isAttributeCertificate)
    {
      AttributeCertificate ac = (AttributeCertificate) c;
      Subject subject = ac.getAttributeCertificateInfo().getSubject();
      baseCertificateSCN = subject.getDisplayName();
      // Only an IssuerSerial subject carries a serial number; for other subjects baseCertificateSN
      // stays null.
      if(subject instanceof IssuerSerial){
        IssuerSerial is = (IssuerSerial)subject;
        this.baseCertificateSN = is.getSerialnumber().getValueAsString();
      }
    }
    commonPKIExtensions = c.hasCommonPKIrestrictions();

    // The level starts as UNKNOWN and is only raised by the two checks below.
    level = QLevel.UNKNOWN;
    OBJECTIDENTIFIER qcComplience = OBJECTIDENTIFIER.valueOf("0.4.0.1862.1.1");
    Extensions exts = c.getExtensions();
    if (exts != null)
    {
      // Looks up the extension by OID; the cast requires that entry to be a QCStatementsExtension.
      QCStatementsExtension qcStM = (QCStatementsExtension) c.getExtensions().get("1.3.6.1.5.5.7.1.3");
      if (qcStM != null)
      {
        List<QCStatement> statements = qcStM.getQCStatements();
        // The labeled block just ends the loop at the first matching statement.
        found:
        {
          for (QCStatement qcs : statements)
          {
            if (qcComplience.equals(qcs.getOID()))
            {
              level = QLevel.QCPPLUS_DE;
              break found;
            }
          }
        }
      }
      // The policy check runs after the statement check, so a matching policy sets
      // QCPPLUS_DE_ACCREDITED even when QCPPLUS_DE was already set.
      qcComplience = OBJECTIDENTIFIER.valueOf("1.3.36.8.1.1");
      CertificatePoliciesExtension cp = (CertificatePoliciesExtension) c.getExtensions().get("2.5.29.32");
      if (cp != null)
      {
        List<PolicyInformation> informations = cp.getPolicyInformations();
        found:
        {
          for (PolicyInformation pi : informations)
          {
            if (qcComplience.equals(pi.getCertPolicyId()))
            {
              level = QLevel.QCPPLUS_DE_ACCREDITED;
              break found;
            }
          }
        }
      }
    }

  }

  public Pane getPane()
  {
    GridPane result = new GridPane();
    result.setPadding(new Insets(5));
    result.setAlignment(Pos.TOP_LEFT);
    result.setStyle("-fx-content-display: top; -fx-border-insets: 2 0 0 0; -fx-border-color: black; -fx-border-width: 1;");
    try
    {
      Label img = new Label();
      // Picks attributecertificate.png or certificate.png next to this class; when the file is
      // missing, the label stays empty.
      URL url = CIViewJavaFX.class.getResource((this.isAttributeCertificate ? "attribute" : "") + "certificate.png");
      if (url != null)
      {
        ImageView image = new ImageView(url.toString());
        img.setGraphic(image);
      }
      result.add(img, 0, 0);

      CertGridPane grid = new CertGridPane();
      grid.setStyle("-fx-background-color: white;");

      int row = 0;
      NameText name = new NameText(res.getString(("subjectdn")));
      grid.add(name, 0, row);
      ValueText value = new ValueText(subjectCN);
      grid.add(value, 1, row);
      row++;

      NameText name1 = new NameText(res.getString(("issuerdn")));
      grid.add(name1, 0, row);
      ValueText value1 = new ValueText(issuerCN);
      grid.add(value1, 1, row);
      row++;

      NameText name2 = new NameText(res.getString(("general.validto")));
      grid.add(name2, 0, row);

      ValueText text = new ValueText(expirationDate);
      // Expired dates are drawn in red.
      if (expired)
      {
        text.setFill(Color.RED);
      }
      grid.add(text, 1, row);
      row++;

      // Only these two levels add a fourth row; its text comes from the bundle key equal to the
      // enum constant's name.
      if (level == QLevel.QCPPLUS_DE || level == QLevel.QCPPLUS_DE_ACCREDITED)
      {
        NameText name3 = new NameText(res.getString(("signature.level")));
        grid.add(name3, 0, row);
        ValueText text1 = new ValueText(res.getString(level.name()));
        grid.add(text1, 1, row);
        row++;
      }
      result.add(grid, 1, 0);

      TitledPane detailsBorder = new TitledPane(res.getString(("details")), getDetails());
      detailsBorder.setExpanded(true);
      // The details span both columns, below the icon and the summary grid.
      result.add(detailsBorder, 0, 1, 2, 1);

    }
    catch (Throwable ex)
    {
      // Any failure, such as a missing bundle key, is logged and the pane built so far is
      // returned.
      LOG.error("", ex);
    }
    return result;
  }

  private ScrollPane getDetails() throws IOException
  {
    CertGridPane grid = new CertGridPane();
    grid.setPadding(new Insets(3));
    grid.setStyle("-fx-background-color: white;");

    int row = 0;
    for (Flattable.Pair pair : pairs)
    {
      // The row index advances for every pair, so a pair with neither label nor value leaves an
      // empty grid row.
      addRow(grid, row++, pair.label, pair.value);
    }

    ScrollPane scroller = new ScrollPane(grid);
    scroller.setStyle("-fx-background: white;");
    // Only vertical scrolling is offered for the details.
    scroller.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
    return scroller;
  }

  private void addRow(GridPane grid, int row, String _label, String _value)
  {
    // There are three cases: a label without a value becomes a heading with a 300-pixel rule
    // beside it; any value gives a bold name and a plain value; if both are null, nothing is
    // added.
    if (_label != null && _value == null)
    {
      LabelText l = new LabelText(_label);
      grid.add(l, 0, row);
      Line line = new Line();
      line.setEndX(300);
      grid.add(line, 1, row);
      row++;
      return;
    }
    if (_value != null)
    {
      NameText l = new NameText(_label);
      grid.add(l, 0, row);
      ValueText tc = new ValueText(_value);
      grid.add(tc, 1, row);
      row++;
      return;
    }
  }

  /**
   * Section heading text: bold and dark gray.
   */
  static class LabelText extends Text
  {

    public LabelText(String value)
    {
      super(value);
      this.setStyle("-fx-font-weight: bold;");
      this.setFill(Color.DARKGRAY);
    }
  }

  static class NameText extends Text
  {

    public NameText(String value)
    {
      super(value);
      this.setStyle("-fx-font-weight: bold;");
    }
  }

  static class ValueText extends Text
  {

    public ValueText(String value)
    {
      setText(value);
      this.setStyle("-fx-font-weight: normal;");
    }
  }

  /**
   * Shared padding, gaps and alignment for the summary and details grids.
   */
  static class CertGridPane extends GridPane
  {

    public CertGridPane()
    {
      setPadding(new Insets(3.0));
      setHgap(10);
      setVgap(5);
      setAlignment(Pos.TOP_LEFT);
    }

  }
}
