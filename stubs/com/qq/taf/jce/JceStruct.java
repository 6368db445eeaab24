// Stand-in for the outside JCE codec (no registry serves it): a small tagged binary codec of this
// project's own design, written from the callers in TRom/.
package com.qq.taf.jce;

/**
 * Base of every struct the codec carries. A struct writes its fields with ascending tags and
 * reads them back in the same order.
 */
public abstract class JceStruct {

    public abstract void writeTo(JceOutputStream os);

    public abstract void readFrom(JceInputStream is);

    /** Appends one "name: value" line per field, indented by level; empty by default. */
    public void display(StringBuilder sb, int level) {
    }

    /** Appends the field values on one line, separated by '|'; empty by default. */
    public void displaySimple(StringBuilder sb, int level) {
    }
}
