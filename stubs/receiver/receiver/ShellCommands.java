package receiver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.FileStore;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;

/**
 * The SSH commands of the receiver stand-in (for tests and the start command), carried out on its
 * folder without a shell: find DIR -type d [-follow], df DIR, cp FILES DIR, rm FILES, mkdir DIR,
 * shutdown -r now. Words are read as a shell reads them (quotes, backslashes, a * or ? outside
 * quotes in the last path part as a pattern).
 */
final class ShellCommands implements Command {
    private final String line;
    private final MovieStore store;
    private final ReceiverState state;
    private OutputStream out, err;
    private ExitCallback exit;

    ShellCommands(String line, MovieStore store, ReceiverState state) {
        this.line = line;
        this.store = store;
        this.state = state;
    }

    @Override
    public void setInputStream(InputStream in) {
    }

    @Override
    public void setOutputStream(OutputStream out) {
        this.out = out;
    }

    @Override
    public void setErrorStream(OutputStream err) {
        this.err = err;
    }

    @Override
    public void setExitCallback(ExitCallback callback) {
        this.exit = callback;
    }

    @Override
    public void start(ChannelSession channel, Environment env) {
        Thread t = new Thread(() -> {
            StringBuilder o = new StringBuilder(), e = new StringBuilder();
            int code;
            try {
                code = run(o, e);
            } catch (Exception ex) {
                e.append(ex).append('\n');
                code = 1;
            }
            try {
                out.write(o.toString().getBytes(StandardCharsets.UTF_8));
                out.flush();
                err.write(e.toString().getBytes(StandardCharsets.UTF_8));
                err.flush();
            } catch (IOException ignored) {
                // the client went away
            }
            exit.onExit(code);
        }, "receiver-ssh");
        t.start();
    }

    @Override
    public void destroy(ChannelSession channel) {
    }

    private int run(StringBuilder o, StringBuilder e) throws IOException {
        List<String[]> words = words(line);
        if (words.isEmpty())
            return 0;
        String cmd = words.get(0)[0];
        List<String[]> args = new ArrayList<>();
        // Words starting with - are dropped for every command except find and shutdown, so cp -r,
        // rm -f and mkdir -p behave as the plain commands; a real cp, rm or mkdir would act on
        // these options.
        for (String[] w : words.subList(1, words.size()))
            if (!w[0].startsWith("-") || cmd.equals("find") || cmd.equals("shutdown"))
                args.add(w);
        switch (cmd) {
            case "find":
                Path start = store.box(args.get(0)[0]);
                if (start == null || !Files.isDirectory(start))
                    return fail(e, "find: '" + args.get(0)[0] + "': No such file or directory");
                String prefix = args.get(0)[0];
                boolean follow = line.contains(" -follow");
                try (Stream<Path> walk = follow ? Files.walk(start, FileVisitOption.FOLLOW_LINKS) : Files.walk(start)) {
                    // Only folders are listed, whatever -type says, and in sorted order rather
                    // than the order in which a real find walks them.
                    for (Object p : walk.filter(Files::isDirectory).sorted().toArray()) {
                        String rel = start.relativize((Path) p).toString();
                        o.append(rel.isEmpty() ? prefix : prefix + (prefix.endsWith("/") ? "" : "/") + rel).append('\n');
                    }
                }
                return 0;
            case "df":
                Path dir = args.isEmpty() ? store.root : store.box(args.get(0)[0]);
                if (dir == null || !Files.exists(dir))
                    return fail(e, "df: " + (args.isEmpty() ? "" : args.get(0)[0]) + ": No such file or directory");
                FileStore fs = Files.getFileStore(dir);
                long total = fs.getTotalSpace() / 1024, avail = fs.getUsableSpace() / 1024, used = total - fs.getUnallocatedSpace() / 1024;
                o.append("Filesystem           1K-blocks      Used Available Use% Mounted on\n");
                // The device and the mount point are fixed texts; only the figures come from the
                // host file system that holds the folder.
                o.append(String.format("/dev/sda1            %9d %9d %9d %3d%% /media/hdd%n", total, used, avail, total > 0 ? used * 100 / total : 0));
                return 0;
            case "cp":
            case "rm":
                if (args.isEmpty() || (cmd.equals("cp") && args.size() < 2))
                    return fail(e, cmd + ": missing operand");
                Path target = cmd.equals("cp") ? store.box(args.remove(args.size() - 1)[0]) : null;
                if (cmd.equals("cp") && (target == null || !Files.isDirectory(target)))
                    return fail(e, "cp: target is not a directory");
                int code = 0;
                for (String[] a : args) {
                    List<Path> files = expand(a);
                    if (files.isEmpty())
                        code = fail(e, cmd + ": cannot " + (cmd.equals("cp") ? "stat" : "remove") + " '" + a[0] + "': No such file or directory");
                    for (Path f : files)
                        if (cmd.equals("cp"))
                            Files.copy(f, target.resolve(f.getFileName()), StandardCopyOption.REPLACE_EXISTING);
                        else
                            Files.delete(f);
                }
                return code;
            case "mkdir":
                // Only the first operand is made, where a real mkdir makes each one.
                Path made = args.isEmpty() ? null : store.box(args.get(0)[0]);
                if (made == null || Files.exists(made) || !Files.isDirectory(made.getParent()))
                    return fail(e, "mkdir: cannot create directory '" + (args.isEmpty() ? "" : args.get(0)[0]) + "'");
                Files.createDirectory(made);
                return 0;
            case "shutdown":
                // Any -r anywhere in the line means reboot; every other shutdown puts the state
                // into deep standby rather than powering anything off.
                boolean reboot = line.contains("-r");
                synchronized (state) {
                    state.setPower(reboot ? 2 : 1);
                }
                o.append("The system is going down for ").append(reboot ? "reboot" : "power off").append(" NOW!\n");
                return 0;
            default:
                return fail(e, "sh: " + cmd + ": not found") * 127;
        }
    }

    private static int fail(StringBuilder e, String message) {
        e.append(message).append('\n');
        return 1;
    }

    /** The files a word names: itself, or the names of its folder that match its pattern. */
    private List<Path> expand(String[] word) throws IOException {
        List<Path> list = new ArrayList<>();
        int slash = word[0].lastIndexOf('/');
        Path dir = store.box(slash >= 0 ? word[0].substring(0, slash + 1) : "/");
        if (dir == null)
            return list;
        if (word[1] == null) {
            Path p = store.box(word[0]);
            if (p != null && Files.isRegularFile(p))
                list.add(p);
            return list;
        }
        Pattern name = Pattern.compile(word[1]);
        if (Files.isDirectory(dir))
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir)) {
                for (Path p : ds)
                    if (Files.isRegularFile(p) && name.matcher(p.getFileName().toString()).matches())
                        list.add(p);
            }
        list.sort(null);
        return list;
    }

    /** Splits a command line as sh does; each word as {text, pattern of its last path part or null when it has no * or ? outside quotes}. */
    static List<String[]> words(String line) {
        // No $ expansion, pipes, semicolons or redirections are handled: such characters just
        // become part of the words.
        List<String[]> words = new ArrayList<>();
        StringBuilder text = null, regex = null;
        boolean glob = false;
        char quote = 0;
        for (int i = 0; i <= line.length(); i++) {
            char c = i < line.length() ? line.charAt(i) : ' ';
            if (quote == 0 && Character.isWhitespace(c)) {
                if (text != null)
                    words.add(new String[] {text.toString(), glob ? regex.toString() : null});
                text = null;
                glob = false;
                continue;
            }
            if (text == null) {
                text = new StringBuilder();
                regex = new StringBuilder();
            }
            if (quote == 0 && (c == '\'' || c == '"')) {
                quote = c;
            } else if (quote == c) {
                quote = 0;
            } else if (quote == 0 && (c == '*' || c == '?')) {
                // A * or ? here also matches names that start with a dot, which a real sh leaves
                // out.
                glob = true;
                text.append(c);
                regex.append(c == '*' ? ".*" : ".");
            } else {
                if (c == '\\' && quote != '\'' && i + 1 < line.length()
                        && (quote == 0 || "\\\"$`".indexOf(line.charAt(i + 1)) >= 0))
                    c = line.charAt(++i);
                text.append(c);
                if (c == '/')
                    regex.setLength(0);
                else
                    regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return words;
    }
}
