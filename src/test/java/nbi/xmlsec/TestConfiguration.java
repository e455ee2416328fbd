package nbi.xmlsec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nbi.xmlsec.xacml.profile.rbac.RoleManager;

import org.apache.commons.configuration.XMLConfiguration;

/**
 * The shipped configuration with every policy base directory pointed at a fresh temporary folder,
 * and RoleManager commands run against it.
 */
public class TestConfiguration {
    public final File policyDir;
    public final XMLConfiguration config;

    public TestConfiguration() throws Exception {
        policyDir = Files.createTempDirectory("policies").toFile();
        config = new XMLConfiguration("xmlsec.xml");
        List keys = new ArrayList();
        for (Iterator it = config.getKeys(); it.hasNext();) {
            keys.add(it.next());
        }
        for (Iterator it = keys.iterator(); it.hasNext();) {
            String key = (String) it.next();
            if (key.endsWith("[@policyBaseDir]")) {
                config.setProperty(key, policyDir.getPath());
            }
        }
    }

    /** Runs one RoleManager command line, as main does, and returns what it printed. */
    public String roleManager(String... args) throws Exception {
        return printed(false, () -> new RoleManager(config.subset("RoleManager")).doCmd(args));
    }

    public interface Command {
        void run() throws Exception;
    }

    /** What was printed on stdout (or stderr) while the command ran. */
    public static String printed(boolean stderr, Command command) throws Exception {
        PrintStream stream = stderr ? System.err : System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        if (stderr) {
            System.setErr(new PrintStream(buffer, true));
        } else {
            System.setOut(new PrintStream(buffer, true));
        }
        try {
            command.run();
        } finally {
            if (stderr) {
                System.setErr(stream);
            } else {
                System.setOut(stream);
            }
        }
        return buffer.toString();
    }

    /** Keys and certificates made by bin/make-keys in a temporary folder. */
    public static File makeKeys() throws Exception {
        File dir = Files.createTempDirectory("keys").toFile();
        Process p = new ProcessBuilder("sh", "bin/make-keys", dir.getPath()).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("bin/make-keys failed");
        }
        return dir;
    }
}
