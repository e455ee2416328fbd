package nbi.xmlsec.xacml.profile.rbac.finder;

import com.sun.xacml.finder.PolicyFinder;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import nbi.xmlsec.xacml.profile.rbac.RolePolicySetIdentifier;

import org.apache.commons.configuration.Configuration;
import org.apache.log4j.Logger;

/**
 * PDP policy finder module for RBAC profile.<br>
 * <i>Configuration for PDPPolicyFinderModule Configuration load as such:</i>
  <pre> {@code
<module class="nbi.xmlsec.xacml.profile.rbac.finder.PDPPolicyFinderModule">
  <RBACPolicyFinderModule policyBaseDir="${xacml.root.dir}/../rbac" domain="pdp"/>
</module>
    }</pre>
Policy files are loaded from: <br/>
  <tt>policyBaseDir/domain/RolePolicySetIdentifier.TYPEID</tt>
 */
public class PDPPolicyFinderModule  extends RBACPolicyFinderModule {

	private static final Logger logger = Logger.getLogger(PDPPolicyFinderModule.class);
	
	public PDPPolicyFinderModule(Configuration config) {
		super(config);
	}

	/**
     * Initialize this PolicyFinderModule. 
     * Load policyset from:
     *   policyBaseDir/domain/RolePolicySetIdentifier.TYPEID
     *
     * @param finder the <code>PolicyFinder</code> that this module should
     *               use if it needs to create any sub-finders to help in
     *               its searches.
     */
    public void init(PolicyFinder finder) {
    	// Stored first because loadPolicies passes this finder into every loaded policy, and
    	// findPolicy(URI, int) reuses it for references.
    	this.policyFinder = finder;
    	
    	// Only one directory is listed. With policyBaseDir "/opt/rbac" and domain "pdp", the path
    	// is "/opt/rbac/pdp/" followed by RolePolicySetIdentifier.TYPEID. If either setting is
    	// missing it defaults to ".".
    	ArrayList pdpDirs = new ArrayList(2);
    	pdpDirs.add(new File(getPolicyBaseDir() 
    			+ File.separator + getDomain() 
    			+ File.separator + RolePolicySetIdentifier.TYPEID));
    	Iterator dirIterator = pdpDirs.iterator();
    	while (dirIterator.hasNext()) {
			// Adds to the inherited set and never clears it. A missing directory adds nothing, and
			// init still completes.
			policies.addAll(loadPolicies((File)dirIterator.next(), 
					getPolicyFileFilter(), policyFinder));
		}
    }
    
}
