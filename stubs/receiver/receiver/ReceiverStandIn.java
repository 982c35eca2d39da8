package receiver;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

import com.sun.net.httpserver.HttpServer;

/**
 * The receiver stand-in, for tests and the start command: a set-top box with the enigma2 XML web
 * interface on 127.0.0.1 (web port, stream port), FTP (Apache FtpServer) and SSH (Apache SSHD)
 * over a folder it lays out, all answering from the state its data file gives.
 * Use: new ReceiverStandIn().start(0) in a test, then getWebPort() …, close();
 * by hand: java receiver.ReceiverStandIn [web port [data file]].
 */
public final class ReceiverStandIn implements Closeable {
    public final ReceiverState state;
    public final MovieStore store;
    private final boolean tempRoot;
    private final PluginInterface plugins;
    private HttpServer web, stream;
    private RawTargetFront front;
    private FtpServer ftp;
    private SshServer ssh;
    private int ftpPort, sshPort;

    /** With the data file stubs/receiver/receiver-data.xml and a temporary folder. */
    public ReceiverStandIn() throws Exception {
        this(defaultDataFile(), null);
    }

    /** With a data file, and a folder (null: a temporary one, removed on close). */
    public ReceiverStandIn(File dataFile, Path root) throws Exception {
        System.setProperty("java.awt.headless", "true");
        this.state = ReceiverState.load(dataFile);
        this.tempRoot = root == null;
        this.store = new MovieStore(root != null ? root : Files.createTempDirectory("receiver-"), state);
        this.store.create();
        this.plugins = new PluginInterface(state, store);
    }

    /** Asks for Basic auth on the web and stream ports, and a session id (412 until /web/session). */
    public ReceiverStandIn auth(String user, String password, boolean basic, boolean session) {
        synchronized (state) {
            state.user = user;
            state.password = password;
            state.basicAuth = basic;
            state.sessionRequired = session;
        }
        return this;
    }

    public ReceiverStandIn start(int webPort) throws Exception {
        return start(webPort, 0, 0, 0);
    }

    /** Starts all four servers on 127.0.0.1; 0 takes a free port. */
    public ReceiverStandIn start(int webPort, int streamPort, int ftpPort, int sshPort) throws Exception {
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
        web.createContext("/", new WebInterface(state, store, plugins, false));
        web.setExecutor(Executors.newCachedThreadPool());
        web.start();
        front = new RawTargetFront(webPort, web.getAddress().getPort());
        stream = HttpServer.create(new InetSocketAddress("127.0.0.1", streamPort), 50);
        stream.createContext("/", new WebInterface(state, store, plugins, true));
        stream.setExecutor(Executors.newCachedThreadPool());
        stream.start();
        plugins.webPort = front.port();
        plugins.streamPort = stream.getAddress().getPort();
        startFtp(ftpPort);
        startSsh(sshPort);
        return this;
    }

    private void startFtp(int port) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress("127.0.0.1");
        data.setActiveLocalAddress("127.0.0.1");
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        factory.addListener("default", listener.createListener());
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager manager = users.createUserManager();
        BaseUser user = new BaseUser();
        user.setName(state.user);
        user.setPassword(state.password);
        user.setHomeDirectory(store.root.toString());
        user.setAuthorities(Arrays.asList(new WritePermission(), new ConcurrentLoginPermission(0, 0)));
        manager.save(user);
        factory.setUserManager(manager);
        ftp = factory.createServer();
        ftp.start();
        Listener started = factory.getListener("default");
        ftpPort = started.getPort();
    }

    private void startSsh(int port) throws IOException {
        ssh = SshServer.setUpDefaultServer();
        ssh.setHost("127.0.0.1");
        ssh.setPort(port);
        SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider();
        keys.setAlgorithm("RSA");
        keys.setKeySize(2048);
        ssh.setKeyPairProvider(keys);
        // Any user name gets in when the password matches, unlike the SSH server of a box, which
        // also checks the account.
        ssh.setPasswordAuthenticator((user, password, session) -> {
            synchronized (state) {
                return state.password.equals(password);
            }
        });
        // Each command line goes to ShellCommands, which carries out a few commands itself, so
        // there is no shell behind it.
        ssh.setCommandFactory((channel, command) -> new ShellCommands(command, store, state));
        ssh.start();
        sshPort = ssh.getPort();
    }

    public int getWebPort() {
        return front.port();
    }

    public int getStreamPort() {
        return stream.getAddress().getPort();
    }

    public int getFtpPort() {
        return ftpPort;
    }

    public int getSshPort() {
        return sshPort;
    }

    @Override
    public void close() throws IOException {
        if (front != null)
            front.close();
        if (web != null)
            web.stop(0);
        if (stream != null)
            stream.stop(0);
        if (ftp != null)
            ftp.stop();
        if (ssh != null)
            ssh.stop(true);
        if (tempRoot)
            try (Stream<Path> walk = Files.walk(store.root)) {
                walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
    }

    /** The data file: system property receiver.data, else stubs/receiver/receiver-data.xml from here or above the classes. */
    public static File defaultDataFile() throws Exception {
        String prop = System.getProperty("receiver.data");
        if (prop != null)
            return new File(prop);
        Path dir = Paths.get("").toAbsolutePath();
        Path classes = Paths.get(ReceiverStandIn.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        for (Path start : new Path[] {dir, classes})
            for (Path p = start; p != null; p = p.getParent()) {
                Path f = p.resolve("stubs/receiver/receiver-data.xml");
                if (Files.exists(f))
                    return f.toFile();
            }
        throw new IOException("stubs/receiver/receiver-data.xml not found");
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File data = args.length > 1 ? new File(args[1]) : defaultDataFile();
        ReceiverStandIn r = new ReceiverStandIn(data, null).start(port);
        System.out.println("Receiver stand-in on 127.0.0.1 (data " + data + ")");
        System.out.println("  web     http://127.0.0.1:" + r.getWebPort() + "/web/about");
        System.out.println("  stream  http://127.0.0.1:" + r.getStreamPort() + "/<service reference>");
        System.out.println("  ftp     127.0.0.1:" + r.getFtpPort() + " user " + r.state.user + " password " + r.state.password);
        System.out.println("  ssh     127.0.0.1:" + r.getSshPort() + " user " + r.state.user + " password " + r.state.password);
        System.out.println("  folder  " + r.store.root);
        CountDownLatch stop = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                r.close();
            } catch (IOException ignored) {
                // exiting anyway
            }
            stop.countDown();
        }));
        stop.await();
    }
}
