package de.drariren.bea.beaToolkit.io;

import de.brak.bea.application.dto.rest.AttachmentDTO;
import de.brak.bea.application.dto.rest.MessageDTO;
import de.drariren.bea.beaToolkit.BeaToolkitContext;
import de.drariren.bea.beaToolkit.communication.Communicator;
import de.drariren.bea.beaToolkit.communication.CommunicatorFactory;
import de.drariren.bea.beaToolkit.converter.GetConverterFor;
import de.drariren.bea.beaToolkit.crypto.handler.AESHandler;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Utils
{

  /**
   * List of file extensions that correspond to signature files
   */
  public static final String[] SIGNED_FILE_EXTENSIONS = new String[]{".p7", ".p7s", ".p7m", ".pkcs7"};

  private Utils()
  {
  }

  /**
   * logger
   */
  private static final Logger LOG = LogManager.getLogger(Utils.class);

  /**
   * Holds when getTempFolder last started a clean-up; null until then.
   */
  private static AtomicReference<Date> lastCleanUpTimestamp = new AtomicReference<>();

  /**
   * One clean up every 15 minutes.
   */
  private static final long MIN_INTERVAL_BETWEEN_CLEAN_UPS_MILLIS = 15 * 60 * 1000;

  /**
   * Evaluates if a filename is a signature file.
   *
   * This is based on the file extension, because we actually have no way of knowing if a file contains a signature.
   * Therefore, according to the BEA a signature file must have this file extension. Nevertheless, it is not guaranteed
   * that this file extension means the file contains a signature.
   *
   * The possible file extensions are defined in a list.
   *
   * @param filename
   *          name of file to be evaluated
   * @return true if attachment is signature file; false if not
   */
  public static boolean isSignatureFile(final String filename)
  {
    // Matching ignores case, so "a.P7S" counts; a null filename gives false.
    return Arrays.stream(SIGNED_FILE_EXTENSIONS).anyMatch(suffix -> {
      return StringUtils.endsWithIgnoreCase(filename, suffix);
    });
  }

  /**
   * Checks if the attachment is the generated xjustiz message XML, message body.
   * 
   * @param attachmentDTO
   * @return true if files have the name message body XML and xjustiz XML contains "xjustiz_nachricht"
   */
  public static boolean isGeneratedAttachment(AttachmentDTO attachmentDTO)
  {
    // Unlike the exact-name checks, the pattern is case-sensitive. The digit group may be empty,
    // and '+' and '/' are accepted after the second underscore. The reference must not be null.
    return StringUtils.equalsIgnoreCase(attachmentDTO.getReference(), "xjustiz_nachricht.xml")
      || attachmentDTO.getReference().matches("xjustiz_nachricht_[0-9]*_[a-zA-Z0-9+/]+\\.xml")
      || StringUtils.equalsIgnoreCase(attachmentDTO.getReference(), "Nachrichtentext.txt")
      || StringUtils.equalsIgnoreCase(attachmentDTO.getReference(), "Nachrichtentext.pdf");
  }

  /**
   * Evaluate if a filename refers to the signature file of a <code>Nachrichtentext.pdf</code> file.
   *
   * @param filename
   *          name of file to be evaluated
   * @return <b>true</b> if file refers to <code>Nachrichtentext.pdf</code> signature, <b>false</b> otherwise.
   */
  public static boolean isMessageBodyAttachmentSignatureFilename(String filename)
  {
    // getBaseName strips the path and only the last extension: "Nachrichtentext.pdf.p7s" gives
    // "Nachrichtentext.pdf". This name check is case-sensitive, but the signature extension check
    // is not.
    return FilenameUtils.getBaseName(filename).equals("Nachrichtentext.pdf") && isSignatureFile(filename);
  }

  /**
   * extracts the {@link MessageDTO} message body of an {@link AttachmentDTO} and returns is as string
   *
   * @param messageDTO
   * @param aesHandler
   * @param sessionId
   * @return the extracted message body of an {@link AttachmentDTO} as string
   */
  public static String getMessageBodyFromAttachment(MessageDTO messageDTO,
                                                    AESHandler aesHandler,
                                                    String sessionId)
  {
    Communicator communicator = CommunicatorFactory.getCommunicator();
    try {
      // Returns null when the message has no body attachment or on any exception, which is logged
      // with its message only. The body is decoded with the toolkit's default encoding.
      AttachmentDTO messageBodyAtt = communicator.loadAttachment(messageDTO.getMessageId().toString(),
                                                                 "Nachrichtentext.txt",
                                                                 sessionId);
      if (messageBodyAtt == null) {
        return null;
      }
      // decrypt file and save
      File file = GetConverterFor.AttachmentDto.toFile(messageDTO, aesHandler).convert(messageBodyAtt);
      return FileUtils.readFileToString(file, BeaToolkitContext.getInstance().getDefaultEncoding());
    }
    catch (Exception e) {
      LOG.error("An exception occurred during decrypting message body: " + e.getMessage());
    }
    return null;
  }

  /**
   * Checks if the message has the message body attachment.
   * 
   * @param messageDTO
   *          {@link MessageDTO} to check
   * @return true if the message has a message body attachment, false otherwise.
   */
  public static boolean hasMessageBodyAttachment(MessageDTO messageDTO)
  {
    // A null or empty attachment list gives false; the name comparison ignores case.
    if (CollectionUtils.isEmpty(messageDTO.getAttachments())) {
      return false;
    }
    return messageDTO.getAttachments()
                     .stream()
                     .anyMatch(attachmentDTO -> StringUtils.equalsIgnoreCase(attachmentDTO.getReference(),
                                                                             "Nachrichtentext.txt"));
  }

  /**
   * returns a new folder in the java tempdirectory
   *
   * @return a {@link File} pointing to the log folder
   */
  public static File getLogFolder()
  {
    // Only builds the path; the folder is not created here. The two system properties override the
    // default folder names.
    File tempDir = new File(System.getProperty("java.io.tmpdir"));
    tempDir = new File(tempDir, System.getProperty("manufacturer.name", "BRAK"));
    return new File(tempDir, System.getProperty("application.folderName", "beAClientSecurity"));
  }

  /**
   * returns a new folder in the java tempdirectory. The name of folder is "beaToolkit".<br/>
   *
   * Please note: This folder as well as its content will be considered EPHEMERAL and may be deleted by the toolkit
   * during clean up.
   *
   * @return a {@link File} pointing to the folder
   */
  public static File getTempFolder()
  {
    File temp = new File(new File(System.getProperty("java.io.tmpdir")), "beaToolkit");
    // Every call can trigger a clean-up, at most once per 15 minutes. The timestamp is set before
    // clearing. It stays null until the first clean-up, so the first call that finds the folder
    // already present clears it.
    if (temp.exists() && !isCleanUpPrevented()) {
      setLastCleanUpTimestamp(new Date());
      clearTempFolder(temp);
    }

    if (!temp.exists() && (!temp.mkdirs())) {
      LOG.debug("could not create folder: " + temp);
    }
    return temp;
  }

  /**
   * returns a new temporary file folder into the temporary file.
   *
   * Please note: This folder as well as its content will be considered EPHEMERAL and may be deleted by the toolkit
   * during clean up.
   *
   * @param foldername
   *          String as the name of the durectory to be created
   * @return a {@link File} pointing to the new folder
   * @throws IOException
   *           if the creation fails with an IOException
   */
  public static File createTempDirectory(String foldername) throws IOException
  {
    final java.nio.file.Path tempFolder = java.nio.file.Files.createTempDirectory(getTempFolderPath(), foldername);
    File file = tempFolder.toFile();
    // createTempDirectory has already created the folder. The refreshed modification time keeps it
    // inside the one-hour expiry of the clean-up.
    if (!file.exists() && (!file.mkdir())) {
      LOG.debug("could not create folder: " + file);
    } else {
      file.setLastModified(System.currentTimeMillis());
    }
    return file;
  }

  private static java.nio.file.Path getTempFolderPath()
  {
    // Also runs the throttled clean-up of getTempFolder.
    File temp = Utils.getTempFolder();
    if (!temp.exists() && (!temp.mkdirs())) {
      LOG.debug("could not create folder: " + temp);
    }
    return Paths.get(temp.getAbsolutePath());
  }

  /**
   * returns a new temporary file into the temporary file.
   *
   * Please note: This folder as well as its content will be considered EPHEMERAL and may be deleted by the toolkit
   * during clean up.
   *
   * @param folder
   *          The folder name to create. If it doesn't exist it will be created
   * @param prefix
   *          The prefix string to be used in generating the file's name
   * @param suffix
   *          The suffix string to be used in generating the file's name
   * @return a new file
   * @throws IOException
   *           if the creation fails with an IOException
   */
  public static Path createTempFile(String folder, String prefix, String suffix) throws IOException
  {
    final String dirName = Paths.get(getTempFolderPath().toString() + "/" + folder).toString();

    final File dir = new File(dirName);

    if (!dir.exists()) {
      Files.createDirectory(Paths.get(dirName));
    }

    // Every call creates a fresh, uniquely named subfolder, giving
    // temp/beaToolkit/<folder>/<random>/<prefix>...<suffix>. createDirectory makes one level only,
    // so folder's parents must already exist.
    final java.nio.file.Path path = Files.createTempDirectory(Paths.get(dirName), "");
    return Files.createTempFile(path, prefix, suffix);
  }

  private static void clearTempFolder(File temp)
  {
    if (!temp.exists()) {
      return;
    }
    delete(temp);
  }

  /**
   * Deletes the given {@code file}. If it's a directory, all files below it are deleted; the directories themselves
   * remain.
   *
   * @param file
   *          to delete.
   */
  public static void deleteRecursively(Path file)
  {
    try {
      // Only files are deleted; directories stay because the visitor handles files alone. The
      // first failing deletion ends the walk, so the files after it remain.
      Files.walkFileTree(file, new DeleteVisitor());
    }
    catch (IOException e) {
      LOG.warn("Problem deleting temporary files: " + e.getMessage());
    }
  }

  private static class DeleteVisitor extends SimpleFileVisitor<Path>
  {
    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException
    {
      Files.delete(file);
      return FileVisitResult.CONTINUE;
    }
  }

  /**
   * reads an input steam till end and returns its content as byte array
   *
   * @param inputStream
   *          {@link InputStream} to read
   * @return the content of the readed input stream as byte array
   * @throws IOException
   *           if the read of the input stream fails
   */
  public static byte[] toByteArray(InputStream inputStream) throws IOException
  {
    // A null stream yields an empty array. Otherwise the stream is always closed, even when
    // reading fails.
    if (inputStream == null) {
      return new byte[0];
    }

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      byte[] buffer = new byte[8192];
      for (int readBytes = inputStream.read(buffer); readBytes != -1; readBytes = inputStream.read(buffer)) {
        baos.write(buffer, 0, readBytes);
      }
    }
    finally {
      Utils.closeStream(inputStream);
    }
    return baos.toByteArray();

  }

  /**
   * stores a given {@link InputStream} to a given {@link File}
   *
   * @param inputStream
   *          the input stream to be stored
   * @param file
   *          the destination file to copy the input stream to
   * @return true on success, false otherwise
   */
  public static boolean streamToFile(InputStream inputStream, File file)
  {
    if (inputStream == null) {
      return false;
    }
    FileOutputStream fos = null;
    File parentFolder = file.getParentFile();
    if (!parentFolder.exists()) {
      if (!parentFolder.mkdirs()) {
        return false;
      }
    }
    try {
      fos = new FileOutputStream(file);

      byte[] buffer = new byte[8192];
      // Any existing file is overwritten. Read or write errors return false, while close failures
      // are only logged and still return true.
      for (int readBytes = inputStream.read(buffer); readBytes != -1; readBytes = inputStream.read(buffer)) {
        fos.write(buffer, 0, readBytes);
      }
    }
    catch (IOException ex) {
      LOG.info("", ex);
      return false;
    }
    finally {
      try {
        inputStream.close();
      }
      catch (IOException ex) {
        LOG.error("", ex);
      }
      if (fos != null) {
        try {
          fos.close();
        }
        catch (Exception ex) {
          LOG.error("", ex);
        }
      }
    }
    return true;
  }

  /**
   * returns the content of an input stream as string.
   *
   * @param in
   *          the input stream to be converted to string
   * @param encodingUTF
   *          encoding flag; the content is decoded as UTF-8 in either case
   * @return a string containing the content of the given input stream
   */
  public static String getStringFromInputStream(InputStream in, boolean encodingUTF)
  {
    if (in == null) {
      return null;
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream(8192);
    try {
      byte[] buffer = new byte[8192];
      int readBytes;
      while ((readBytes = in.read(buffer)) != -1) {
        out.write(buffer, 0, readBytes);
      }
      // Both branches decode as UTF-8, so the flag has no effect on the result. A null stream or a
      // read error yields null, and the stream is closed in every case once reading starts.
      if (encodingUTF) {
        return out.toString("UTF-8");
      }
      else {
        return out.toString("UTF-8");
      }
    }
    catch (IOException ex) {
      LOG.error("", ex);
      return null;
    }
    finally {
      try {
        in.close();
      }
      catch (IOException ex) {
        LOG.error("", ex);
      }
      try {
        out.close();
      }
      catch (IOException ex) {
        LOG.error("", ex);
      }
    }
  }

  /**
   * returns the content of an input stream as string (UTF-8)
   *
   * @param in
   *          the input stream to be converted to string
   * @return a string containing the content of the given input stream
   */
  public static String getStringFromInputStream(InputStream in)
  {
    return getStringFromInputStream(in, true);
  }

  private static final long FILE_COPY_BUFFER_SIZE = 30L * 1024L * 1024L;

  /**
   * Copies the file content from a source file to a destination file.
   * 
   * @param srcFile
   *          source file from which the content shall be read.
   * @param destFile
   *          target file where the content will be copied to.
   * @throws IOException
   *           exception occurs if either the source or target file are not accessible or readable.
   */
  public static void copyFile(final File srcFile, final File destFile) throws IOException
  {
    checkFileRequirements(srcFile, destFile);
    try (FileInputStream fis = new FileInputStream(srcFile);
         FileChannel input = fis.getChannel();
         FileOutputStream fos = new FileOutputStream(destFile);
         FileChannel output = fos.getChannel()) {
      final long size = input.size();
      long pos = 0;
      long count;
      while (pos < size) {
        final long remain = size - pos;
        // Copies in chunks of at most 30 MiB (31,457,280 bytes); a 70 MiB file takes at least
        // three transfers: 30 + 30 + 10.
        count = Math.min(remain, FILE_COPY_BUFFER_SIZE);
        final long bytesCopied = output.transferFrom(input, pos, count);
        if (bytesCopied == 0) { // can happen if file is truncated after caching the size
          break; // ensure we don't loop forever
        }
        pos += bytesCopied;
      }
    }
    final long srcLen = srcFile.length();
    final long dstLen = destFile.length();
    // An early break on a zero-byte transfer leaves the destination short; the length comparison
    // turns that into an IOException.
    if (srcLen != dstLen) {
      throw new IOException("Failed to copy full contents from '" + srcFile + "' to '" + destFile + "' Expected length: "
        + srcLen + " Actual: " + dstLen);
    }
    destFile.setLastModified(srcFile.lastModified());
  }

  /**
   * Method to check if the specified source and the target file is accessible and readable.
   * 
   * @param srcFile
   *          which shall be copied.
   * @param destFile
   *          to which the content will be copied.
   * @throws IOException
   *           exception occurs if either the source or target file are not accessible or readable.
   */
  private static void checkFileRequirements(final File srcFile, final File destFile) throws IOException
  {
    if (srcFile == null) {
      throw new IllegalArgumentException("Source must not be null");
    }
    if (destFile == null) {
      throw new IllegalArgumentException("Destination must not be null");
    }
    if (!srcFile.exists()) {
      throw new FileNotFoundException("Source '" + srcFile + "' does not exist");
    }
    if (srcFile.isDirectory()) {
      throw new IOException("Source '" + srcFile + "' exists, but is a directory");
    }
    // Opening the destination truncates it, so copying a file onto itself would destroy the
    // source. Canonical paths also catch the same file reached through different relative paths.
    if (srcFile.getCanonicalPath().equals(destFile.getCanonicalPath())) {
      throw new IOException("Source '" + srcFile + "' and destination '" + destFile + "' are the same");
    }
    final File parentFile = destFile.getParentFile();
    // mkdirs returns false when the folder already exists, so isDirectory tells an existing folder
    // from a failed creation.
    if (parentFile != null && !parentFile.mkdirs() && !parentFile.isDirectory()) {
      throw new IOException("Destination '" + parentFile + "' directory cannot be created");
    }
    if (destFile.exists()) {
      if (!destFile.canWrite()) {
        throw new IOException("Destination '" + destFile + "' exists, but is read-only");
      }
      if (destFile.isDirectory()) {
        throw new IOException("Destination '" + destFile + "' exists, but is a directory");
      }
    }
  }

  /**
   * stores the given bytes to the given file
   *
   * @param file
   *          destination file
   * @param value
   *          the bytes to store to file
   *
   * @return true on success, false otherwise
   */
  public static boolean storeToFile(File file, byte[] value)
  {
    if (!file.getParentFile().exists()) {
      if (!file.getParentFile().mkdirs()) {
        LOG.info("couldn't create directories : " + file.getParentFile().getAbsolutePath());
        return false;
      }
    }
    OutputStream os = null;
    try {
      os = new FileOutputStream(file);
      // Any existing file is overwritten; the stream is closed on success and on failure.
      os.write(value);
      return true;
    }
    catch (IOException ex) {
      LOG.error("", ex);
      return false;
    }
    finally {
      Utils.closeStream(os);
    }
  }

  private static void delete(File f)
  {
    if (f == null || (!f.exists())) {
      return;
    }
    if (f.isDirectory()) {
      File[] files = f.listFiles();
      if (files != null) {
        for (File file : files) {
          delete(file);
        }
      }
    }
    // Children are handled first, then the entry itself, so an emptied, expired folder can go in
    // the same pass. This includes the temp root; getTempFolder recreates it afterwards.
    deleteOutdated(f);
  }

  /**
   * removes the given file or directory.
   * 
   * @param f
   */
  public static void deleteRecursive(File f)
  {
    // Unlike the clean-up, this ignores age and name exemptions. A directory is removed once its
    // children are gone.
    if (f == null || (!f.exists())) {
      return;
    }
    if (f.isDirectory()) {
      File[] files = f.listFiles();
      if (files != null) {
        for (File file : files) {
          deleteRecursive(file);
        }
      }
      files = f.listFiles();
      if (files == null || files.length == 0) {
        if (!f.delete()) {
          LOG.debug("could not delete file: " + f);
        }
      }
    }
    else if (!f.delete()) {
      LOG.debug("could not delete file: " + f);
    }
  }

  private static void deleteOutdated(File file)
  {
    // These are never aged out: anything named "bealocalhost" or "xjustiz-xsd", and direct
    // children of a folder named "xjustiz-xsd" or "xsd". Deeper descendants of those folders get
    // no protection from the parent-name rule.
    if ("bealocalhost".equals(file.getName()) || "xjustiz-xsd".equals(file.getName())
      || "xjustiz-xsd".equals(file.getParentFile().getName()) || "xsd".equals(file.getParentFile().getName())) {
      return;
    }
    Calendar calExpirationLimit = Calendar.getInstance();
    calExpirationLimit.add(Calendar.HOUR, -1);
    Calendar calFileTimestamp = Calendar.getInstance();
    // lastModified is the fallback if reading the attributes fails. If only the parent read fails,
    // the file's own timestamp stays in effect.
    calFileTimestamp.setTimeInMillis(new Date(file.lastModified()).getTime());
    try {
      calFileTimestamp.setTimeInMillis(getNewestTimeStampInMillis(file));
      // A file older than one hour is judged by its parent folder's newest timestamp instead. A
      // file last modified two hours ago inside a folder touched ten minutes ago is kept.
      if (calExpirationLimit.after(calFileTimestamp)) {
        if (file.isFile()) {
          File parentFolder = file.getParentFile();
          if (parentFolder != null) {
            if (parentFolder.exists()) {
              calFileTimestamp.setTimeInMillis(getNewestTimeStampInMillis(parentFolder));
            }
          }
        }
      }
    }
    catch (IOException e) {
      LOG.debug("");
    }
    if (calExpirationLimit.after(calFileTimestamp)) {
      // File.delete removes a directory only when it is empty, so a folder that still holds kept
      // or younger entries survives.
      if (!file.delete()) {
        LOG.debug("could not delete file: " + file);
      }
    }
  }

  /**
   * Get the newest of the creation and last modification timestamps of a file.
   *
   * @param file
   * @return The newest timestamp in milliseconds
   * @throws IOException
   *           The error
   */
  private static Long getNewestTimeStampInMillis(File file) throws IOException
  {
    Path path = Paths.get(file.toURI());
    BasicFileAttributes fileAttributes = Files.readAttributes(path, BasicFileAttributes.class);
    // Uses the newer of creation and modification time. Both values are always present, so
    // getAsLong cannot fail.
    return Stream.of(fileAttributes.creationTime(), fileAttributes.lastModifiedTime())
                 .mapToLong(FileTime::toMillis)
                 .max()
                 .getAsLong();
  }

  /**
   * Closes a stream
   * 
   * @param stream
   */
  public static void closeStream(Closeable stream)
  {
    // A null stream is ignored; a close failure is logged, not rethrown.
    if (stream != null) {
      try {
        stream.close();
      }
      catch (IOException e) {
        LOG.error("can not close a stream", e);
      }
    }
  }

  private static Date getLastCleanUpTimestamp()
  {
    return lastCleanUpTimestamp.get();
  }

  private static void setLastCleanUpTimestamp(Date lastCleanUpTimestamp)
  {
    Utils.lastCleanUpTimestamp.set(lastCleanUpTimestamp);
  }

  private static boolean isCleanUpPrevented()
  {
    boolean retVal = false;
    Date lastCleanUp = getLastCleanUpTimestamp();
    if (lastCleanUp != null) {
      Date now = new Date();
      // 900,000 ms must pass since the last clean-up. For example, 14 minutes gives 840,000 ms, so
      // the clean-up is skipped; with no previous clean-up it is never skipped.
      if ((now.getTime() - lastCleanUp.getTime()) < MIN_INTERVAL_BETWEEN_CLEAN_UPS_MILLIS) {
        retVal = true;
      }
    }
    return retVal;
  }

}
