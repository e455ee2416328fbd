package nbi.xmlsec.xacml.profile.rbac;

import com.sun.xacml.AbstractPolicy;
import com.sun.xacml.Indenter;
import com.sun.xacml.ParsingException;
import com.sun.xacml.Policy;
import com.sun.xacml.PolicySet;
import com.sun.xacml.finder.PolicyFinder;
import com.sun.xacml.finder.PolicyFinderModule;
import com.sun.xacml.finder.PolicyFinderResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import nbi.util.ReflectionUtil;
import nbi.util.StringUtil;
import nbi.xmlsec.configuration.util.ConfigurationUtil;
import nbi.xmlsec.xacml.profile.rbac.finder.RBACPolicyFinderModule;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConversionException;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.AndFileFilter;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.NameFileFilter;
import org.apache.commons.io.filefilter.NotFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.log4j.Logger;

public class PolicyManager {
	static Logger logger = Logger.getLogger(PolicyManager.class);
	private Configuration configuration;
	
	/**
	 * The {@linkplain PolicyFinder} holding the configured {@link PolicyFinderModule}s.
	 */
	PolicyFinder policyFinder;

	/**
	 * The configurations the {@link PolicyFinderModule}s were built with; {@link #setPolicyBaseDir(String)} updates them.
	 */
	List moduleConfigurations;

	/**
	 * Creates a new instance of {@linkplain PolicyManager} with a specific configuration.
	 * @param configuration
	 * @throws Exception
	 */
	public PolicyManager(Configuration configuration) throws Exception {
		if (configuration == null) {
			throw new NullPointerException("configuration may not be null");
		}
		this.configuration = configuration;
		// Without a PolicyFinder[@class] entry, the plain com.sun.xacml.finder.PolicyFinder is
		// used.
		policyFinder = (PolicyFinder) ReflectionUtil.getInstance(
			configuration.getString("PolicyFinder[@class]", PolicyFinder.class.getName()));
		List<Configuration> subConfigurations = ConfigurationUtil.getSubsets(configuration, "PolicyFinder.PolicyFinderModule");		
		
		// At least one module is required; with none, construction fails before any module is set.
		if (subConfigurations.isEmpty()) {
			throw new ConversionException("No policy finder modules configured!");
		}		
		// instantiate the configured PolicyFinderModules and add them to policyFinder
		Iterator<Configuration> iter = subConfigurations.iterator();
		// A set drops modules equal to one already added and keeps no configuration order.
		HashSet policyFinderModules = new HashSet();
		moduleConfigurations = subConfigurations;
		while (iter.hasNext()) {
			Configuration subConfiguration = iter.next();
			// Modules without their own [@policyBaseDir] get the manager's value as it is now.
			// Later setPolicyBaseDir calls replace the value of every module.
			if (!subConfiguration.containsKey("[@policyBaseDir]")) {
				// add policyBaseDir to subconfiguration of every PolicyFinderModule
				subConfiguration.addProperty("[@policyBaseDir]",getPolicyBaseDir());
			}
			// The class named by [@class] is built with subConfiguration as its single
			// Configuration argument.
			PolicyFinderModule policyFinderModule = (PolicyFinderModule) ReflectionUtil.getInstance(
				subConfiguration.getString("[@class]"), 
				Configuration.class, subConfiguration);
			policyFinderModules.add(policyFinderModule );
			logger.debug("PolicyFinderModule " + subConfiguration.getString("[@class]") + " addded.");			
		}
		policyFinder.setModules(policyFinderModules);
	}
	
	/**
	 * Writes a {@link AbstractPolicy} to the file given by its {@link Identifier} below {@link #getPolicyBaseDir()}.
	 * @param abstractPolicy
	 * @throws ParsingException
	 * @throws IOException 
	 */
	public void write(AbstractPolicy abstractPolicy) throws ParsingException, IOException {
		if (abstractPolicy == null) {
			throw new NullPointerException("policy must not be null");
		}
		// The path comes from the policy id alone, the same way exists and remove resolve it, so
		// all three agree on one file per identifier.
		File policyFile = Identifier.getInstance(abstractPolicy.getId()).toFile(getPolicyBaseDir());
		// The mkdirs result is ignored; if the folder is still missing, FileOutputStream fails
		// with FileNotFoundException. An existing file is overwritten.
		new File(policyFile.getParent()).mkdirs();
		FileOutputStream out = new FileOutputStream(policyFile);
		abstractPolicy.encode(out, new Indenter());
		out.flush();
		out.close();
	}
	
	/**
	 * Looks up the policy for the given {@link Identifier} and writes it below {@link #getPolicyBaseDir()}.
	 * @param identifier
	 * @throws ParsingException
	 * @throws IOException
	 */
	public void write(Identifier identifier) throws ParsingException, IOException {
		if (identifier == null) {
			throw new NullPointerException("identifier must not be null");
		}
		// Writes whatever the PolicyFinder returns now. An unknown identifier ends in a
		// ParsingException and nothing is written.
		write(findPolicy(identifier));
	}
	
	/**
	 * Test for the existance of a {@link AbstractPolicy}
	 * @param identifier
	 * @return
	 */
	public boolean exists(Identifier identifier) {
		if (identifier == null) {
			throw new NullPointerException("identifier must not be null");
		}
		// Only checks the file below the base directory; the PolicyFinder is not consulted.
		return identifier.toFile(getPolicyBaseDir()).exists();
	}

	/**
	 * Test for the existance of a {@link AbstractPolicy}
	 * @param policy
	 * @return
	 * @throws ParsingException
	 */
	public boolean exists(AbstractPolicy policy) throws ParsingException {
		if (policy == null) {
			throw new NullPointerException("policy must not be null");
		}
		return exists(Identifier.getInstance(policy.getId()));
	}
	
	/**
	 * Remove a specific file based on a given {@linkplain AbstractPolicy}
	 * @param abstractPolicy
	 * @return
	 * @throws ParsingException
	 */
	public boolean remove(AbstractPolicy abstractPolicy) throws ParsingException {
		if (abstractPolicy == null) {
			throw new NullPointerException("policy must not be null");
		}
		File toFile =  Identifier.getInstance(abstractPolicy.getId()).toFile(getPolicyBaseDir());
		// Also false when no such file exists.
		return toFile.delete();
	}

	/**
	 * Remove a specific file based on a given {@linkplain Identifier}
	 * @param identifier
	 * @return
	 * @throws ParsingException
	 */
	public boolean remove(Identifier identifier) throws ParsingException {
		if (identifier == null) {
			throw new NullPointerException("identifier must not be null");
		}
		return identifier.toFile(getPolicyBaseDir()).delete();
	}

	/**
	 * Removes all files (policy) from domain 
	 * @param domain
	 * @return false if the directory could not be deleted
	 */
	public boolean removeDomain(String domain) {
		boolean retVal = true;
		try {
			// FileUtils.deleteDirectory returns quietly when the folder does not exist, so a
			// missing domain still gives true.
			FileUtils.deleteDirectory(new File(this.getPolicyBaseDir() + File.separator + domain));
		} catch (IOException ioe) {
			retVal = false;
		}
		return retVal;
	}
	
	/**
	 * Generates a {@linkplain File} object for the given domain and type<br/>  
	 * @param domain
	 * @param type
	 * @return
	 */
	protected File getDirectoryPath(String domain, String type) {
		// E.g. base "pol", domain "d" and type "T" give pol/d/T; a null or empty domain gives
		// pol/T.
		StringBuffer path = new StringBuffer(getPolicyBaseDir());
		if (domain != null && domain.length() > 0) {
			path.append(File.separator + domain);
		}
		path.append(File.separator + type);
		return new File(path.toString());
	}

	/**
	 * Return all (non 'CVS') subdirectiories of {@link #getPolicyBaseDir()}
	 * @return {@linkplain List}{@literal <}{@linkplain String}{@literal >}
	 */
	public List getDomains() {
		
		// The base directory must exist and be a directory; otherwise list returns null and
		// Arrays.asList throws NullPointerException. Only names are returned, as a fixed-size list
		// in file system order.
		NameFileFilter excludeCvsFilterName = new NameFileFilter("CVS");
		IOFileFilter excludeCvsFilter = new NotFileFilter(excludeCvsFilterName); 
		IOFileFilter filefilter = new AndFileFilter(DirectoryFileFilter.INSTANCE,excludeCvsFilter);
		File directory = new File(getPolicyBaseDir());
		String fileArray[] = directory.list(filefilter);
		
		return Arrays.asList(fileArray);
	}
	
	/**
	 * Loads all policies from the directory of the given domain and type.
	 * @param domain (may be null)
	 * @param type
	 * @return {@linkplain List}{@literal <}{@linkplain AbstractPolicy}{@literal >}
	 */
	public List getPolicies(String domain, String type) {
		return RBACPolicyFinderModule.loadPolicies(getDirectoryPath(domain, type), getPolicyFileFilter(), getPolicyFinder());
	}
	
	/**
	 * A list of the identifiers of all policies of the given domain and type.
	 * 
	 * @param domain
	 * @param type
	 * @return {@linkplain List}{@literal <}{@linkplain Identifier}{@literal >}
	 */
	public List getIdentifiers(String domain, String type) {
		// Policies whose id is not a valid Identifier are logged and skipped, so this list can be
		// shorter than getPolicies.
		Iterator<AbstractPolicy> poli  = getPolicies(domain, type).iterator();
		List retVal = new ArrayList();
		while(poli.hasNext()) {
			try {
				retVal.add(Identifier.getInstance(poli.next().getId()));
			} catch (ParsingException e) {
				logger.error(e.getMessage());
			}
		}
		return retVal;
	}
	
	/**
	 * Returns the policy identified by {@linkplain Identifier}, looked up via the {@linkplain PolicyFinder}.
	 * @param identifier
	 * @return {@linkplain AbstractPolicy}
	 */
	public AbstractPolicy findPolicy(Identifier identifier) throws ParsingException {
		// All finder modules are re-initialized on every lookup.
		initPolicyFinder();
		PolicyFinderResult found = policyFinder.findPolicy(identifier.toURI(), 0);
		AbstractPolicy policy = found.getPolicy();
		// The message carries the finder's status, e.g. "Unable to load <id>." followed by a line
		// "Reason: <status message>".
		if (policy == null) {
			StringBuffer message = new StringBuffer();
			message.append("Unable to load ");
			message.append(identifier.toString());
			message.append(".");
			message.append(StringUtil.lineSeparator);
			message.append("Reason: ");
			message.append(found.getStatus().getMessage());
			throw new ParsingException(message.toString());
		}
		return policy;
	}

	/**
	 * Returns the RolePolicySet identified by a {@link RolePolicySetIdentifier}
	 * @param domain
	 * @param id
	 * @return
	 * @throws ParsingException
	 */
	public RolePolicySet findRolePolicySet(String domain, String id) throws ParsingException {
		// Throws ClassCastException when the stored policy is not a PolicySet.
		return new RolePolicySet((PolicySet) findPolicy(new RolePolicySetIdentifier(domain, id)));
	}
	
	/**
	 * Returns the RoleAssignmentPolicySet identified by a {@link RoleAssignmentPolicySetIdentifier}
	 * @param domain
	 * @return
	 * @throws ParsingException
	 */
	public RoleAssignmentPolicySet findRoleAssignmentPolicySet(String domain) throws ParsingException {
		// The domain doubles as the id, so there is one role assignment set per domain.
		return new RoleAssignmentPolicySet((PolicySet) findPolicy(new RoleAssignmentPolicySetIdentifier(domain, domain)));
	}
	
	/**
	 * Returns the RoleAssignmentPolicy identified by a {@link RoleAssignmentPolicyIdentifier}
	 * @param domain
	 * @param id
	 * @return
	 * @throws ParsingException
	 */
	public RoleAssignmentPolicy findRoleAssignmentPolicy(String domain, String id) throws ParsingException {
		return new RoleAssignmentPolicy((Policy) findPolicy(new RoleAssignmentPolicyIdentifier(domain, id)));
	}
	
	public PermissionPolicySet findPermissionPolicySet(String domain, String id) throws ParsingException {
		return new PermissionPolicySet((PolicySet) findPolicy(new PermissionPolicySetIdentifier(domain, id)));
	}
	
	public PermissionPolicy findPermissionPolicy(String domain, String id) throws ParsingException {
		return new PermissionPolicy((Policy) findPolicy(new PermissionPolicyIdentifier(domain, id)));
	}
	
	
	/**
	 * Calls {@link com.sun.xacml.finder.PolicyFinder#init()}
	 */
	public void initPolicyFinder() {
		getPolicyFinder().init();
	}

	/**
	 * @return {@linkplain PolicyFinder}
	 */
	public PolicyFinder getPolicyFinder() {
		return policyFinder;
	}

	/**
	 * @param policyFinder {@linkplain PolicyFinder}
	 */
	public void setPolicyFinder(PolicyFinder policyFinder) {
		this.policyFinder = policyFinder;
	}

	/**
	 * @param policyBaseDir {@link String}
	 */
	public void setPolicyBaseDir(String policyBaseDir) {
		// Replaces the configured value, also in the modules, which copied the base directory in
		// the constructor, so that lookups read where the manager writes.
		this.configuration.setProperty("[@policyBaseDir]", policyBaseDir);
		Iterator iter = moduleConfigurations.iterator();
		while (iter.hasNext()) {
			((Configuration) iter.next()).setProperty("[@policyBaseDir]", policyBaseDir);
		}
	}

	/**
	 * @return {@link String} 
	 * @see {@link #configuration}
	 */
	public String getPolicyBaseDir() {
		// Defaults to the process working directory.
		return this.configuration.getString("[@policyBaseDir]","."); // default current dir
	}
	
	/**
	 * Instance of {@link IOFileFilter} - See {@link RBACPolicyFinderModule#getFileFilter}
	 * @return {@link IOFileFilter} 
	 * @see {@link #configuration}
	 */
	public IOFileFilter getPolicyFileFilter() {
		return RBACPolicyFinderModule.getFileFilter(this.configuration, TrueFileFilter.INSTANCE);
	}
}
