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
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            new RoleManager(config.subset("RoleManager")).doCmd(args);
        } finally {
            System.setOut(out);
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
