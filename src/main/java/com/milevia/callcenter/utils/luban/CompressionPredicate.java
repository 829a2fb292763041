package com.milevia.callcenter.utils.luban;

/**
 * An interface that decides whether an image should be compressed.
 */
public interface CompressionPredicate {
    /**
     * Called with the image path. It should
     * return <code>true</code> if the image should be
     * compressed and <code>false</code> otherwise.
     */
    boolean apply(String path);
}
