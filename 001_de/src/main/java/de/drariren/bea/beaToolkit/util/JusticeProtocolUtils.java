/*
 * Renders EEB XJustiz messages to HTML with a bundled XSLT stylesheet kept in a working folder
 * under the temp folder. The single instance is created on the first getInstance call. It deletes
 * the codelisten_typ3, xsd and xslt subfolders, then rebuilds them by copying the stylesheet
 * resource directory and adding code list schema files from BeaToolkitContext. Each getHtml call
 * checks that structure again and copies its input into two fixed file names in that folder. It
 * passes both files to EebTransformer, transforms the request copy into the HTML file and deletes
 * the copies. Failures are logged, not thrown, so callers must check the HTML file themselves.
 */
package de.drariren.bea.beaToolkit.util;

import de.brak.bea.application.dto.rest.CodelistDTO;
import de.brak.bea.schema.JustizUtils;
import de.brak.bea.schema.eeb.EebTransformer;
import de.brak.bea.schema.model.dto.Nachricht;
import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.beaToolkit.io.ResourceHandler;
import de.drariren.bea.beaToolkit.io.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JusticeProtocolUtils
{
    public static final String CODELISTEN_TYP_3 = "codelisten_typ3";

    public static final String XSD = "xsd";

    public static final String XSLT = "xslt";

    private static final Logger LOG = LogManager.getLogger(JusticeProtocolUtils.class);

    public static final String COULD_NOT_DELETE_FILE = "could not delete file: %s";

    public static final String STYLESHEET_EEB_XSLT = "stylesheet_xjustiz_eeb_362.xslt";

    public static final String STYLESHEET_EEB_DIRECTORY = "eeb-stylesheet-362";

    private static JusticeProtocolUtils instance;

    /**
     * Static and set by the constructor, so it is null until getInstance has run; every working
     * file and subfolder lives under it.
     */
    private static File schemaFolder;

    private JusticeProtocolUtils()
    {
        schemaFolder = new File(Utils.getTempFolder().getPath());
        // Deleting before checking means the first instance always finds the subfolders missing
        // and rebuilds them, so the code list files are rewritten from the current DTOs.
        cleanupSchemaFolder();
        checkSchemaFolderStructure();
    }

    private void cleanupSchemaFolder()
    {
        if (!schemaFolder.exists())
        {
            return;
        }
        cleanupDirectory(new File(schemaFolder, CODELISTEN_TYP_3));
        cleanupDirectory(new File(schemaFolder, XSD));
        cleanupDirectory(new File(schemaFolder, XSLT));
    }

    private void cleanupDirectory(File directory)
    {
        if (!directory.exists())
        {
            LOG.debug(String.format("%s does n\u043et exist", directory));
            return;
        }
        try
        {
            FileUtils.deleteDirectory(directory);
        }
        catch (IOException e)
        {
            // A failed delete is only logged, which can leave part of the folder in place;
            // checkSchemaFolderStructure then decides by whether what remains still looks
            // populated.
            LOG.debug(String.format("could not delete directory: %s", directory));
        }
    }

    private void importLatestCodeListSchemaFiles()
    {
        File codelistSchemaFilesDirectory = new File(schemaFolder, CODELISTEN_TYP_3);
        List<CodelistDTO> codelistDTOS = BeaToolkitContext.getInstance().getCodelistDTOS();

        File gerichteXML = new File(codelistSchemaFilesDirectory, "GDS.Gerichte.xml");
        File dokumentklasseXML = new File(codelistSchemaFilesDirectory, "GDS.Dokumentklasse.xml");
        File dokumentTypXML = new File(codelistSchemaFilesDirectory, "GDS.Dokumenttyp.xml");
        File vertraulichkeitsstufeTypXML = new File(codelistSchemaFilesDirectory, "GDS.Vertraulichkeitsstufe.xml");

        // These calls run after copyResourceDirectory, and writeCodeListSchemaFileForType skips
        // files that already exist, so copied files win and the DTO data only fills gaps.
        writeCodeListSchemaFileForType(codelistDTOS, CodelistDTO.CodeListType.GERICHTE, gerichteXML);
        writeCodeListSchemaFileForType(codelistDTOS, CodelistDTO.CodeListType.DOKUMENTTYP, dokumentTypXML);
        writeCodeListSchemaFileForType(codelistDTOS, CodelistDTO.CodeListType.DOKUMENTENKLASSE, dokumentklasseXML);
        writeCodeListSchemaFileForType(codelistDTOS,
                CodelistDTO.CodeListType.VERTRAULICHKEITSSTUFE,
                vertraulichkeitsstufeTypXML);
    }

    private void writeCodeListSchemaFileForType(List<CodelistDTO> codelistDTOS,
                                                CodelistDTO.CodeListType type,
                                                File schemaFile)
    {

        // An existing file is kept as it is, whether it came from the resource copy or from an
        // earlier write.
        if (schemaFile.exists())
        {
            return;
        }
        // Only the first DTO of the requested type is used; when none matches, no file is written
        // for that type.
        codelistDTOS.stream()
                .filter(codelistDTO -> codelistDTO.getCodeListType().equals(type))
                .findFirst()
                .map(CodelistDTO::getCodelistSchemaFile)
                .ifPresent(schemaFileData -> {
                    try
                    {
                        FileUtils.writeByteArrayToFile(schemaFile, schemaFileData);
                    }
                    catch (IOException e)
                    {
                        // A write failure is printed and skipped, and the remaining code list
                        // types are still attempted.
                        e.printStackTrace();
                    }
                });
    }

    public static JusticeProtocolUtils getInstance()
    {
        // Created lazily on the first call; later calls reuse it, so the cleanup and rebuild in
        // the constructor happen once per class loading.
        if (instance == null)
        {
            instance = new JusticeProtocolUtils();
        }
        return instance;
    }

    private void checkSchemaFolderStructure()
    {
        File codeListDirectory = new File(schemaFolder, CODELISTEN_TYP_3);
        File xsdDirectory = new File(schemaFolder, XSD);
        File xsltDirectory = new File(schemaFolder, XSLT);
        // The structure counts as complete when codelisten_typ3, xsd and xslt each have an entry
        // and every entry of xsd is itself a non-empty directory. A plain file directly inside xsd
        // fails that test, so every call then copies again.
        boolean isStylesheetDirectoryCreated = isDirectoryPopulated(codeListDirectory) && isDirectoryPopulated(
                xsdDirectory) &&
                Arrays.stream(Optional.ofNullable(xsdDirectory.listFiles()).orElse(new File[] {}))
                        .allMatch(this::isDirectoryPopulated) &&
                isDirectoryPopulated(xsltDirectory);

        if (!schemaFolder.exists() || !isStylesheetDirectoryCreated)
        {
            try
            {
                ResourceHandler.copyResourceDirectory(STYLESHEET_EEB_DIRECTORY, schemaFolder.toPath());
                importLatestCodeListSchemaFiles();
            }
            catch (Exception ex)
            {
                // Copy or import failures are only logged, so a later transform fails on a missing
                // stylesheet, and getHtml logs that in turn.
                LOG.error("", ex);
            }
        }
    }


    public boolean isDirectoryPopulated(File directory)
    {
        // A null from listFiles, as on an I/O error, counts as empty; findFirst stops at the first
        // entry.
        return directory.exists() && Files.isDirectory(directory.toPath()) && Arrays
                .stream(Optional.ofNullable(directory.listFiles()).orElse(new File[] {}))
                .findFirst()
                .isPresent();
    }


    public void getHtml(File htmlFile, File eebRequest, File eebResponse)
    {
        // This runs on every render, so a working folder emptied or damaged since the instance was
        // made is rebuilt first.
        checkSchemaFolderStructure();
        try
        {
            File eebHinlaufend = new File(schemaFolder, "xjustiz_nachricht_eeb_hinlaufend.xml");
            // Leftovers from an earlier call that stopped before its final deletes are removed
            // first; a failed delete is only logged, and the copy then overwrites the file.
            if (eebHinlaufend.exists() && !eebHinlaufend.delete())
            {
                LOG.warn(String.format(COULD_NOT_DELETE_FILE, eebHinlaufend.getAbsolutePath()));
            }
            if (!copyFile(eebRequest, eebHinlaufend))
            {
                // Without a request copy there is nothing to render; the exception lands in the
                // catch below and no HTML is written.
                throw new IOException(String.format("could not copy file: %s", eebRequest));
            }
            EebTransformer.INSTANCE.transformIfNeeded(eebHinlaufend);
            File xjustizNachricht = new File(schemaFolder, "xjustiz_nachricht.xml");
            if (xjustizNachricht.exists() && !xjustizNachricht.delete())
            {
                LOG.warn(String.format(COULD_NOT_DELETE_FILE, xjustizNachricht.getAbsolutePath()));
            }
            // Unlike the request copy, a failed response copy does not stop rendering.
            copyFile(eebResponse, xjustizNachricht);
            EebTransformer.INSTANCE.transformIfNeeded(xjustizNachricht);
            TransformerFactory factory = TransformerFactory.newInstance();
            factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            File xsltFolder = new File(schemaFolder, XSLT);

            Source xslt = new StreamSource(new File(xsltFolder, STYLESHEET_EEB_XSLT));
            Transformer transformer = factory.newTransformer(xslt);
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

            // Only the request copy is the transform source; the response copy is not handed to
            // the transformer and exists just under its fixed name in schemaFolder while the
            // transform runs.
            Source source = new StreamSource(eebHinlaufend);
            transformer.setParameter("useXjustizFile", true);
            transformer.transform(source, new StreamResult(htmlFile));

            // Both copies are deleted after a successful transform; if an exception skipped this
            // step, the checks at the start of the next call remove them.
            if (!eebHinlaufend.delete())
            {
                LOG.warn(String.format(COULD_NOT_DELETE_FILE, eebHinlaufend));
            }

            if (!xjustizNachricht.delete())
            {
                LOG.warn(String.format(COULD_NOT_DELETE_FILE, xjustizNachricht));
            }
        }
        catch (Exception ex)
        {
            // Every failure ends here at info level, including a missing stylesheet or a parse
            // error, so htmlFile may be missing or partly written.
            LOG.info(ex.getMessage());
        }

    }

    public void getHtml(File htmlFile, File eebRequest)
    {
        checkSchemaFolderStructure();
        try
        {
            File eebHinlaufend = new File(schemaFolder, "xjustiz_nachricht_eeb_hinlaufend.xml");
            if (eebHinlaufend.exists() && !eebHinlaufend.delete())
            {
                LOG.warn(String.format(COULD_NOT_DELETE_FILE, eebHinlaufend.getAbsolutePath()));
            }
            // In this overload the request alone fills both working files, copied once under each
            // name.
            copyFile(eebRequest, eebHinlaufend);
            EebTransformer.INSTANCE.transformIfNeeded(eebHinlaufend);
            File xjustizNachricht = new File(schemaFolder, "xjustiz_nachricht.xml");
            if (xjustizNachricht.exists() && !xjustizNachricht.delete())
            {
                LOG.warn(String.format(COULD_NOT_DELETE_FILE, xjustizNachricht.getAbsolutePath()));
            }
            copyFile(eebRequest, xjustizNachricht);
            EebTransformer.INSTANCE.transformIfNeeded(xjustizNachricht);
            TransformerFactory factory = TransformerFactory.newInstance();
            File xsltFolder = new File(schemaFolder, XSLT);

            Source xslt = new StreamSource(new File(xsltFolder, STYLESHEET_EEB_XSLT));
            Transformer transformer = factory.newTransformer(xslt);
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

            Source source = new StreamSource(eebHinlaufend);
            // useXjustizFile depends on whether the original request carries a foreign message ID.
            // hinlaufendDatei is set only when the message type is a Schriftgutobjekt and is
            // otherwise left unset.
            transformer.setParameter("useXjustizFile", hasForeignId(eebRequest));
            if (JustizUtils.getNachrichtentyp(eebHinlaufend).isSchriftgutobjekt())
            {
                transformer.setParameter("hinlaufendDatei", true);
            }
            transformer.transform(source, new StreamResult(htmlFile));

            if (!eebHinlaufend.delete())
            {
                LOG.warn(String.format(COULD_NOT_DELETE_FILE, eebHinlaufend));
            }

            if (!xjustizNachricht.delete())
            {
                LOG.warn(String.format(COULD_NOT_DELETE_FILE, xjustizNachricht));
            }
        }
        catch (Exception ex)
        {
            LOG.info(ex.getMessage());
        }

    }

    private boolean hasForeignId(File eebRequest)
    {
        // Tries the general message parser first and falls back to the EEB parser when that
        // returns null. Either result is read as a Nachricht, and the method gives true only for a
        // non-empty FremdeNachrichtenID.
        Object nachricht = JustizUtils.getJustizNachricht(eebRequest);
        if (nachricht == null)
        {
            nachricht = JustizUtils.getJustizNachrichtEEB(eebRequest);
        }
        String foreignMessageId = ((Nachricht) nachricht).getNachrichtenkopf().getFremdeNachrichtenID();

        return StringUtils.isNotEmpty(foreignMessageId);
    }

    private boolean copyFile(File sourceFile, File targetFile)
    {
        // A null source or target gives false instead of throwing; the three-argument getHtml
        // turns that into an IOException for the request.
        if (sourceFile == null || targetFile == null)
        {
            return false;
        }
        // Opening the target truncates it, so an existing file is overwritten; a failure mid-copy
        // returns false and can leave a partial target.
        try (FileInputStream fis = new FileInputStream(sourceFile);
             FileOutputStream fos = new FileOutputStream(targetFile))
        {
            int readBytes;
            byte[] buffer = new byte[8192];
            while ((readBytes = fis.read(buffer)) != -1)
            {
                fos.write(buffer, 0, readBytes);
            }
            return true;
        }
        catch (IOException ex)
        {
            return false;
        }

    }
}
