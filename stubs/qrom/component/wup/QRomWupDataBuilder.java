// Stand-in for the outside WUP data helpers (no registry serves it): packet building, DES and
// result reading over the stand-in codec, written from this project's callers.
package qrom.component.wup;

import com.qq.jce.wup.UniPacket;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class QRomWupDataBuilder {

    private QRomWupDataBuilder() {
    }

    /** The struct's encoding; the codec always writes strings as UTF-8. */
    public static byte[] parseJceStructToBytesInUTF_8(JceStruct struct) {
        JceOutputStream os = new JceOutputStream();
        struct.writeTo(os);
        return os.toByteArray();
    }

    /**
     * DES/ECB/PKCS5Padding with the key's first 8 bytes. mode 1 encrypts, any other mode
     * decrypts. Returns null on failure.
     */
    public static byte[] encodeDesEncrypt(byte[] key, byte[] data, int mode) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(mode == 1 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                    new SecretKeySpec(key, 0, 8, "DES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    public static UniPacket createReqUnipackage(String servant, String func, String name, JceStruct struct) {
        UniPacket packet = new UniPacket();
        packet.setServantName(servant);
        packet.setFuncName(func);
        packet.put(name, struct);
        return packet;
    }

    /** The result code of an encoded response packet; -1 for null, -2 for undecodable bytes. */
    public static int getuniPacketResultUTF8(byte[] bytes) {
        if (bytes == null) {
            return -1;
        }
        try {
            UniPacket packet = new UniPacket();
            packet.decode(bytes);
            return packet.getResult();
        } catch (Exception e) {
            return -2;
        }
    }
}
