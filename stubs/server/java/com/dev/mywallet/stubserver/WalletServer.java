/*
 * Stand-in replacement of the app's backend ("appservicepayment"), which can't be had.
 * A small in-memory HTTP server (JDK com.sun.net.httpserver + Gson) answering every endpoint the app
 * calls, in the shapes the app parses (written from the app's calls alone). Its state starts from
 * seed.json (classpath) and every answer is computed from that state. SMS messages (verification and
 * reset codes) are "sent" by printing "SMS to <phone>: code <code>" to System.out.
 * Tests: WalletServer s = WalletServer.start(0); set the pref prefUrl to s.baseUrl(); s.stop() at the end.
 * Standalone: java -cp gson.jar:classes:data com.dev.mywallet.stubserver.WalletServer [port]
 */
package com.dev.mywallet.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class WalletServer {

    static final String BASE = "/appservicepayment";
    static final String JSON = "application/json; charset=utf-8";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    // ---- state (seed.json shape) ----
    static class Agent {
        String kodeagen, nama, phone, email = "", password = "", pin = "", alamat = "", status = "Y",
                terdaftar = "", token = "", upline = "", koordinat = "", lokasi = "";
        long deposit, bonus, poin, markup;
        Map<String, Long> markupProduk = new HashMap<>();
        transient List<Map<String, Object>> trx = new ArrayList<>(), dep = new ArrayList<>();
    }

    static class Product {
        String kode, kategori, operator, nominal, keterangan;
        long harga;
    }

    static class Seed {
        List<Agent> agents;
        List<Product> products;
        Map<String, String> prefixes;
        Map<String, List<String>> ppob;
        List<String> pdam, slides;
        List<Map<String, String>> banks;
        String text;
    }

    static class Req {
        String method, arg, host;
        Map<String, String> p;

        String get(String k) {
            return p.get(k);
        }
    }

    static class Resp {
        int code;
        String type;
        byte[] body;

        Resp(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    interface Route {
        Resp handle(Req r) throws Exception;
    }

    private final Seed s;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();      // "verifikasi:<phone>" / "reset:<phone>" -> code
    private final List<Map<String, Object>> complaints = new ArrayList<>();
    private final Map<String, Long> bills = new HashMap<>();        // "<kodeagen>/<product name>/<customer id>" -> total of its last inquiry
    private final Random random = new Random();
    private int trxId;
    private HttpServer http;
    private ExecutorService pool;

    public static WalletServer start(int port) {
        WalletServer w = new WalletServer();
        try {
            w.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        w.pool = Executors.newCachedThreadPool();
        w.http.setExecutor(w.pool);
        w.http.createContext("/", w::serve);
        w.http.start();
        return w;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + BASE;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        WalletServer w = start(args.length > 0 ? Integer.parseInt(args[0]) : 8082);
        System.out.println(w.baseUrl());
    }

    WalletServer() {
        InputStream in = WalletServer.class.getResourceAsStream("/seed.json");
        if (in == null) throw new IllegalStateException("seed.json is not on the classpath");
        s = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        for (Agent a : s.agents)
            if (a.deposit > 0) a.dep.add(m("nominal", a.deposit, "tanggal", a.terdaftar + " 08:00:00", "keterangan", "Saldo awal"));

        // ---- routes: "<first segment>/<second segment>"; a third segment arrives as Req.arg ----
        routes.put("api/updatetokenreg", r -> {
            Agent a = agent(r, "kodeagen", "phone");
            if (a == null) return fail("Agen tidak terdaftar");
            if (r.get("token") != null) a.token = r.get("token");
            return ok("message", "Token disimpan");
        });
        routes.put("api/getAccountmail", r -> {
            Agent a = agent(r, "username");
            if (a != null && r.get("token") != null) a.token = r.get("token");
            return json(m("success", a != null, "data", a == null ? m() : account(a)));
        });
        routes.put("api/registernew", r -> {
            if (r.get("email") == null) return fail("Email wajib diisi");
            Object o = create(r.get("name"), r.get("handphone"), r.get("email"), r.get("password"), "", "", r.get("referral"), "N");
            if (o instanceof String) return fail((String) o);
            Agent a = (Agent) o;
            return ok("phone", a.phone, "kodeagen", a.kodeagen, "message", "Registrasi berhasil, kode agen " + a.kodeagen);
        });
        routes.put("api/daftarbaru", r -> {
            if (r.get("pin") == null) return fail("PIN wajib diisi");
            Object o = create(r.get("name"), r.get("handphone"), "", "", r.get("pin"), r.get("alamat"), r.get("kodeupline"), "Y");
            if (o instanceof String) return fail((String) o);
            Agent a = (Agent) o;
            return ok("phone", a.phone, "kodeagen", a.kodeagen, "message", "Pendaftaran berhasil, kode agen " + a.kodeagen);
        });
        routes.put("api/verifikasi", r -> verify(r));
        routes.put("api/verifikasilogin", r -> verify(r));
        routes.put("api/ulangkodeverif", r -> {
            Agent a = agent(r, "username", "phone");
            if (a == null) return fail("Nomor tidak terdaftar");
            sendCode("verifikasi", a.phone);
            return ok("message", "Kode verifikasi dikirim ke " + a.phone);
        });
        routes.put("api/resetpass", r -> {
            Agent a = agent(r, "handphone", "phone", "email");
            if (a == null) return fail("Nomor tidak terdaftar");
            sendCode("reset", a.phone);
            return ok("message", "Kode reset dikirim ke " + a.phone);
        });
        routes.put("api/verifikasiupdatepass", r -> {
            Agent a = agent(r, "phone");
            if (a == null) return fail("Nomor tidak terdaftar");
            if (!checkCode("reset", a.phone, r.get("kodeaktivasi"))) return fail("Kode verifikasi salah");
            codes.put("resetok:" + a.phone, "1");
            return ok("phone", a.phone, "email", a.email);
        });
        routes.put("api/updatepass", r -> {
            Agent a = agent(r, "phone");
            if (a == null) return fail("Nomor tidak terdaftar");
            if (r.get("newpass") == null) return fail("Password baru kosong");
            if (codes.remove("resetok:" + a.phone) == null) return fail("Kode reset belum diverifikasi");
            a.password = r.get("newpass");
            return ok("message", "Password berhasil diubah");
        });
        routes.put("api/updatepin", r -> {
            Agent a = agent(r, "kodeagen");
            if (a == null) return fail("Agen tidak terdaftar");
            if (!pinOk(a, r.get("pinlama"))) return fail("PIN lama salah");
            if (r.get("pinbaru") == null) return fail("PIN baru kosong");
            a.pin = r.get("pinbaru");
            return ok("pin", "****", "message", "PIN berhasil diubah");
        });

        routes.put("request/getAccount", r -> {
            Agent a = agent(r, "kodeagen", "KodeAgen", "kodeAgen", "agencode", "phone");
            return json(m("success", a != null, "data", a == null ? m() : account(a)));
        });
        routes.put("request/getaccountagen", r -> balances(agent(r, "kodeagen", "phone")));
        routes.put("request/getlokasi", r -> {
            Agent a = agent(r, "kodeAgen", "kodeagen");
            if (a != null && r.get("koordinat") != null) {
                a.koordinat = r.get("koordinat");
                a.lokasi = str(r.get("lokasi"));
            }
            return balances(a);
        });
        routes.put("request/updatedatareg", r -> {
            Agent a = agent(r, "kodeagen");
            if (a == null) return fail("Agen tidak terdaftar");
            if (r.get("alamat") == null || r.get("pin") == null) return fail("Alamat dan PIN wajib diisi");
            if (a.alamat.isEmpty()) a.status = "Y";
            a.alamat = r.get("alamat");
            a.pin = r.get("pin");
            if (r.get("token") != null) a.token = r.get("token");
            return ok("message", "Data agen diperbarui");
        });
        routes.put("request/registrasiagen", r -> {
            Agent old = find(r.get("handphone"));
            if (old != null) return json(m("success", false, "data", m("rc", "0003", "kode", old.kodeagen, "nama", old.nama,
                    "error", "Nomor sudah terdaftar")));
            if (r.get("handphone") == null) return json(m("success", false, "data", m("rc", "0002", "error", "Nomor HP tidak ada, silakan login ulang")));
            if (r.get("pin") == null) return json(m("success", false, "data", m("rc", "0004", "error", "PIN wajib diisi")));
            Object o = create(r.get("name"), r.get("handphone"), "", "", r.get("pin"), r.get("alamat"), r.get("kodeupline"), "Y");
            if (o instanceof String) return json(m("success", false, "data", m("rc", "0004", "error", o)));
            Agent a = (Agent) o;
            return ok("rc", "0001", "kodeagen", a.kodeagen, "message", "Registrasi berhasil, kode agen " + a.kodeagen);
        });
        routes.put("request/registrasidownline", r -> {
            for (String k : new String[]{"name", "handphone", "alamat", "pin", "kodeupline"})
                if (r.get(k) == null) return fail("Data " + k + " wajib diisi");
            Object o = create(r.get("name"), r.get("handphone"), "", "", r.get("pin"), r.get("alamat"), r.get("kodeupline"), "Y");
            if (o instanceof String) return fail((String) o);
            Agent a = (Agent) o;
            return ok("kodeagen", a.kodeagen, "message", "Downline " + a.nama + " terdaftar dengan kode " + a.kodeagen);
        });
        routes.put("request/getemail", r -> {
            Agent a = find(r.arg);
            return a == null || a.email.isEmpty() ? json(m("error", "Nomor tidak terdaftar")) : json(m("email", a.email));
        });
        routes.put("request/getimageshow", r -> {
            List<Object> images = new ArrayList<>();
            String host = r.host != null ? r.host : "127.0.0.1:" + port();
            for (String n : s.slides) images.add(m("nama", n, "link", "http://" + host + BASE + "/pages/" + n + ".png"));
            return json(m("images", images, "text", s.text));
        });
        routes.put("request/getrekening", r -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, String> b : s.banks) list.add(new LinkedHashMap<>(b));
            return json(m("rekening", list));
        });
        routes.put("request/prosesdeposit", r -> deposit(r));
        routes.put("request/viewdownline", r -> {
            Agent a = find(r.arg);
            if (a == null) return html("Downline", "<p>Agen tidak terdaftar.</p>");
            StringBuilder t = new StringBuilder("<table border=1 cellpadding=4><tr><th>Kode</th><th>Nama</th><th>HP</th><th>Status</th><th>Saldo</th></tr>");
            int n = 0;
            for (Agent d : s.agents)
                if (d.upline.equals(a.kodeagen)) {
                    t.append(tr(d.kodeagen, d.nama, d.phone, d.status, rp(d.deposit)));
                    n++;
                }
            return html("Downline " + a.kodeagen, n == 0 ? "<p>Belum ada downline.</p>" : t + "</table>");
        });
        routes.put("request/listproduk", r -> priceList(r, null));
        routes.put("request/getprodukpulsareguler", r -> priceList(r, "pulsa"));
        routes.put("request/listprodukdata", r -> priceList(r, "data"));
        routes.put("request/listprodukpln", r -> priceList(r, "pln"));
        routes.put("request/getdownline", r -> {
            List<Object> list = new ArrayList<>();
            Agent a = find(r.arg);
            for (Agent d : s.agents)
                if (a != null && d.upline.equals(a.kodeagen)) list.add(m("kode", d.kodeagen, "nama", d.nama));
            return json(m("downline", list));
        });
        routes.put("request/updatestatus", r -> {
            Agent a = agent(r, "kodeagen");
            Agent d = find(r.get("kodedownline"));
            String st = str(r.get("status")).toUpperCase(Locale.ROOT);
            String err = a == null ? "Agen tidak terdaftar" : !pinOk(a, r.get("pin")) ? "PIN salah"
                    : d == null || !d.upline.equals(a.kodeagen) ? "Bukan downline Anda"
                    : !Arrays.asList("Y", "S", "N").contains(st) ? "Status tidak dikenal" : null;
            if (err != null) return json(m("success", false, "data", m("message", err, "error", err)));
            d.status = st;
            return ok("rc", "01", "message", "Status " + d.kodeagen + " (" + d.nama + ") diubah menjadi "
                    + (st.equals("Y") ? "aktif" : st.equals("S") ? "suspend" : "blokir"));
        });
        routes.put("request/transfertarikdeposit", r -> transfer(r));
        routes.put("request/tukarbonus", r -> {
            Agent a = agent(r, "kodeagen");
            if (a == null) return fail("Agen tidak terdaftar");
            if (!pinOk(a, r.get("pin"))) return fail("PIN salah");
            long n = "all".equalsIgnoreCase(r.get("nominal")) ? a.bonus : num(r.get("nominal"));
            if (a.bonus <= 0) return fail("Tidak ada bonus untuk ditukar");
            if (n <= 0 || n > a.bonus) return fail("Nominal tidak valid, bonus Anda " + rp(a.bonus));
            a.bonus -= n;
            move(a, n, "Tukar bonus");
            return ok("rc", "01", "respon", "Bonus " + rp(n) + " ditukar ke deposit. Saldo " + rp(a.deposit) + ", sisa bonus " + rp(a.bonus));
        });
        routes.put("request/komplain", r -> {
            if (r.get("message") == null) return fail("Pesan kosong");
            complaints.add(m("username", phone(r.get("username")), "message", r.get("message"), "createdAt", now()));
            return ok("rc", "01", "respon", "Pesan diterima (no. " + complaints.size() + "), kami segera menghubungi Anda");
        });
        routes.put("request/markup", r -> {
            Agent a = agent(r, "kodeagen");
            if (a == null) return fail("Agen tidak terdaftar");
            if (!pinOk(a, r.get("pin"))) return fail("PIN salah");
            long mk = num(r.get("markup"));
            if (mk < 0) return fail("Markup tidak valid");
            String kode = r.get("kodeproduk");
            if (kode == null) {
                a.markup = mk;
                return ok("message", "Markup downline diset " + rp(mk));
            }
            Product p = product(kode);
            if (p == null) return fail("Produk tidak dikenal");
            a.markupProduk.put(p.kode, mk);
            return ok("message", "Markup downline untuk " + p.kode + " diset " + rp(mk));
        });
        routes.put("request/gettransaksi", r -> {
            Agent a = find(r.arg);
            return json(m("transaksi", a == null ? new ArrayList<>() : a.trx));
        });
        routes.put("request/historydeposit", r -> {
            Agent a = find(r.arg);
            return json(m("deposit", a == null ? new ArrayList<>() : a.dep));
        });

        // product lists and prices
        routes.put("request/getprodukpulsaprefik", r -> byPrefix(r, "pulsa"));
        routes.put("request/getprodukdataprefik", r -> byPrefix(r, "data"));
        routes.put("request/getprodukdata", r -> list("data", null));
        routes.put("request/getprodukgopay", r -> list("gopay", null));
        routes.put("request/getprodukwallet", r -> list("wallet", str(r.arg)));
        routes.put("request/getprodukvouchergame", r -> list("game", null));
        routes.put("request/getproduktoll", r -> list("toll", null));
        routes.put("request/getproduktapcash", r -> list("tapcash", null));
        routes.put("request/getprodukprovider", r -> list(null, str(r.arg)));
        routes.put("request/getprodukpulsaoperator", r -> list("pulsa", str(r.arg)));
        routes.put("request/getproduktanpakode", r -> list(null, null));
        routes.put("request/hargaprodukapps", r -> harga(agent(r, "kodeagen"), product(r.get("kodeproduk"))));
        routes.put("request/hargaprodukpulsa", r -> harga(agent(r, "kodeagen"), pick("pulsa", r.get("operator"), r.get("kodeproduk"))));
        routes.put("request/produkppob", r -> {
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, List<String>> e : s.ppob.entrySet())
                if (e.getKey().equalsIgnoreCase(str(r.arg)) || e.getKey().toLowerCase(Locale.ROOT).startsWith(str(r.arg).toLowerCase(Locale.ROOT) + " "))
                    for (String n : e.getValue()) list.add(m("namaproduk", n));
            return json(m("produk", list));
        });
        routes.put("request/pdam", r -> {
            List<Object> list = new ArrayList<>();
            for (String n : s.pdam) list.add(m("area", n));
            return json(m("pdam", list));
        });

        // transactions and bill inquiries
        routes.put("transaksi/pulsa", r -> buy(r, product(r.get("produk"))));
        routes.put("transaksi/pulsanokode", r -> buy(r, pick("pulsa", operator(dest(r.get("tujuan"))), r.get("produk"))));
        routes.put("transaksi/plntoken", r -> buy(r, pick("pln", "PLN", str(r.get("produk")).replace(".", ""))));
        routes.put("transaksi/inquiryprodukPPOB", r -> inquiry(r));
        routes.put("transaksi/inquiry", r -> inquiry(r));
        routes.put("transaksi/paymentprodukPPOB", r -> pay(r));

        // static content
        routes.put("pages/*", r -> {
            String n = str(r.arg).replaceAll("\\.png$", "");
            if (!n.equals("slideimage") && !s.slides.contains(n)) return new Resp(404, JSON, bytes(GSON.toJson(m("error", "not found"))));
            return new Resp(200, "image/png", png(n));
        });
        routes.put("mspages/indexwallet.html", r -> html("Tentang MyWallet", "<p>" + esc(s.text) + "</p><p>Aplikasi agen untuk "
                + s.products.size() + " produk: pulsa, paket data, token PLN, e-wallet, voucher game, e-toll dan tagihan (PPOB).</p>"
                + "<p>Layanan pelanggan: gunakan menu Komplain.</p>"));
    }

    // ---- HTTP plumbing ----
    private void serve(HttpExchange ex) throws IOException {
        Resp res;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(BASE)) path = path.substring(BASE.length());
            String[] seg = path.replaceFirst("^/+", "").split("/", 3);
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.host = ex.getRequestHeaders().getFirst("Host");
            r.arg = seg.length > 2 && !seg[2].isEmpty() && !seg[2].equals("null") ? seg[2] : null;
            r.p = params(ex.getRequestURI().getRawQuery(), new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            Route h = routes.get(seg[0] + "/" + (seg.length > 1 ? seg[1] : ""));
            if (h == null && seg[0].equals("pages")) {
                h = routes.get("pages/*");
                r.arg = seg.length > 1 ? seg[1] : null;
            }
            System.out.println("stub-server: " + r.method + " " + path + " " + r.p.keySet());
            if (h == null) {
                res = new Resp(404, JSON, bytes(GSON.toJson(m("success", false, "data", m("error", "Tidak ada endpoint " + path)))));
            } else {
                synchronized (this) {
                    res = h.handle(r);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = fail("Server error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(res.code, res.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(res.body);
        out.close();
    }

    // query string + body (JSON object whatever the Content-Type, else form fields); "null" and "" are absent
    static Map<String, String> params(String query, String body) {
        Map<String, String> p = new HashMap<>();
        form(query, p);
        String b = body.trim();
        if (b.startsWith("{")) {
            JsonObject o = new JsonParser().parse(b).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet())
                if (!e.getValue().isJsonNull())
                    p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        } else {
            form(b, p);
        }
        p.values().removeIf(v -> v.trim().isEmpty() || v.equals("null"));
        return p;
    }

    static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            p.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    // ---- response helpers: every value in a map is a string (numbers and null converted) ----
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            map.put((String) kv[i], v == null ? "" : v instanceof Number ? v.toString() : v);
        }
        return map;
    }

    static Resp json(Object o) {
        return new Resp(200, JSON, bytes(GSON.toJson(o)));
    }

    static Resp ok(Object... kv) {
        return json(m("success", true, "data", m(kv)));
    }

    static Resp fail(String error) {
        return json(m("success", false, "data", m("error", error)));
    }

    static Resp html(String title, String body) {
        return new Resp(200, "text/html; charset=utf-8", bytes("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h3>"
                + esc(title) + "</h3>" + body + "</body></html>"));
    }

    static String tr(String... cells) {
        StringBuilder b = new StringBuilder("<tr>");
        for (String c : cells) b.append("<td>").append(esc(c)).append("</td>");
        return b.append("</tr>").toString();
    }

    static String esc(String s) {
        return str(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String str(String s) {
        return s == null ? "" : s;
    }

    static String rp(long n) {
        return "Rp " + String.format(Locale.US, "%,d", n).replace(',', '.');
    }

    static long num(String s) {
        try {
            return Long.parseLong(str(s).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    // +62… / 62… → 0…; anything that is not a phone number is returned as it is
    static String phone(String s) {
        String t = str(s).replaceAll("[\\s-]", "");
        if (t.startsWith("+62")) return "0" + t.substring(3);
        if (t.matches("62\\d{7,}")) return "0" + t.substring(2);
        return t;
    }

    // destination number of a tujuan: "<counter or buyer phone>.<number>" → number
    static String dest(String tujuan) {
        String t = str(tujuan);
        return t.substring(t.lastIndexOf('.') + 1);
    }

    static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[320 * 120];
        Arrays.fill(px, name.hashCode() & 0xFFFFFF | 0x404040);
        img.setRGB(0, 0, 320, 120, px, 0, 320);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- agents ----
    // by kodeagen, phone (any of 0… / 62… / +62…) or e-mail
    Agent find(String key) {
        if (key == null || key.isEmpty()) return null;
        String ph = phone(key);
        for (Agent a : s.agents)
            if (key.equalsIgnoreCase(a.kodeagen) || ph.equals(a.phone) || key.equalsIgnoreCase(a.email)) return a;
        return null;
    }

    // the first of the given request fields that names a known agent
    Agent agent(Req r, String... keys) {
        for (String k : keys) {
            Agent a = find(r.get(k));
            if (a != null) return a;
        }
        return null;
    }

    static boolean pinOk(Agent a, String pin) {
        return !a.pin.isEmpty() && a.pin.equals(pin);
    }

    // returns the new agent, or the error text
    Object create(String nama, String phone, String email, String password, String pin, String alamat, String upline, String status) {
        phone = phone(phone);
        if (nama == null || phone.isEmpty()) return "Nama dan nomor HP wajib diisi";
        if (!phone.matches("0\\d{8,14}")) return "Nomor HP tidak valid";
        if (find(phone) != null) return "Nomor HP sudah terdaftar";
        if (!str(email).isEmpty() && find(email) != null) return "Email sudah terdaftar";
        Agent up = find(upline);
        if (upline != null && up == null) return "Kode upline " + upline + " tidak dikenal";
        Agent a = new Agent();
        int n = s.agents.size() + 1;
        while (find(String.format("AG%04d", n)) != null) n++;
        a.kodeagen = String.format("AG%04d", n);
        a.nama = nama;
        a.phone = phone;
        a.email = str(email);
        a.password = str(password);
        a.pin = str(pin);
        a.alamat = str(alamat);
        a.upline = up == null ? "" : up.kodeagen;
        a.status = status;
        a.terdaftar = now().substring(0, 10);
        s.agents.add(a);
        sendCode("verifikasi", a.phone);
        return a;
    }

    static Map<String, Object> account(Agent a) {
        return m("phone", a.phone, "alamat", a.alamat, "nama", a.nama, "messenger", a.email, "kodeagen", a.kodeagen,
                "bonus", a.bonus, "terdaftar", a.terdaftar, "deposit", a.deposit, "poin", a.poin, "status", a.status, "token", a.token);
    }

    static Resp balances(Agent a) {
        return json(m("success", a != null, "data", a == null ? m() : m("deposit", a.deposit, "bonus", a.bonus, "poin", a.poin)));
    }

    // a change of the deposit that shows in /historydeposit
    static void move(Agent a, long n, String keterangan) {
        a.deposit += n;
        a.dep.add(0, m("nominal", n, "tanggal", now(), "keterangan", keterangan));
    }

    void sendCode(String kind, String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(kind + ":" + phone, code);
        System.out.println("SMS to " + phone + ": code " + code + " (" + kind + ")");
    }

    boolean checkCode(String kind, String phone, String code) {
        if (code == null || !code.equals(codes.get(kind + ":" + phone))) return false;
        codes.remove(kind + ":" + phone);
        return true;
    }

    Resp verify(Req r) {
        Agent a = agent(r, "phone", "kodeagen", "email");
        if (a == null) return fail("Akun tidak ditemukan");
        if (!checkCode("verifikasi", a.phone, r.get("kodeaktivasi"))) return fail("Kode verifikasi salah");
        return ok("kodeagen", a.kodeagen, "username", a.phone, "fullname", a.nama, "email", a.email);
    }

    // ---- products and prices ----
    Product product(String kode) {
        for (Product p : s.products) if (p.kode.equalsIgnoreCase(str(kode))) return p;
        return null;
    }

    Product pick(String kategori, String operator, String nominal) {
        for (Product p : s.products)
            if (p.kategori.equals(kategori) && p.operator.equalsIgnoreCase(str(operator)) && p.nominal.equals(nominal)) return p;
        return null;
    }

    String operator(String number) {
        String n = phone(number);
        return n.length() < 4 ? null : s.prefixes.get(n.substring(0, 4));
    }

    // the upline's markup for p (product-specific when set, else general); 0 without upline
    long markup(Agent a, Product p) {
        Agent up = a == null ? null : find(a.upline);
        if (up == null) return 0;
        Long mk = up.markupProduk.get(p.kode);
        return mk != null ? mk : up.markup;
    }

    static Map<String, Object> item(Product p) {
        return m("kode", p.kode, "operator", p.operator, "nominal", p.nominal, "keterangan", p.keterangan);
    }

    Resp list(String kategori, String operator) {
        List<Object> list = new ArrayList<>();
        for (Product p : s.products)
            if ((kategori == null || p.kategori.equals(kategori)) && (operator == null || p.operator.equalsIgnoreCase(operator)))
                list.add(item(p));
        return json(m("produk", list));
    }

    Resp byPrefix(Req r, String kategori) {
        String op = operator(r.arg);
        List<Object> list = new ArrayList<>();
        for (Product p : s.products) if (p.kategori.equals(kategori) && p.operator.equals(op)) list.add(item(p));
        return json(m("operator", op, "produk", list));
    }

    Resp harga(Agent a, Product p) {
        if (p == null) return json(m("error", "Produk tidak tersedia"));
        return json(m("harga", p.harga + markup(a, p), "kode", p.kode, "keterangan", p.keterangan));
    }

    Resp priceList(Req r, String kategori) {
        Agent a = find(r.arg);
        StringBuilder t = new StringBuilder("<table border=1 cellpadding=4><tr><th>Kode</th><th>Produk</th><th>Harga</th></tr>");
        for (Product p : s.products)
            if (kategori == null || p.kategori.equals(kategori)) t.append(tr(p.kode, p.keterangan, rp(p.harga + markup(a, p))));
        return html("Daftar Harga" + (kategori == null ? "" : " " + kategori.toUpperCase(Locale.ROOT)), t + "</table>");
    }

    // ---- money ----
    Resp buy(Req r, Product p) {
        Agent a = agent(r, "kodeagen");
        if (a == null) return fail("Agen tidak terdaftar");
        if (!pinOk(a, r.get("pin"))) return fail("PIN salah");
        if (!a.status.equals("Y")) return fail("Akun agen tidak aktif");
        if (dest(r.get("tujuan")).length() < 5) return fail("Nomor tujuan tidak valid");
        if (p == null) return fail("Produk tidak tersedia");
        long mk = markup(a, p), harga = p.harga + mk;
        if (a.deposit < harga)
            return ok("rc", "0002", "respon", "Saldo tidak cukup: harga " + p.kode + " " + rp(harga) + ", saldo " + rp(a.deposit) + ". Silakan top up deposit.");
        Agent up = find(a.upline);
        if (up != null) up.bonus += mk;
        return ok("rc", "01", "respon", charge(a, p.kode, r.get("tujuan"), harga) + " " + p.keterangan + " ke " + r.get("tujuan") + " SUKSES. "
                + (p.kategori.equals("pln") ? "Token" : "SN") + ": " + a.trx.get(0).get("sn") + ". Harga " + rp(harga) + ". Saldo " + rp(a.deposit));
    }

    // takes harga from the deposit and records the transaction (history and report); returns "TRX#<id>"
    String charge(Agent a, String kode, String tujuan, long harga) {
        long awal = a.deposit;
        a.deposit -= harga;
        int id = ++trxId;
        String sn = String.format("%04d%016d", id, Math.floorMod((long) (tujuan + id).hashCode(), 10000000000000000L));
        a.trx.add(0, m("kode", kode, "status", "SUKSES", "tujuan", tujuan, "sn", sn, "tanggal", now(),
                "saldoawal", awal, "harga", harga, "saldoakhir", a.deposit));
        return "TRX#" + id;
    }

    // pays the bill of the agent's last inquiry for that product and customer id
    Resp pay(Req r) {
        Agent a = agent(r, "kodeagen");
        if (a == null) return fail("Agen tidak terdaftar");
        if (!pinOk(a, r.get("pin"))) return fail("PIN salah");
        if (!a.status.equals("Y")) return fail("Akun agen tidak aktif");
        String nama = billName(r), id = str(r.get("idpelanggan")), bill = a.kodeagen + "/" + nama + "/" + id;
        Long total = bills.get(bill);
        if (total == null) return ok("rc", "0014", "respon", "Tagihan " + nama + " ID pelanggan " + id + " tidak ditemukan");
        if (a.deposit < total)
            return ok("rc", "0002", "respon", "Saldo tidak cukup: tagihan " + nama + " " + rp(total) + ", saldo " + rp(a.deposit) + ". Silakan top up deposit.");
        bills.remove(bill);
        return ok("rc", "01", "respon", charge(a, nama, id, total) + " Pembayaran " + nama + " ID " + id + " SUKSES. Ref: "
                + a.trx.get(0).get("sn") + ". Total " + rp(total) + ". Saldo " + rp(a.deposit));
    }

    Resp transfer(Req r) {
        Agent a = agent(r, "kodeagen");
        if (a == null) return fail("Agen tidak terdaftar");
        if (!pinOk(a, r.get("pin"))) return fail("PIN salah");
        Agent d = find(r.get("kodedownline"));
        if (d == null || !d.upline.equals(a.kodeagen)) return fail("Bukan downline Anda");
        long n = num(r.get("nominal"));
        if (n <= 0) return fail("Nominal tidak valid");
        boolean tarik = str(r.get("request")).toLowerCase(Locale.ROOT).contains("tarik");
        Agent from = tarik ? d : a, to = tarik ? a : d;
        if (from.deposit < n) return ok("rc", "0002", "respon", "Saldo " + from.kodeagen + " tidak cukup (" + rp(from.deposit) + ")");
        move(from, -n, (tarik ? "Ditarik oleh " : "Transfer ke ") + to.kodeagen);
        move(to, n, (tarik ? "Tarik dari " : "Transfer dari ") + from.kodeagen);
        return ok("rc", "01", "respon", (tarik ? "Tarik deposit " : "Transfer deposit ") + rp(n) + (tarik ? " dari " : " ke ")
                + d.kodeagen + " (" + d.nama + ") berhasil. Saldo Anda " + rp(a.deposit));
    }

    Resp deposit(Req r) {
        Agent a = agent(r, "username", "kodeagen");
        long n = num(r.get("nominal"));
        Map<String, String> bank = null;
        for (Map<String, String> b : s.banks) if (b.get("bank").equalsIgnoreCase(str(r.get("rekening")))) bank = b;
        if (a == null || n <= 0 || bank == null)
            return html("Deposit", "<p>Permintaan deposit ditolak: " + (a == null ? "agen tidak terdaftar" : n <= 0 ? "nominal tidak valid" : "bank tidak tersedia") + ".</p>");
        move(a, n, "Deposit " + bank.get("bank"));
        return html("Deposit", "<p>Permintaan deposit " + rp(n) + " untuk " + esc(a.kodeagen) + " diterima.</p><p>Silakan transfer <b>"
                + rp(n) + "</b> ke rekening " + esc(bank.get("bank")) + " " + esc(bank.get("norek")) + " a.n. " + esc(bank.get("atasnama"))
                + ".</p><p>Deposit sudah ditambahkan; saldo Anda sekarang " + rp(a.deposit) + ".</p>");
    }

    // the bill's product: namaproduk, or produk where the caller sends no name
    static String billName(Req r) {
        return r.get("namaproduk") != null ? r.get("namaproduk") : str(r.get("produk"));
    }

    // bill computed from the customer id: ids of 9 to 20 digits have a bill, others are unknown (rc 0014)
    Resp inquiry(Req r) {
        Agent a = agent(r, "username", "kodeagen");
        if (a == null) return fail("Agen tidak terdaftar");
        String nama = billName(r);
        boolean known = s.pdam.contains(nama);
        for (List<String> l : s.ppob.values()) known |= l.contains(nama);
        if (!known) return fail("Produk " + nama + " tidak tersedia");
        String id = str(r.get("idpelanggan"));
        if (!id.matches("\\d{9,20}"))
            return ok("rc", "0014", "respon", "ID pelanggan " + id + " tidak ditemukan", "produk", str(r.get("produk")), "namaproduk", nama);
        long tagihan = 20000 + Math.floorMod((long) id.hashCode(), 480L) * 500, admin = 2500;
        bills.put(a.kodeagen + "/" + nama + "/" + id, tagihan + admin);
        return ok("rc", "0000", "respon", "Tagihan " + nama + "\nID: " + id + "\nNama: PELANGGAN " + id.substring(id.length() - 4)
                        + "\nTagihan: " + rp(tagihan) + "\nAdmin: " + rp(admin) + "\nTotal: " + rp(tagihan + admin),
                "produk", str(r.get("produk")), "namaproduk", nama, "idpelanggan", id, "tagihan", tagihan + admin);
    }
}
