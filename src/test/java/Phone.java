/*
 * Boots the application once inside an in-process headless emulator, pointing it through a
 * rewritten copy of the descriptor at a local HTTP server whose reply comes from the shared status
 * and body fields. Tests may change those fields between requests. start must run before current()
 * or any wait on the application. The other helpers poll a condition and read private fields by
 * reflection.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Test helper: starts the MIDlet once per JVM in MicroEmulator's headless host (record stores in
 * memory), with a local data server whose answer the tests set, and reads private fields.
 */
final class Phone {
    /** What the data server answers: status and text lines. */
    static volatile int status = 200;
    /**
     * An empty body is sent as a reply with no content.
     */
    static volatile String body = "";
    static String url;

    static synchronized void start() throws Exception {
        // url doubles as the started flag because it is set only after the server is up, and
        // synchronized keeps two callers from starting twice.
        if (url != null) {
            return;
        }
        // Port 0 lets the system pick a free port, which is read back when url is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, while 0 would mean chunked
            // encoding.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/data";
        File jad = File.createTempFile("phone", ".jad");
        jad.deleteOnExit();
        String text = new String(Files.readAllBytes(Paths.get("src/main/jad/worldclock.jad")), StandardCharsets.UTF_8);
        // The dot does not match line ends, so only the rest of the Data-URL line is replaced.
        Files.write(jad.toPath(), text.replaceAll("Data-URL: .*", "Data-URL: " + url).getBytes(StandardCharsets.UTF_8));
        Headless.main(new String[] {"WorldMate", "--usesystemclassloader", "--propertiesjad", jad.getPath()});
        // Waits until the instance exists and a screen is shown.
        waitFor(() -> WorldMate.instance != null && current() != null);
    }

    static Displayable current() {
        return Display.getDisplay(WorldMate.instance).getCurrent();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 tries of 50 ms give up after about 10 seconds.
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    static Object get(Object owner, String name) {
        // Walks from the object's class up through its superclasses, so the nearest declaration of
        // the name wins.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (ReflectiveOperationException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name);
    }
}
