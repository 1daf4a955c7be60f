// MusicServer: a stand-in for the music server host used by the app (ApiPlayer, TCPClient), for local
// runs and tests; not the real device. Usage: java stubs/MusicServer.java [port=5100] [folder=.] [replyPort=5101]
// Request (one per connection, the client then closes): int32 LE length, int32 LE session id, command.
// Reply (a new connection to the requester at replyPort): int32 LE payload size, int32 LE session id, payload.
// Text payloads are windows-1251 and zero-terminated; Pos answers a 4-byte LE int.
// The playlist starts as the files of the folder, sorted by name; position 0, stopped, volume 50.
import java.io.*;
import java.net.*;
import java.nio.*;
import java.nio.charset.Charset;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;

public class MusicServer {
    static final Charset CP1251 = Charset.forName("windows-1251");
    static final int MAX_REQUEST = 64 * 1024, VOLUME_STEP = 5;
    static Path folder;
    static final List<String> playlist = new ArrayList<>();
    static int pos = 0, volume = 50;
    static String state = "Stopped"; // Playing, Paused or Stopped

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5100;
        folder = Paths.get(args.length > 1 ? args[1] : ".").toAbsolutePath().normalize();
        int replyPort = args.length > 2 ? Integer.parseInt(args[2]) : 5101;
        playlist.addAll(list(folder, Files::isRegularFile));
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Runtime.getRuntime().addShutdownHook(new Thread(() -> { try { server.close(); } catch (IOException e) { } }));
        System.out.println("listening on " + port);
        System.out.flush();
        System.out.println("folder " + folder + ", playlist " + playlist.size() + " entries, replies to port " + replyPort);
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                s.setSoTimeout(5000);
                DataInputStream in = new DataInputStream(s.getInputStream());
                byte[] header = new byte[8];
                in.readFully(header);
                ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                int length = h.getInt(), session = h.getInt();
                if (length < 0 || length > MAX_REQUEST) { System.out.println("bad request length " + length); continue; }
                byte[] command = new byte[length];
                in.readFully(command);
                String cmd = new String(command, CP1251);
                System.out.println("request session " + session + ": " + cmd);
                byte[] payload = cmd.equals("Pos") ? ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(pos).array()
                                                   : text(execute(cmd));
                reply(s.getInetAddress(), replyPort, session, payload);
            } catch (IOException e) {
                if (!server.isClosed()) System.out.println("request failed: " + e);
            }
        }
    }

    static String execute(String cmd) {
        if (cmd.startsWith("GoN")) {
            String arg = cmd.substring(3).trim();
            int n = arg.matches("\\d{1,9}") ? Integer.parseInt(arg) : -1;
            if (n < 0 || n >= playlist.size()) return "No entry " + arg;
            return change(() -> pos = n);
        }
        if (cmd.startsWith("AddF")) {
            String name = cmd.substring(4);
            Path file = inside(name);
            if (file == null || !Files.isRegularFile(file)) return "No such file: " + name;
            change(() -> playlist.add(name));
            return "Added " + name;
        }
        if (cmd.startsWith("AddD")) {
            String name = cmd.substring(4);
            Path dir = inside(name);
            if (dir == null || !Files.isDirectory(dir)) return "No such folder: " + name;
            List<String> files = list(dir, Files::isRegularFile);
            change(() -> files.forEach(f -> playlist.add(name + "/" + f)));
            return "Added " + files.size() + " files from " + name;
        }
        switch (cmd) {
            case "Play": return playlist.isEmpty() ? now() : change(() -> state = "Playing");
            case "Stop": return change(() -> state = "Stopped");
            case "Pause": return change(() -> state = state.equals("Playing") ? "Paused" : state.equals("Paused") ? "Playing" : state);
            case "Next": return pos + 1 >= playlist.size() ? "No next entry" : change(() -> pos++);
            case "Prev": return pos == 0 || playlist.isEmpty() ? "No previous entry" : change(() -> pos--);
            case "UpVolume": change(() -> volume = Math.min(100, volume + VOLUME_STEP)); return "Volume " + volume;
            case "DnVolume": change(() -> volume = Math.max(0, volume - VOLUME_STEP)); return "Volume " + volume;
            case "Exit": change(() -> state = "Stopped"); return "Exited, playback stopped";
            case "Mess": return now() + (playlist.isEmpty() ? "" : ", entry " + (pos + 1) + " of " + playlist.size()) + ", volume " + volume;
            case "List": return String.join(";", playlist);
            case "DirF": return String.join(";", list(folder, Files::isRegularFile));
            case "DirD": return String.join(";", list(folder, Files::isDirectory));
            default: return "Unknown command: " + cmd;
        }
    }

    /** Applies a state change, prints the new state and answers it. */
    static String change(Runnable action) {
        action.run();
        System.out.println("  now: " + now() + ", position " + pos + ", volume " + volume + ", " + playlist.size() + " entries");
        return now();
    }

    static String now() {
        return playlist.isEmpty() ? "Playlist is empty" : state + " " + playlist.get(pos);
    }

    /** A direct child of the folder with that name, or null for names that would leave it. */
    static Path inside(String name) {
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.equals("..") || name.equals(".")) return null;
        return folder.resolve(name);
    }

    static List<String> list(Path dir, java.util.function.Predicate<Path> kind) {
        try (Stream<Path> entries = Files.list(dir)) {
            return entries.filter(kind).map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList());
        } catch (IOException e) {
            System.out.println("cannot list " + dir + ": " + e);
            return new ArrayList<>();
        }
    }

    static byte[] text(String s) {
        byte[] b = s.getBytes(CP1251);
        return Arrays.copyOf(b, b.length + 1); // zero terminator
    }

    static void reply(InetAddress address, int port, int session, byte[] payload) {
        ByteBuffer out = ByteBuffer.allocate(8 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        out.putInt(payload.length).putInt(session).put(payload);
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(address, port), 2000);
            s.getOutputStream().write(out.array());
            System.out.println("  replied " + payload.length + " bytes to " + address.getHostAddress() + ":" + port);
        } catch (IOException e) {
            System.out.println("  reply to " + address.getHostAddress() + ":" + port + " failed: " + e);
        }
    }
}
