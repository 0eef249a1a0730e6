/*
 * Builds the Pruefprotokoll block that reports how a received message's vhn file was transmitted
 * and signed. getCustomResultBlockForVhn2 runs its checks in a fixed order, and the first failure
 * decides the block: unsent message, NONE signal, missing vhn file or signature, schema failure,
 * non-detached signature, then a missing signer certificate. Only when all of these pass are the
 * secure-transmission flag, the integrity result against the decrypted attachment files and the
 * verified issuer combined into the full block. Block creation and the signature and XML work are
 * delegated to the collaborators held in the fields.
 */
package de.drariren.bea.beaToolkit.validator.vhn2;

import de.dalrefen.vii.common.Signal;
import de.brak.bea.application.dto.rest.AttachmentDTO;
import de.brak.bea.application.dto.rest.MessageDTO;
import de.brak.bea.application.dto.rest.Vhn2AttachmentDTO;
import de.brak.bea.osci.vhn2.service.Vhn2Validator;
import de.brak.bea.osci.vhn2.service.VhnXmlParser;
import de.brak.bea.osci.vhn2.service.impl.IntegrityResult;
import de.brak.bea.osci.vhn2.service.impl.Vhn2ValidatorImpl;
import de.brak.bea.osci.vhn2.service.impl.VhnXmlParserImpl;
import de.brak.bea.osci.vhn2.xml.JaNeinType;
import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.beaToolkit.util.Vhn2Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.util.Store;

/**
 * Service for vhn2 related validations.
 */
public class Vhn2ValidationServiceImpl implements Vhn2ValidationService {

    private static final Logger LOG = LogManager.getLogger(Vhn2ValidationServiceImpl.class);

    private Vhn2Validator vhn2Validator = new Vhn2ValidatorImpl();
    private VhnXmlParser vhn2Parser = VhnXmlParserImpl.getInstance();
    private CustomBlockGenerator customBlockGenerator = new CustomBlockGeneratorImpl();

    private Vhn2SignatureValidationService signatureValidationService = new Vhn2SignatureValidationServiceImpl();

    /**
     * Provides a Pruefprotokoll block for vhn2 xml of received message.
     * @param messageDTO DTO, which is validated.
     * @param signal the signal, indicating the overall validation state of eSignature.
     * @param attachments the list of attachments.
     * @return the text of Pruefprotokoll block.
     */
    @Override
    public String getCustomResultBlockForVhn2(MessageDTO messageDTO, Signal signal, List<File> attachments) {

        // Drafts and messages without a Zugegangen value get no block at all, only an empty
        // string.
        if (isNotSentMessage(messageDTO)) {
            LOG.debug("The message to check is a draft message. Nothing to check");
            return "";
        }

        // With a NONE signal the vhn files are not inspected at all.
        if (signal == Signal.NONE) {
            LOG.info("State of signatur file is none -> issuer is unknown. MessageId {}", messageDTO.getMessageId());
            return customBlockGenerator.getCustomBlockForInvalidSignature();
        }

        // Both the signature file and the vhn content must be present among the vhn2 attachments.
        if (!Vhn2Util.checkForVhn2Signature(messageDTO)
                || !Vhn2Util.checkForVhn2Content(messageDTO)) {
            LOG.info("Vhn file or the signatur is not found. MessageId {}", messageDTO.getMessageId());
            return customBlockGenerator.getCustomBlockForInvalidSignature();
        }

        // Optional.get relies on the content check above; an empty Optional would throw
        // NoSuchElementException.
        Vhn2AttachmentDTO vhnXml = Vhn2Util.getVhnFile(messageDTO.getVhn2Attachments()).get();
        // The bytes are decoded with the toolkit's default encoding before schema validation.
        boolean isSchemaValid = vhn2Validator.validateFileSchema(new String(vhnXml.getData(), BeaToolkitContext.getInstance().getDefaultEncoding()));
        if (!isSchemaValid) {
            LOG.info("Vhn file is not schema-compliant. MessageId {}", messageDTO.getMessageId());
            return customBlockGenerator.getCustomBlockForInvalidVhnFile();
        }

        // Relies on checkForVhn2Signature above in the same way.
        byte[] vhnSignatureContent = Vhn2Util.getVhnFileSignature(messageDTO.getVhn2Attachments()).get().getData();
        boolean isSignatureDetached = signatureValidationService.checkIfSignatureIsDetached(vhnSignatureContent);

        // Only detached signatures are accepted. A signature that embeds content, or one that does
        // not parse, leads to the inline-signature block.
        if (!isSignatureDetached) {
            LOG.info("The signature file encapsulates the signed content. It is not trustworthy. MessageId {}", messageDTO.getMessageId());
            return customBlockGenerator.getCustomBlockForInlineSignature();
        }

        // Null when CMS parsing or certificate conversion fails, or when no signer certificate is
        // included.
        X509Certificate signatureCertificate = extractSignatureFromCms(vhnSignatureContent);

        if (signatureCertificate == null) {
            LOG.info("Certificate for signatur could not be extracted from signature file. MessageId {}", messageDTO.getMessageId());
            return customBlockGenerator.getCustomBlockForInvalidSignature();
        } else {
            boolean isSecureTransmission = checkForSecureTransmission(vhnXml.getData());

            // check integrity
            IntegrityResult integrityResult = checkVhn2Integrity(messageDTO, attachments);

            // generate vhn check results
            try {
                // isSchemaValid is always true at this point, because invalid files returned
                // earlier, so getCustomBlock uses the resolved issuer rather than UNKNOWN.
                Vhn2CertificateIssuer certificateIssuer = getCertificateIssuer(signatureCertificate);
                return customBlockGenerator.getCustomBlock(certificateIssuer, isSchemaValid, isSecureTransmission, signal, integrityResult);
            } catch (Exception ex) {
                // check failed for some reason
                LOG.error("Catch exception during generation of custom block for Pruefprotokoll. MessageId {}", messageDTO.getMessageId(), ex);
                // Unlike every other exit, this one returns null instead of a string.
                return null;
            }
        }
    }

    private boolean isNotSentMessage(MessageDTO messageDTO) {
        // A message counts as sent only if it is not a draft and its metadata has a Zugegangen
        // value.
        return messageDTO.getDraftMessage() || Objects.isNull(messageDTO.getMetaData().getZugegangen());
    }

    /**
     * Extract the certificate from the content of signature file, according to CMS standard.
     * In case of problems by integration of content into CMS object, the null value returns.
     *
     * @param vhnSignatureContent the byte array for the content from the signature file.
     * @return the certificate of signer.
     */
    X509Certificate extractSignatureFromCms(byte[] vhnSignatureContent) {

        CMSSignedData cms;
        try {
            cms = new CMSSignedData(vhnSignatureContent);
        } catch (CMSException e) {
            LOG.warn("Can't create CMS content from vhn.xml signature file. Message {}", e.getMessage());
            return null;
        }

        Store<X509CertificateHolder> certStore = cms.getCertificates();
        SignerInformationStore signerInfos = cms.getSignerInfos();

        Collection<SignerInformation> signers = signerInfos.getSigners();

        List<X509Certificate> certificates = new ArrayList<>();

        // For each signer, the embedded certificates whose identifiers match its signer ID are
        // converted. A single conversion failure discards everything and returns null.
        for (SignerInformation signer : signers) {
            Collection<X509CertificateHolder> matches = certStore.getMatches(signer.getSID());
            for (X509CertificateHolder holder : matches) {
                try {
                    certificates.add(new JcaX509CertificateConverter().setProvider("BC").getCertificate(holder));
                } catch (CertificateException e) {
                    LOG.warn("Can't create X509 certificate from vhn.xml signature file. Message {}", e.getMessage());
                    return null;
                }
            }
        }

        // Gives the first certificate collected: with two signers that each match one certificate,
        // the first signer's certificate.
        return certificates.isEmpty() ? null : certificates.get(0);
    }

    private boolean checkForSecureTransmission(byte[] data) {
        Optional<JaNeinType> st = vhn2Parser.getSecureTransmission(new ByteArrayInputStream(data));
        // An absent element or any value other than JA gives false.
        if (st.isPresent() && st.get() == JaNeinType.JA) {
            return true;
        }
        return false;
    }

    private IntegrityResult checkVhn2Integrity(MessageDTO messageDTO, List<File> attachments) {

        // Fetched again, with the same precondition as in getCustomResultBlockForVhn2.
        Vhn2AttachmentDTO vhnXml = Vhn2Util.getVhnFile(messageDTO.getVhn2Attachments()).get();
        String vhnContent = new String(vhnXml.getData(), BeaToolkitContext.getInstance().getDefaultEncoding());
        Map<String, byte[]> attachmentsMap = getAttachmentsAsMap(messageDTO.getAttachments(), attachments);
        return vhn2Validator.checkVhn2Integrity(vhnContent, attachmentsMap);
    }

    Map<String, byte[]> getAttachmentsAsMap(List<AttachmentDTO> attachmentsDTO, List<File> attachments) {
        // A null or empty list gives a shared immutable empty map, and no files are read.
        if (CollectionUtils.isEmpty(attachmentsDTO)) {
            return Collections.EMPTY_MAP;
        }

        Map<String, byte[]> result = new HashMap<>(attachmentsDTO.size());
        for (AttachmentDTO att : attachmentsDTO) {
            // A failed read leaves an empty array instead of aborting the integrity check.
            // Example: references a.pdf and b.pdf with only a.pdf on disk give {a.pdf: its bytes,
            // b.pdf: empty}.
            byte[] data = new byte[0];
            try {
                data = getDecryptedAttachmentData(att.getReference(), attachments);
            } catch (IOException e) {
                LOG.error("Attachment content could not be read", e);
            }
            // A duplicate reference overwrites the earlier entry.
            result.put(att.getReference(), data);
        }
        return result;
    }

    byte[] getDecryptedAttachmentData(String reference, List<File> attachments) throws IOException {
        // The file name must equal the reference exactly, including case. If several files share
        // that name, findAny may pick any of them.
        Optional<File> data = attachments.stream()
                                         .filter(a -> a.getName().equals(reference))
                                         .findAny();
        if (data.isEmpty()) {
            // A missing file is treated like an empty one, with zero bytes.
            return new byte[0];
        }
        return Files.readAllBytes(data.get().toPath());
    }

    private Vhn2CertificateIssuer getCertificateIssuer(X509Certificate originatorSignatureCertificate) {
        // UNKNOWN whenever the trust store is unavailable or no stored issuer matches and
        // verifies.
        return signatureValidationService.getCertificateIssuer(originatorSignatureCertificate);
    }
}
