// Stand-in for the app's PHP backend, which can't be had here (see the class comment below).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's PHP backend (the /Android/*.php endpoints), which can't be had here.
 * It keeps members, carts and orders in memory, seeded from stubs/seed.json, and answers each
 * endpoint with one line of JSON. The app reaches it through the JVM proxy settings
 * https.proxyHost=127.0.0.1 and https.proxyPort=<its port>, keeping its own https base url: the
 * port takes CONNECT and answers inside the tunnel over TLS, with the certificate for
 * www.shop.example in KEY_STORE, which the JVM trusts through javax.net.ssl.trustStore. Plain
 * requests to the same port are answered directly. The one-time passwords it makes are printed on
 * its console, in place of the SMS.
 */
public class BackendStub {
    static final int PAGE_SIZE = 5;
    /** The profile fields that EditProfile.php sets and Login.php returns once flag is "1". */
    static final String[] PROFILE = {"city", "state", "country", "pan", "account", "ifsc", "bank",
            "branch", "nominee", "relation", "age"};
    /** The product fields that Products.php, CatProduct.php and ViewCart.php return. */
    static final String[] PRODUCT_ROW = {"product_id", "name", "rate", "discount", "description", "code", "qty"};
    static final String[] MEMBER = {"user_id", "user_name", "name", "father", "gender", "dob", "email",
            "mobile", "pin", "referral_id", "address", "flag"};

    /** The stub's own certificate for www.shop.example, made with the JDK's keytool on first use. */
    private static final String KEY_STORE = "target/stub-tls.p12";
    private static final String KEY_STORE_PASSWORD = "stub-tls";

    private final ServerSocket front;
    private final HttpServer server;
    private final HttpsServer tlsServer;
    private final JSONArray categories;
    private final List<JSONObject> products = new ArrayList<>();
    private final List<JSONObject> members = new ArrayList<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final Map<String, Map<String, Integer>> carts = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Random random = new Random();

    public BackendStub(int port, String seedFile) throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8));
        categories = seed.getJSONArray("categories");
        addAll(products, seed.getJSONArray("products"));
        addAll(members, seed.getJSONArray("members"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        tlsServer.createContext("/", this::handle);
        tlsServer.start();
        front = new ServerSocket(port, 50, java.net.InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::accept, "stub-front");
        accept.setDaemon(true);
        accept.start();
    }

    private static SSLContext tlsContext() throws IOException {
        try {
            if (!Files.exists(Paths.get(KEY_STORE))) {
                Files.createDirectories(Paths.get(KEY_STORE).getParent());
                Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                        "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                        "-dname", "CN=www.shop.example", "-ext", "san=dns:www.shop.example", "-storetype", "PKCS12",
                        "-keystore", KEY_STORE, "-storepass", KEY_STORE_PASSWORD).inheritIO().start();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(KEY_STORE)) {
                keys.load(in, KEY_STORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, KEY_STORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(managers.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Takes each connection to the stub's port: a CONNECT opens a tunnel to the TLS side. */
    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                new Thread(() -> route(client)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void route(Socket client) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    client.close();
                    return;
                }
                head.write(b);
            }
            boolean tunnel = head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ");
            Socket side = new Socket("127.0.0.1", (tunnel ? tlsServer.getAddress() : server.getAddress()).getPort());
            if (tunnel) {
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            } else {
                side.getOutputStream().write(head.toByteArray());
            }
            new Thread(() -> copy(side, client)).start();
            copy(client, side);
        } catch (IOException e) {
            try {
                client.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private static void copy(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // the other side closed the connection
        }
    }

    public static void main(String[] args) throws Exception {
        BackendStub stub = new BackendStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/seed.json");
        System.out.println("Backend stub on 127.0.0.1:" + stub.port());
    }

    /** Points this JVM's https requests at the stub on the given port and trusts its certificate. */
    public static void sendThisJvmTo(String port) {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("javax.net.ssl.trustStore", KEY_STORE);
        System.setProperty("javax.net.ssl.trustStorePassword", KEY_STORE_PASSWORD);
    }

    public int port() {
        return front.getLocalPort();
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException e) {
            // already closed
        }
        server.stop(0);
        tlsServer.stop(0);
    }

    /** The one-time password last sent to a member, as the SMS would show it. */
    public String otpFor(String userName) {
        JSONObject member = find(members, "user_name", userName);
        return member == null ? null : otps.get(member.optString("user_id"));
    }

    private static void addAll(List<JSONObject> list, JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
    }

    private static JSONObject find(List<JSONObject> list, String key, String value) {
        for (JSONObject item : list) {
            if (item.optString(key).equals(value)) {
                return item;
            }
        }
        return null;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            Map<String, String> in = query(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (body.length > 0) {
                JSONObject fields = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONArray("key_val").getJSONObject(0);
                for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    in.put(key, fields.getString(key));
                }
            }
            String path = exchange.getRequestURI().getPath();
            reply = path.startsWith("/Android/") ? answer(path.substring("/Android/".length()), in) : null;
        } catch (JSONException e) {
            reply = message("response_message", "Request Failed").toString();
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] out = (reply + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static JSONObject message(String key, String text) {
        try {
            return new JSONObject().put(key, text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String details(JSONArray rows) throws JSONException {
        return rows.length() == 0 ? message("response_message", "No Result").toString()
                : message("response_message", "Success").put("details", rows).toString();
    }

    private String answer(String endpoint, Map<String, String> in) throws JSONException {
        String user = in.getOrDefault("user_id", "");
        switch (endpoint) {
            case "Login.php": return login(in.getOrDefault("username", ""), in.getOrDefault("password", ""));
            case "Registration.php": return register(in);
            case "ForgotPassword.php": return forgotPassword(in.getOrDefault("phone", ""), in.getOrDefault("username", ""));
            case "Checkotp.php": return checkOtp(user, in.getOrDefault("otp", ""), in.getOrDefault("password", ""));
            case "Dashboard.php": return dashboard(user);
            case "Category.php": return details(categories);
            case "Products.php": return page(null, in.getOrDefault("current_page", "0"));
            case "CatProduct.php": return page(in.getOrDefault("catid", ""), in.getOrDefault("current_page", "0"));
            case "ProductDetails.php": return productDetails(in.getOrDefault("product_id", ""));
            case "Cart.php": return addToCart(user, in.getOrDefault("product_id", ""), in.getOrDefault("qty", "1"));
            case "ViewCart.php": return viewCart(user);
            case "UpdateQty.php": return updateQty(user, new JSONArray(in.getOrDefault("product_array", "[]")));
            case "RemoveCart.php":
                cart(user).remove(in.getOrDefault("product_id", ""));
                return message("response_message", "Success").toString();
            case "BuyProducts.php": return buy(user, in);
            case "OrderProduct.php": return orders(user, Integer.parseInt(in.getOrDefault("current_page", "0")));
            case "EditProfile.php": return editProfile(user, in);
            case "PaymentHistory.php": return paymentHistory(user, in.getOrDefault("from", ""), in.getOrDefault("to", ""));
            default: return null;
        }
    }

    private String login(String userName, String password) throws JSONException {
        JSONObject member = find(members, "user_name", userName);
        if (member == null) {
            return message("response_message", "No Result").toString();
        }
        if (!member.optString("password").equals(password)) {
            return message("response_message", "Invalid Username or Password").toString();
        }
        if (member.optBoolean("blocked")) {
            return message("response_message", "Blocked").toString();
        }
        JSONObject row = new JSONObject();
        for (String key : MEMBER) {
            row.put(key, member.optString(key));
        }
        if (member.optString("flag").equals("1")) {
            for (String key : PROFILE) {
                row.put(key, member.optString(key));
            }
        }
        return message("response_message", "Success").put("details", new JSONArray().put(row)).toString();
    }

    private String register(Map<String, String> in) throws JSONException {
        JSONObject sponsor = find(members, "referral_id", in.getOrDefault("referral_id", ""));
        if (sponsor == null) {
            return message("response_message", "Invalid Referral Id").toString();
        }
        if (find(members, "user_name", in.getOrDefault("username", "")) != null) {
            return message("response_message", "Username Already Exists").toString();
        }
        String id = String.valueOf(members.size() + 1);
        JSONObject member = new JSONObject().put("user_id", id).put("referral_id", "MLM" + id)
                .put("sponsor", sponsor.getString("user_id")).put("flag", "0");
        for (String key : new String[]{"name", "father", "gender", "mobile", "address", "dob", "pin", "password", "email"}) {
            member.put(key, in.getOrDefault(key, ""));
        }
        members.add(member.put("user_name", in.get("username")));
        return message("response_message", "Success").toString();
    }

    private String forgotPassword(String phone, String userName) throws JSONException {
        JSONObject member = phone.isEmpty() ? find(members, "user_name", userName) : find(members, "mobile", phone);
        if (member == null) {
            return message("responseMessage", "No member with this mobile number or username").toString();
        }
        String otp = String.format("%06d", random.nextInt(1000000));
        otps.put(member.getString("user_id"), otp);
        System.out.println("SMS to " + member.optString("mobile") + ": your OTP is " + otp);
        return message("responseMessage", "Success").put("user_id", member.getString("user_id")).toString();
    }

    private String checkOtp(String user, String otp, String password) throws JSONException {
        JSONObject member = find(members, "user_id", user);
        if (member == null || otp.isEmpty() || !otp.equals(otps.get(user))) {
            return message("responseMessage", "Invalid OTP").toString();
        }
        otps.remove(user);
        member.put("password", password);
        return message("responseMessage", "Success").toString();
    }

    /** The members 1 to 10 referral steps below the user, level by level. */
    private List<List<JSONObject>> downline(String user) {
        List<List<JSONObject>> levels = new ArrayList<>();
        Set<String> above = new LinkedHashSet<>();
        above.add(user);
        for (int level = 1; level <= 10; level++) {
            List<JSONObject> found = new ArrayList<>();
            Set<String> ids = new LinkedHashSet<>();
            for (JSONObject member : members) {
                if (above.contains(member.optString("sponsor"))) {
                    found.add(member);
                    ids.add(member.optString("user_id"));
                }
            }
            levels.add(found);
            above = ids;
        }
        return levels;
    }

    private double spent(String user) {
        double sum = 0;
        for (JSONObject order : orders) {
            if (order.optString("user_id").equals(user)) {
                sum += (order.optDouble("price") - order.optDouble("disc")) * order.optDouble("qty");
            }
        }
        return sum;
    }

    /**
     * Income is 10% of what the members one step below spent; bonus is 2% of what the members
     * two to ten steps below spent; the wallet holds both.
     */
    private String dashboard(String user) throws JSONException {
        if (find(members, "user_id", user) == null) {
            return message("responseMessage", "No Result").toString();
        }
        JSONObject reply = message("responseMessage", "Success");
        List<List<JSONObject>> levels = downline(user);
        double income = 0;
        double bonus = 0;
        for (int level = 1; level <= 10; level++) {
            double spent = 0;
            for (JSONObject member : levels.get(level - 1)) {
                spent += spent(member.optString("user_id"));
            }
            if (level == 1) {
                income = spent * 0.10;
            } else {
                bonus += spent * 0.02;
            }
            reply.put("level" + level, String.valueOf(levels.get(level - 1).size()));
        }
        return reply.put("income", String.format("%.2f", income)).put("bonus", String.format("%.2f", bonus))
                .put("wallet", String.format("%.2f", income + bonus)).toString();
    }

    /** A new row holding the given keys of the item. */
    private static JSONObject pick(JSONObject item, String... keys) throws JSONException {
        JSONObject row = new JSONObject();
        for (String key : keys) {
            row.put(key, item.optString(key));
        }
        return row;
    }

    private String page(String catid, String currentPage) throws JSONException {
        List<JSONObject> shown = new ArrayList<>();
        for (JSONObject product : products) {
            if (catid == null || product.optString("catid").equals(catid)) {
                shown.add(product);
            }
        }
        JSONArray rows = new JSONArray();
        int first = Integer.parseInt(currentPage) * PAGE_SIZE;
        for (int i = first; i < Math.min(first + PAGE_SIZE, shown.size()); i++) {
            JSONObject product = shown.get(i);
            rows.put(pick(product, PRODUCT_ROW)
                    .put("image", product.getJSONArray("images").getString(0)));
        }
        return details(rows);
    }

    private String productDetails(String productId) throws JSONException {
        JSONObject product = find(products, "product_id", productId);
        JSONArray rows = new JSONArray();
        if (product != null) {
            JSONArray images = product.getJSONArray("images");
            JSONObject row = new JSONObject();
            for (int i = 0; i < 4; i++) {
                row.put("image" + (i + 1), images.getString(i % images.length()));
            }
            rows.put(row);
        }
        return details(rows);
    }

    private Map<String, Integer> cart(String user) {
        return carts.computeIfAbsent(user, key -> new LinkedHashMap<>());
    }

    private String addToCart(String user, String productId, String qty) throws JSONException {
        if (find(products, "product_id", productId) == null) {
            return message("response_message", "No such product").toString();
        }
        cart(user).merge(productId, Integer.parseInt(qty), Integer::sum);
        return message("response_message", "Success").toString();
    }

    private String viewCart(String user) throws JSONException {
        JSONArray rows = new JSONArray();
        for (Map.Entry<String, Integer> line : cart(user).entrySet()) {
            JSONObject product = find(products, "product_id", line.getKey());
            rows.put(pick(product, PRODUCT_ROW)
                    .put("image1", product.getJSONArray("images").getString(0))
                    .put("cartqty", String.valueOf(line.getValue())));
        }
        return details(rows);
    }

    private String updateQty(String user, JSONArray lines) throws JSONException {
        Map<String, Integer> cart = cart(user);
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            cart.replace(line.getString("product_id"), Integer.parseInt(line.getString("qty")));
        }
        return message("response_message", "Success").toString();
    }

    private String buy(String user, Map<String, String> in) throws JSONException {
        JSONArray lines = new JSONArray(in.getOrDefault("product_array", "[]"));
        String today = LocalDate.now().toString();
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            JSONObject order = pick(line, "product_id", "product", "price", "disc", "qty", "code", "image")
                    .put("user_id", user).put("status", "Ordered").put("date", today);
            for (String key : new String[]{"name", "address", "city", "state", "country", "pin", "mobile"}) {
                order.put(key, in.getOrDefault(key, ""));
            }
            orders.add(order);
            JSONObject product = find(products, "product_id", line.getString("product_id"));
            if (product != null) {
                int left = Integer.parseInt(product.getString("qty")) - Integer.parseInt(line.getString("qty"));
                product.put("qty", String.valueOf(Math.max(0, left)));
            }
        }
        cart(user).clear();
        return message("response_message", "Success").toString();
    }

    private String orders(String user, int page) throws JSONException {
        JSONArray rows = new JSONArray();
        int index = 0;
        for (JSONObject order : orders) {
            if (order.optString("user_id").equals(user) && index++ / PAGE_SIZE == page) {
                rows.put(order);
            }
        }
        return details(rows);
    }

    private String editProfile(String user, Map<String, String> in) throws JSONException {
        JSONObject member = find(members, "user_id", user);
        if (member == null) {
            return message("response_message", "Failed").toString();
        }
        JSONObject sameMobile = find(members, "mobile", in.getOrDefault("mobile", ""));
        if (sameMobile != null && sameMobile != member) {
            return message("response_message", "Already Exists").toString();
        }
        for (String key : new String[]{"name", "email", "father", "gender", "mobile", "address", "pin", "dob"}) {
            member.put(key, in.getOrDefault(key, ""));
        }
        for (String key : PROFILE) {
            member.put(key, in.getOrDefault(key, ""));
        }
        member.put("flag", "1");
        return message("response_message", "Success").toString();
    }

    /** The downline members with an order dated from..to (yyyy-MM-dd, both included). */
    private String paymentHistory(String user, String from, String to) throws JSONException {
        JSONArray rows = new JSONArray();
        for (List<JSONObject> level : downline(user)) {
            for (JSONObject member : level) {
                for (JSONObject order : orders) {
                    String date = order.optString("date");
                    if (order.optString("user_id").equals(member.optString("user_id"))
                            && date.compareTo(from) >= 0 && date.compareTo(to) <= 0) {
                        rows.put(pick(member, "name", "mobile"));
                        break;
                    }
                }
            }
        }
        return details(rows);
    }
}
