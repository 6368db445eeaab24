// Stand-in for the outside JCE codec (no registry serves it): a small tagged binary codec of this
// project's own design, written from the callers in TRom/.
package com.qq.taf.jce;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads what JceOutputStream wrote. Reads must ask for tags in ascending order; fields with lower,
 * unasked tags are skipped. An absent field gives the default passed in (null for objects), or an
 * IllegalStateException when it is required. Malformed data gives a RuntimeException.
 */
public final class JceInputStream {

    private final byte[] buf;
    private int pos;
    private final int end;

    public JceInputStream(byte[] bytes) {
        this(bytes, 0, bytes.length);
    }

    private JceInputStream(byte[] buf, int start, int end) {
        this.buf = buf;
        this.pos = start;
        this.end = end;
    }

    public byte read(byte def, int tag, boolean required) {
        int type = seek(tag, required);
        return type < 0 ? def : ((Number) readBody(type, null)).byteValue();
    }

    public int read(int def, int tag, boolean required) {
        int type = seek(tag, required);
        return type < 0 ? def : ((Number) readBody(type, null)).intValue();
    }

    public long read(long def, int tag, boolean required) {
        int type = seek(tag, required);
        return type < 0 ? def : ((Number) readBody(type, null)).longValue();
    }

    public String readString(int tag, boolean required) {
        int type = seek(tag, required);
        return type < 0 ? null : (String) readBody(type, null);
    }

    /**
     * Reads a struct (a new instance of proto's class), a byte[] or a list. A list's element
     * type comes from proto's first element, which only matters for lists of structs.
     */
    @SuppressWarnings("unchecked")
    public <T> T read(T proto, int tag, boolean required) {
        int type = seek(tag, required);
        return type < 0 ? null : (T) readBody(type, proto);
    }

    /** Moves to the field with this tag and returns its type, or -1 when it is absent. */
    private int seek(int tag, boolean required) {
        while (pos < end) {
            need(2);
            int t = buf[pos] & 0xff;
            if (t > tag) {
                break;
            }
            int type = buf[pos + 1];
            pos += 2;
            if (t == tag) {
                return type;
            }
            skip(type);
        }
        if (required) {
            throw new IllegalStateException("required tag " + tag + " is missing");
        }
        return -1;
    }

    private void skip(int type) {
        switch (type) {
            case JceOutputStream.BYTE:
                need(1);
                pos += 1;
                break;
            case JceOutputStream.INT:
                need(4);
                pos += 4;
                break;
            case JceOutputStream.LONG:
                need(8);
                pos += 8;
                break;
            default:
                int n = length();
                pos += n;
                break;
        }
    }

    private Object readBody(int type, Object proto) {
        switch (type) {
            case JceOutputStream.BYTE:
                need(1);
                return buf[pos++];
            case JceOutputStream.INT:
                return getInt();
            case JceOutputStream.LONG:
                return ((long) getInt() << 32) | (getInt() & 0xffffffffL);
            case JceOutputStream.STRING: {
                int n = length();
                String s = new String(buf, pos, n, StandardCharsets.UTF_8);
                pos += n;
                return s;
            }
            case JceOutputStream.BYTES: {
                int n = length();
                byte[] b = Arrays.copyOfRange(buf, pos, pos + n);
                pos += n;
                return b;
            }
            case JceOutputStream.STRUCT: {
                int n = length();
                JceStruct s = newInstance(proto);
                s.readFrom(new JceInputStream(buf, pos, pos + n));
                pos += n;
                return s;
            }
            case JceOutputStream.LIST: {
                int n = length();
                JceInputStream in = new JceInputStream(buf, pos, pos + n);
                pos += n;
                List<?> protoList = (List<?>) proto;
                Object elementProto = protoList == null || protoList.isEmpty() ? null : protoList.get(0);
                int count = in.getInt();
                ArrayList<Object> list = new ArrayList<Object>();
                for (int i = 0; i < count; i++) {
                    list.add(in.readBody(in.seek(0, true), elementProto));
                }
                return list;
            }
            default:
                throw new IllegalArgumentException("unknown field type " + type);
        }
    }

    private static JceStruct newInstance(Object proto) {
        if (!(proto instanceof JceStruct)) {
            throw new IllegalArgumentException("a struct field needs a JceStruct prototype");
        }
        try {
            return (JceStruct) proto.getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + proto.getClass().getName(), e);
        }
    }

    private int getInt() {
        need(4);
        int v = ((buf[pos] & 0xff) << 24) | ((buf[pos + 1] & 0xff) << 16)
                | ((buf[pos + 2] & 0xff) << 8) | (buf[pos + 3] & 0xff);
        pos += 4;
        return v;
    }

    /** Reads a length prefix and checks that many bytes follow. */
    private int length() {
        int n = getInt();
        need(n);
        return n;
    }

    private void need(int n) {
        if (n < 0 || n > end - pos) {
            throw new IllegalArgumentException("truncated or malformed data");
        }
    }
}
