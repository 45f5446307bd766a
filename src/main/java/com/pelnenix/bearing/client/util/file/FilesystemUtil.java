package com.pelnenix.bearing.client.util.file;

import com.pelnenix.bearing.client.util.resource.BucketUtil;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class FilesystemUtil {

    public static final String TAG = FilesystemUtil.class.getSimpleName();

    /**
     * Returns the asset bundle full path for the path.  Returns null if the parameter is null.  If it is a web path
     * (contains "://") or already lies inside the asset folder, it returns the original path.  Otherwise the query
     * string is stripped and the path is appended to the asset folder.
     *
     * @param webPath The path, ie "index.html"
     * @return The full path, ie "/data/data/com.pelnenix.bearing/files/assets/index.html"
     */
    public static String getFullLocalPathFor(String webPath) {
        return getFullLocalPathFor(webPath, true);
    }

    public static String getFullLocalPathFor(String webPath, boolean addBucketPrefix) {
        // only continue if not a web path
        if (webPath != null && !webPath.contains("://")) {
            if (webPath.contains(FileManager.getAssetAbsolutePath())) {
                return webPath;
            }

            String sanitizedPath = stringByTruncatingQueryStringSuffix(stripIllegalCharacters(webPath));
            String bucketedPath = addBucketPrefix ? BucketUtil.addBucketPrefixIfNeeded(sanitizedPath) : sanitizedPath;

            webPath = StringUtility.stringByAddingPathComponent(FileManager.getAssetAbsolutePath(), bucketedPath);
        }

        return webPath;
    }

    public static boolean fileExists(String path) {
        return fileExists(path, false);
    }

    public static boolean fileExists(String path, boolean addBucketPrefix) {
        String fullPath = getFullLocalPathFor(path, addBucketPrefix);
        if (fullPath == null) {
            return false;
        }

        File file = new File(fullPath);
        return file.exists();
    }

    /**
     * Sanitize the web path by stripping the identifier, then stripping illegal characters, then getting path only
     *
     * @param webPath Ie, "http://www.site.example/app.html?searchTerm=term"
     * @return Ie, "www.site.example/app.html"
     */
    public static String sanitizeWebPath(String webPath) {
        if (webPath == null) {
            return null;
        }

        return stringByTruncatingQueryStringSuffix(stripIllegalCharacters(stripWebIdentifier(webPath)));
    }

    /**
     * Strip the https or http identifier and return the path.
     *
     * @param webPath Ie, "http://www.site.example"
     * @return Ie, "www.site.example"
     */
    public static String stripWebIdentifier(String webPath) {
        if (webPath == null) {
            return null;
        }

        return webPath.contains("://") ? webPath.substring(webPath.indexOf("://") + 3) : webPath;
    }

    /**
     * Strip specific illegal characters from path.
     * Specifically it replaces "://" with "/", "%20" with "_" and removes any remaining "%"
     *
     * @param path Ie, "http://www.some%20path?query"
     * @return Ie, "http/www.some_path?query"
     */
    static String stripIllegalCharacters(String path) {
        if (path == null) {
        	return null;
        }

        // only perform on web paths
        return path.contains("://") ? path.replace("://", "/").replace("%20", "_").replace("%", "") : path;
    }


    public static String stringByTruncatingQueryStringSuffix(String path) {
        if (path == null) {
            return null;
        }

        String[] parts = path.split("\\?");
        return parts != null && parts.length > 0 ? parts[0] : path;
    }

    public static String saveDataToFile(byte[] data, String filePath) {
        if (null == filePath || null == data) {
            return null;
        }

        File file;
        FileOutputStream fos = null;
        try {
            FileManager.getInstance().ensureDirectoryExistsForFile(filePath);
            file = new File(filePath);

            if (!file.exists()) {
                boolean fileCreatedSuccessfully = file.createNewFile();
                if (!fileCreatedSuccessfully) {
                    CCLogger.error("failed to create file " + file.toString());
                }
            }

            fos = new FileOutputStream(file);
            fos.write(data);
        } catch (IOException | SecurityException e) {
            CCLogger.warn(FilesystemUtil.class, "saveDataToFile", String.format("encountered %s for file %s: %s", e.getClass().getSimpleName(), filePath, e.getMessage()));
            filePath = null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Throwable t) {
                }
            }
        }

        return filePath;
    }


    public static String bufferedSaveDataToFile(byte[] data, String filePath) {
        if (null == filePath || null == data) {
            return null;
        }

        File file;
        BufferedOutputStream fos = null;
        try {
            FileManager.getInstance().ensureDirectoryExistsForFile(filePath);
            file = new File(filePath);

            if (!file.exists()) {
                boolean fileCreatedSuccessfully = file.createNewFile();
                if (!fileCreatedSuccessfully) {
                    CCLogger.error("failed to create file " + file.toString());
                }
            }

            fos = new BufferedOutputStream(new FileOutputStream(file));
            fos.write(data);
        } catch (IOException | SecurityException e) {
            CCLogger.warn(FilesystemUtil.class, "bufferedSaveDataToFile", String.format("encountered %s for file %s: %s", e.getClass().getSimpleName(), filePath, e.getMessage()));
            filePath = null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Throwable t) {
                }
            }
        }

        return filePath;
    }

    /**
     * Read contents of a file into a byte[]
     *
     * @param filePath The path of the file to read
     */
    public static byte[] readDataFromFile(String filePath) {
        if (null == filePath) {
            return null;
        }

        byte[] result = null;
        FileInputStream fin = null;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                result = null;
            } else {
                int fileSize = (int) file.length();

                if (fileSize == -1) {
                    result = null;
                } else {
                    // Read the data from the file
                    fin = new FileInputStream(file);
                    result = new byte[fileSize];
                    fin.read(result, 0, fileSize);
                }
            }
        } catch (Throwable e) {
            CCLogger.warn(FilesystemUtil.class, "readDataFromBundle", "encountered " + e.getClass().getSimpleName() + " with message " + e.getMessage());
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (Throwable t) {
                }
            }
        }
        return result;
    }

    public static long getFolderSize(File folder) {
        long length = 0;
        if (folder == null) {
            return 0;
        }
        if (!folder.isDirectory()) {
            length = folder.length();
        } else {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        length += file.length();
                    } else {
                        length += getFolderSize(file);
                    }
                }
            }
        }
        return length;
    }

    public static boolean deleteOldest(File folder) {
        if (!folder.isDirectory()) {
            return false;
        }
        File oldest = null;
        for (File aFile : folder.listFiles()) {
            if (oldest == null) {
                oldest = aFile;
            } else {
                if (aFile.lastModified() < oldest.lastModified()) {
                    oldest = aFile;
                }
            }
        }
        return oldest != null && oldest.delete();
    }
}
