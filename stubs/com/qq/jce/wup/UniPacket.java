// Stand-in for the outside WUP envelope (no registry serves it): a request/response packet of this
// project's own design, carried with the stand-in JCE codec and written from the callers in
// qrom/component/statistic and the wup stand-ins.
package com.qq.jce.wup;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Servant name, function name, an int result code and named structs. Encoded as servant (tag 0),
 * function (1), result (2), the value names (3) and the encoded values (4).
 */
public final class UniPacket {

    private String servantName = "";
    private String funcName = "";
    private int result;
    private final Map<String, byte[]> values = new LinkedHashMap<String, byte[]>();

    public String getServantName() {
        return servantName;
    }

    public void setServantName(String servantName) {
        this.servantName = servantName;
    }

    public String getFuncName() {
        return funcName;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /** Stores the struct's current encoding under name. */
    public void put(String name, JceStruct value) {
        JceOutputStream os = new JceOutputStream();
        os.write(value, 0);
        values.put(name, os.toByteArray());
    }

    /** A new instance of proto's class read from the value stored under name, or null. */
    public <T extends JceStruct> T get(String name, T proto) {
        byte[] b = values.get(name);
        return b == null ? null : new JceInputStream(b).read(proto, 0, true);
    }

    public byte[] encode() {
        JceOutputStream os = new JceOutputStream();
        os.write(servantName, 0);
        os.write(funcName, 1);
        os.write(result, 2);
        os.write(new ArrayList<String>(values.keySet()), 3);
        os.write(new ArrayList<byte[]>(values.values()), 4);
        return os.toByteArray();
    }

    /** Replaces this packet's content; throws a RuntimeException for bytes encode() did not make. */
    public void decode(byte[] bytes) {
        JceInputStream is = new JceInputStream(bytes);
        String servant = is.readString(0, true);
        String func = is.readString(1, true);
        int res = is.read(0, 2, true);
        List<String> names = is.read(new ArrayList<String>(), 3, true);
        List<byte[]> encoded = is.read(new ArrayList<byte[]>(), 4, true);
        servantName = servant;
        funcName = func;
        result = res;
        values.clear();
        for (int i = 0; i < names.size(); i++) {
            values.put(names.get(i), encoded.get(i));
        }
    }
}
