/*
 * Stand-in for the SDK's game server, which can't be had here. It serves, on this machine, the
 * game list and game info from stubs/data/games.json, the hall page, icons and game pages from
 * stubs/data, each game's upgrade zip (made from its folder under stubs/data/games), and the
 * battle socket: it pairs two players of one game, relays their messages, sends the results once
 * both scores are in, passes rematch requests on and reports a player who leaves.
 */
package com.galvolix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GameServer extends WebSocketServer {

    public static final String HOST = "127.0.0.1";
    public static final int HTTP_PORT = 8890;
    public static final int SOCKET_PORT = 8891;
    private static final String BASE = "http://" + HOST + ":" + HTTP_PORT + "/";

    private final File mData;
    private final HttpServer mHttp;
    private final CountDownLatch mStarted = new CountDownLatch(1);
    /** The player waiting for an opponent, by game. */
    private final Map<String, WebSocket> mWaiting = new HashMap<>();

    /** One connection's player and the state of its battle. */
    private static class Player {
        String game, devId, icon;
        int sex, age;
        WebSocket other;
        Integer score;
        boolean again;
    }

    private GameServer(File data) throws IOException {
        super(new InetSocketAddress(HOST, SOCKET_PORT));
        setReuseAddr(true);
        mData = data;
        mHttp = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 0);
        mHttp.createContext("/", this::handle);
    }

    /** Starts both servers on the data folder (stubs/data) and waits until they listen. */
    public static GameServer launch(String dataDir) throws Exception {
        GameServer server = new GameServer(new File(dataDir));
        server.mHttp.start();
        server.start();
        server.mStarted.await();
        return server;
    }

    public void shutdown() throws InterruptedException {
        mHttp.stop(0);
        stop(1000);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath().substring(1);
        try {
            byte[] body;
            if (path.equals("games")) {
                body = games().toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("game")) {
                body = gameInfo(param(uri.getRawQuery(), "id")).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("zip/")) {
                body = zip(path.split("/")[1]);
            } else {
                body = Files.readAllBytes(new File(mData, path).toPath());
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }

    /** The game list with each game's icon, page and upgrade zip urls. */
    private JSONArray games() throws Exception {
        JSONArray games = new JSONArray(new String(Files.readAllBytes(new File(mData, "games.json").toPath()), StandardCharsets.UTF_8));
        for (int i = 0; i < games.length(); i++) {
            JSONObject game = games.getJSONObject(i);
            String name = game.getString("name");
            game.put("icon", BASE + "icons/" + name + ".png");
            game.put("url", BASE + "games/" + name + "/index.html");
            game.put("upgrade", BASE + "zip/" + name + "/" + game.getString("version") + ".zip");
        }
        return games;
    }

    /** A game's page url and battle socket url. */
    private String gameInfo(String id) throws Exception {
        JSONArray games = games();
        for (int i = 0; i < games.length(); i++) {
            JSONObject game = games.getJSONObject(i);
            if (String.valueOf(game.getInt("id")).equals(id)) {
                return json("url", game.getString("url"), "wsurl", "ws://" + HOST + ":" + SOCKET_PORT + "/" + id);
            }
        }
        throw new IOException("no game " + id);
    }

    /** The zip of a game's folder, folders included. */
    private byte[] zip(String name) throws IOException {
        Path root = new File(mData, "games/" + name).toPath();
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        List<Path> paths;
        try (Stream<Path> walk = Files.walk(root)) {
            paths = walk.filter(p -> !p.equals(root)).collect(Collectors.toList());
        }
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path p : paths) {
                String entry = root.relativize(p).toString().replace(File.separatorChar, '/');
                if (Files.isDirectory(p)) {
                    zip.putNextEntry(new ZipEntry(entry + "/"));
                } else {
                    zip.putNextEntry(new ZipEntry(entry));
                    zip.write(Files.readAllBytes(p));
                }
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String param(String query, String name) throws IOException {
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].equals(name) && kv.length == 2) {
                    return URLDecoder.decode(kv[1], "UTF-8");
                }
            }
        }
        return null;
    }

    private static int intParam(String query, String name) throws IOException {
        String value = param(query, name);
        return value == null ? 0 : Integer.parseInt(value);
    }

    /**
     * A player connects to ws://host:port/<game id>?devId=..., optionally with icon, sex (1 male,
     * 2 female) and age, and is paired with the one waiting for the same game.
     */
    @Override
    public synchronized void onOpen(WebSocket conn, ClientHandshake handshake) {
        URI uri = URI.create(handshake.getResourceDescriptor());
        Player player = new Player();
        try {
            player.game = uri.getPath();
            player.devId = param(uri.getRawQuery(), "devId");
            player.icon = param(uri.getRawQuery(), "icon");
            player.sex = intParam(uri.getRawQuery(), "sex");
            player.age = intParam(uri.getRawQuery(), "age");
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        conn.setAttachment(player);
        WebSocket waiting = mWaiting.remove(player.game);
        if (waiting == null) {
            mWaiting.put(player.game, conn);
            return;
        }
        Player opponent = waiting.getAttachment();
        player.other = waiting;
        opponent.other = conn;
        conn.send(profile(opponent));
        waiting.send(profile(player));
    }

    /** A JSON object of the given keys and values. */
    private static String json(Object... keysAndValues) {
        try {
            JSONObject json = new JSONObject();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String profile(Player player) {
        return json("type", "match", "name", player.devId, "icon", player.icon, "sex", player.sex, "age", player.age);
    }

    private static String result(int score, int otherScore) {
        return json("type", "result", "result", Integer.signum(score - otherScore), "score", score);
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String message) {
        try {
            play(conn, message, new JSONObject(message));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void play(WebSocket conn, String message, JSONObject json) throws JSONException {
        Player player = conn.getAttachment();
        if (player.other == null) {
            return;
        }
        Player opponent = player.other.getAttachment();
        switch (json.getString("type")) {
            case "msg":
                player.other.send(message);
                break;
            case "over":
                player.score = json.getInt("score");
                if (opponent.score != null) {
                    conn.send(result(player.score, opponent.score));
                    player.other.send(result(opponent.score, player.score));
                    player.score = opponent.score = null;
                }
                break;
            case "again":
                player.again = true;
                if (opponent.again) {
                    player.again = opponent.again = false;
                    String again = json("type", "again");
                    conn.send(again);
                    player.other.send(again);
                } else {
                    player.other.send(json("type", "again_req", "tips", "对方请求再来一局"));
                }
                break;
        }
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Player player = conn.getAttachment();
        mWaiting.remove(player.game, conn);
        if (player.other != null && player.other.isOpen()) {
            ((Player) player.other.getAttachment()).other = null;
            player.other.send(json("type", "leave"));
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onStart() {
        mStarted.countDown();
    }
}
