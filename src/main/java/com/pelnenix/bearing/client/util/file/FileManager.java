/*
 * Unpacks zip archives into a target folder and reports progress to an optional delegate. It also
 * copies, moves and deletes files and builds paths under the app's files and cache directories. An
 * archive is read from the app assets when its path is outside the app files directory and opens
 * as an asset; otherwise it is read from the filesystem. Both extraction paths reject any entry
 * whose name resolves outside the target folder, stop once more than 100 MiB has been written for
 * one entry, and stop once more than 1024 files have been written. Every failure during extraction
 * is logged, and the method returns null.
 */
package com.pelnenix.bearing.client.util.file;

import android.content.Context;
import android.os.StatFs;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.net.ILongRunningProcessDelegate;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Singleton for file management.
 *
 */
public class FileManager {

	private static final String TAG = FileManager.class.getSimpleName();
	/**
	 * Created in the static initializer when the class loads, so getInstance returns this object
	 * from then on.
	 */
	private static FileManager instance;
    /**
     * Progress is reported only when the bytes read so far are an exact multiple of this value.
     * For a 2 MiB entry, 65536 bytes read gives ceil(100 * 65536 / 2097152) = ceil(3.125) = 4
     * percent.
     */
    private final int SIXTY_FOUR_K_BYTES = 64 * 1024;
    /**
     * Entries whose declared size is 1 MiB or less give no per-chunk progress.
     */
    private final long MIN_FILE_SIZE_FOR_UPDATES = 1024 * 1024;

	static {
		initializeClass();
	}

	private static void initializeClass() {
		if( null == instance ) {
			instance = new FileManager();
		}
	}

	public static FileManager getInstance() {
		return instance;
	}

	public String unzipZipArchiveFromPathToPath(String fromZipFilePath, String toFolderPath, boolean overwriteExisting) {
		return unzipZipArchiveFromPathToPath(fromZipFilePath, toFolderPath, overwriteExisting, null);
	}

	public String unzipZipArchiveFromPathToPath(String fromZipFilePath, String toFolderPath, boolean overwriteExisting, ILongRunningProcessDelegate delegate) {
		return unzipZipArchiveFromPathToPathWithTargetFilename(fromZipFilePath, toFolderPath, null, overwriteExisting, delegate);
	}

	public String unzipZipArchiveFromPathToPathWithTargetFilename(String fromZipFilePath, String toFolderPath, String targetFilename) {
		return unzipZipArchiveFromPathToPathWithTargetFilename(fromZipFilePath, toFolderPath, targetFilename, false, null);
	}

	/**
	 * Reads through the asset manager when the path is a readable asset, otherwise through a
	 * FileInputStream. The check opens the asset again, even though the caller already made the
	 * same check.
	 */
	private ZipInputStream getZipInputStream( String fromZipFilePath ) throws IOException {
		ZipInputStream fromZip;
		if(fileExistsAtBundlePath( fromZipFilePath )) {
			Context context = ApplicationDelegate.getContext();
			fromZip = new ZipInputStream(new BufferedInputStream( context.getAssets().open(fromZipFilePath)));
		} else {
			fromZip = new ZipInputStream( new BufferedInputStream( new FileInputStream( fromZipFilePath )));
		}
		return fromZip;
	}

	/**
	 * The asset probe picks the extractor. Both extractors return the relative entry name, or the
	 * target filename, of the last entry handled, not an absolute path.
	 */
	public String unzipZipArchiveFromPathToPathWithTargetFilename(String fromZipFilePath, String toFolderPath, String targetFilename, boolean overwriteExisting, ILongRunningProcessDelegate delegate) {
		if(fileExistsAtBundlePath( fromZipFilePath )) {
			return unzipBundledZipArchive(fromZipFilePath, toFolderPath, targetFilename, overwriteExisting, delegate);
		} else {
			return unzipFilesystemZipArchive(fromZipFilePath, toFolderPath, targetFilename, overwriteExisting, delegate);
		}
	}

	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved before the check.
	 * With targetDir /data/x, the name ../y/z resolves to /data/y/z and is rejected. A path equal
	 * to the directory itself is allowed. The prefix ends with a separator, so /data/x2/a is
	 * rejected even though it starts with /data/x. The name is returned as given, not in canonical
	 * form.
	 */
	String validateFilenameRelativeToTargetDirectory(String filename, String targetDir) throws IOException {
		File file = new File(targetDir, filename);
		String canonicalPath = file.getCanonicalPath();

		File dst = new File(targetDir);
		String canonicalID = dst.getCanonicalPath();
		// compare against the directory plus separator so sibling directories sharing the prefix are rejected
		String canonicalPrefix = canonicalID.endsWith(File.separator) ? canonicalID : canonicalID + File.separator;
		if (!canonicalPath.equals(canonicalID) && !canonicalPath.startsWith(canonicalPrefix)) {
			throw new IllegalStateException("File is outside extraction target directory.");
		}
		return filename;
	}

	/**
	 * Both extractors pass the running count of bytes actually written, not the size from the
	 * entry header. This stops an entry that grows past 104857600 bytes partway through the copy.
	 */
	void validateEntrySize(long entrySizeInBytes) {
		if (entrySizeInBytes > 100 * 1024 * 1024) {
			throw new IllegalStateException("File being unzipped is too big.");
		}
	}

	/**
	 * Called after the index is incremented, so the exception is thrown once the 1025th file entry
	 * has been written. Directory entries never reach this check.
	 */
	void validateEntryCount(int count) {
		if (count > 1024) {
			throw new IllegalStateException("Too many files to unzip.");
		}
	}

	/**
	 * Uses ZipFile, which gives the entry count in advance. Returns null when either path is null
	 * or on any exception.
	 */
	private String unzipFilesystemZipArchive(String fromZipFilePath, String toFolderPath, String targetFilename, boolean overwriteExisting, ILongRunningProcessDelegate delegate) {
		String outputPathOrEmptyIfNoOutputPath = null;

		InputStream fromZipFile = null;
		BufferedOutputStream destination = null;

		// We can only check values for this method.  No file streams opened, so
		// no files to close if we find that one of these is null.
		if( (null == fromZipFilePath) || (null == toFolderPath) ) {
			return outputPathOrEmptyIfNoOutputPath;
		}

		if( delegate != null ) {
			delegate.processDidUpdateToPercentComplete(0);
		}

		// Declared outside the try so the finally block can close it on failure.
		ZipFile zipFile = null;
		int BUFFER = 4096;

		try {
			zipFile = new ZipFile(fromZipFilePath);

			// Includes directory entries. It decides whether a single-entry rename applies, and it
			// is the denominator for per-file progress.
			int entryCount = zipFile.size();
			int entryIndex = 0;

			Enumeration<?> zipFileEntries = zipFile.entries();
			byte data[] = new byte[BUFFER];

			while (zipFileEntries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry)zipFileEntries.nextElement();
				int currentByte;

				long entrySizeInBytes = entry.getSize();

				// Runs on the real entry name before any rename. A target filename that replaces
				// it is not passed through this check.
				outputPathOrEmptyIfNoOutputPath = validateFilenameRelativeToTargetDirectory(entry.getName(), toFolderPath);
				// Applies only to an archive with exactly one entry. In larger archives every
				// entry keeps its own name.
				if( entryCount == 1 && targetFilename != null ) {
					outputPathOrEmptyIfNoOutputPath = targetFilename;
				}

				final File destinationFile = new File(toFolderPath, outputPathOrEmptyIfNoOutputPath);

				// Creates the directory only if nothing of that name is a directory yet. The
				// continue skips the file counter, the count limit and per-file progress.
				if( entry.isDirectory() ) {
					String tmpPath = StringUtility.stringByAddingPathComponent( toFolderPath, outputPathOrEmptyIfNoOutputPath);

					File tmpDir = new File(tmpPath);

					if( !tmpDir.exists()  || overwriteExisting ) {
                        if( !tmpDir.isDirectory() ) {
						    tmpDir.mkdirs();
                        }
					}

					continue;
				} else {
                	// Creates parent folders for nested entries that have no directory entry of
                	// their own. Deleting first when overwriting lets createNewFile succeed.
                	destinationFile.getParentFile().mkdirs();
					if (overwriteExisting) {
						destinationFile.delete();
					}
				}

				// A failure here is only logged. The FileOutputStream opened next still truncates
				// and rewrites an existing file.
				if( !destinationFile.createNewFile() ) {
					CCLogger.error(this.getClass(), null, "failed to create output file.  Does it exist already?");
				}

				// Stored in the outer variables so the finally block can close them if a read,
				// write or validation throws mid-entry.
				fromZipFile = zipFile.getInputStream(entry);
				destination = new BufferedOutputStream(new FileOutputStream(destinationFile), BUFFER);

				long totalRead = 0;
				while ((currentByte = fromZipFile.read(data)) != -1) {
					totalRead += currentByte;
					validateEntrySize(totalRead);
					destination.write(data, 0, currentByte);

					// Per-chunk progress is reported only for single-entry archives. With several
					// entries, progress comes per file from updateDelegate.
					if ( (entryCount == 1) && (entrySizeInBytes > MIN_FILE_SIZE_FOR_UPDATES) && (delegate != null) && (totalRead % SIXTY_FOUR_K_BYTES == 0)) {
						//only update the delegate if the entry of files is 1 (because we dont care about small files) and
						// if the file is large enough to be parsed into chunks of 64 kb.  If the file was only 5kb, it will download
						// relatively fast.  At this point, we only care about files that will take a long time (> than 1MB time).
						delegate.processDidUpdateToPercentComplete((int)Math.ceil( 100*( (float)totalRead/(float)entrySizeInBytes ) ) );
					}
				}

				destination.flush();
				destination.close();
				fromZipFile.close();

				// Counts file entries only, while entryCount also includes directories. For three
				// entries, one of them a directory, updateDelegate reports 34 and then 67, and the
				// explicit 100 follows after the loop.
				++entryIndex;

				validateEntryCount(entryIndex);
				if( delegate != null ) {
					updateDelegate(delegate, entryIndex, entryCount);
				}
			}

			try {
				zipFile.close();
			} catch( IOException iox ) {
				CCLogger.error(TAG, "unzipFilesystemZipArchive", "failed to close InputStream, OutputStream, or ZipFile");
			}
			if( delegate != null ) {
				delegate.processDidUpdateToPercentComplete(100);
				delegate.processDidComplete(this);
			}

		} catch( Exception x ) {
			CCLogger.error(TAG, "unzipFilesystemZipArchive", String.format("Error - failed to unpack file. fromZipFilePath = %s, toFolderPath = %s, targetFilename = %s, overwriteExisting = %s, delegate = %s. Error message = %s", fromZipFilePath, toFolderPath, targetFilename, overwriteExisting, delegate, x.getLocalizedMessage()), x);

			if( delegate != null ) {
				delegate.processDidUpdateToPercentComplete(100);
				delegate.processDidError(String.format("Error unpacking file %s", fromZipFilePath), x);
			}

			return null;
		} finally {
            try {
                if( destination != null ) destination.close();
                if( null != fromZipFile ) fromZipFile.close();
                if( null != zipFile ) zipFile.close();
			} catch (IOException iox) {
				CCLogger.error(TAG, "unzipFilesystemZipArchive", "failed to close InputStream, OutputStream, or ZipFile");
            }
        }

		return outputPathOrEmptyIfNoOutputPath;
	}

	/**
	 * Streams the archive with ZipInputStream, in the order of the local entry headers. Unlike the
	 * filesystem path, a non-null targetFilename replaces the name of every file entry, so each
	 * one is written to that same file.
	 */
	private String unzipBundledZipArchive(String fromZipFilePath, String toFolderPath, String targetFilename, boolean overwriteExisting, ILongRunningProcessDelegate delegate) {
		String outputFilePathOrNull = null;
		OutputStream outputStream = null;

		if( (null == fromZipFilePath) || (null == toFolderPath) ) {
			return outputFilePathOrNull;
		}

		if( delegate != null ) {
			delegate.processDidUpdateToPercentComplete(0);
		}

		ZipEntry entry;
		ZipInputStream zis = null;

		try {

			zis = getZipInputStream( fromZipFilePath );
			if( zis == null ) {
				return null;
			}

			final int BUFFER = 32768;
			byte data[] = new byte[BUFFER];
            int currentByte = 0;
			long entrySizeInBytes = 0;
			int entryIndex = 0;

			// getNextEntry positions the stream at the data of the returned entry. Each later read
			// returns -1 at the end of that entry's data.
			while( (entry = zis.getNextEntry()) != null) {
				// ZipEntry.getSize returns -1 when a streamed entry's header holds no size.
				// Per-chunk progress is then never reported for that entry.
				entrySizeInBytes = entry.getSize();

				outputFilePathOrNull = validateFilenameRelativeToTargetDirectory(entry.getName(), toFolderPath);
				if( targetFilename != null ) {
					outputFilePathOrNull = targetFilename;
				}

				final File destinationFile = new File(toFolderPath, outputFilePathOrNull);

				if (entry.isDirectory()) {
					String tmpPath = StringUtility.stringByAddingPathComponent( toFolderPath, outputFilePathOrNull);

					File tmpDir = new File(tmpPath);

					if( !tmpDir.exists()  || overwriteExisting ) {
                        if( !tmpDir.isDirectory() ) {
						    tmpDir.mkdirs();
                        }
					}

					continue;
				} else {
                	destinationFile.getParentFile().mkdirs();
					if (overwriteExisting) {
						destinationFile.delete();
					}
				}

				if( !destinationFile.createNewFile() ) {
					CCLogger.error(TAG, "unzipBundledZipArchive", String.format("Error - failed to create output file.  Does it exist already?. outFile = %s", destinationFile));
				}

				outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));

				long totalRead = 0;
				while( (currentByte = zis.read(data)) > 0) {
					totalRead += currentByte;
					validateEntrySize(totalRead);
					outputStream.write(data, 0, currentByte);

					// Reported for any entry larger than 1 MiB, whatever the number of entries.
					if (delegate != null && entrySizeInBytes > MIN_FILE_SIZE_FOR_UPDATES && totalRead % SIXTY_FOUR_K_BYTES == 0) {
						// only update the delegate if the file is large enough to be parsed into chunks of 64 kb.
						// If the file was only 5kb, it will download relatively fast.  At this point, we only care
						// about files that will take a long time (> than 1MB time).
						int progress = (int) Math.ceil(100 * ((float) totalRead / (float) entrySizeInBytes));
						delegate.processDidUpdateToPercentComplete(progress);
					}
				}

				outputStream.flush();
				outputStream.close();

				// Set to null so the finally block does not close this stream a second time.
				outputStream = null;

				++entryIndex;
				validateEntryCount(entryIndex);
			}

			zis.close();

		} catch( IOException | IllegalStateException | NullPointerException x ) {
			CCLogger.error(TAG, "unzipBundledZipArchive", String.format("Error unzipping file. fromZipFilePath = %s, toFolderPath = %s, outFileName = %s, targetFilename = %s, overwriteExisting = %s, delegate = %s. Error message = %s", fromZipFilePath, toFolderPath, outputFilePathOrNull, targetFilename, overwriteExisting, delegate, x.getLocalizedMessage()), x);

			if( delegate != null ) {
				delegate.processDidUpdateToPercentComplete(100);
				delegate.processDidError(String.format("Error unpacking file %s", fromZipFilePath), x);
			}

			return null;
		} finally {
			if( outputStream != null ) {
				try {
					outputStream.close();
				} catch( IOException iox ) {
					CCLogger.error(TAG, "unzipBundledZipArchive", "Error closing file", iox);
				}
			}

			if( zis != null ) {
				try {
					zis.close();
				} catch( IOException iox ) {
					CCLogger.error(TAG, "unzipBundledZipArchive", "Error closing file", iox);
				}
			}
		}

		// Reached only after the loop ends normally, since the catch block returns null.
		if( delegate != null ) {
			delegate.processDidUpdateToPercentComplete(100);
			delegate.processDidComplete(this);
		}

		return outputFilePathOrNull;
	}

	/**
	 * For entry 1 of 3, ceil(100 * 0.333...) = 34.
	 */
	private void updateDelegate(ILongRunningProcessDelegate delegate, int entryIndex, int entryCount) {
		int progress = (int)Math.ceil( 100.0f*( (float)entryIndex/(float)entryCount ) );
		delegate.processDidUpdateToPercentComplete( progress );
	}


	/**
	 * True only when more than zero bytes were copied. An empty source file, a directory or a
	 * missing source gives false.
	 */
	public static boolean copy( String fromFilePath, String toFilePath ) throws IOException {
		return (copy( new File( fromFilePath ), new File( toFilePath )) > 0);
	}

	/**
	 * Returns the number of bytes copied. A null argument, a missing source or a directory source
	 * gives 0.
	 */
	public static int copy( File from, File to ) throws IOException {
		int size = 0;

		if( (from == null) || (to == null) ) {
			return size;
		}

		OutputStream out = null;
		InputStream in = null;
		String outputParentPath = null;
		String outFileName = null;

		try {
			if( !from.exists() ) {
				return size;
			}

			outputParentPath = to.getPath();
			outFileName = to.getName();

			// mkdirs creates the whole destination chain, including a directory named like the
			// target file. The delete then removes only that last directory, so the parent folders
			// remain.
			to.mkdirs();
			to.delete();

			// For a directory source only the destination directory is created. Its contents are
			// not copied.
			if( from.isDirectory() ) {
				// Joins the destination's full path with its own last name component.
				String tmpPath = StringUtility.stringByAddingPathComponent( outputParentPath, outFileName);

				File tmpDir = new File(tmpPath);
				if( !tmpDir.exists() ) {
					if( !tmpDir.mkdirs() ) {
                        CCLogger.error(TAG, "copy", "FileManager failed to make output path directory");
                    }
				}

				return size;
			}

			out = new BufferedOutputStream( new FileOutputStream( to ) );

			in = new BufferedInputStream( new FileInputStream(from ) );

			byte scratch[] = new byte[16384];
			int bytesRead;
			while( (bytesRead = in.read(scratch, 0, 16384)) > 0 ) {
				size += bytesRead;
				out.write(scratch, 0, bytesRead);
			}

			out.flush();
			out.close();

			return size;
		} catch( IOException iox ) {
			CCLogger.error(TAG, "copy", String.format("Error copying file. fromFile = %s, toFile = %s. Error message = %s", from, to, iox.getLocalizedMessage()), iox);
            if (to.exists()) {
                to.delete();
            }
			throw iox;
		}
		finally {
			try {
				if( out != null ) {
					out.close();
				}
				if( in != null ) {
					in.close();
				}
			}
			catch( IOException iox ) {
				// If we couldn't close the streams, there's really nothing else to do.
			}
		}
	}

	/**
	 * Copies an asset to a filesystem path. The destination's parent folder must already exist,
	 * and an existing file at that path is overwritten.
	 */
	public static void copyFromBundle( String fromPath, String toPath ) throws IOException {
		BufferedOutputStream out = null;
		InputStream in = null;

		in = ApplicationDelegate.getContext().getAssets().open(fromPath);

		out = new BufferedOutputStream( new FileOutputStream( toPath ) );

		byte scratch[] = new byte[16384];
		int bytesRead;
		while( (bytesRead = in.read(scratch)) > 0 ) {
			out.write(scratch, 0, bytesRead);
		}

		out.flush();
		out.close();
		in.close();
	}


	public static String getAppInternalStorageRoot() {
		return ApplicationDelegate.getContext().getFilesDir().toString();
	}

	public static String getAssetAbsolutePath()
	{
		// The assets folder sits under the app files directory, not inside the APK assets.
		return getAppAbsoluteStoragePath() + "/assets/";
	}

	/**
	 * gets the app storage folder for files.  this initializes the directory if it doesn't exist.
	 *
	 */
	public static String getAppAbsoluteStoragePath() {
		return FileManager.getAppInternalStorageRoot();
	}

	/**
	 * gets the absolute path for the given eventOID
	 */
	public static String getEventAssetAbsolutePath(String eventOID) {
		String assetRoot = getAssetAbsolutePath();
		return StringUtility.stringByAddingPathComponent(assetRoot, "events/" + eventOID + "/");
	}

	/**
	 * Get absolute path to selected event.
	 */
	public static String getEventAssetAbsolutePath() {
		// Same layout as the overload above, using the event OID currently selected in Event.
		String eventPath = Event.getSelectedEventOid();

		String assetRoot = getAssetAbsolutePath();
		return StringUtility.stringByAddingPathComponent(assetRoot, "events/" + eventPath + "/");
	}

	private static File getTempAbsoluteDir() {
		return ApplicationDelegate.getContext().getCacheDir();
	}

	// Path to temporary files.
	public static String getTempAbsolutePath()
	{
		// Builds the cache directory path with /tmp/ appended. The folder is not created here.
		return getTempAbsoluteDir().getAbsoluteFile() + "/tmp/";
	}

	/**
	 * Any non-null path outside the app files directory counts as a possible asset, including
	 * absolute paths such as the cache directory. For those, the asset open in
	 * fileExistsAtBundlePath fails, and the method logs a warning and returns false.
	 */
	private static boolean isBundlePath(String path) {
		if( path == null ) {
			return false;
		}
		boolean isBundle = !path.startsWith(FileManager.getAppAbsoluteStoragePath());
		return isBundle;
	}

	/**
	 * Asset existence can only be learned by opening the asset. The stream is closed in every
	 * case.
	 */
	private static boolean fileExistsAtBundlePath(String path) {
		if( isBundlePath(path) ) {
			InputStream is = null;
			boolean exists = false;
			try {
				is = ApplicationDelegate.getContext().getAssets().open(path);
				exists = true;
			} catch( IOException iox ) {
				CCLogger.warn("FileManager:fileExistsAtBundlePath failed to open " + path);
				return false;
			} finally {
				if( is != null ) {
					try {
						is.close();
					} catch (IOException iox) {
						CCLogger.error("FileManager:encountered exception while tyring to close input stream. " + iox.getMessage());
					}
				}
			}
			return exists;
		} else {
			return false;
		}
	}

	public static boolean deletePath(String path) {
		CCLogger.warn(TAG, "deletePath", "deleting " + path);
		return deletePath(new File(path));
	}
	/**
	 * Delete a file or directory and return the success of the operation.
	 * Directories are deleted recursively.
	 */
	private static boolean deletePath(File file) {
		if (file.isDirectory()) {
			for (String child : file.list()) {
				if (!deletePath(new File(file, child)))
					return false;
			}
		}

		return file.delete();
	}

	/**
	 * For "/a/b.txt" this returns "/a", and for "b.txt", which has no slash, it returns null. Only
	 * '/' counts as a separator.
	 */
	public String directoryForFile(String pathWithFilename) {
		if( pathWithFilename == null ) {
			return null;
		}

		int index = pathWithFilename.lastIndexOf('/');
		if( index == -1 ) {
			return null;
		}

		return pathWithFilename.substring(0, index);
	}

	/**
	 * Returns true when the parent folder already exists or was created. A path without a slash
	 * gives false.
	 */
	public boolean ensureDirectoryExistsForFile(String pathWithFilename) {
		if( pathWithFilename == null ) {
			return false;
		}

		String path = directoryForFile( pathWithFilename );
		File dir = null;
		if( path != null ) {
			dir = new File(path);
		}
		boolean exists = (dir != null && dir.exists());
		if( !exists && (dir != null) ) {
			exists = dir.mkdirs();
		}
		return exists;
	}

	/**
	 * Moves a file or folder to a new path and restores the old content if the move fails. The
	 * steps are: rename any existing destination to <dest>.bak, create the destination's parent
	 * chain, rename the source into place, then delete the backup on success or rename it back on
	 * failure.
	 */
	public boolean moveFileSafely(String pathWithFilenameToMove, String pathToNewLocation) {
		if( (pathWithFilenameToMove == null) || (pathToNewLocation == null) ) {
			return false;
		}

		// get the file object.  if the file doesn't exist, then we don't want to attempt to move it.
		File from = new File(pathWithFilenameToMove);
		if( !from.exists() ) {
			return false;
		}

		// the errored preexisting file folder
		File dest = new File(pathToNewLocation);
		File backupFile = new File(pathToNewLocation + ".bak");
		boolean hasBackup = false;

		if( dest.exists() ) {
			hasBackup = dest.renameTo(backupFile);
		}

		// create the directory & all require directories.
		if( !dest.mkdirs() ) {
			return false;
		}

		// the mkdirs call creates a top-level directory with whatever the last name component is.
		if( dest.exists() ) {
			if( dest.isDirectory() ) {
				boolean deleted = dest.delete();
                if (!deleted) {
                    CCLogger.error("FileManager:moveFileSafely failed to delete file that was found to be directory");
                }
			}
		}

		boolean result = from.renameTo(dest);

		if( !result ) {
			CCLogger.error(TAG, "moveFileSafely: ", String.format("failed to move from %s to %s", from, dest));
		}

		if( result ) {
			// if we created this directory with the last move, do an empty delete on it.
			boolean deleted;
			// A directory at the .bak path is removed even if this call did not create it. A
			// backup file is deleted only when this call created it.
			if (backupFile.isDirectory()) {
				deleted = deleteDirectory(backupFile);
			} else {
                if (hasBackup) {
                    deleted = backupFile.delete();
                    if (!deleted) {
                        CCLogger.error("FileManager failed to delete backup file");
                    }
                }
            }
		} else {
            if (hasBackup) {
                if (!backupFile.renameTo(dest)) {
                    CCLogger.error("FileManager failed to rename backup file");
                }
            }
		}

		return result;
	}

	/**
	 * Deletes recursively. Each directory is renamed to its path with the current millisecond time
	 * appended before it is deleted, so the original name is freed at once. The return value
	 * reflects only the final delete. Failures inside the directory are logged, and a failed child
	 * directory is not reported at all.
	 */
	public boolean deleteDirectory(File dir) {
        if( dir == null ) {
			return false;
		}
        if (dir.exists()) {
            File[] files = dir.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read. The path
            // is then renamed and deleted as a single file.
            if (files == null) {
                File renamedFile = new File(dir.getAbsolutePath() + System.currentTimeMillis());
                dir.renameTo(renamedFile);
                return renamedFile.delete();
            }
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    if (!file.delete()) {
                        CCLogger.error("FileManager failed to delete files in directory at path " + dir.getAbsolutePath());
                    }
                }
            }
		}
        File renamedFile = new File(dir.getAbsolutePath() + System.currentTimeMillis());
        dir.renameTo(renamedFile);
        return renamedFile.delete();
	}

    public boolean pathHasFreeSpace(String path) {
        File myFile = new File(path);
        if (!myFile.exists()) {
            return false;
        }
        StatFs stat = new StatFs(path);
        // Integer division by 1048576 rounds down to whole megabytes, so true needs at least 2 MiB
        // free. For example, 400 blocks of 4096 bytes is 1638400 bytes, which gives 1 MB and
        // therefore false.
        long megabytesAvailable = (long) stat.getBlockSize()
                * (long) stat.getAvailableBlocks() / 1048576;
        if (megabytesAvailable > 1) {
            return true;
        } else {
            return false;
        }
    }
}
