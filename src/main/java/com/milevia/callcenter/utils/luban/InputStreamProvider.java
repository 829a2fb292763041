/*
 * Describes an image source by path, index and Uri, with paired open and close of its stream.
 */
package com.milevia.callcenter.utils.luban;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface InputStreamProvider {

    String getPath();

    int getIndex();

    Uri getUri();

    InputStream open() throws IOException;

    void close();
}
