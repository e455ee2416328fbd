/*
 * Tests RoleManager by running it as a command line, through TestConfiguration, against the policy
 * directory that configuration provides. Each test first builds a domain, role and
 * permission-policy tree with add runs ("-a"), then checks the output of list ("-l") or remove
 * ("-r") runs and the XML files written below the policy directory. A run names the domain with
 * "-D", the role with "-R", the permission policy with "-P" and the permission with "-p".
 * Certificates come from a key directory made once for the whole class, and the configuration is
 * created by the first run() of each test.
 */
package nbi.xmlsec.xacml.profile.rbac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import nbi.xmlsec.TestConfiguration;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The RoleManager jobs R1-R14, each run as a command line against the shipped configuration.
 */
public class RoleManagerTest {
    /**
     * Set once in makeKeys and shared by every test, because it is static.
     */
    static File keys;
    /**
     * JUnit 4 builds a new test object for each test method, so this is null at the start of every
     * test until run() sets it.
     */
    TestConfiguration t;

    @BeforeClass
    public static void makeKeys() throws Exception {
        keys = TestConfiguration.makeKeys();
    }

    String cert(String name) {
        // For example, cert("client") gives the path keys/client.pem; the tests expect its subject
        // to print as "CN=client, O=nbi".
        return new File(keys, name + ".pem").getPath();
    }

    String run(String... args) throws Exception {
        if (t == null) {
            t = new TestConfiguration();
        }
        // Returns the text RoleManager printed, which the tests search with contains().
        return t.roleManager(args);
    }

    String file(String path) throws Exception {
        // Resolves the path against t.policyDir, so call it only after a run() in the same test;
        // otherwise t is still null.
        return new String(Files.readAllBytes(new File(t.policyDir, path).toPath()));
    }

    /** Role r of domain d with permission policy p holding permission read. */
    void addPermission() throws Exception {
        // The first run creates permission policy p, so that the second run can add a permission
        // to it.
        run("-a", "-D", "d", "-R", "r", "-P", "p");
        // "-y" takes resource targets and "-z" action targets, each as function[value]; the
        // listing test later counts these as 2 resources and 1 action.
        run("-a", "-D", "d", "-R", "r", "-P", "p", "-p", "read", "-y", "string-equal[x]", "string-match[y.*]", "-z", "string-equal[search]");
    }

    @Test
    public void helpPrintsUsage() throws Exception {
        String out = run("-h");
        assertTrue(out, out.contains("usage: RoleManager"));
        assertTrue(out, out.contains("--policyBaseDir"));
    }

    @Test
    public void addUsersSkipsUnreadableCertificates() throws Exception {
        // "missing.pem" has no file behind it; the test expects it to be skipped while both
        // readable certificates are still added.
        String out = run("-a", "-D", "d", "-R", "r", "-U", cert("client"), "missing.pem", cert("other"));
        assertTrue(out, out.contains("User CN=client, O=nbi added to role r in domain d"));
        assertTrue(out, out.contains("User CN=other, O=nbi added to role r in domain d"));
        assertTrue(file("d/RoleAssignmentPolicySet/d.xml").contains("d:RoleAssignmentPolicy:r"));
        assertTrue(file("d/RoleAssignmentPolicy/r.xml").contains("CN=client,O=nbi"));
        // Adding the same user again must report the membership rather than add a second entry.
        assertTrue(run("-a", "-D", "d", "-R", "r", "-U", cert("client")).contains("already member of role r"));
    }

    @Test
    public void addPermissionPolicyWritesRoleFiles() throws Exception {
        // "-d" selects deny-overrides; without it the listing shows the policy as PermitOverrides.
        String out = run("-a", "-D", "d", "-R", "r", "-P", "p", "-d");
        assertTrue(out, out.contains("PermissionPolicy p added or updated"));
        assertTrue(file("d/RolePolicySet/r.xml").contains("d:PermissionPolicySet:r"));
        assertTrue(file("d/PermissionPolicySet/r.xml").contains("d:PermissionPolicy:p"));
        assertTrue(file("d/PermissionPolicy/p.xml").contains("deny-overrides"));
    }

    @Test
    public void addPermissionWithTargetsAndCondition() throws Exception {
        addPermission();
        // Conditions nest functions in brackets with comma-separated arguments; an attribute
        // designator goes inside a one-and-only function.
        String out = run("-a", "-D", "d", "-R", "r", "-P", "p", "-p", "read", "-C",
            "date-greater-than[date-one-and-only[urn:oasis:names:tc:xacml:1.0:environment:current-date],2000-01-01]");
        // The permission already exists, yet the condition must still be written into it, as the
        // file check below requires.
        assertTrue(out, out.contains("Permission read already member of permission policy p of role r in domain d"));
        String policy = file("d/PermissionPolicy/p.xml");
        // The listed name string-match must appear in the file as regexp-string-match.
        assertTrue(policy, policy.contains("string-equal") && policy.contains("regexp-string-match") && policy.contains(">search<"));
        assertTrue(policy, policy.contains("Condition") && policy.contains("current-date"));
    }

    @Test
    public void malformedConditionIsReportedAndPermissionKept() throws Exception {
        addPermission();
        // printed captures what the run prints. The permission write is created even though its
        // condition is rejected.
        String err = TestConfiguration.printed(true, () -> run("-a", "-D", "d", "-R", "r", "-P", "p", "-p", "write", "-y", "string-equal[z]", "-C", "no-such-function[1]"));
        assertTrue(err, err.contains("Error adding Condition no-such-function[1] to Permission write"));
        assertTrue(run("-l", "-D", "d", "-R", "r", "-P", "p").contains("Permission write (Permit)"));
    }

    @Test
    public void unclosedBracketInConditionIsReported() throws Exception {
        addPermission();
        String err = TestConfiguration.printed(true, () -> run("-a", "-D", "d", "-R", "r", "-P", "p", "-p", "read", "-C", "and[not[x]"));
        // An unclosed bracket must fail to parse as a function, and no Condition may reach the
        // policy file.
        assertTrue(err, err.contains("Reason: Not a function: and[not[x]"));
        assertFalse(file("d/PermissionPolicy/p.xml").contains("Condition"));
    }

    @Test
    public void anyURIAndX500NameTargets() throws Exception {
        run("-a", "-D", "d", "-R", "r", "-P", "p");
        // The X.500 name is given with a space after the comma but must be listed as
        // "CN=client,O=nbi", without the space.
        run("-a", "-D", "d", "-R", "r", "-P", "p", "-p", "read", "-y", "anyuri-equal[http://x/]", "x500Name-equal[CN=client, O=nbi]");
        String out = run("-l", "-D", "d", "-R", "r", "-P", "p");
        assertTrue(out, out.contains("anyuri-equal[http://x/]") && out.contains("x500Name-equal[CN=client,O=nbi]"));
    }

    @Test
    public void malformedTargetFailsAndKeepsThePolicyFile() throws Exception {
        addPermission();
        String policy = file("d/PermissionPolicy/p.xml");
        try {
            run("-a", "-D", "d", "-R", "r", "-P", "p", "-p", "write", "-y", "foo");
            // Reached only if run() returns normally; the expected path is the
            // IllegalArgumentException caught below.
            fail("a malformed target was written");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Malformed target foo"));
        }
        // The file must be unchanged character for character, so a failed target must not rewrite
        // the policy.
        assertEquals(policy, file("d/PermissionPolicy/p.xml"));
    }

    @Test
    public void policyBaseDirReplacesTheConfiguredOne() throws Exception {
        // A fresh temporary directory, so the check below can tell which base directory was
        // written.
        String dir = Files.createTempDirectory("other").toString();
        run("--policyBaseDir=" + dir, "-a", "-D", "d", "-R", "r", "-P", "p", "-d");
        run("--policyBaseDir=" + dir, "-a", "-D", "d", "-R", "r", "-P", "p", "-p", "read", "-y", "string-equal[x]");
        assertTrue(new File(dir, "d/PermissionPolicy/p.xml").exists());
        // Nothing may be created under the configured directory when "--policyBaseDir" is given.
        assertFalse(new File(t.policyDir, "d").exists());
        String out = run("--policyBaseDir=" + dir, "-l", "-D", "d", "-R", "r", "-P", "p");
        assertTrue(out, out.contains("(DenyOverrides)") && out.contains("Permission read"));
    }

    @Test
    public void twoActionsFailParsing() throws Exception {
        // Calls main directly instead of using run(), since "-a" and "-l" together must be
        // rejected while the command line is parsed.
        String err = TestConfiguration.printed(true, () -> RoleManager.main(new String[] { "-a", "-l" }));
        assertTrue(err, err.contains("Command parsing failed"));
    }

    @Test
    public void listDomains() throws Exception {
        addPermission();
        run("-a", "-D", "e", "-R", "r", "-P", "p");
        String out = run("-l");
        assertTrue(out, out.contains("Domains") && out.contains("d") && out.contains("e"));
    }

    @Test
    public void listRolesOfDomain() throws Exception {
        addPermission();
        // Role s gets only a user and no permission policy, so the domain ends up with one role
        // policy set (for r) but still one assignment policy set.
        run("-a", "-D", "d", "-R", "s", "-U", cert("client"));
        String out = run("-l", "-D", "d");
        assertTrue(out, out.contains("Domain d has 1 RoleAssignmentPolicySets"));
        // The role list must follow a separator line and end with r, the only role that has a role
        // policy set.
        assertTrue(out, out.contains("Domain d has 1 RolePolicySets" + System.lineSeparator() + "=") && out.endsWith("r" + System.lineSeparator()));
    }

    @Test
    public void listRoleShowsUsersAndPermissionPolicies() throws Exception {
        addPermission();
        run("-a", "-D", "d", "-R", "r", "-U", cert("client"));
        run("-a", "-D", "d", "-R", "s", "-U", cert("other"));
        String out = run("-l", "-D", "d", "-R", "r");
        assertTrue(out, out.contains("Role r in Domain d has 1 Assignments") && out.contains("CN=client, O=nbi"));
        // Checks that the listing is limited to the asked role, since role s has its own user.
        assertFalse("a user of another role", out.contains("CN=other"));
        assertTrue(out, out.contains("Role r in Domain d has 1 PermissionPolicies"));
    }

    @Test
    public void listPermissionPolicyShowsPermissions() throws Exception {
        addPermission();
        String out = run("-l", "-D", "d", "-R", "r", "-P", "p");
        assertTrue(out, out.contains("PermissionPolicy p has 1 Permissions (PermitOverrides)"));
        assertTrue(out, out.contains("Permission read (Permit)"));
        assertTrue(out, out.contains("2 resources") && out.contains("string-equal[x]") && out.contains("string-match[y.*]"));
        assertTrue(out, out.contains("1 actions") && out.contains("string-equal[search]"));
    }

    @Test
    public void removeUser() throws Exception {
        // Both users are added in one run; one of them is removed below.
        run("-a", "-D", "d", "-R", "r", "-U", cert("client"), cert("other"));
        assertTrue(run("-r", "-D", "d", "-R", "r", "-U", cert("other")).contains("User CN=other, O=nbi removed from role r"));
        String out = run("-l", "-D", "d", "-R", "r");
        assertTrue(out, out.contains("has 1 Assignments") && !out.contains("CN=other"));
        assertFalse(file("d/RoleAssignmentPolicy/r.xml").contains("CN=other"));
    }

    @Test
    public void removePermissionPolicyFromRole() throws Exception {
        addPermission();
        assertTrue(run("-r", "-D", "d", "-R", "r", "-P", "p").contains("PermissionPolicy p removed from role r"));
        // Once its only permission policy is gone, the role listing must not mention
        // PermissionPolicies at all.
        assertFalse(run("-l", "-D", "d", "-R", "r").contains("PermissionPolicies"));
        assertFalse(file("d/PermissionPolicySet/r.xml").contains("d:PermissionPolicy:p"));
    }

    @Test
    public void removePermissionTargetsThenPermission() throws Exception {
        addPermission();
        // Removes one of the two resource targets, so the listing must drop from 2 resources to 1.
        assertTrue(run("-r", "-D", "d", "-R", "r", "-P", "p", "-p", "read", "-y", "string-equal[x]").contains("TargetResource string-equal[x] removed"));
        String out = run("-l", "-D", "d", "-R", "r", "-P", "p");
        assertTrue(out, out.contains("1 resources") && !out.contains("string-equal[x]"));
        assertTrue(run("-r", "-D", "d", "-R", "r", "-P", "p", "-p", "read").contains("Permission read removed from permission policy p"));
        assertTrue(run("-l", "-D", "d", "-R", "r", "-P", "p").contains("PermissionPolicy p has no Permissions"));
    }

    @Test
    public void removeCondition() throws Exception {
        addPermission();
        run("-a", "-D", "d", "-R", "r", "-P", "p", "-p", "read", "-C", "string-equal[string-one-and-only[urn:oasis:names:tc:xacml:1.0:environment:mode],on]");
        assertTrue(file("d/PermissionPolicy/p.xml").contains("Condition"));
        // The value after "-C" is not matched against the stored condition; "x" still removes it.
        assertTrue(run("-r", "-D", "d", "-R", "r", "-P", "p", "-p", "read", "-C", "x").contains("Condition removed from permission read"));
        assertFalse(file("d/PermissionPolicy/p.xml").contains("Condition"));
        // A second removal must report that there is nothing to remove.
        assertTrue(run("-r", "-D", "d", "-R", "r", "-P", "p", "-p", "read", "-C", "x").contains("No condition to remove"));
    }

    @Test
    public void removeRoleKeepsOtherRolesOfTheDomain() throws Exception {
        addPermission();
        // The permission policy is removed first, so role r is left with only its role policy set
        // and its later user.
        run("-r", "-D", "d", "-R", "r", "-P", "p");
        run("-a", "-D", "d", "-R", "r", "-U", cert("client"));
        run("-a", "-D", "d", "-R", "s", "-U", cert("other"));
        String out = run("-r", "-D", "d", "-R", "r");
        assertTrue(out, out.contains("RolePolicySet r removed from file system"));
        assertFalse(new File(t.policyDir, "d/RolePolicySet/r.xml").exists());
        assertFalse(new File(t.policyDir, "d/PermissionPolicySet/r.xml").exists());
        assertFalse(new File(t.policyDir, "d/RoleAssignmentPolicy/r.xml").exists());
        // Role s must survive the removal of r with its user intact.
        assertTrue(run("-l", "-D", "d", "-R", "s").contains("CN=other, O=nbi"));
        run("-r", "-D", "d", "-R", "s");
        // Removing s, the last role with users, must also delete the domain's role assignment
        // policy set file.
        assertFalse(new File(t.policyDir, "d/RoleAssignmentPolicySet/d.xml").exists());
    }

    @Test
    public void removeDomain() throws Exception {
        addPermission();
        run("-r", "-D", "d");
        assertFalse(new File(t.policyDir, "d").exists());
        // Only domain d existed, so the policy directory must be empty afterwards.
        assertEquals(0, t.policyDir.list().length);
    }
}
