// Stand-in for the outside statistics server (none is available to this project): a loopback
// HTTP server that decodes what StatWupDataFactory.buildReqPacket sends, prints the records and
// keeps them for tests.
package qrom.component.statserver;

import TRom.ModuleData;
import TRom.StatSrcData;
import TRom.TRomStatExReq;
import TRom.TRomStatReq;
import TRom.TRomStatRsp;

import com.qq.jce.wup.UniPacket;
import com.qq.taf.jce.JceInputStream;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

import qrom.component.statistic.basic.report2.StatWupDataFactory;
import qrom.component.wup.QRomWupDataBuilder;

/**
 * Accepts POSTed packets on every path. For a packet holding a TRomStatExReq named "req" it
 * DES-decrypts vData with StatWupDataFactory.desKey, gunzips it when iZipFlag is 1, decodes the
 * TRomStatReq, prints one line per record, keeps the request and answers a packet with the
 * current result (0 unless setResult changed it) and a TRomStatRsp named "rsp". A packet it
 * cannot decode is answered with result BAD_REQUEST and is not kept.
 */
public final class StatServer {

    /** Result of the answer to a request that could not be decoded. */
    public static final int BAD_REQUEST = 1;

    private final List<TRomStatReq> received = Collections.synchronizedList(new ArrayList<TRomStatReq>());
    private volatile int result = 0;
    private HttpServer server;

    /** Usage: StatServer PORT (0 for any free port). Runs until killed. */
    public static void main(String[] args) throws IOException {
        StatServer s = new StatServer();
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("StatServer listening on http://"
                + s.server.getAddress().getAddress().getHostAddress() + ":" + s.getPort() + "/");
    }

    /** Binds to the loopback address; port 0 picks a free port. */
    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] answer = answer(exchange.getRequestBody().readAllBytes());
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public synchronized int getPort() {
        return server.getAddress().getPort();
    }

    /** Result code put in later answers to decodable requests. */
    public void setResult(int result) {
        this.result = result;
    }

    /** Decoded requests in arrival order (a copy). */
    public List<TRomStatReq> getReceived() {
        synchronized (received) {
            return new ArrayList<TRomStatReq>(received);
        }
    }

    public void clearReceived() {
        received.clear();
    }

    private byte[] answer(byte[] body) {
        UniPacket rsp = new UniPacket();
        try {
            UniPacket req = new UniPacket();
            req.decode(body);
            TRomStatReq statReq = decodeStatReq(req);
            received.add(statReq);
            print(statReq);
            int res = result;
            rsp.setServantName(req.getServantName());
            rsp.setFuncName(req.getFuncName());
            rsp.setResult(res);
            rsp.put("rsp", new TRomStatRsp(res, res == 0 ? "" : "rejected"));
        } catch (Exception e) {
            rsp.setResult(BAD_REQUEST);
            rsp.put("rsp", new TRomStatRsp(BAD_REQUEST, String.valueOf(e)));
        }
        return rsp.encode();
    }

    private static TRomStatReq decodeStatReq(UniPacket req) throws IOException {
        TRomStatExReq exReq = req.get("req", new TRomStatExReq());
        if (exReq == null || exReq.vData == null) {
            throw new IOException("no TRomStatExReq \"req\" with data");
        }
        byte[] data = QRomWupDataBuilder.encodeDesEncrypt(StatWupDataFactory.desKey, exReq.vData, 0);
        if (data == null) {
            throw new IOException("cannot decrypt vData");
        }
        if (exReq.iZipFlag == 1) {
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
                data = in.readAllBytes();
            }
        }
        TRomStatReq statReq = new TRomStatReq();
        statReq.readFrom(new JceInputStream(data));
        return statReq;
    }

    private static void print(TRomStatReq statReq) {
        if (statReq.vcModuleData == null) {
            return;
        }
        for (Object m : statReq.vcModuleData) {
            ModuleData module = (ModuleData) m;
            String pkg = module.stAPPInfo == null ? "" : module.stAPPInfo.sPkgName;
            if (module.vcStatSrcData == null) {
                continue;
            }
            for (Object d : module.vcStatSrcData) {
                StatSrcData record = (StatSrcData) d;
                String text = record.vData == null ? "" : new String(record.vData, StandardCharsets.UTF_8);
                System.out.println(pkg + " func=" + record.eStatFunc + " time=" + record.iTimeStamp
                        + " data=" + text);
            }
        }
    }
}
