/*
 * Input stream filter that, after mark(n), lets at most n bytes be read or skipped until reset.
 * markLimit holds the bytes still allowed, and Integer.MIN_VALUE means there is no limit.
 */
package app.util;

import androidx.annotation.NonNull;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LimitedInputStream extends FilterInputStream {

    /**
     * Counts down as bytes are consumed; at 0, reads return -1 and skip returns 0.
     */
    public int markLimit = Integer.MIN_VALUE;

    public LimitedInputStream(@NonNull InputStream in) {
        super(in);
    }

    @Override
    public int available() throws IOException {
        // Reports no more than the remaining limit once a mark is set.
        return markLimit == Integer.MIN_VALUE
                ? super.available()
                : Math.min(markLimit, super.available());
    }

    @Override
    public synchronized void mark(int readLimit) {
        super.mark(readLimit);
        markLimit = readLimit;
    }

    @Override
    public int read() throws IOException {
        if (allowedBytes(1) == -1) {
            return -1;
        } else {
            int result = super.read();
            consume(1);
            return result;
        }
    }

    @Override
    public int read(@NonNull byte[] b, int off, int len) throws IOException {
        // For example, after mark(10), reading 4 bytes and then asking for 8 caps the request at
        // 6, and the read after that returns -1.
        int allowed = (int) allowedBytes(len);
        if (allowed == -1) {
            return -1;
        } else {
            int result = super.read(b, off, allowed);
            // consume ignores the -1 end-of-stream result, so the count is not raised.
            consume(result);
            return result;
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        super.reset();
        // After reset, reads are unbounded until the next mark.
        markLimit = Integer.MIN_VALUE;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long allowed = allowedBytes(byteCount);
        if (allowed == -1) {
            return 0;
        } else {
            long result = super.skip(allowed);
            consume(result);
            return result;
        }
    }

    // Caps the request to what is left of the mark limit; -1 once the limit is used up.
    public final long allowedBytes(long request) {
        if (markLimit == 0) {
            return -1L;
        } else {
            return markLimit == Integer.MIN_VALUE || request <= markLimit ? request : markLimit;
        }
    }

    public final void consume(long bytesRead) {
        if (markLimit != Integer.MIN_VALUE && bytesRead != -1) {
            // bytesRead is at most the allowance from allowedBytes, so the result stays between 0
            // and the old limit.
            markLimit = (int) (markLimit - bytesRead);
        }
    }

}
