// Stand-in for the outside WUP transport (no registry serves it): posts encoded packets over HTTP
// to the address in the "qrom.wup.url" system property; written from this project's callers
// (StatWupEngine and its users).
package qrom.component.wup;

import TRom.RomBaseInfo;

import android.content.Context;

import com.qq.jce.wup.UniPacket;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends packets as the body of an HTTP POST to System.getProperty("qrom.wup.url") and hands the
 * answer's body back. Without that property nothing is sent.
 */
public abstract class QRomComponentWupManager {

    /** System property holding the URL packets are posted to. */
    public static final String URL_PROPERTY = "qrom.wup.url";

    private static final int DEFAULT_TIMEOUT_MS = 15000;
    private static final String GUID_FILE = "qrom_wup_guid";

    private Context context;
    private ExecutorService worker;
    private final AtomicInteger lastReqId = new AtomicInteger();
    private String guid;

    /** Called on the worker thread with the body of a 200 answer. */
    public abstract void onReceiveAllData(int modelType, int reqId, int operType,
            QRomWupReqExtraData reqExtra, QRomWupRspExtraData rspExtra, String extraMsg, byte[] data);

    /**
     * Called on the worker thread when a request fails: errCode is the HTTP status of a non-200
     * answer, or -1 when no answer came.
     */
    public abstract void onReceiveError(int modelType, int reqId, int operType,
            QRomWupReqExtraData reqExtra, QRomWupRspExtraData rspExtra, String extraMsg,
            int errCode, String errMsg);

    /** Called once when a new GUID is made, with its 16 bytes. */
    public abstract void onGuidChanged(byte[] guid);

    public void startup(Context context) {
        this.context = context;
    }

    /** Stops the worker; requests already queued still run. */
    public synchronized void release() {
        if (worker != null) {
            worker.shutdown();
            worker = null;
        }
    }

    /**
     * Queues one POST and returns its request id (positive, increasing), or -1 when no URL is
     * set. timeout is in milliseconds; 0 or less means 15 seconds.
     */
    public int requestWupNoRetry(final int modelType, final int operType, UniPacket packet,
            final QRomWupReqExtraData reqExtra, final long timeout) {
        final String url = System.getProperty(URL_PROPERTY);
        if (url == null || url.length() == 0) {
            return -1;
        }
        final byte[] body = packet.encode();
        final int reqId = lastReqId.incrementAndGet();
        getWorker().execute(new Runnable() {
            @Override
            public void run() {
                byte[] answer;
                try {
                    answer = post(url, body, timeout);
                } catch (HttpStatusException e) {
                    onReceiveError(modelType, reqId, operType, reqExtra, new QRomWupRspExtraData(), "",
                            e.status, e.getMessage());
                    return;
                } catch (Exception e) {
                    onReceiveError(modelType, reqId, operType, reqExtra, new QRomWupRspExtraData(), "",
                            -1, String.valueOf(e));
                    return;
                }
                onReceiveAllData(modelType, reqId, operType, reqExtra, new QRomWupRspExtraData(), "", answer);
            }
        });
        return reqId;
    }

    /** POSTs on the caller's thread; the body of a 200 answer, or null on any failure or no URL. */
    public byte[] sendSynWupRequest(UniPacket packet) {
        String url = System.getProperty(URL_PROPERTY);
        if (url == null || url.length() == 0) {
            return null;
        }
        try {
            return post(url, packet.encode(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public RomBaseInfo getRomBaseInfo() {
        return new RomBaseInfo();
    }

    /** Always 0: this stand-in runs off a ROM and has no source for a ROM id. */
    public int getQRomId() {
        return 0;
    }

    /**
     * A 32-hex-digit GUID made once and kept in the app's files dir; "" until startup gave a
     * context.
     */
    public synchronized String getGUIDStr() {
        if (guid != null) {
            return guid;
        }
        if (context == null) {
            return "";
        }
        File file = new File(context.getFilesDir(), GUID_FILE);
        try {
            String stored = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
            if (stored.length() > 0) {
                guid = stored;
                return guid;
            }
        } catch (IOException e) {
            // not stored yet
        }
        UUID uuid = UUID.randomUUID();
        guid = uuid.toString().replace("-", "");
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(guid.getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // kept for this process only
        }
        onGuidChanged(ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits()).array());
        return guid;
    }

    private synchronized ExecutorService getWorker() {
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "qrom-wup");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        return worker;
    }

    private static byte[] post(String url, byte[] body, long timeout) throws IOException {
        int ms = timeout > 0 ? (int) Math.min(timeout, Integer.MAX_VALUE) : DEFAULT_TIMEOUT_MS;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(ms);
            conn.setReadTimeout(ms);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new HttpStatusException(status);
            }
            InputStream in = conn.getInputStream();
            try {
                return in.readAllBytes();
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /** A non-200 answer. */
    private static final class HttpStatusException extends IOException {
        private static final long serialVersionUID = 1L;
        final int status;

        HttpStatusException(int status) {
            super("HTTP status " + status);
            this.status = status;
        }
    }
}
