// Stand-in for the outside JCE codec (no registry serves it): a small tagged binary codec of this
// project's own design, written from the callers in TRom/.
package com.qq.taf.jce;

import java.util.Arrays;

/** Field comparison for the structs' equals methods. */
public final class JceUtil {

    private JceUtil() {
    }

    /** Also used for byte and int values. */
    public static boolean equals(long a, long b) {
        return a == b;
    }

    public static boolean equals(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    /** Strings, structs and lists; structs and list elements compare through their equals. */
    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
