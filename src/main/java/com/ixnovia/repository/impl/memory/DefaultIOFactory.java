package com.ixnovia.repository.impl.memory;

import com.ixnovia.repository.ListenerConfigurator;
import com.ixnovia.repository.RepositoryHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Session listener giving the content buffers of a memory repository: a document is read from a
 * copy of its bytes and written into a buffer that becomes its content when closed.
 */
public class DefaultIOFactory {

    /**
     * The constructor every session listener has; this one needs neither argument.
     */
    public DefaultIOFactory(RepositoryHandler session, ListenerConfigurator config) {
    }

    public InputStream createInputStream(byte[] content) {
        return new ByteArrayInputStream(content);
    }

    /**
     * With append, the buffer starts with the present content.
     */
    public OutputStream createOutputStream(final MemoryRepositoryHandler.MemoryDocument doc, boolean append)
        throws IOException {
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (append) {
            buf.write(doc.content());
        }
        return new OutputStream() {
            private boolean closed;

            public void write(int b) throws IOException {
                check();
                buf.write(b);
            }

            public void write(byte[] b, int off, int len) throws IOException {
                check();
                buf.write(b, off, len);
            }

            private void check() throws IOException {
                if (closed) {
                    throw new IOException("Stream closed");
                }
            }

            public void close() throws IOException {
                if (!closed) {
                    closed = true;
                    doc.setContent(buf.toByteArray());
                }
            }
        };
    }
}
