/*
 * Delegates to FileUtil.getImagesPath, so both names return and create the same folder.
 */
package com.milevia.callcenter.utils;

import java.io.File;

/**
 * Same images folder as FileUtil.getImagesPath, under the name some callers use.
 */
public class FileUtils {

    public static File getImagesPath() {
        return FileUtil.getImagesPath();
    }
}
