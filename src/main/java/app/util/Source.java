/*
 * Offers string lookup by key, integer reads, and release to free what it holds.
 */
package app.util;

import java.io.IOException;

public interface Source {

    String lookup(String key);

    int readInt() throws IOException;

    void release();

}
