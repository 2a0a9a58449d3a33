// Stand-in for the chat-completions service that the AI music chat (com.at.ui.chat) talks to. It is
// a small HTTP(S) server on loopback: POST /v1/chat/completions takes the app's request (model,
// input, messages, stream) and answers from the messages it is sent, streamed as server-sent events
// ("data: {json chunk}" lines, ended by "data: [DONE]"), the format app.chat.ChatRepository reads.
// The answer is worked out from a small song catalogue: the genres, moods, decades and artists
// named in the last user message pick the songs, songs already suggested earlier in the
// conversation are left out, and "more" asks again for what the previous message asked for. Each
// suggestion is a line "Artist" - Title, which the chat shows with a chip.
//
// The app builds the service's address as "https://" + apiHost + "/" (app.actions2.ApiProvider):
// point the remote config value apiHost at host() and start the server with TLS; its certificate
// is self-signed for 127.0.0.1 and kept in trustStore(), which the JVM that runs the app must
// trust (for example through javax.net.ssl.trustStore). authToken is checked when one is given.
package chatserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ChatServer {

    /** Path of the chat-completions endpoint, as app.chat.ChatService posts to it. */
    public static final String PATH = "/v1/chat/completions";

    /** How many songs one answer suggests at most. */
    static final int MAX_SONGS = 5;

    private static final char[] STORE_PASSWORD = "chatserver".toCharArray();

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final File trustStore;
    private final String token;

    private ChatServer(HttpServer server, File trustStore, String token) {
        this.server = server;
        this.trustStore = trustStore;
        this.token = token;
    }

    /**
     * Starts a server on 127.0.0.1 (port 0 picks a free one). With tls the server speaks HTTPS
     * with a certificate made for it; a non-empty token is required as "Bearer token".
     */
    public static ChatServer start(int port, boolean tls, String token) throws Exception {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        HttpServer server;
        File store = null;
        if (tls) {
            store = makeKeyStore();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keyStore.load(in, STORE_PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, STORE_PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(context));
            server = https;
        } else {
            server = HttpServer.create(address, 0);
        }
        ChatServer chat = new ChatServer(server, store, token == null ? "" : token);
        server.createContext(PATH, chat::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "chat-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return chat;
    }

    /** host:port of the server, the value for the remote config key apiHost. */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** PKCS12 store (password "chatserver") that holds the server's certificate; null without TLS. */
    public File trustStore() {
        return trustStore;
    }

    public static String trustStorePassword() {
        return new String(STORE_PASSWORD);
    }

    public void stop() {
        server.stop(0);
    }

    /** A self-signed certificate for 127.0.0.1, made with the JDK's keytool. */
    private static File makeKeyStore() throws IOException, InterruptedException {
        File dir = Files.createTempDirectory("chatserver").toFile();
        File store = new File(dir, "chatserver.p12");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "chatserver", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "30", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", trustStorePassword(), "-keypass", trustStorePassword())
                .redirectErrorStream(true).start();
        byte[] output = process.getInputStream().readAllBytes();
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + new String(output, StandardCharsets.UTF_8));
        }
        return store;
    }

    // ---------------------------------------------------------------------------------------------
    // Requests

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                sendPlain(exchange, 405, "POST only");
                return;
            }
            // With an empty token every request is accepted without an Authorization header,
            // whereas the public chat-completions API rejects a request that carries no valid key
            // with 401.
            if (!token.isEmpty() && !("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                sendPlain(exchange, 401, "bad token");
                return;
            }
            JsonObject request;
            try {
                request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                        .getAsJsonObject();
            } catch (RuntimeException e) {
                sendPlain(exchange, 400, "body is not a JSON object");
                return;
            }
            List<String[]> messages = new ArrayList<>();
            // The request's model is never read, and a missing or non-array messages field just
            // yields the help text, where the public API answers 400 for a request lacking model
            // or messages.
            JsonElement list = request.get("messages");
            if (list != null && list.isJsonArray()) {
                for (JsonElement element : list.getAsJsonArray()) {
                    JsonObject message = element.getAsJsonObject();
                    messages.add(new String[]{text(message, "role"), text(message, "content")});
                }
            }
            String answer = answer(messages);
            boolean stream = request.has("stream") && request.get("stream").getAsBoolean();
            if (stream) {
                streamAnswer(exchange, answer);
            } else {
                // This body holds only choices[0].message; the public API's response also carries
                // id, object, created, model and usage, and a finish_reason on each choice.
                JsonObject message = new JsonObject();
                message.addProperty("role", "assistant");
                message.addProperty("content", answer);
                JsonObject choice = new JsonObject();
                choice.add("message", message);
                JsonArray choices = new JsonArray();
                choices.add(choice);
                JsonObject body = new JsonObject();
                body.add("choices", choices);
                byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /**
     * Errors here are plain-text bodies, while the public API answers errors with a JSON object
     * under an error key.
     */
    private static void sendPlain(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    /**
     * Sends the answer as server-sent events: a first chunk that only names the role, then the
     * text a word at a time (line breaks stay inside the chunks), then [DONE].
     */
    private static void streamAnswer(HttpExchange exchange, String answer) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/event-stream");
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        JsonObject role = new JsonObject();
        role.addProperty("role", "assistant");
        sendEvent(out, chunk(role));
        // No chunk here has a finish_reason, id, created or model; in the public API's stream the
        // content chunks are followed by one whose choice has finish_reason stop before [DONE].
        Matcher pieces = Pattern.compile("\\S+\\s*|\\s+").matcher(answer);
        while (pieces.find()) {
            JsonObject delta = new JsonObject();
            delta.addProperty("content", pieces.group());
            sendEvent(out, chunk(delta));
        }
        sendEvent(out, "[DONE]");
    }

    private static String chunk(JsonObject delta) {
        JsonObject choice = new JsonObject();
        choice.addProperty("index", 0);
        choice.add("delta", delta);
        JsonArray choices = new JsonArray();
        choices.add(choice);
        JsonObject chunk = new JsonObject();
        chunk.addProperty("object", "chat.completion.chunk");
        chunk.add("choices", choices);
        return GSON.toJson(chunk);
    }

    private static void sendEvent(OutputStream out, String data) throws IOException {
        out.write(("data: " + data + "\n\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    // ---------------------------------------------------------------------------------------------
    // Answers

    /** A song of the catalogue and the words that find it. */
    static final class Song {
        final String artist;
        final String title;
        final int year;
        final Set<String> tags;

        Song(String artist, String title, int year, String... tags) {
            this.artist = artist;
            this.title = title;
            this.year = year;
            this.tags = new LinkedHashSet<>(Arrays.asList(tags));
        }

        String line() {
            return "\"" + artist + "\" - " + title;
        }
    }

    static final List<Song> CATALOGUE = Arrays.asList(
            new Song("Queen", "Bohemian Rhapsody", 1975, "rock", "classic"),
            new Song("Led Zeppelin", "Stairway to Heaven", 1971, "rock", "classic"),
            new Song("Nirvana", "Smells Like Teen Spirit", 1991, "rock", "grunge", "energetic"),
            new Song("AC/DC", "Highway to Hell", 1979, "rock", "energetic", "workout"),
            new Song("The Beatles", "Here Comes the Sun", 1969, "rock", "pop", "happy"),
            new Song("Metallica", "Enter Sandman", 1991, "metal", "energetic", "workout"),
            new Song("Iron Maiden", "The Trooper", 1983, "metal", "energetic"),
            new Song("Michael Jackson", "Billie Jean", 1982, "pop", "dance", "party"),
            new Song("Madonna", "Like a Prayer", 1989, "pop", "dance"),
            new Song("Pharrell Williams", "Happy", 2013, "pop", "happy", "party"),
            new Song("Adele", "Someone Like You", 2011, "pop", "sad", "love"),
            new Song("Ed Sheeran", "Perfect", 2017, "pop", "love", "romantic"),
            new Song("Taylor Swift", "Shake It Off", 2014, "pop", "happy", "dance"),
            new Song("Billie Eilish", "Ocean Eyes", 2016, "pop", "chill", "sad"),
            new Song("Daft Punk", "Get Lucky", 2013, "electronic", "dance", "party", "happy"),
            new Song("Avicii", "Levels", 2011, "electronic", "dance", "party", "energetic", "workout"),
            new Song("Calvin Harris", "Summer", 2014, "electronic", "dance", "summer", "party"),
            new Song("Moby", "Porcelain", 1999, "electronic", "chill", "calm"),
            new Song("Massive Attack", "Teardrop", 1998, "electronic", "chill", "calm"),
            new Song("Miles Davis", "So What", 1959, "jazz", "chill", "calm", "focus"),
            new Song("Dave Brubeck", "Take Five", 1959, "jazz", "chill", "focus"),
            new Song("Norah Jones", "Don't Know Why", 2002, "jazz", "chill", "love", "calm"),
            new Song("Louis Armstrong", "What a Wonderful World", 1967, "jazz", "happy", "calm"),
            new Song("Ludwig van Beethoven", "Moonlight Sonata", 1801, "classical", "calm", "focus", "sleep", "sad"),
            new Song("Claude Debussy", "Clair de Lune", 1905, "classical", "calm", "sleep", "focus"),
            new Song("Antonio Vivaldi", "Spring", 1725, "classical", "happy", "focus"),
            new Song("Erik Satie", "Gymnopedie No. 1", 1888, "classical", "calm", "sleep", "focus"),
            new Song("Eminem", "Lose Yourself", 2002, "hip hop", "energetic", "workout"),
            new Song("Dr. Dre", "Still D.R.E.", 1999, "hip hop", "party"),
            new Song("Kendrick Lamar", "HUMBLE.", 2017, "hip hop", "energetic"),
            new Song("Outkast", "Hey Ya!", 2003, "hip hop", "pop", "happy", "party", "dance"),
            new Song("Bob Marley", "Three Little Birds", 1977, "reggae", "happy", "chill", "summer"),
            new Song("Bob Marley", "Is This Love", 1978, "reggae", "love", "chill"),
            new Song("Johnny Cash", "Ring of Fire", 1963, "country", "classic"),
            new Song("Dolly Parton", "Jolene", 1973, "country", "sad"),
            new Song("John Denver", "Take Me Home, Country Roads", 1971, "country", "happy"),
            new Song("B.B. King", "The Thrill Is Gone", 1969, "blues", "sad"),
            new Song("Etta James", "At Last", 1960, "soul", "love", "romantic"),
            new Song("Marvin Gaye", "Let's Get It On", 1973, "soul", "love", "romantic"),
            new Song("Aretha Franklin", "Respect", 1967, "soul", "energetic", "happy"),
            new Song("Bill Withers", "Ain't No Sunshine", 1971, "soul", "sad"),
            new Song("Luis Fonsi", "Despacito", 2017, "latin", "dance", "summer", "party"),
            new Song("Shakira", "Hips Don't Lie", 2006, "latin", "pop", "dance", "party"),
            new Song("Santana", "Smooth", 1999, "latin", "rock", "summer"),
            new Song("Mariah Carey", "All I Want for Christmas Is You", 1994, "christmas", "holiday", "pop", "happy"),
            new Song("Wham!", "Last Christmas", 1984, "christmas", "holiday", "pop")
    );

    /** Words of a message and the tag each stands for. */
    private static final String[][] SYNONYMS = {
            {"rock", "rock"}, {"grunge", "grunge"}, {"metal", "metal"}, {"heavy", "metal"},
            {"pop", "pop"}, {"dance", "dance"}, {"disco", "dance"}, {"electronic", "electronic"},
            {"edm", "electronic"}, {"house", "electronic"}, {"techno", "electronic"},
            {"jazz", "jazz"}, {"classical", "classical"}, {"piano", "classical"}, {"hip hop", "hip hop"},
            {"hip-hop", "hip hop"}, {"rap", "hip hop"}, {"reggae", "reggae"}, {"country", "country"},
            {"blues", "blues"}, {"soul", "soul"}, {"r&b", "soul"}, {"rnb", "soul"}, {"latin", "latin"},
            {"reggaeton", "latin"}, {"christmas", "christmas"}, {"xmas", "christmas"}, {"holiday", "holiday"},
            {"happy", "happy"}, {"cheerful", "happy"}, {"joyful", "happy"}, {"sad", "sad"}, {"melancholic", "sad"},
            {"chill", "chill"}, {"relax", "chill"}, {"relaxing", "chill"}, {"calm", "calm"}, {"peaceful", "calm"},
            {"sleep", "sleep"}, {"energetic", "energetic"}, {"energy", "energetic"}, {"workout", "workout"},
            {"gym", "workout"}, {"running", "workout"}, {"party", "party"}, {"love", "love"},
            {"romantic", "romantic"}, {"focus", "focus"}, {"study", "focus"}, {"work", "focus"},
            {"summer", "summer"}, {"classic", "classic"}, {"oldies", "classic"},
    };

    private static final Pattern DECADE = Pattern.compile("\\b(?:19)?([5-9]0)'?s\\b|\\b(20[0-2]0)'?s\\b");
    private static final Pattern SUGGESTED = Pattern.compile("\"(.*?)\" - (.*?)$", Pattern.MULTILINE);
    private static final Pattern MORE = Pattern.compile("\\b(more|another|other|else|again)\\b");

    /** What a message asks for: tags, decades (first year of each) and artists. */
    static final class Wish {
        final Set<String> tags = new LinkedHashSet<>();
        final Set<Integer> decades = new LinkedHashSet<>();
        final Set<String> artists = new LinkedHashSet<>();

        boolean isEmpty() {
            return tags.isEmpty() && decades.isEmpty() && artists.isEmpty();
        }

        String describe() {
            List<String> parts = new ArrayList<>(tags);
            for (int decade : decades) parts.add(decade + "s");
            parts.addAll(artists);
            return String.join(", ", parts);
        }
    }

    static Wish wish(String message) {
        String text = " " + message.toLowerCase(Locale.ROOT) + " ";
        Wish wish = new Wish();
        for (String[] synonym : SYNONYMS) {
            if (Pattern.compile("(?<![a-z])" + Pattern.quote(synonym[0]) + "(?![a-z])").matcher(text).find()) {
                wish.tags.add(synonym[1]);
            }
        }
        Matcher decade = DECADE.matcher(text);
        while (decade.find()) {
            wish.decades.add(decade.group(1) != null ? 1900 + Integer.parseInt(decade.group(1)) : Integer.parseInt(decade.group(2)));
        }
        for (Song song : CATALOGUE) {
            if (text.contains(song.artist.toLowerCase(Locale.ROOT))) wish.artists.add(song.artist);
        }
        return wish;
    }

    static int score(Song song, Wish wish) {
        int score = 0;
        for (String tag : wish.tags) if (song.tags.contains(tag)) score += 2;
        for (int decade : wish.decades) if (song.year >= decade && song.year < decade + 10) score += 2;
        if (wish.artists.contains(song.artist)) score += 3;
        return score;
    }

    static boolean isUser(String role) {
        return role.equalsIgnoreCase("user") || role.equalsIgnoreCase("human");
    }

    /** The answer to the conversation: songs for the last user message that were not suggested yet. */
    static String answer(List<String[]> messages) {
        String last = "";
        String previous = "";
        Set<String> suggested = new LinkedHashSet<>();
        for (String[] message : messages) {
            if (isUser(message[0])) {
                if (!message[1].equals(last)) previous = last;
                last = message[1];
            } else if (message[0].equalsIgnoreCase("assistant")) {
                Matcher line = SUGGESTED.matcher(message[1]);
                while (line.find()) suggested.add(line.group(1).trim() + " - " + line.group(2).trim());
            }
        }
        boolean more = MORE.matcher(last.toLowerCase(Locale.ROOT)).find();
        Wish asked = wish(last);
        Wish wish = asked.isEmpty() && more && !previous.isEmpty() ? wish(previous) : asked;
        if (wish.isEmpty()) {
            StringBuilder help = new StringBuilder("I suggest music: tell me a genre, a mood, a decade or an artist.\n\n")
                    .append("For example:\n");
            for (String example : Arrays.asList("happy songs from the 80s", "chill jazz for studying", "rock like Queen")) {
                help.append("- ").append(example).append('\n');
            }
            return help.toString().trim();
        }
        List<Song> ranked = new ArrayList<>();
        for (Song song : CATALOGUE) {
            if (score(song, wish) > 0 && !suggested.contains(song.artist + " - " + song.title)) ranked.add(song);
        }
        ranked.sort((a, b) -> Integer.compare(score(b, wish), score(a, wish)));
        if (ranked.isEmpty()) {
            return "I have no more songs for " + wish.describe() + " right now. Try another genre or mood.";
        }
        StringBuilder reply = new StringBuilder("Here are songs for ").append(wish.describe()).append(":\n\n");
        for (Song song : ranked.subList(0, Math.min(MAX_SONGS, ranked.size()))) {
            reply.append(song.line()).append('\n');
        }
        reply.append("\nTap a song to find playlists with it.");
        return reply.toString();
    }

    /** Runs the server until the process ends: ChatServer [port] [--tls] [--token TOKEN]. */
    public static void main(String[] args) throws Exception {
        int port = 0;
        boolean tls = false;
        String token = "";
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--tls")) tls = true;
            else if (args[i].equals("--token") && i + 1 < args.length) token = args[++i];
            else port = Integer.parseInt(args[i]);
        }
        ChatServer server = start(port, tls, token);
        System.out.println("chat stand-in on " + (tls ? "https://" : "http://") + server.host() + PATH
                + (tls ? "  trust store: " + server.trustStore() : ""));
        Thread.currentThread().join();
    }
}
