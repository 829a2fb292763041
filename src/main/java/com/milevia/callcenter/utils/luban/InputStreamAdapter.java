/*
 * Base class for stream providers. open() delegates to the subclass's openInternal(), and close()
 * clears the shared Luban array pool instead of closing a stream.
 */
package com.milevia.callcenter.utils.luban;

import top.zibin.luban.io.ArrayPoolProvide;

import java.io.IOException;
import java.io.InputStream;

public abstract class InputStreamAdapter implements InputStreamProvider {

    @Override
    public InputStream open() throws IOException {
        return openInternal();
    }

    @Override
    public void close() {
        ArrayPoolProvide.getInstance().clearMemory();
    }

    public abstract InputStream openInternal() throws IOException;
}
