/*
 * Checks RBAC decisions on policies written per test: run() creates a fresh TestConfiguration, so
 * a new temporary policy folder, on its first call in each test instance and puts the biocase
 * domain into every RoleManager command. pdp() builds a new RBACPDP over that configuration, and
 * tests that write more policies after a decision build another one. Certificates are made once
 * per class by bin/make-keys and read by cert(). Decisions are asked for through RBACPDP.evaluate
 * with a role set, a resource and an action, or through a request built by RBACRequestCtxBuilder.
 */
package nbi.xmlsec.xacml.profile.rbac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.xacml.ctx.Result;

import java.io.File;
import java.io.FileInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Set;

import nbi.xmlsec.TestConfiguration;
import nbi.xmlsec.xacml.profile.rbac.builder.RBACRequestCtxBuilder;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The decisions D1-D3 on policies written by RoleManager, read through the PEP's sections of the
 * shipped configuration, and the rules they rest on.
 */
public class RBACDecisionTest {
    /**
     * Used as an argument inside -C conditions to compare against the current date.
     */
    static final String CURRENT_DATE = "date-one-and-only[urn:oasis:names:tc:xacml:1.0:environment:current-date]";
    /**
     * Static, so bin/make-keys runs only once for all tests.
     */
    static File keys;
    /**
     * Null until the first run() of a test; pdp() and the role-enablement authority read its
     * configuration.
     */
    TestConfiguration t;

    @BeforeClass
    public static void makeKeys() throws Exception {
        keys = TestConfiguration.makeKeys();
    }

    X509Certificate cert(String name) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new FileInputStream(new File(keys, name + ".pem")));
    }

    /** Runs RoleManager commands in the PEP's domain. */
    void run(String... args) throws Exception {
        if (t == null) {
            t = new TestConfiguration();
        }
        // Example: run("-a", "-R", "r") becomes -a -D biocase -R r; args must hold at least the
        // command flag.
        String[] all = new String[args.length + 2];
        all[0] = args[0];
        all[1] = "-D";
        all[2] = "biocase";
        System.arraycopy(args, 1, all, 3, args.length - 1);
        t.roleManager(all);
    }

    RBACPDP pdp() throws Exception {
        return new RBACPDP(t.config.subset("PEP.PDP"));
    }

    Set role(String label) {
        return Collections.singleton(new RoleAssignmentPolicyIdentifier("biocase", label));
    }

    @Test
    public void rolesOfACertificate() throws Exception {
        run("-a", "-R", "r", "-U", new File(keys, "client.pem").getPath());
        run("-a", "-R", "s", "-U", new File(keys, "client.pem").getPath());
        // One -U may list several certificates, so client gets role t as well, giving it three
        // roles.
        run("-a", "-R", "t", "-U", new File(keys, "other.pem").getPath(), new File(keys, "client.pem").getPath());
        // Reads the user assignments RoleManager wrote through the same configuration.
        RoleEnablementAuthority rea = new RoleEnablementAuthority(t.config.subset("PEP.RoleEnablementAuthority"));
        Set roles = rea.getRoles("biocase", cert("client"));
        assertEquals(3, roles.size());
        assertTrue(roles.contains(new RoleAssignmentPolicyIdentifier("biocase", "r")));
        assertTrue(roles.contains(new RoleAssignmentPolicyIdentifier("biocase", "s")));
        run("-r", "-R", "t", "-U", new File(keys, "other.pem").getPath());
        // other held only role t, so after the removal the lookup returns null rather than an
        // empty set.
        assertNull("removed user loses the role", rea.getRoles("biocase", cert("other")));
    }

    @Test
    public void permissionTargetsMatchResourceAndAction() throws Exception {
        run("-a", "-R", "r", "-P", "p");
        // Several -y matchers may be given, and the asserts below show that matching any one of
        // them is enough.
        run("-a", "-R", "r", "-P", "p", "-p", "read", "-y", "string-equal[x]", "string-match[/units/.*]", "string-match[^/data$]", "-z", "string-equal[search]");
        RBACPDP pdp = pdp();
        assertTrue(pdp.evaluate(role("r"), "x", "search"));
        assertTrue(pdp.evaluate(role("r"), "/units/u1", "search"));
        // string-match finds the pattern anywhere in the value; only ^ and $ anchor it, as the
        // next asserts show.
        assertTrue("regexp matches inside the value", pdp.evaluate(role("r"), "a/units/u1", "search"));
        assertTrue(pdp.evaluate(role("r"), "/data", "search"));
        assertFalse("anchored regexp", pdp.evaluate(role("r"), "/data/x", "search"));
        assertFalse(pdp.evaluate(role("r"), "x", "scan"));
        assertFalse(pdp.evaluate(role("r"), "y", "search"));
        assertFalse("another role", pdp.evaluate(role("s"), "x", "search"));
    }

    @Test
    public void denyPermissionWinsOnlyUnderDenyOverrides() throws Exception {
        // Policy strict is created with -d, so its secret deny beats its all permit for role r;
        // lax, built the same without -d, lets the permit win for role s.
        run("-a", "-R", "r", "-P", "strict", "-d");
        run("-a", "-R", "r", "-P", "strict", "-p", "all", "-y", "string-match[.*]", "-z", "string-equal[search]");
        run("-a", "-R", "r", "-P", "strict", "-p", "secret", "-d", "-y", "string-equal[secret]", "-z", "string-equal[search]");
        run("-a", "-R", "s", "-P", "lax");
        run("-a", "-R", "s", "-P", "lax", "-p", "all", "-y", "string-match[.*]", "-z", "string-equal[search]");
        run("-a", "-R", "s", "-P", "lax", "-p", "secret", "-d", "-y", "string-equal[secret]", "-z", "string-equal[search]");
        RBACPDP pdp = pdp();
        assertTrue(pdp.evaluate(role("r"), "public", "search"));
        assertFalse(pdp.evaluate(role("r"), "secret", "search"));
        assertTrue(pdp.evaluate(role("s"), "secret", "search"));
    }

    @Test
    public void permitOfOnePermissionPolicyOverridesDenyOfAnother() throws Exception {
        run("-a", "-R", "r", "-P", "deny", "-d");
        run("-a", "-R", "r", "-P", "deny", "-p", "no", "-d", "-y", "string-equal[x]", "-z", "string-equal[search]");
        assertFalse(pdp().evaluate(role("r"), "x", "search"));
        // A second permission policy with a permit turns the earlier deny into a permit, so a deny
        // in one policy does not override another policy's permit.
        run("-a", "-R", "r", "-P", "allow");
        run("-a", "-R", "r", "-P", "allow", "-p", "yes", "-y", "string-equal[x]", "-z", "string-equal[search]");
        assertTrue(pdp().evaluate(role("r"), "x", "search"));
    }

    @Test
    public void conditionOnTheCurrentDateAndTime() throws Exception {
        run("-a", "-R", "r", "-P", "p");
        // Each part of this conjunction holds on any date after the fixed one and at any time of
        // day, so x is permitted.
        run("-a", "-R", "r", "-P", "p", "-p", "now", "-y", "string-equal[x]", "-z", "string-equal[search]",
            "-C", "and[date-greater-than-or-equal[" + CURRENT_DATE + ",2000-01-01],not[date-less-than[" + CURRENT_DATE + ",2000-01-01]],"
            + "time-greater-than-or-equal[time-one-and-only[urn:oasis:names:tc:xacml:1.0:environment:current-time],00:00:00]]");
        // True only before the fixed date, so y is refused.
        run("-a", "-R", "r", "-P", "p", "-p", "past", "-y", "string-equal[y]", "-z", "string-equal[search]",
            "-C", "date-less-than[" + CURRENT_DATE + ",2000-01-01]");
        // No time is before midnight, so z is never permitted.
        run("-a", "-R", "r", "-P", "p", "-p", "never", "-y", "string-equal[z]", "-z", "string-equal[search]",
            "-C", "time-less-than[time-one-and-only[urn:oasis:names:tc:xacml:1.0:environment:current-time],00:00:00]");
        RBACPDP pdp = pdp();
        assertTrue(pdp.evaluate(role("r"), "x", "search"));
        assertFalse(pdp.evaluate(role("r"), "y", "search"));
        assertFalse(pdp.evaluate(role("r"), "z", "search"));
    }

    @Test
    public void cachedDecisionIsNotTakenForAnotherRequest() throws Exception {
        run("-a", "-R", "r", "-P", "p");
        run("-a", "-R", "r", "-P", "p", "-p", "read", "-y", "string-equal[a]", "-z", "string-equal[gbc]");
        RBACPDP pdp = pdp();
        // This permit is decided first, so the refusal below shows a stored decision is not reused
        // for a request with a different resource and action.
        assertTrue(pdp.evaluate(role("r"), "a", "gbc"));
        // hash codes 97 and 102120 joined read as 97102 and 120
        assertFalse(pdp.evaluate(role("r"), "azg", "x"));
    }

    @Test
    public void missingReferencedPolicyDecidesNothing() throws Exception {
        run("-a", "-R", "r", "-P", "p");
        run("-a", "-R", "r", "-P", "p", "-p", "read", "-y", "string-equal[x]", "-z", "string-equal[search]");
        // The role still refers to p, but with its file gone no permit can be found and the
        // decision is false.
        assertTrue(new File(t.policyDir, "biocase/PermissionPolicy/p.xml").delete());
        assertFalse(pdp().evaluate(role("r"), "x", "search"));
    }

    @Test
    public void requestBuiltWithRBACRequestCtxBuilder() throws Exception {
        run("-a", "-R", "r", "-P", "p");
        run("-a", "-R", "r", "-P", "p", "-p", "read", "-y", "string-equal[x]", "-z", "string-equal[search]");
        RBACRequestCtxBuilder builder = new RBACRequestCtxBuilder();
        builder.addRoles(role("r"));
        builder.addResource("x");
        builder.addAction("scan");
        // removeAction reports true because scan had been added.
        assertTrue(builder.removeAction("scan"));
        builder.addAction("search");
        assertEquals(Result.DECISION_PERMIT, pdp().evaluate(builder.getInstance()).getDecision());
        assertTrue(builder.removeRole(new RoleAssignmentPolicyIdentifier("biocase", "r")));
        // With the role removed no policy applies, giving not-applicable rather than deny.
        assertEquals(Result.DECISION_NOT_APPLICABLE, pdp().evaluate(builder.getInstance()).getDecision());
    }
}
