/*
 * Stand-in for the quiz web service that WebServices calls, a .NET-style SOAP 1.1 service in the
 * namespace http://tempuri.org/, which can't be had here. It serves GetUserKey,
 * InsertGCMregistration, GetUserQuestionAnswer, SubmitUserAnswers, GetUserStats and
 * GetUserLastFiftyQuestions at /WebService.asmx over HTTPS with com.sun.net.httpserver, behind a
 * proxy port that answers CONNECT and tunnels to it, under a certificate for
 * quizservice.example that keytool makes for each run. It keeps users and
 * answers in memory and reads its question bank from questions.json beside it. Each reply is
 * computed from the bank and from what was recorded; an unknown operation or user key is a SOAP
 * fault.
 */
package quizservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class QuizService implements HttpHandler {
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    /** One recorded answer. */
    private static class Answer {
        JSONObject question;
        JSONObject option;
        long seconds;
        String submitTime;
    }

    /** Each question: Qid, Question and Options, each option with OptionID, OptionText and IsAnswer. */
    private final JSONArray bank;
    /** Each user key's answers, oldest first. */
    private final Map<String, List<Answer>> answers = new HashMap<String, List<Answer>>();
    private final Map<String, String> registrations = new HashMap<String, String>();

    private QuizService() throws Exception {
        try (InputStream in = QuizService.class.getResourceAsStream("questions.json")) {
            bank = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Starts the service and its proxy port on this machine, points the JVM's HTTPS proxy at that
     * port and trusts the service's certificate, so that WebServices' requests for
     * https://quizservice.example/WebService.asmx arrive here. Returns the proxy port.
     */
    public static int start() throws Exception {
        SSLContext tls = tls();
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/WebService.asmx", new QuizService());
        server.start();
        ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true) {
                try {
                    Socket client = proxy.accept();
                    daemon(() -> tunnel(client, server.getAddress().getPort()));
                } catch (IOException e) {
                    return;
                }
            }
        });
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        return proxy.getLocalPort();
    }

    /** A key and certificate for quizservice.example, made once a process, trusted by the same context. */
    private static SSLContext tls() throws Exception {
        char[] password = "quizservice".toCharArray();
        File store = new File(System.getProperty("java.io.tmpdir"), "quizservice-" + ProcessHandle.current().pid() + ".p12");
        if (!store.exists()) {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "quizservice", "-keyalg", "RSA", "-dname", "CN=quizservice.example",
                    "-ext", "SAN=dns:quizservice.example", "-validity", "2", "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", new String(password)).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return tls;
    }

    /** Answers the client's CONNECT, then passes bytes both ways between it and the HTTPS server. */
    private static void tunnel(Socket client, int port) {
        try (Socket ignored = client; Socket server = new Socket(InetAddress.getLoopbackAddress(), port)) {
            InputStream in = client.getInputStream();
            for (int last = 0; last != 0x0d0a0d0a; ) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                last = (last << 8) | b;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(() -> {
                try {
                    server.getInputStream().transferTo(client.getOutputStream());
                    client.shutdownOutput();
                } catch (IOException e) {
                    // the other direction closes both sockets
                }
            });
            in.transferTo(server.getOutputStream());
        } catch (IOException e) {
            // the client went away
        }
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Node soapBody = factory.newDocumentBuilder().parse(exchange.getRequestBody())
                    .getElementsByTagNameNS(SOAP_NS, "Body").item(0);
            Element request = nextElement(soapBody.getFirstChild());
            Map<String, String> parameters = new HashMap<String, String>();
            for (Element p = nextElement(request.getFirstChild()); p != null; p = nextElement(p.getNextSibling())) {
                parameters.put(p.getLocalName(), p.getTextContent());
            }
            String operation = request.getLocalName();
            body = "<" + operation + "Response xmlns=\"http://tempuri.org/\"><" + operation + "Result>"
                    + escape(reply(operation, parameters)) + "</" + operation + "Result></" + operation + "Response>";
        } catch (Exception e) {
            status = 500;
            body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                    + "</faultstring></soap:Fault>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS
                + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String reply(String operation, Map<String, String> parameters) throws Exception {
        switch (operation) {
            case "GetUserKey":
                String key = UUID.randomUUID().toString();
                answers.put(key, new ArrayList<Answer>());
                return key;
            case "InsertGCMregistration":
                user(parameters.get("userkey"));
                registrations.put(parameters.get("userkey"), parameters.get("gcmRegistration"));
                return "1";
            case "GetUserQuestionAnswer":
                return nextQuestion(user(parameters.get("userkey")));
            case "SubmitUserAnswers":
                return submit(user(parameters.get("userKey")), parameters);
            case "GetUserStats":
                return stats(user(parameters.get("userkey")));
            case "GetUserLastFiftyQuestions":
                return lastFifty(user(parameters.get("userKey")));
            default:
                throw new IllegalArgumentException("Unknown operation: " + operation);
        }
    }

    private List<Answer> user(String key) {
        List<Answer> mine = answers.get(key);
        if (mine == null) {
            throw new IllegalArgumentException("Unknown user key: " + key);
        }
        return mine;
    }

    /** The first question answered the fewest times: unanswered ones first, then over again. */
    private String nextQuestion(List<Answer> mine) throws Exception {
        JSONObject next = null;
        int fewest = Integer.MAX_VALUE;
        for (int i = 0; i < bank.length(); i++) {
            int count = 0;
            for (Answer answer : mine) {
                if (answer.question == bank.getJSONObject(i)) {
                    count++;
                }
            }
            if (count < fewest) {
                fewest = count;
                next = bank.getJSONObject(i);
            }
        }
        JSONArray reply = new JSONArray().put(new JSONObject().put("Question", next.getString("Question")));
        JSONArray options = next.getJSONArray("Options");
        for (int i = 0; i < options.length(); i++) {
            reply.put(new JSONObject(options.getJSONObject(i).toString()).put("Qid", next.getString("Qid")));
        }
        return reply.toString();
    }

    /** Records the answer and replies "1"; an option that is not the question's replies "0". */
    private String submit(List<Answer> mine, Map<String, String> parameters) throws Exception {
        for (int i = 0; i < bank.length(); i++) {
            JSONObject question = bank.getJSONObject(i);
            JSONArray options = question.getJSONArray("Options");
            for (int j = 0; j < options.length() && question.getString("Qid").equals(parameters.get("questionID")); j++) {
                if (options.getJSONObject(j).getString("OptionID").equals(parameters.get("optionID"))) {
                    // Both times arrive as yyyy-MM-dd H:m:s, day, hour, minute and second unpadded.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd H:m:s");
                    Answer answer = new Answer();
                    answer.question = question;
                    answer.option = options.getJSONObject(j);
                    answer.seconds = (format.parse(parameters.get("submitTime")).getTime()
                            - format.parse(parameters.get("displayTime")).getTime()) / 1000;
                    answer.submitTime = parameters.get("submitTime");
                    mine.add(answer);
                    return "1";
                }
            }
        }
        return "0";
    }

    private String stats(List<Answer> mine) throws Exception {
        List<Answer> world = new ArrayList<Answer>();
        for (List<Answer> each : answers.values()) {
            world.addAll(each);
        }
        Set<JSONObject> solved = new HashSet<JSONObject>();
        for (Answer answer : mine) {
            solved.add(answer.question);
        }
        List<Answer> lastFifty = mine.subList(Math.max(0, mine.size() - 50), mine.size());
        JSONObject stats = new JSONObject()
                .put("TimeAverage", ratio(seconds(mine), mine.size(), 1))
                .put("Accuracy", ratio(right(mine), mine.size(), 100))
                .put("WorldTimeAverage", ratio(seconds(world), world.size(), 1))
                .put("WorldAccuracy", ratio(right(world), world.size(), 100))
                .put("SolveQuestionNumber", String.valueOf(solved.size()))
                .put("SolveQuestionPercent", ratio(solved.size(), bank.length(), 100))
                .put("LastFiftyNumber", String.valueOf(right(lastFifty)))
                .put("LastFiftyPercent", ratio(right(lastFifty), lastFifty.size(), 100));
        return new JSONArray().put(stats).toString();
    }

    /** The user's last fifty answers, newest first, or "NoQuestionSolve" before the first. */
    private String lastFifty(List<Answer> mine) throws Exception {
        if (mine.isEmpty()) {
            return "NoQuestionSolve";
        }
        JSONArray reply = new JSONArray();
        for (int i = mine.size() - 1; i >= Math.max(0, mine.size() - 50); i--) {
            Answer answer = mine.get(i);
            JSONArray options = answer.question.getJSONArray("Options");
            JSONArray shown = new JSONArray();
            String correct = "";
            for (int j = 0; j < options.length(); j++) {
                shown.put(new JSONObject().put("Option", options.getJSONObject(j).getString("OptionText")));
                if (options.getJSONObject(j).getString("IsAnswer").equals("1")) {
                    correct = options.getJSONObject(j).getString("OptionText");
                }
            }
            reply.put(new JSONObject()
                    .put("Question", answer.question.getString("Question"))
                    .put("YourAnswer", answer.option.getString("OptionText"))
                    .put("CorrectAnswer", correct)
                    .put("TimeTaken", String.valueOf(answer.seconds))
                    .put("Date", answer.submitTime)
                    .put("Options", shown));
        }
        return reply.toString();
    }

    private static long seconds(List<Answer> list) {
        long total = 0;
        for (Answer answer : list) {
            total += answer.seconds;
        }
        return total;
    }

    private static long right(List<Answer> list) throws Exception {
        long count = 0;
        for (Answer answer : list) {
            if (answer.option.getString("IsAnswer").equals("1")) {
                count++;
            }
        }
        return count;
    }

    /** part * scale / whole as a whole number, "0" when whole is 0. */
    private static String ratio(long part, int whole, int scale) {
        return String.valueOf(whole == 0 ? 0 : part * scale / whole);
    }

    private static Element nextElement(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
