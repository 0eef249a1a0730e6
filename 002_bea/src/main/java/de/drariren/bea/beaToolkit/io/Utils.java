package de.drariren.bea.beaToolkit.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Calendar;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Provides some utility methods to work with files and streams
 * 
 */
public class Utils {

	private static final Logger LOG = LogManager.getLogger(Utils.class);

	/**
	 * Nothing is created here. With the properties unset, the result is
	 * <java.io.tmpdir>/BRAK/beAClientSecurity.
	 */
	public static File getLogFolder() {
		File tempDir = new File(System.getProperty("java.io.tmpdir"));

		tempDir = new File(tempDir, System.getProperty("manufacturer.name", "BRAK"));
		tempDir = new File(tempDir, System.getProperty("application.folderName", "beAClientSecurity"));
		return tempDir;
	}

	/**
	 * Every call sweeps the folder and deletes entries not accessed for an hour. Files handed out
	 * earlier can therefore vanish once idle that long. A failure to create the folder is only
	 * logged.
	 */
	public static File getTempFolder() {
		File temp = new File(new File(System.getProperty("java.io.tmpdir")), "beaToolkit");

		// delete outdated files
		if (temp.exists()) {
			clearTempFolder(temp);
		}

		if (!temp.exists() && !temp.mkdirs()) {
			LOG.debug("could not create folder: " + temp);
		}

		return temp;
	}

	public static File createTempDirectory(String _foldername) throws IOException {
		// Files.createTempDirectory already creates the folder, so the mkdir branch runs only if
		// it disappeared in between.
		Path tempFolder = Files.createTempDirectory(getTempFolderPath(), _foldername);
		File file = tempFolder.toFile();

		if (!file.exists()) {
			if (!file.mkdir()) {
				LOG.debug("could not create folder: " + file);
			}
		}

		return file;
	}

	private static Path getTempFolderPath() {
		File temp = Utils.getTempFolder();

		if (!temp.exists()) {
			if (!temp.mkdirs()) {
				LOG.debug("could not create folder: " + temp);
			}
		}

		return Paths.get(temp.getAbsolutePath());
	}

	public static Path createTempFile(String _folder, String _prefix, String _suffix) throws IOException {
		// The _folder subdirectory is created once and then reused. Each call adds a fresh
		// randomly named directory inside it, so repeated prefixes never collide.
		String dirName = Paths.get(getTempFolderPath().toString() + "/" + _folder).toString();
		File dir = new File(dirName);
		if (!dir.exists()) {
			Files.createDirectory(Paths.get(dirName));
		}
		Path path = Files.createTempDirectory(Paths.get(dirName), "");
		return Files.createTempFile(path, _prefix, _suffix);
	}

	private static void clearTempFolder(File temp) {
		if (!temp.exists()) {
			return;
		}

		delete(temp);
	}

	/**
	 * Only files are removed, because DeleteVisitor overrides visitFile alone, so the directory
	 * tree remains. The first IOException aborts the walk and is logged as a warning.
	 */
	public static void deleteRecursively(Path _file) {
		try {
			java.nio.file.Files.walkFileTree(_file, new DeleteVisitor());
		} catch (IOException e) {
			LOG.warn("Problem deleting temporary files: " + e.getMessage());
		}
	}

	@SuppressWarnings("PMD.UseProperClassLoader")
	public static byte[] toByteArray(InputStream _is) throws IOException {
		// Null yields an empty array. Otherwise the stream is always closed, even when reading
		// fails.
		if (_is == null) {
			return new byte[0];
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int readBytes = 0;
		try {
			byte buffer[] = new byte[8192];
			while ((readBytes = _is.read(buffer)) != -1) {
				baos.write(buffer, 0, readBytes);
			}
		} finally {
			Utils.closeStream(_is);
		}

		return baos.toByteArray();
	}

	/**
	 * This method saves a stream to a file.
	 * 
	 * @param _in
	 *            the inputstream to save
	 * @param _file
	 *            the file to save
	 * @return true, if successful, otherwise false
	 */
	@SuppressWarnings("PMD.AvoidReassigningParameters")
	public static boolean streamToFile(InputStream _in, File _file) {

		// Returns false for null input or when the parent folder cannot be created. An existing
		// file is overwritten.
		if (_in == null) {
			return false;
		} else {
			if (!_file.getParentFile().exists()) {
				// folder doesn't exist!
				if (!_file.getParentFile().mkdirs()) {
					// couldn't create folder
					return false;
				}
			}

			FileOutputStream fos = null;
			boolean success = false;

			try {
				fos = new FileOutputStream(_file);
				byte buffer[] = new byte[8192];
				int readBytes = _in.read(buffer);
				while (readBytes != -1) {
					fos.write(buffer, 0, readBytes);
					readBytes = _in.read(buffer);
				}

				success = true;
			} catch (IOException ex) {
				LOG.info("", ex);
				success = false;
			} finally {
				try {
					_in.close();
				} catch (IOException ex) {
					LOG.error("", ex);
				}

				if (fos != null) {
					try {
						fos.close();
					} catch (Exception ex) {
						LOG.error("", ex);
					}
				}
			}

			return success;
		}
	}

	/**
	 * Retrieves a string from the given inputstream.
	 * 
	 * @param _in
	 *            The InputStream that will be used to create the string.
	 * @param _encodingUTF
	 *            not evaluated, the stream is always read as UTF-8
	 * @return A string which represents the data of the given inputstream,
	 *         null if an error occurs
	 */
	public static String getStringFromInputStream(InputStream _in, boolean _encodingUTF) {
		// Null input returns null. Once reading starts, the stream is closed on every path, and a
		// read error returns null.
		if (_in == null) {
			return null;
		} else {
			ByteArrayOutputStream out = new ByteArrayOutputStream(8192);
			try {
				byte buffer[] = new byte[8192];
				int readBytes = _in.read(buffer);
				while (readBytes != -1) {
					out.write(buffer, 0, readBytes);
					readBytes = _in.read(buffer);
				}

				if (_encodingUTF) {
					return out.toString("UTF-8");
				}
				return out.toString("UTF-8");
			} catch (IOException ex) {
				LOG.error("", ex);
				return null;
			} finally {
				try {
					_in.close();
				} catch (IOException ex) {
					LOG.error("", ex);
				}
				try {
					out.close();
				} catch (IOException ex) {
					LOG.error("", ex);
				}
			}
		}
	}

	public static String getStringFromInputStream(InputStream _in) {
		return getStringFromInputStream(_in, true);
	}

	/**
	 * The target keeps the source's file name; an existing file of that name is overwritten.
	 */
	public static boolean copyFileToDirectory(File _sourcefile, File _targetDir) {
		File targetFile = new File(_targetDir, _sourcefile.getName());
		return copyFile(_sourcefile, targetFile);
	}

	@SuppressWarnings("PMD.AvoidReassigningParameters")
	public static boolean copyFile(File _sourceFile, File _targetFile) {
		boolean success = false;

		// A null argument returns false without touching the disk.
		if (_sourceFile != null && _targetFile != null) {
			FileInputStream fis = null;
			FileOutputStream fos = null;

			try {
				fis = new FileInputStream(_sourceFile);
				fos = new FileOutputStream(_targetFile);

				byte buffer[] = new byte[8192];
				int readBytes = fis.read(buffer);
				while (readBytes != -1) {
					fos.write(buffer, 0, readBytes);
					readBytes = fis.read(buffer);
				}

				success = true;
			} catch (IOException ex) {
				LOG.error("", ex);
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException ex) {
						LOG.error("", ex);
					}
				}

				if (fos != null) {
					try {
						fos.close();
					} catch (IOException ex) {
						LOG.error("", ex);
					}
				}
			}
		}

		return success;
	}

	/**
	 * This method stores a given byte array to the given file
	 * 
	 * @param _f
	 *            the file to store to
	 * @param _value
	 *            the byte array to store
	 * 
	 * @return true, if string had been successfully stored, false otherwise
	 */
	public static boolean storeToFile(File _f, byte[] _value) {
		OutputStream os = null;
		boolean success = true;

		// Missing parent folders are created first. An existing file is overwritten.
		if (!_f.getParentFile().exists()) {
			if (!_f.getParentFile().mkdirs()) {
				LOG.info("couldn't create directories : " + _f.getParentFile().getAbsolutePath());
				return false;
			}
		}

		try {
			os = new FileOutputStream(_f);
			os.write(_value);
		} catch (IOException ex) {
			success = false;
			LOG.error("", ex);
		} finally {

			Utils.closeStream(os);
		}
		return success;
	}

	/**
	 * Deletes recursive old files from the given directory on.
	 */
	private static void delete(File f) {
		// Children are handled before the folder itself, because File.delete fails on non-empty
		// folders. A folder survives while any recent child remains.
		if (f == null || !f.exists()) {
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

		deleteOutdated(f);
	}

	/**
	 * Deletes all files and subfolders of the given file or folder. If the file is a file, the file will be delted
	 * immediately. If the file is folder, it will delete all subfiles and recursive deletes all subfolders (together
	 * with its content). The given file will also be deleted.
	 */
	public static void deleteRecursive(File f) {
		if (f == null || !f.exists()) {
			return;
		}

		if (f.isDirectory()) {
			// folder
			File[] files = f.listFiles();

			// make recursive call
			if (files != null) {
				for (File file : files) {
					deleteRecursive(file);
				}
			}

			// The folder is listed again after the recursion and removed only if it is now empty.
			// Otherwise it stays, and the failure is logged only at debug level.
			files = f.listFiles();
			if (files == null || files.length == 0) {
				// delete current file iff this folder is empty
				if (!f.delete()) {
					LOG.debug("could not delete file: " + f);
				}
			}
		} else {
			// file
			if (!f.delete()) {
				LOG.debug("could not delete file: " + f);
			}
		}
	}

	/**
	 * Deletes the given file iff its last access date is older than one hour.
	 */
	private static void deleteOutdated(File _file) {
		// These entries are kept regardless of age: those named bealocalhost or xjustiz-xsd, and
		// direct children of folders named xjustiz-xsd or xsd. For example, xsd/a.xsd is kept, but
		// an old xsd/sub/a.xsd is deleted.
		if ("bealocalhost".equals(_file.getName()) || "xjustiz-xsd".equals(_file.getName()) || "xjustiz-xsd".equals(_file.getParentFile().getName()) || "xsd".equals(_file.getParentFile().getName())) {
			return;
		}

		// The cutoff is now minus one hour: at 14:30, anything last accessed before 13:30 goes.
		// The last-modified time is used if the attributes cannot be read.
		Calendar c1 = Calendar.getInstance();
		c1.add(Calendar.HOUR, -1);
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(new Date(_file.lastModified()).getTime());

		try {
			Path path = Paths.get(_file.toURI());
			BasicFileAttributes attr = Files.readAttributes(path, BasicFileAttributes.class);
			c2.setTimeInMillis(attr.lastAccessTime().toMillis());
		} catch (IOException e) {
			LOG.debug("");
		}

		// Deleted only when the access time lies strictly before the cutoff.
		if (c1.after(c2) && !_file.delete()) {
			LOG.debug("could not delete file: " + _file);
		}
	}

	/**
	 * Closes the given stream and logs all kind of errors
	 * 
	 * @param stream
	 *            The stream to close
	 */
	public static void closeStream(Closeable stream) {
		// Null is ignored. Close errors are logged, not rethrown.
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {
			LOG.error("can not close a stream", e);
		}
	}

	/**
	 * Overrides visitFile only, so directories are walked but never deleted.
	 */
	private static class DeleteVisitor extends SimpleFileVisitor<Path> {

		@Override
		public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
			Files.delete(file);
			return FileVisitResult.CONTINUE;
		}
	}

}
