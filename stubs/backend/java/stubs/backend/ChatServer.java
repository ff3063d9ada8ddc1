/*
 * The chat server beside the stub backend: Debian's Prosody (apt-get install prosody), run in the
 * foreground from the config and modules in stubs/prosody/, on a free port of 127.0.0.1 with its
 * own data folder under target/. Tests and the start command start and stop it.
 */
package stubs.backend;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

public class ChatServer {
    public final String host = "127.0.0.1";
    public final String domain;
    public final int port;
    private final File config;
    private final Process process;

    /** Starts a chat server for this domain (the app's im_server_domain). */
    public static ChatServer start(String domain) throws IOException {
        return new ChatServer(domain);
    }

    private ChatServer(String domain) throws IOException {
        this.domain = domain;
        File dir = Files.createTempDirectory(Paths.get("target"), "prosody").toFile().getAbsoluteFile();
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        File modules = new File("stubs/prosody").getAbsoluteFile();
        String text = new String(Files.readAllBytes(new File(modules, "prosody.cfg.lua").toPath()), StandardCharsets.UTF_8);
        config = new File(dir, "prosody.cfg.lua");
        Files.write(config.toPath(), text.replace("@DATA@", dir.getPath()).replace("@MODULES@", modules.getPath())
                .replace("@PORT@", String.valueOf(port)).replace("@DOMAIN@", domain).getBytes(StandardCharsets.UTF_8));
        process = new ProcessBuilder("prosody", "--config", config.getPath(), "-F")
                .redirectErrorStream(true).redirectOutput(new File(dir, "console.log")).start();
        for (long end = System.currentTimeMillis() + 10000; !ready(dir); sleep(100)) {
            if (System.currentTimeMillis() > end || !process.isAlive()) {
                stop();
                throw new IOException("prosody did not start, see " + dir);
            }
        }
    }

    /** Whether the server takes connections and admin commands. */
    private boolean ready(File dir) {
        try (Socket socket = new Socket(host, port)) {
            return new File(dir, "admin.sock").exists();
        } catch (IOException e) {
            return false;
        }
    }

    /** Sets the user's password, making the account when there is none. */
    public void setPassword(String user, String password) {
        String jid = lua(user + "@" + domain);
        shell("user:create(" + jid + ", " + lua(password) + ") or user:password(" + jid + ", " + lua(password) + ")");
    }

    public void stop() {
        process.destroy();
        try {
            if (!process.waitFor(5, TimeUnit.SECONDS)) {
                process.destroyForcibly();
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs a command of Prosody's admin console on the running server. */
    private void shell(String command) {
        try {
            Process shell = new ProcessBuilder("prosodyctl", "--config", config.getPath(), "shell", command)
                    .redirectErrorStream(true).start();
            String output = new String(StubBackend.readAll(shell.getInputStream()), StandardCharsets.UTF_8);
            if (shell.waitFor() != 0) {
                throw new IOException(command + ": " + output);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String lua(String s) {
        return "'" + s.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
