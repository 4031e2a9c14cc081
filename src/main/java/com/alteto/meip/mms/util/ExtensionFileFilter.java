/*
 * Accepts only regular files whose name ends with a dot and the extension, case-sensitively: for
 * txt, a.txt passes but a.TXT does not.
 */
package com.alteto.meip.mms.util;

import java.io.File;
import java.io.FileFilter;

/**
 * 按扩展名过滤文件.
 */
public class ExtensionFileFilter implements FileFilter {

    private String suffix;

    public ExtensionFileFilter(String extension) {
        this.suffix = "." + extension;
    }

    public boolean accept(File file) {
        return file.isFile() && file.getName().endsWith(suffix);
    }
}
