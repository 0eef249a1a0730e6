/*
 * Reads a certificate once and shows it as a JavaFX pane. The constructor calls
 * scanX509Certificate, which fills the fields: the flattened detail pairs, subject and issuer
 * names, expiry text and flag, attribute-certificate data, and the qualification level. getPane
 * then only reads those fields. It builds a summary grid with an icon, and below it a collapsible
 * details section that getDetails and addRow fill from the pairs.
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

/**
 * Visualizes a certificate as a JavaFX pane.
 */
public class CIViewJavaFX {
	private static Logger log = LogManager.getLogger(CIViewJavaFX.class);
	
	/**
	 * The label of the subject distinguished name
	 */
	protected String subjectCN; // short LDAP String of subject dn
	/**
	 * The label of the issuer distinguished name
	 */
	protected String issuerCN; // short LDAP String of issuer dn

	/**
	 * The label of the notAfter attribute
	 */
	protected String expirationDate;

	/**
	 * true if processed Certificate is an AC
	 */
	protected boolean isAttributeCertificate;
	/**
	 * <code>true</code> if processed Certificate is expired
	 */
	protected boolean expired;
	/**
	 * <code>QLevel.QCPPLUS_DE</code> or <code>QLevel.QCPPLUS_DE_ACCREDITED</code> or
	 * <code>QLevel.UNKNOWN</code>
	 */
	protected QLevel level;
	/**
	 * <code>true</code> if the certificate has Common PKI restrictions.
	 */
	protected boolean commonPKIExtensions;
	/**
	 * label of base certificate subject
	 */
	protected String baseCertificateSCN; // short LDAP String of attribute certificates base certificate subject
	protected String baseCertificateSN; // The serial number of attribute certificates base certificate issuer
	
	/**
	 * Label/value rows produced by flattening the certificate, in display order; getDetails turns
	 * each into one grid row.
	 */
	protected List<Flattable.Pair> pairs;
	
	/**
	 * Bundle used by getPane for the field captions and the level name; it is loaded with the same
	 * name and locale as the one passed to scanX509Certificate.
	 */
	private ResourceBundle res;
	
	/**
	 * Constructs a processor for displaying this certificate
	 * with all attachments visualized in a human readable form
	 * including all extensions and the full X500 DN.
	 * 
	 * @param cert
	 *            The certificate to be displayed
	 * @param format
	 *            passed to the flattening of the certificate details as short-form flag
	 * @param reference
	 *            Date the expiry is checked against; if <code>null</code> the current date is used
	 * @param locale
	 *            If <code>null</code> the default locale of this machine is used otherwise the preferences of this
	 *            locale are used for formating
	 */
	public CIViewJavaFX(FlatCertificate cert , boolean format, Date reference, Locale locale) {
		// The locale falls back to the machine default when null, so the bundle passed here and
		// the one stored in res resolve the same way.
		scanX509Certificate(cert, reference, format, ResourceBundle.getBundle(Flattable.class.getName(), locale == null ? Locale.getDefault() : locale));
		res = ResourceBundle.getBundle(Flattable.class.getName(), locale == null ? Locale.getDefault() : locale);
	}

	private void scanX509Certificate(FlatCertificate cert , Date reference, boolean format, ResourceBundle res) {
		pairs = new ArrayList<Flattable.Pair>();
		
		// flatten returns the complete pair list, replacing the empty list created just above.
		pairs = cert.flatten(res,format);
		subjectCN = cert.getSubjectCommonName();
		issuerCN = cert.getIssuer().getDisplayName();
		Date notAfter = cert.getNotAfter();
		// With no reference date, expiry is judged against the current time, so the same
		// certificate can show as valid now and expired later.
		if (reference == null) {
        	reference = new Date();
        }
		if (notAfter != null) {
			// after() is strict, so a reference equal to notAfter still counts as not expired.
			expired = reference.after(notAfter);
			// The date pattern comes from "formatpattern" if the bundle defines it, otherwise from
			// "dateformat.pattern.long".
			SimpleDateFormat sdf = new SimpleDateFormat(res.getString(res.containsKey("formatpattern")? "formatpattern" : "dateformat.pattern.long"));
           	expirationDate = sdf.format(notAfter);
		}
		else {
			// When notAfter could not be parsed, a plain Certificate shows the "date.unparsable"
			// text with "XXX" replaced by the raw notAfter string. Any other certificate type
			// keeps expirationDate null, and expired stays false.
			if (cert instanceof Certificate) {
				Certificate cc = (Certificate) cert;
				expirationDate = Hex.replace(res.getString("date.unparsable"),"XXX",cc.getTBSCertificate().getValidity().getNotAfterTime().getValueAsString());
			}
		}

		isAttributeCertificate = cert instanceof AttributeCertificate;
		if (isAttributeCertificate) {
			AttributeCertificate ac = (AttributeCertificate) cert;
			Subject subject = ac.getAttributeCertificateInfo().getSubject();
			baseCertificateSCN = subject.getDisplayName();
			// The base certificate serial is only known when the subject is an IssuerSerial;
			// otherwise baseCertificateSN stays null while baseCertificateSCN is still set.
			if ((subject instanceof IssuerSerial)) {
				IssuerSerial is = (IssuerSerial) subject;
				baseCertificateSN = is.getSerialnumber().getValueAsString();
			}
		}
		commonPKIExtensions = cert.hasCommonPKIrestrictions();
		// The level starts as UNKNOWN and is raised only by a matching QC statement or certificate
		// policy. A certificate without extensions stays UNKNOWN.
		level = QLevel.UNKNOWN;
		OBJECTIDENTIFIER qcComplience = OBJECTIDENTIFIER.valueOf("0.4.0.1862.1.1");
		Extensions exts = cert.getExtensions();
		if (exts != null) {
			final QCStatementsExtension qcStM = (QCStatementsExtension) cert.getExtensions().get("1.3.6.1.5.5.7.1.3");	
			if (qcStM != null) {
				List<QCStatement> statements = qcStM.getQCStatements();
				for (QCStatement qcs : statements) {
					if (qcComplience.equals(qcs.getOID())) {
						level = QLevel.QCPPLUS_DE;
						break;
					}
				}
			}

			// The policy check runs after the statement check and overwrites its result, so a
			// certificate matching both ends as QCPPLUS_DE_ACCREDITED.
			qcComplience = OBJECTIDENTIFIER.valueOf("1.3.36.8.1.1");
			final CertificatePoliciesExtension qcPolM = (CertificatePoliciesExtension) cert.getExtensions().get("2.5.29.32");
			if (qcPolM != null) {
				List<PolicyInformation> policies = qcPolM.getPolicyInformations();
				for(PolicyInformation pi : policies) {
					if (qcComplience.equals(pi.getCertPolicyId())) {
						level = QLevel.QCPPLUS_DE_ACCREDITED;
						break;
					}
				}
			}			
		}
	}

	/**
	 * Layout: the icon at column 0 row 0, the summary grid at column 1 row 0, and the details pane
	 * in row 1 spanning both columns.
	 */
	public Pane getPane() {
		GridPane result = new GridPane();
		result.setPadding(new Insets(5));
		result.setAlignment(Pos.TOP_LEFT);
		result.setStyle("-fx-content-display: top; -fx-border-insets: 2 0 0 0; -fx-border-color: black; -fx-border-width: 1;");
		// Any failure while building is logged and the partly filled pane is still returned, so
		// the dialog shows what was built instead of failing.
		try {
			Label img = new Label();
			// The icon resource is resolved relative to this class's package, as
			// "attributecertificate.png" or "certificate.png". If it is missing, the label is
			// added without a graphic.
			URL url = CIViewJavaFX.class.getResource((isAttributeCertificate?"attribute":"")+"certificate.png");
			if (url != null) {
				ImageView image = new ImageView(url.toString());
				img.setGraphic(image);
			}
			result.add(img, 0, 0);

			CertGridPane grid = new CertGridPane();
			grid.setStyle("-fx-background-color: white;");
			
			int row = 0;
			NameText name = new NameText(res.getString("subjectdn"));
			grid.add(name, 0, row);
			ValueText value = new ValueText(subjectCN);
			grid.add(value, 1, row);
			++row;
			NameText name1 = new NameText(res.getString("issuerdn"));
			grid.add(name1, 0, row);
			ValueText value1 = new ValueText(issuerCN);
			grid.add(value1, 1, row);
			++row;
			NameText name2 = new NameText(res.getString("general.validto"));
			grid.add(name2, 0, row);
			Text text = new ValueText(expirationDate);
			// Expired certificates get their validity date drawn in red.
			if (expired) {
				text.setFill(Color.RED);
			}
			grid.add(text, 1, row);
			++row;
			// The level row is shown only for the two recognised qualified levels. Its caption is
			// looked up in the bundle under the enum constant's name.
			if (level == QLevel.QCPPLUS_DE || level == QLevel.QCPPLUS_DE_ACCREDITED) {
				NameText name3 = new NameText(res.getString("signature.level"));
				grid.add(name3, 0, row);
				ValueText text1 = new ValueText(res.getString(level.name()));
				grid.add(text1, 1, row);
				++row;
			}

			result.add(grid,1,0);

			TitledPane detailsBorder = new TitledPane(res.getString("details"), getDetails());
			detailsBorder.setExpanded(true);
			result.add(detailsBorder, 0, 1, 2, 1);

		} catch (Throwable t) {
			log.error("",t);
		}
		return result;
	}

	private ScrollPane getDetails() throws IOException {
		CertGridPane grid = new CertGridPane();
		grid.setPadding(new Insets(3));
		grid.setStyle("-fx-background-color: white;");
		int row = 0;
		// Every pair takes one row index, even one that addRow leaves empty because both label and
		// value are null.
		for (final Flattable.Pair pair : pairs) {
			addRow(grid, row++, pair.label, pair.value);
		}

		ScrollPane scroller = new ScrollPane(grid);
		scroller.setStyle("-fx-background: white;");
		// Horizontal scrolling is turned off, so wide values are cut at the pane width instead of
		// scrolling sideways.
		scroller.setHbarPolicy(javafx.scene.control.ScrollPane.ScrollBarPolicy.NEVER);
		
		return scroller;
	}

	private void addRow(GridPane grid, int rowNumber, String label, String value) {
		// A label without a value is treated as a section heading: a grey bold caption followed by
		// a 300-pixel rule in the value column.
		if (label != null && value == null) {
			LabelText l = new LabelText(label);
			grid.add(l, 0, rowNumber);
			Line line = new Line();
			line.setEndX(300);
			grid.add(line, 1, rowNumber);
			rowNumber++;
			return;
		}

		// A value with or without a label becomes a bold name cell and a normal-weight value cell.
		if (value != null) {
			NameText l = new NameText(label);
			grid.add(l, 0, rowNumber);
			ValueText tc = new ValueText(value);
			grid.add(tc, 1, rowNumber);
			rowNumber++;
			return;
		}
	}

	static class LabelText extends Text {
		LabelText(final String value) {
			super(value);
			setStyle("-fx-font-weight: bold;");
			setFill(Color.DARKGRAY);
		}
	}

	static class NameText extends Text {
		NameText(final String value) {
			super(value);
			setStyle("-fx-font-weight: bold;");
		}
	}

	static class ValueText extends Text {
		ValueText(final String value) {
			setText(value);
			setStyle("-fx-font-weight: normal;");
		}
	}

	/**
	 * Grid shared by the summary and the details, with 10 pixels between columns and 5 between
	 * rows.
	 */
	static class CertGridPane extends GridPane {
		CertGridPane() {
			CertGridPane.this.setPadding(new Insets(3));
			CertGridPane.this.setHgap(10);
			CertGridPane.this.setVgap(5);
			CertGridPane.this.setAlignment(Pos.TOP_LEFT);
		}
	}
}
