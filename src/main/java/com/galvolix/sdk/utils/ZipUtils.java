/*
 * Extracts every entry of a zip file under an output directory, reading the entries in order
 * through one ZipInputStream and a shared 8 KB buffer.
 */
package com.galvolix.sdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * 把zip包的每一项(包括目录)解压到outPath下.
     */
    public static void UnZipFolder(String zipPath, String outPath) throws Exception {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // Entry names resolve relative to outPath, so a nested name such as "a/b.txt"
                // lands in outPath/a/b.txt.
                File file = new File(outPath, entry.getName());
                if (entry.isDirectory()) {
                    // Directory entries only create folders; file contents are written in the
                    // branch below.
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created for file entries too, because an archive may list a
                // file before its directory entry, or without one.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    int len;
                    // ZipInputStream.read returns -1 at the end of the current entry, not of the
                    // archive, so this loop copies exactly one file. An existing file at that path
                    // is overwritten.
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }
}
