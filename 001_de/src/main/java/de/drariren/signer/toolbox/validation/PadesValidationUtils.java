/*
 * Reads a PDF file fully into memory and lets the DSS validator find its signatures. Each PAdES
 * signature becomes one revision of a PdfSignatureDocument, holding its CMS bytes, its mapped
 * digest algorithm, the digest of the signed data, the optional dictionary fields and the
 * byte-coverage flag. Any signature that is not PAdES aborts the whole parse.
 */
package de.drariren.signer.toolbox.validation;

import de.brak.bea.validation.dto.v1.DigestAlgorithm;
import de.brak.bea.validation.dto.v1.pades.PdfSignatureDocument;
import de.brak.bea.validation.dto.v1.pades.PdfSignatureRevisionData;

import eu.europa.esig.dss.model.InMemoryDocument;
import eu.europa.esig.dss.pades.validation.PAdESSignature;
import eu.europa.esig.dss.pades.validation.PdfSignatureDictionary;
import eu.europa.esig.dss.validation.SignedDocumentValidator;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.SneakyThrows;

public class PadesValidationUtils
{
  /**
   * Throwing here also blocks instantiation through reflection.
   */
  private PadesValidationUtils()
  {
    throw new UnsupportedOperationException("Utility class");
  }

  /**
   * Lets the IOException from reading the file propagate without a throws clause.
   */
  @SneakyThrows
  @NonNull
  public static PdfSignatureDocument parse(@NonNull File padesFile)
  {
    final InMemoryDocument document;
    // The stream is closed before validation starts, since the document keeps its own copy of the
    // bytes.
    try (InputStream padesStream = Files.newInputStream(padesFile.toPath()))
    {
      document = new InMemoryDocument(padesStream.readAllBytes(), padesFile.getName());
    }
    var pdfSignatureDocument = new PdfSignatureDocument(document.getName(), new ArrayList<>());
    SignedDocumentValidator validator = SignedDocumentValidator.fromDocument(document);

    // Revision names start at one, so the first signature becomes "revision1".
    int index = 1;
    for (var signature : validator.getSignatures())
    {
      if (signature instanceof PAdESSignature padesSignature)
      {
        var pdfRevision = padesSignature.getPdfRevision();
        var cmsSignature = pdfRevision.getCMS().getEncoded();
        var signedData = pdfRevision.getSignedData();

        // Stays null when the revision has no signature dictionary.
        PdfSignatureRevisionData signatureDictionaryData = null;
        PdfSignatureDictionary dictionary = pdfRevision.getPdfSigDictInfo();
        if (dictionary != null)
        {
          // Stays empty when the dictionary has no ByteRange.
          List<Integer> byteRangeList = new ArrayList<>();
          if (dictionary.getByteRange() != null)
          {
            // For example, ByteRange [0 840 960 240] becomes the list [0, 840, 960, 240].
            byteRangeList = dictionary.getByteRange().toBigIntegerList().stream().map(BigInteger::intValue).toList();
          }
          signatureDictionaryData = new PdfSignatureRevisionData(dictionary.getSignerName(), dictionary.getContactInfo(),
            dictionary.getLocation(), dictionary.getReason(), dictionary.getFilter(), dictionary.getSubFilter(),
            dictionary.getSigningDate(), byteRangeList);
        }
        // The digest is computed over the signed data with the signature's own digest algorithm,
        // the same one that is recorded in mapped form.
        de.brak.bea.validation.dto.v1.pades.PdfSignatureRevision newRevision = new de.brak.bea.validation.dto.v1.pades.PdfSignatureRevision("revision%d".formatted(index),
          cmsSignature, fromDss(signature.getDigestAlgorithm()), signedData.getDigestValue(signature.getDigestAlgorithm()),
          signatureDictionaryData, pdfRevision.areAllOriginalBytesCovered());
        pdfSignatureDocument.revisions().add(newRevision);
        index++;
      }
      else
      {
        // Revisions collected before this point are discarded along with the document.
        throw new IllegalStateException("Expected a PDF document with PAdESSignature");
      }
    }
    return pdfSignatureDocument;
  }

  private static DigestAlgorithm fromDss(eu.europa.esig.dss.enumerations.DigestAlgorithm dssDigestAlgorithm)
  {
    try
    {
      // Maps by constant name, so a DSS algorithm converts only if the DTO enum has a constant of
      // the identical name.
      return DigestAlgorithm.valueOf(dssDigestAlgorithm.name());
    }
    catch (IllegalArgumentException e)
    {
      throw new IllegalStateException("Unsupported digest algorithm: %s".formatted(dssDigestAlgorithm));
    }
  }
}
