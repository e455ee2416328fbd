package nbi.xmlsec.xacml.profile.rbac.finder;

import com.sun.xacml.AbstractPolicy;
import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.MatchResult;
import com.sun.xacml.ParsingException;
import com.sun.xacml.ctx.Status;
import com.sun.xacml.finder.PolicyFinder;
import com.sun.xacml.finder.PolicyFinderModule;
import com.sun.xacml.finder.PolicyFinderResult;
import com.sun.xacml.finder.impl.FilePolicyModule;

import java.io.File;
import java.io.FileFilter;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import nbi.util.FileUtil;
import nbi.xmlsec.xacml.profile.rbac.Identifier;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.log4j.Logger;

/**
 * Generic policy finder module for RBAC profile.<br>
 * <i>Configuration for RBACPolicyFinderModule Configuration load as such:</i>
 * <pre> {@code
&lt;module class="nbi.xmlsec.xacml.profile.rbac.finder.RBACPolicyFinderModule">
  &lt;RBACPolicyFinderModule policyBaseDir="${xacml.root.dir}/rbac" domain="*"/>
&lt;/module>
  }</pre>
 * Policy files are loaded from every subdirectory of policyBaseDir.
 */
public class RBACPolicyFinderModule extends PolicyFinderModule {

	private static final Logger logger = Logger.getLogger(RBACPolicyFinderModule.class);

	protected PolicyFinder policyFinder = null;
	protected Configuration configuration = null;
	/**
	 * Filled only by init. Before init, findPolicy(EvaluationCtx) finds nothing and returns an
	 * empty result.
	 */
	protected Set policies = null;
	        
	/**
     * Constructor that uses a configuration, it sets needed configurations to load policies
     * @param config
     */
    public RBACPolicyFinderModule(Configuration config) {
        this.configuration = config;
        // A HashSet gives findPolicy no fixed scan order. Order does not change the outcome,
        // because a second match is an error wherever it falls.
        this.policies = new HashSet();
    }

    /**
     * Load XACML policy files from directory that filter by fileFilter.
     * Files that fail to parse are skipped; returns an empty list when
     * nothing is loaded or the given file is not a directory.
     * @param dir
     * @param fileFilter
     * @param finder
     * @return
     */
    public static List loadPolicies(File dir, IOFileFilter fileFilter, 
    		PolicyFinder finder) {
    	logger.debug("loadPolicies from "+dir+".");
    	List policies = new ArrayList();
    	
    	// A missing path or a plain file returns the empty list rather than an error.
    	if (dir.isDirectory()) {
    		// get list of policies from the specified directory
            File [] fileList = dir.listFiles((FileFilter) fileFilter);
            AbstractPolicy newPolicy = null;
            for (int i = 0; i < fileList.length; i++) {
                newPolicy = FilePolicyModule.loadPolicy(
                		fileList[i].toString(), finder);
                // A null means the file could not be loaded. It is logged at debug level only, and
                // the remaining files are still tried.
                if (newPolicy == null) {
                	logger.debug("Error loading policy file "+
                			fileList[i].toString());
                } else {
                	logger.debug("Policy file "+fileList[i].toString()+" loaded.");
                	policies.add(newPolicy);
                }
            }
    	}
    	return (policies);
    }
  
    /**
     * Create filter, <br/>
     * if param <i>SuffixFileFilter</i> configuration is not empty (has list of suffixes) <br/>
     * it creates a SuffixFileFilter with SuffixFileFilter suffixes, <br/>
     * else it returns the filter passed by parameter.
     * @param filterConfig
     * @param defaultFilter
     * @return
     */
    public static IOFileFilter getFileFilter(Configuration filterConfig, 
    		IOFileFilter defaultFilter) {
    	IOFileFilter filter = defaultFilter;
    	// A missing key gives an empty list, so the default filter stays. With the entries ".xml"
    	// and ".pol", only names ending in one of those are accepted.
    	List suffixes = filterConfig.getList("SuffixFileFilter");
    	if (!suffixes.isEmpty()) {
    		filter = new SuffixFileFilter(suffixes);
    	}
    	return (filter);
    }
    
	/**
     * Initialize this PolicyFinderModule. 
     * Load policyset from every subdirectory of policyBaseDir.
     *
     * @param finder the <code>PolicyFinder</code> that this module should
     *               use if it needs to create any sub-finders to help in
     *               its searches.
     */
    public void init(PolicyFinder finder) {
    	this.policyFinder = finder;
    	    	
    	// Policies from every directory go into one set. If policies in two domains both match a
    	// request, findPolicy reports an error.
    	Iterator dirIterator = FileUtil.findSubDirectories(
    			new File(getPolicyBaseDir())).iterator();
    	while (dirIterator.hasNext()) {
			policies.addAll(loadPolicies((File)dirIterator.next(), 
					getPolicyFileFilter(), policyFinder));
		}
    }

    /**
     * Finds a matching policy.  This will return an error if more than one
     * applicable policy is found.
     *
     * @param context the representation of the request data
     *
     * @return if a single policy is found, a PolicyFinderResult with that
     *         policy, otherwise an empty PolicyFinderResult or one with an
     *         error Status
     */
    public PolicyFinderResult findPolicy(EvaluationCtx context)  {
        AbstractPolicy selectedPolicy = null;

        // iterate through all the policies we currently have loaded
        Iterator it = policies.iterator();
        while (it.hasNext()) {
            AbstractPolicy policy = (AbstractPolicy)(it.next());

            // see if it applies to this request
            MatchResult match = policy.match(context);
            int result = match.getResult();
            
            // if we got an INDETERMINATE then we have an error.  See
            // the comments in AbstractPolicy.match() as to why this
            // is the correct response to the INDETERMINATE result.

            if (result == MatchResult.INDETERMINATE) {
            	return new PolicyFinderResult(match.getStatus());
            }

            // if the target matched, then this policy is essentially
            // applicable to the request and should be used, so save
            // it and see if there are any conflicts
            if (result == MatchResult.MATCH) {
                // A second MATCH ends the search with a processing error. At most one loaded
                // policy may match a given request.
                if (selectedPolicy != null) {
                    // error: too many top level policies matched
                	List code = new ArrayList();
                	code.add(Status.STATUS_PROCESSING_ERROR);
                	Status status = new Status(code, 
                			"too many applicable top-level policies");
                    return new PolicyFinderResult(status);
                }

                selectedPolicy = policy;
            }
        }

        // if we found a policy, return it
        if (selectedPolicy != null)
            return new PolicyFinderResult(selectedPolicy);
        else
            return new PolicyFinderResult();
    }
    
    /** 
     * This is always true.
     * 
     * @return true
     */
    public boolean isRequestSupported() { 
        return true; 
    }

    /** This is always true.
     * 
     * @return true
     */
    public boolean isIdReferenceSupported() { 
        return true; 
    }

    /**
     * Status takes a list of codes, so the single code is wrapped in a one-element list.
     */
    protected PolicyFinderResult createErrorResult(String statusCode, 
    		String message) {
        List code = new ArrayList(1);
        code.add(statusCode);
        return new PolicyFinderResult(new Status(code, message));    	
    }
    /**
     * Tries to find a policy via an idReference instance, loading it from
     * the file the identifier maps to under policyBaseDir.
     *
     * @param idReference an identifer for a policy
     * @param type the type of reference, either POLICY_REFERENCE or
     *             POLICYSET_REFERENCE
     *
     * @return the policy found, or an error <code>PolicyFinderResult</code>
     *         if the policy could not be loaded or the identifier is unknown
     */
    public PolicyFinderResult findPolicy(URI idReference, int type) {
	PolicyFinderResult policyResult = new PolicyFinderResult();
    	try {
    		// An identifier that getInstance cannot map throws ParsingException, which is reported
    		// below as an unknown identifier.
    		Identifier idRef = Identifier.getInstance(idReference);
    		// The file is read and parsed on every call. Referenced policies are never added to
    		// policies.
    		AbstractPolicy newPolicy = FilePolicyModule.loadPolicy(
    				idRef.toFile(getPolicyBaseDir()).toString(), policyFinder);
    		if (newPolicy != null) {
    			policyResult = new PolicyFinderResult(newPolicy);
    		} else {
    			// error
    			policyResult = createErrorResult(
    					Status.STATUS_PROCESSING_ERROR, 
    					"Policy "+idReference.toString()+"not found at "+
        					idRef.toFile(getPolicyBaseDir()).toString());
    		}
    	} catch (ParsingException pe) {
    		policyResult = createErrorResult(
    				Status.STATUS_PROCESSING_ERROR, 
    				"Unknown policy identifier"+": "+idReference.toString());
    	}
        return (policyResult);
    }

    /**
     * Utility method to get the config property policyBaseDir
     * @return
     */
    public String getPolicyBaseDir() {
    	// If the attribute is missing, this falls back to ".", which resolves against the working
    	// directory.
    	return (configuration.getString("[@policyBaseDir]", "."));
    }

    /**
     * Utility method to set the config property policyBaseDir
     * @param policyBaseDir
     */
    public void setPolicyBaseDir(String policyBaseDir) {
    	// addProperty adds a value rather than replacing one, and getString returns the first
    	// value. A policyBaseDir already present therefore stays in effect.
    	configuration.addProperty("[@policyBaseDir]", policyBaseDir);
    }

    /**
     * Utility method to get the config property domain
     * @return
     */
    public String getDomain() {
    	// If the attribute is missing, this falls back to ".", which puts the domain path level on
    	// the base directory itself.
    	return (configuration.getString("[@domain]", "."));
    }

    /**
     * Utility method to set the config property domain
     * @param domain
     */
    public void setDomain(String domain) {
    	// Like setPolicyBaseDir, this adds a value, so a domain already configured is still the
    	// one returned.
    	configuration.addProperty("[@domain]", domain);
    }
    
    /**
     * Utility method to get the policy file filter, use suffixes list from
     * getFileFilter utility method, by default accept all files
     * @return
     */
    public IOFileFilter getPolicyFileFilter() {
    	// The filter is rebuilt from the configuration on each call. Without SuffixFileFilter
    	// entries, every file in a directory is loaded.
    	return (RBACPolicyFinderModule.getFileFilter(configuration, 
    			TrueFileFilter.INSTANCE));
    }

}
