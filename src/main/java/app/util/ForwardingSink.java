/*
 * Base class for Sink decorators. Every call goes to the wrapped delegate unchanged, so a subclass
 * overrides only the calls it needs to alter, such as write.
 */
package app.util;

import java.io.IOException;

public abstract class ForwardingSink implements Sink
{

    public final Sink delegate;

    public ForwardingSink(Sink delegate)
    {
        // Rejecting null here makes a missing delegate fail at construction rather than on first
        // use.
        if (delegate == null) throw new IllegalArgumentException("delegate == null");
        this.delegate = delegate;
    }

    @Override
    public void write(Buffer source, long byteCount) throws IOException
    {
        delegate.write(source, byteCount);
    }

    @Override public void flush() throws IOException
    {
        delegate.flush();
    }

    @Override public Timeout timeout()
    {
        return delegate.timeout();
    }

    @Override public void close() throws IOException
    {
        delegate.close();
    }

    @Override public String toString()
    {
        return getClass().getSimpleName() + "(" + delegate.toString() + ")";
    }

}
