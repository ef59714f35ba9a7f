/*
 * Stand-in for the stations' Shoutcast servers, which this machine can't reach. It is not part of
 * the app. For each station folder under the assets folder (Radio750NN) it serves, on localhost:
 *   /Radio750NN.pls, /Radio750NN.m3u  the station's playlist, listing its live stream;
 *   /Radio750NN/                      the live stream: the station's audio files in a loop, in real time;
 *   /Radio750NN/7.html                the Shoutcast v1 status page,
 *                                     <body>current,status,peak,max,unique,bitrate,song title</body>,
 *                                     computed from the listeners connected now and the file on air;
 *   /Radio750NN/files/NAME.wav        one of the station's audio files as a plain download.
 * Run alone: java stubs/StationServer.java [port (8000)] [assets folder (src/main/assets)]
 * In process: StationServer.start(port, assetsFolder) ... stop().
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;

/**
 * Answers HTTP on the loopback address only, routing each request by the station name at the start
 * of its path. A single clock, counted from the server's start, places every listener of a
 * station, so all of them hear the same offset. Unlike a real Shoutcast server, it sends
 * uncompressed WAV rather than a compressed stream. The song title appears only in the status
 * page; the stream carries no in-band title metadata.
 */
public final class StationServer {
    /**
     * The listener limit is fixed rather than configured, so the status page always reports 32 as
     * the maximum and the stream refuses the 33rd concurrent listener.
     */
    private static final int MAX_LISTENERS = 32;
    private static final int WAV_HEADER = 44;

    private final HttpServer server;
    private final Map<String, Station> stations = new TreeMap<>();
    private final long startedAt = System.currentTimeMillis();

    /** One station: its audio files, broadcast one after another from the server's start. */
    private final class Station {
        final List<File> files = new ArrayList<>();
        final Set<String> uniqueListeners = new HashSet<>();
        int listeners;
        int peak;

        /** The file on air now and the byte offset into its audio data. */
        synchronized long[] onAir() throws IOException {
            long total = 0;
            for (File file : files) {
                total += file.length() - WAV_HEADER;
            }
            long position = (System.currentTimeMillis() - startedAt) * byteRate(files.get(0)) / 1000 % total;
            int index = 0;
            while (position >= files.get(index).length() - WAV_HEADER) {
                position -= files.get(index).length() - WAV_HEADER;
                index++;
            }
            return new long[] {index, position};
        }

        synchronized String status() throws IOException {
            if (files.isEmpty()) {
                return listeners + ",0," + peak + "," + MAX_LISTENERS + "," + uniqueListeners.size() + ",0,";
            }
            String name = files.get((int) onAir()[0]).getName().replaceFirst("\\.wav$", "");
            StringBuilder title = new StringBuilder();
            for (String word : name.split("_")) {
                title.append(title.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
            return listeners + ",1," + peak + "," + MAX_LISTENERS + "," + uniqueListeners.size() + ","
                    + byteRate(files.get(0)) * 8 / 1000 + "," + title;
        }

        synchronized boolean join(String address) {
            if (listeners >= MAX_LISTENERS) {
                return false;
            }
            listeners++;
            peak = Math.max(peak, listeners);
            uniqueListeners.add(address);
            return true;
        }

        synchronized void leave() {
            listeners--;
        }

        File file(String name) {
            for (File file : files) {
                if (file.getName().equals(name)) {
                    return file;
                }
            }
            return null;
        }
    }

    private StationServer(int port, File assets) throws IOException {
        File[] folders = assets.listFiles((dir, name) -> name.startsWith("Radio"));
        if (folders == null) {
            throw new IOException("no assets folder " + assets);
        }
        for (File folder : folders) {
            Station station = new Station();
            for (File sub : folder.listFiles()) {
                File[] wavs = sub.listFiles((dir, name) -> name.endsWith(".wav"));
                if (wavs != null) {
                    Arrays.sort(wavs);
                    station.files.addAll(Arrays.asList(wavs));
                }
            }
            stations.put(folder.getName(), station);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "StationServer");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
    }

    public static StationServer start(int port, File assets) throws IOException {
        StationServer stationServer = new StationServer(port, assets);
        stationServer.server.start();
        return stationServer;
    }

    public void stop() {
        server.stop(0);
    }

    private static long byteRate(File wav) throws IOException {
        byte[] header = Arrays.copyOf(Files.readAllBytes(wav.toPath()), WAV_HEADER);
        return ByteBuffer.wrap(header, 28, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(1).replaceFirst("[./].*$", "");
        Station station = stations.get(name);
        String base = "http://localhost:" + server.getAddress().getPort() + "/" + name + "/";
        try {
            if (station == null) {
                send(exchange, 404, "text/plain", "not found");
            } else if (path.equals("/" + name + ".pls")) {
                send(exchange, 200, "audio/x-scpls", "[playlist]\nNumberOfEntries=1\nFile1=" + base
                        + "\nTitle1=" + name + " live\nLength1=-1\nVersion=2\n");
            } else if (path.equals("/" + name + ".m3u")) {
                send(exchange, 200, "audio/x-mpegurl", "#EXTM3U\n#EXTINF:-1," + name + " live\n" + base + "\n");
            } else if (path.equals("/" + name + "/7.html")) {
                send(exchange, 200, "text/html", "<html><body>" + station.status() + "</body></html>");
            } else if (path.equals("/" + name + "/") && !station.files.isEmpty()) {
                stream(exchange, station);
            } else if (path.startsWith("/" + name + "/files/") && station.file(path.substring(name.length() + 8)) != null) {
                File file = station.file(path.substring(name.length() + 8));
                exchange.getResponseHeaders().set("Content-Type", "audio/x-wav");
                exchange.sendResponseHeaders(200, file.length());
                Files.copy(file.toPath(), exchange.getResponseBody());
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    /** Sends a WAV header, then the audio on air, a quarter of a second at a time, until the listener leaves. */
    private void stream(HttpExchange exchange, Station station) throws IOException {
        if (!station.join(exchange.getRemoteAddress().getAddress().getHostAddress())) {
            send(exchange, 503, "text/plain", "server full");
            return;
        }
        try {
            long byteRate = byteRate(station.files.get(0));
            exchange.getResponseHeaders().set("Content-Type", "audio/x-wav");
            exchange.getResponseHeaders().set("icy-br", String.valueOf(byteRate * 8 / 1000));
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            byte[] header = Arrays.copyOf(Files.readAllBytes(station.files.get(0).toPath()), WAV_HEADER);
            // The data-size field, bytes 40 to 43 of the header, is set to all ones, the largest
            // value, because the stream has no fixed length.
            Arrays.fill(header, 40, 44, (byte) 0xff);
            out.write(header);
            while (true) {
                long[] onAir = station.onAir();
                byte[] data = Files.readAllBytes(station.files.get((int) onAir[0]).toPath());
                int from = WAV_HEADER + (int) onAir[1];
                out.write(data, from, (int) Math.min(byteRate / 4, data.length - from));
                out.flush();
                Thread.sleep(250);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            // the listener left
        } finally {
            station.leave();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
        File assets = new File(args.length > 1 ? args[1] : "src/main/assets");
        StationServer stationServer = start(port, assets);
        System.out.println("Station server on http://localhost:" + port + "/ for " + stationServer.stations.keySet());
    }
}
