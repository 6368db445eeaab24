// Stand-in for the outside JCE codec (no registry serves it): a small tagged binary codec of this
// project's own design, written from the callers in TRom/.
package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

/**
 * Writes tagged fields. A field is one tag byte (0..255), one type byte, then the value: a byte
 * takes 1 byte, an int 4 and a long 8 (big-endian). Strings (UTF-8), byte arrays, structs and
 * lists take a 4-byte length and then that many bytes. A list body is a 4-byte element count
 * followed by the elements, each written as a field with tag 0. Fields go in ascending tag order.
 */
public final class JceOutputStream {

    static final int BYTE = 0;
    static final int INT = 1;
    static final int LONG = 2;
    static final int STRING = 3;
    static final int BYTES = 4;
    static final int STRUCT = 5;
    static final int LIST = 6;

    private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

    /** The bytes written so far. */
    public byte[] toByteArray() {
        return buf.toByteArray();
    }

    public void write(byte v, int tag) {
        head(tag, BYTE);
        buf.write(v);
    }

    public void write(int v, int tag) {
        head(tag, INT);
        putInt(v);
    }

    public void write(long v, int tag) {
        head(tag, LONG);
        putInt((int) (v >>> 32));
        putInt((int) v);
    }

    public void write(String v, int tag) {
        block(tag, STRING, v.getBytes(StandardCharsets.UTF_8));
    }

    public void write(byte[] v, int tag) {
        block(tag, BYTES, v);
    }

    public void write(JceStruct v, int tag) {
        JceOutputStream inner = new JceOutputStream();
        v.writeTo(inner);
        block(tag, STRUCT, inner.toByteArray());
    }

    /** Elements may be Byte, Integer, Long, String, byte[], JceStruct or a nested Collection. */
    public void write(Collection<?> v, int tag) {
        JceOutputStream inner = new JceOutputStream();
        inner.putInt(v.size());
        for (Object e : v) {
            inner.writeElement(e);
        }
        block(tag, LIST, inner.toByteArray());
    }

    private void writeElement(Object e) {
        if (e instanceof Byte) {
            write(((Byte) e).byteValue(), 0);
        } else if (e instanceof Integer) {
            write(((Integer) e).intValue(), 0);
        } else if (e instanceof Long) {
            write(((Long) e).longValue(), 0);
        } else if (e instanceof String) {
            write((String) e, 0);
        } else if (e instanceof byte[]) {
            write((byte[]) e, 0);
        } else if (e instanceof JceStruct) {
            write((JceStruct) e, 0);
        } else if (e instanceof Collection) {
            write((Collection<?>) e, 0);
        } else {
            throw new IllegalArgumentException("unsupported list element: " + e);
        }
    }

    private void head(int tag, int type) {
        if (tag < 0 || tag > 255) {
            throw new IllegalArgumentException("tag out of range: " + tag);
        }
        buf.write(tag);
        buf.write(type);
    }

    private void block(int tag, int type, byte[] body) {
        head(tag, type);
        putInt(body.length);
        buf.write(body, 0, body.length);
    }

    private void putInt(int v) {
        buf.write(v >>> 24);
        buf.write(v >>> 16);
        buf.write(v >>> 8);
        buf.write(v);
    }
}
