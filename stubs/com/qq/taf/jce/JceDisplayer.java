// Stand-in for the outside JCE codec (no registry serves it): a small tagged binary codec of this
// project's own design, written from the callers in TRom/.
package com.qq.taf.jce;

import java.util.Collection;

/**
 * Appends readable text for struct fields. display writes "name: value" lines indented by one tab
 * per level, with nested structs and lists on the following lines; displaySimple writes the
 * values on one line, each followed by '|' when sep is true. Byte arrays show as hex.
 */
public final class JceDisplayer {

    private final StringBuilder sb;
    private final int level;

    public JceDisplayer(StringBuilder sb, int level) {
        this.sb = sb;
        this.level = level;
    }

    /** Values may be numbers, String, byte[], JceStruct or a Collection of these. */
    public void display(Object v, String name) {
        for (int i = 0; i < level; i++) {
            sb.append('\t');
        }
        if (name != null) {
            sb.append(name).append(": ");
        }
        if (v instanceof JceStruct) {
            sb.append("{\n");
            ((JceStruct) v).display(sb, level + 1);
            for (int i = 0; i < level; i++) {
                sb.append('\t');
            }
            sb.append("}\n");
        } else if (v instanceof Collection) {
            Collection<?> c = (Collection<?>) v;
            sb.append('[').append(c.size()).append("]\n");
            JceDisplayer inner = new JceDisplayer(sb, level + 1);
            for (Object e : c) {
                inner.display(e, null);
            }
        } else {
            sb.append(text(v)).append('\n');
        }
    }

    public void displaySimple(Object v, boolean sep) {
        if (v instanceof JceStruct) {
            sb.append('{');
            ((JceStruct) v).displaySimple(sb, level);
            sb.append('}');
        } else if (v instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object e : (Collection<?>) v) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                displaySimple(e, false);
            }
            sb.append(']');
        } else {
            sb.append(text(v));
        }
        if (sep) {
            sb.append('|');
        }
    }

    private static String text(Object v) {
        if (v instanceof byte[]) {
            StringBuilder hex = new StringBuilder();
            for (byte b : (byte[]) v) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        }
        return String.valueOf(v);
    }
}
