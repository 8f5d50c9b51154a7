/*
 * Starts the shop server as a separate Java process running stubs/ShopServer.java and reads the
 * address it reports. It gives tests the server's API domain and HTTPS URLs for files it serves
 * from a fresh temp folder. The first instance in the JVM also points the JSSE trust store and key
 * store properties at one shared keystore path, so HTTPS clients and servers built later use it.
 * The process is destroyed when the JVM shuts down.
 */
package com.dravovia.liangjiaju;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/**
 * Runs the shop server's stand-in, stubs/ShopServer.java, in its own JVM on a free port, serving a new folder,
 * until the tests' JVM ends. All stand-ins share one keystore, which this JVM trusts
 * and takes as its own key.
 */
public class ShopStandIn {
    public final File folder;
    /** 127.0.0.1:<port>/mapi, the setting ybit.api.domain. */
    public final String apiDomain;
    private final String mHost;
    private final Process mProcess;
    private static File sKeystore;

    public static ShopStandIn start() {
        try {
            return new ShopStandIn();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private ShopStandIn() throws IOException {
        folder = Files.createTempDirectory("shop").toFile();
        // Only the first instance sets the properties. They must be in place before the default
        // SSLContext is first created, since it reads them once.
        if (sKeystore == null) {
            sKeystore = new File(Files.createTempDirectory("shop-keys").toFile(), "shop.p12");
            System.setProperty("javax.net.ssl.trustStore", sKeystore.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.keyStore", sKeystore.getPath());
            System.setProperty("javax.net.ssl.keyStorePassword", "changeit");
        }
        // Reuses the running JVM's java binary, falling back to java on the PATH. Port 0 asks the
        // server for a free port.
        String java = ProcessHandle.current().info().command().orElse("java");
        mProcess = new ProcessBuilder(java, "stubs/ShopServer.java", "0", folder.getPath(), sKeystore.getPath())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        Runtime.getRuntime().addShutdownHook(new Thread(mProcess::destroy));
        // Blocks until the server prints its first line; a server that exits first gives null.
        String line = new BufferedReader(new InputStreamReader(mProcess.getInputStream())).readLine();
        if (line == null || !line.startsWith("listening on ")) {
            throw new IOException("the stand-in did not start: " + line);
        }
        // Takes the text between "listening on " and the first comma as host:port.
        mHost = line.substring("listening on ".length(), line.indexOf(','));
        apiDomain = mHost + "/mapi";
    }

    /** Serves bytes as the file name and returns its URL. */
    public String serve(String name, byte[] bytes) throws IOException {
        Files.write(new File(folder, name).toPath(), bytes);
        return url(name);
    }

    public String url(String name) {
        return "https://" + mHost + "/" + name;
    }
}
