// Stand-in for XUtil's FileIOUtils: reads and writes whole files.
package com.xuexiang.xutil.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class FileIOUtils {

    private FileIOUtils() {
    }

    /** Writes the stream to the file (replacing it) and closes the stream; false on failure. */
    public static boolean writeFileFromIS(String filePath, InputStream is) {
        if (is == null || filePath == null) {
            return false;
        }
        File file = new File(filePath);
        OutputStream os = null;
        try {
            if (!FileUtils.createOrExistsDir(file.getParentFile())) {
                return false;
            }
            os = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            CloseUtils.closeIO(is, os);
        }
    }

    /** Writes the text as UTF-8 (replacing the file); false on failure. */
    public static boolean writeFileFromString(String filePath, String content) {
        if (filePath == null || content == null) {
            return false;
        }
        File file = new File(filePath);
        try {
            if (!FileUtils.createOrExistsDir(file.getParentFile())) {
                return false;
            }
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The file's text read as UTF-8, or null when it cannot be read. */
    public static String readFile2String(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
