// Stand-in for the lyrics search page the app's lyrics screen opens (part of the web sources
// stand-in, see WebSources). GET /lyrics?q=WORDS answers an HTML page holding the lyrics of the song
// of the catalogue whose artist and title words are all among the query's words (other words, such
// as the "lyrics" the app appends, are ignored), or a 404 page saying none was found. The catalogue
// is the text files of the served folder's "lyrics" subfolder, each named "Artist - Title.txt" and
// holding the song's lyrics. Config: YoutubeConfig.baseUrl = baseUrl() + "/lyrics?q=", suffix =
// any extra word (the app asks for baseUrl + query + "+" + suffix).
package websources;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

final class LyricsPages implements HttpHandler {

    private final File folder;

    LyricsPages(File folder) {
        this.folder = new File(folder, "lyrics");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String raw = ex.getRequestURI().getRawQuery();
            String query = "";
            if (raw != null) {
                for (String part : raw.split("&")) {
                    if (part.startsWith("q=")) query = URLDecoder.decode(part.substring(2), "UTF-8");
                }
            }
            Set<String> asked = words(query);
            File[] files = folder.listFiles();
            if (files != null) {
                Arrays.sort(files);
                for (File f : files) {
                    String name = f.getName();
                    if (!f.isFile() || !name.endsWith(".txt") || !name.contains(" - ")) continue;
                    String song = name.substring(0, name.length() - 4);
                    Set<String> needed = words(song);
                    if (!needed.isEmpty() && asked.containsAll(needed)) {
                        String lyrics = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                        page(ex, 200, song, "<pre id=\"lyrics\">" + escape(lyrics) + "</pre>");
                        return;
                    }
                }
            }
            page(ex, 404, query, "<p>No lyrics found.</p>");
        } finally {
            ex.close();
        }
    }

    private static Set<String> words(String text) {
        Set<String> out = new HashSet<>();
        for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!w.isEmpty()) out.add(w);
        }
        return out;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void page(HttpExchange ex, int status, String title, String body) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head><body><h1>" + escape(title) + "</h1>" + body + "</body></html>";
        WebSources.send(ex, status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
