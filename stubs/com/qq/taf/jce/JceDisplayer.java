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

    /** Also used for byte and int values. */
    public void display(long v, String name) {
        show(v, name);
    }

    public void display(String v, String name) {
        show(v, name);
    }

    public void display(byte[] v, String name) {
        show(v, name);
    }

    public void display(JceStruct v, String name) {
        show(v, name);
    }

    public void display(Collection<?> v, String name) {
        show(v, name);
    }

    /** Also used for byte and int values. */
    public void displaySimple(long v, boolean sep) {
        showSimple(v, sep);
    }

    public void displaySimple(String v, boolean sep) {
        showSimple(v, sep);
    }

    public void displaySimple(byte[] v, boolean sep) {
        showSimple(v, sep);
    }

    public void displaySimple(JceStruct v, boolean sep) {
        showSimple(v, sep);
    }

    public void displaySimple(Collection<?> v, boolean sep) {
        showSimple(v, sep);
    }

    private void show(Object v, String name) {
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
                inner.show(e, null);
            }
        } else {
            sb.append(text(v)).append('\n');
        }
    }

    private void showSimple(Object v, boolean sep) {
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
                showSimple(e, false);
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
