package ldm.com.himnario;

import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import appserver.AppServer;

/** A folder of the test, served by the app's server stand-in, which the app reaches through the proxy setting. */
public class Served extends TemporaryFolder {

    public AppServer server;

    @Override
    protected void before() throws Throwable {
        super.before();
        server = new AppServer(getRoot()).useAsProxy();
    }

    @Override
    protected void after() {
        server.close();
        super.after();
    }

    /** Writes a file of the folder, at its path on the server. */
    public void write(String path, byte[] content) throws IOException {
        File file = new File(getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
    }
}
