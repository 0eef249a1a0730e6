/*
 * Re-keys a merged, already encrypted message for a set of recipients. createMessageDTO reads the
 * key entry of the beaMessage.json part, decrypts its AES key through the DTOCreatorParam callback
 * and gives that key to the attachments. It then RSA-encrypts the key once per recipient
 * certificate into three parallel key arrays: one for the message part, one for a newly built
 * govello_coco object and one for a newly built project_coco object. getRecipientList separately
 * expands numeric safe ids into the members of the matching distribution list. The DTO passed in
 * is changed in place and returned.
 */
package de.drariren.bea.beaToolkit.creator;

import de.dalrefen.commons.net.http.ConnectionException;
import de.dalrefen.commons.net.http.ServerErrorException;
import de.brak.bea.application.dto.encryption.EncKeyInfo;
import de.brak.bea.application.dto.encryption.EncryptedObject;
import de.brak.bea.application.dto.rest.AttachmentDTO;
import de.brak.bea.application.dto.rest.EncryptedDataDTO;
import de.brak.bea.application.dto.rest.MessageDTO;
import de.brak.bea.application.dto.rest.RecipientDTO;
import de.brak.bea.application.dto.rest.RecipientListDTO;
import de.drariren.bea.beaToolkit.communication.CommunicatorFactory;
import de.drariren.bea.beaToolkit.crypto.RSAEncrypter;
import de.drariren.bea.beaToolkit.crypto.util.VerificationUtil;
import de.drariren.bea.beaToolkit.exceptions.BeaConverterException;
import de.drariren.bea.beaToolkit.exceptions.BeaException;
import de.drariren.bea.beaToolkit.osci.CoCoCreator;
import de.drariren.bea.beaToolkit.osci.GovelloCocoCreator;
import de.drariren.bea.beaToolkit.osci.OSCICreator;
import de.drariren.bea.beaToolkit.osci.SignatureLevel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.crypto.InvalidCipherTextException;

/**
 * Class for creating a MessageDTO object. This class creates and
 * exchanges the encryption information (CoCos, keys etc) to authorize fir
 * sending.
 */

public class MessageDTOCreator {

    private static final Logger LOG = LogManager.getLogger(MessageDTOCreator.class);


    /**
     * Created on the first getInstance call. Apart from the logger it is the only field, so the
     * instance holds no per-message state.
     */
    private static MessageDTOCreator instance;


    /**
     * Synchronized so that two threads calling at the same time cannot each create an instance.
     */
    public synchronized static MessageDTOCreator getInstance() {
        if (instance == null) {
            instance = new MessageDTOCreator();
        }
        return instance;
    }


    /**
     * Completes the given merged MessageDTO with the encrypted keys for the
     * given recipients.
     * 
     * @param callbackParams the callback parameters for the message properties
     * @param mergedDTO the merged MessageDTO to complete
     * @param addressees the recipients for the message
     * @return the completed MessageDTO object
     * @throws JAXBException
     * @throws IOException
     * @throws URISyntaxException
     * @throws GeneralSecurityException
     * @throws IllegalStateException
     * @throws InvalidCipherTextException
     * @throws BeaException
     */
    public synchronized MessageDTO createMessageDTO(final DTOCreatorParam callbackParams,
            final MessageDTO mergedDTO, List<RecipientDTO> addressees)
            throws JAXBException, IOException, URISyntaxException,
            GeneralSecurityException, IllegalStateException,
            InvalidCipherTextException, BeaException {
        LOG.info("" + mergedDTO.getMessageId());


        // The first key entry of this part holds the original message key, and every recipient
        // entry is derived from it.
        final EncryptedObject beAMessage_Json =
                VerificationUtil.getInstance().getEncObject("beaMessage.json", mergedDTO);

        // the BEA Message part keeps the original key, that was used for
        // encrypting the message, everything else is encapsulated inside its
        // content
        EncKeyInfo encKeyInfo = beAMessage_Json.getEncKeyInfo()[0];
        // Each array has slot 0 for a copy of the original key entry plus one slot per addressee.
        // With two addressees the length is 3, and slots 1 and 2 stay null until the loop fills
        // them.
        EncKeyInfo encKeyInfoBeAMessage[] =
                createDefaultEncKeyInfo(addressees.size() + 1, encKeyInfo);
        EncKeyInfo encKeyInfoProjectCoCo[] =
                createDefaultEncKeyInfo(addressees.size() + 1, encKeyInfo);
        EncKeyInfo encKeyInfoGovelloCoco[] =
                createDefaultEncKeyInfo(addressees.size() + 1, encKeyInfo);

        // Attachments are optional. Each one present gets the same plain AES key, decrypted from
        // slot 0 of the message array.
        if (mergedDTO.getAttachments() != null) {
            for (AttachmentDTO attachment : mergedDTO.getAttachments()) {
                LOG.info("attachment: " + attachment.getReference());
                attachment.setKey(callbackParams.getDecryptedMessageAESKey(encKeyInfoBeAMessage[0]
                        .getEncKey()));
            }
        }

        // encrypt keys and add recipient
        EncryptedObject govello = getGovelloCoCo(callbackParams, mergedDTO);
        EncryptedObject projectCoCo = getProjectCoco(callbackParams, mergedDTO);

        // Counting starts at 1, so recipient entries never overwrite slot 0. Slot k is paired with
        // the k-th addressee.
        int counter = 1;
        for (RecipientDTO recipientDTO : addressees) {

            // A certificate already on the recipient is preferred; otherwise it is requested by
            // safe id. A null result aborts the whole message. A fetched certificate is kept only
            // in this local variable.
            byte[] certificate = recipientDTO.getCertificate();
            if (certificate == null) {
                certificate = callbackParams.getCertificate(recipientDTO.getSafeId());
            }

            if (certificate == null) {
                throw new BeaException("Error loading certificate!");
            }

            // The three slot 0 entries were copied from the same key entry, so each decryption
            // yields the same AES key. That key is wrapped for this recipient into slot counter of
            // each array.
            encKeyInfoBeAMessage =
                    encryptMessageKey(callbackParams.getDecryptedMessageAESKey(encKeyInfoBeAMessage[0].getEncKey()),
                            encKeyInfoBeAMessage, counter, certificate, recipientDTO.getSafeId());

            encKeyInfoProjectCoCo = encryptMessageKey(callbackParams.getDecryptedMessageAESKey(encKeyInfoProjectCoCo[0].getEncKey()),
                    encKeyInfoProjectCoCo, counter, certificate, recipientDTO.getSafeId());

            encKeyInfoGovelloCoco = encryptMessageKey(callbackParams.getDecryptedMessageAESKey(encKeyInfoGovelloCoco[0].getEncKey()),
                    encKeyInfoGovelloCoco, counter, certificate, recipientDTO.getSafeId());

            counter++;
        }
        beAMessage_Json.setEncKeyInfo(encKeyInfoBeAMessage);
        govello.setEncKeyInfo(encKeyInfoGovelloCoco);
        projectCoCo.setEncKeyInfo(encKeyInfoProjectCoCo);

        // an unset signed flag defaults to false
        if (mergedDTO.getMetaData().getMessageSigned() == null) {
            mergedDTO.getMetaData().setMessageSigned(false);
        }

        // Any encrypted objects already on the DTO are replaced by exactly these three, in this
        // order: message, govello CoCo, project CoCo.
        EncryptedObject[] newEncObjects;
        newEncObjects = new EncryptedObject[3];
        newEncObjects[0] = beAMessage_Json;
        newEncObjects[1] = govello;
        newEncObjects[2] = projectCoCo;
        mergedDTO.setEncryptedObject(newEncObjects);

        // Runs after encryption. A sender or addressee with no certificate gets one stored from
        // the callback, although no key is encrypted for the sender here.
        checkRecipientCertificate(callbackParams, mergedDTO.getMetaData().getSender());
        for (RecipientDTO addressee : addressees) {
            checkRecipientCertificate(callbackParams, addressee);
        }



        return mergedDTO;
    }


    /**
     * Returns the list of recipients, given from the front end. Because there
     * are results with distribution lists in it, all recipients of these
     * distribution lists will be added in this returned list.
     * 
     * @param addressees the list of recipients, given from the front end
     * @param sessionID
     * @return a list with all recipients: distribution list is solved already on
     *         this place
     * @throws BeaException
     */
    public List<RecipientDTO> getRecipientList(List<RecipientDTO> addressees, String sessionID)
            throws BeaException {
        // Order follows the input, and a list's members take the list's place. Duplicates are
        // kept, so a person named directly and also through a list appears twice.
        List<RecipientDTO> resut = new ArrayList<RecipientDTO>();
        for (RecipientDTO recipientDTO : addressees) {
            String safeId = recipientDTO.getSafeId();
            LOG.info("recipient id: " + safeId);
            // An id made only of digits is treated as a distribution list id. Anything else,
            // including null, stays a direct recipient.
            if (!isNumeric(safeId)) {
                resut.add(recipientDTO);
            } else {

                LOG.info("distlist: " + safeId);
                RecipientListDTO recipientListDTO =
                        CommunicatorFactory.getCommunicator()
                                .getDistributionList(safeId, sessionID);

                // A null or empty list contributes nothing, so the numeric entry itself is
                // dropped.
                if ((recipientListDTO != null) && !recipientListDTO.getRecipients().isEmpty()) {
                    for (RecipientDTO recipientDTO2 : recipientListDTO.getRecipients()) {
                        resut.add(recipientDTO2);
                    }
                }
            }
        }
        return resut;
    }


    /**
     * Null and the empty string give false, because \d+ needs at least one digit. "042" is true;
     * "-1" and "12a" are false.
     */
    private static boolean isNumeric(String str) {
        if (str == null) {
            return false;
        }
        return str.matches("\\d+");
    }


    /**
     * An existing certificate is left as it is. A null result from the callback is stored without
     * error.
     */
    private void checkRecipientCertificate(DTOCreatorParam callbackParams, RecipientDTO recipient)
            throws ConnectionException, ServerErrorException, IOException,
            URISyntaxException, BeaException {
        // look for certificate in recipient if null get it from server and put
        // it into recipient.

        byte[] certificate = recipient.getCertificate();

        if (certificate == null) {
            recipient.setCertificate(callbackParams.getCertificate(recipient.getSafeId()));
        }

    }


    /**
     * Only slot 0 is set, using a new EncKeyInfo and EncryptedDataDTO that take their certificate,
     * IV, tag and value from the default. Because of this, the three arrays never share a slot 0
     * object. The size must be at least 1.
     */
    private EncKeyInfo[] createDefaultEncKeyInfo(int size, EncKeyInfo defaultValue) {

        EncKeyInfo[] result = new EncKeyInfo[size];

        result[0] = new EncKeyInfo();
        result[0].setEncCertificate(defaultValue.getEncCertificate());

        result[0].setEncKey(new EncryptedDataDTO());

        result[0].getEncKey().setIv(defaultValue.getEncKey().getIv());
        result[0].getEncKey().setTag(defaultValue.getEncKey().getTag());
        result[0].getEncKey().setValue(defaultValue.getEncKey().getValue());

        return result;
    }


    /**
     * Parses the DER certificate as X.509 and RSA-encrypts the plain AES key to its public key.
     * The result is written to slot counter of the given array, which is changed in place and also
     * returned; counter must be below the array length.
     */
    private EncKeyInfo[] encryptMessageKey(byte[] decryptedMessageAESKey, EncKeyInfo[] encKeyInfo,
            int counter, byte[] certificate, String safeID)
            throws ConnectionException, ServerErrorException, IOException,
            URISyntaxException, CertificateException, GeneralSecurityException,
            CertificateEncodingException {
        EncKeyInfo tmpKeyForCoCo = new EncKeyInfo();
        // encrypt message key with new recipient
        X509Certificate generateCertificate =
                (X509Certificate) CertificateFactory.getInstance("X509")
                        .generateCertificate(new ByteArrayInputStream(certificate));
        tmpKeyForCoCo.getEncKey().setValue(RSAEncrypter.encrypt(decryptedMessageAESKey,
                generateCertificate));
        // Unlike slot 0, the RSA-wrapped entry carries no IV or tag.
        tmpKeyForCoCo.getEncKey().setIv(null);
        tmpKeyForCoCo.getEncKey().setTag(null);
        tmpKeyForCoCo.setEncCertificate(generateCertificate.getEncoded());
        tmpKeyForCoCo.setSafeId(safeID);
        encKeyInfo[counter] = tmpKeyForCoCo;
        return encKeyInfo;
    }


    /**
     * The content is the message's additional infos at signature level KeineSignatur, stored under
     * the name additional_infos. Key info is added later by createMessageDTO.
     */
    private EncryptedObject getGovelloCoCo(DTOCreatorParam callbackParams, MessageDTO mergedDTO)
            throws JAXBException, IOException, BeaConverterException {
        LOG.info("create govello CoCo");
        EncryptedObject govello = new EncryptedObject();
        govello.setEnc_name("govello_coco");
        String govelloAdditonalInfos =
                GovelloCocoCreator.createAdditionalInfos(mergedDTO, SignatureLevel.KeineSignatur);
        govello.setEnc_data(CoCoCreator.getCoco("govello_coco", "additional_infos",
                govelloAdditonalInfos));
        return govello;
    }


    /**
     * The content is OSCI data built from the decrypted subject and body, the DTO and the session
     * id. It is packed with the deduplicated attachments and the DTO's symmetric algorithm.
     */
    private EncryptedObject getProjectCoco(DTOCreatorParam callbackParams, MessageDTO mergedDTO)
            throws BeaConverterException, IOException, JAXBException, BeaException {
        LOG.info("create project CoCo");
        EncryptedObject projectCoCo = new EncryptedObject();

        projectCoCo.setEnc_name("project_coco");

        Set<AttachmentDTO> attachments = getAttachments(mergedDTO.getAttachments());
        projectCoCo.setEnc_data(CoCoCreator.getCocoByDescriptions("project_coco",
                OSCICreator.create(callbackParams.getMessageSubject(),
                        callbackParams.getMessageBody(), mergedDTO, callbackParams.getSessionID()),
                attachments, mergedDTO.getSymEncAlgorithm()));

        return projectCoCo;
    }


    /**
     * Gets the attachments from messageDTO, but without double entries.
     */
    public static Set<AttachmentDTO> getAttachments(List<AttachmentDTO> list) {
        // A null list gives an empty set.
        Set<AttachmentDTO> attachments = new HashSet<AttachmentDTO>();
        if (list == null) {
            return attachments;
        }
        // Duplicates are found by reference string, and the first attachment with a given
        // reference wins: references a, b, a give two attachments. The HashSet keeps no order.
        Set<String> references = new HashSet<String>();
        for (AttachmentDTO attachmentDTO : list) {
            // add only new attachments
            if (references.contains(attachmentDTO.getReference())) {
                continue;
            }
            references.add(attachmentDTO.getReference());
            attachments.add(attachmentDTO);
        }
        return attachments;
    }
}
