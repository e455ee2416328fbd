package nbi.xmlsec.xacml.profile.rbac.finder;

import com.sun.xacml.finder.PolicyFinder;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import nbi.xmlsec.xacml.profile.rbac.RoleAssignmentPolicySetIdentifier;

import org.apache.commons.configuration.Configuration;
import org.apache.log4j.Logger;

/**
 * Role Enable Assignment policy finder module for RBAC profile.<br/>
 * <i>Configuration for REAPolicyFinderModule Configuration load as such:</i>
 * <pre> {@code
<module class="nbi.xmlsec.xacml.profile.rbac.finder.REAPolicyFinderModule">
  <RBACPolicyFinderModule policyBaseDir="${xacml.root.dir}/../rbac" domain="rea"/>
</module>
  }</pre>
 * Policy files are loaded from: <br/>
 *   policyBaseDir/domain/RoleAssignmentPolicySetIdentifier.TYPEID
 */
public class REAPolicyFinderModule  extends RBACPolicyFinderModule {

	private static final Logger logger = Logger.getLogger(REAPolicyFinderModule.class);

	public REAPolicyFinderModule(Configuration config) {
		super(config);
	}

	/**
     * Initialize this PolicyFinderModule. 
     * Load policyset from:
     *   policyBaseDir/domain/RoleAssignmentPolicySetIdentifier.TYPEID
     *
     * @param finder the <code>PolicyFinder</code> that this module should
     *               use if it needs to create any sub-finders to help in
     *               its searches.
     */
    public void init(PolicyFinder finder) {
    	// Stored first because loadPolicies passes this finder into every loaded policy, and
    	// findPolicy(URI, int) reuses it for references.
    	this.policyFinder = finder;

    	// Only one directory is listed. With policyBaseDir "/opt/rbac" and domain "rea", the path
    	// is "/opt/rbac/rea/" followed by RoleAssignmentPolicySetIdentifier.TYPEID.
    	ArrayList pdpDirs = new ArrayList(2);
    	pdpDirs.add(new File(getPolicyBaseDir() 
    			+ File.separator + getDomain() 
    			+ File.separator + RoleAssignmentPolicySetIdentifier.TYPEID));
    	Iterator dirIterator = pdpDirs.iterator();
    	while (dirIterator.hasNext()) {
			// Adds to the inherited set and never clears it. A missing directory leaves the set
			// empty, so every request gets an empty result.
			policies.addAll(loadPolicies((File)dirIterator.next(), 
					getPolicyFileFilter(), policyFinder));
		}
    }
    
}
