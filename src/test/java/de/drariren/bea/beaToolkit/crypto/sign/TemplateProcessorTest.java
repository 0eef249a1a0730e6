/*
 * Captures System.out while TemplateProcessor.main runs without arguments and checks the printed
 * SignedInfo: its root element, its signature method and one Reference with its exact DigestValue
 * for the inline content and for the attachment.
 */
package de.drariren.bea.beaToolkit.crypto.sign;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** The signature-info template rendered by TemplateProcessor.main. */
class TemplateProcessorTest
{
	@Test
	void mainPrintsTheSignedInfoOfContentAndAttachment() throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// Autoflush is on so everything printed lands in the buffer; the finally block restores
		// the real stream even if main throws.
		System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
		try
		{
			TemplateProcessor.main(new String[0]);
		}
		finally
		{
			System.setOut(out);
		}
		String signedInfo = captured.toString(StandardCharsets.UTF_8);
		assertTrue(signedInfo.startsWith("<ds:SignedInfo xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\">"), signedInfo);
		assertTrue(signedInfo.endsWith("</ds:SignedInfo>"), signedInfo);
		assertTrue(signedInfo.contains("<ds:SignatureMethod Algorithm=\"rsa-sha256\">"), signedInfo);
		// (?s) lets .* cross line breaks, so the Reference and its DigestValue may sit on
		// different lines; the digest text itself must match exactly.
		assertTrue(signedInfo.matches("(?s).*<ds:Reference URI=\"#nachricht.xml\">.*<ds:DigestValue>"
				+ "Vyc2lvbj0iMS4wIiBlbmNvZGluZz0iVVRGLTgiPz4NCjxIZXJzdGVsbGVyaW5mb3Jt</ds:DigestValue>.*"), signedInfo);
		assertTrue(signedInfo.matches("(?s).*<ds:Reference URI=\"cid:spanisch.pdf\">.*<ds:DigestValue>"
				+ "7mixghH62V9BEHAU9KUqoxi9RBUk6Mql59jBFrIlYI4=</ds:DigestValue>.*"), signedInfo);
	}
}
