/*
 * Command-line tool that edits role-based XACML policy files kept under a policy base directory,
 * using a PolicyManager created by reflection for lookups, listings, deletions and the base
 * directory. main configures logging, reads config.xml and builds a RoleManager from the
 * RoleManager subset, then doCmd parses the arguments against the static options and runs help,
 * list, add or remove according to the first action flag found. Each add or remove path loads the
 * RolePolicySet or the domain's RoleAssignmentPolicySet for the -D domain and -R role, creating a
 * new one in memory when the lookup fails to parse. It then changes that object and encodes it
 * back to the base directory. The constructor has to run before doCmd(String[]) because it fills
 * the shared static options table.
 */
package nbi.xmlsec.xacml.profile.rbac;

import com.sun.xacml.ParsingException;
import com.sun.xacml.UnknownIdentifierException;
import com.sun.xacml.cond.Apply;
import com.sun.xacml.cond.FunctionTypeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.LogManager;

import nbi.util.ReflectionUtil;
import nbi.util.StringUtil;
import nbi.xmlsec.xacml.builder.ConditionTypeBuilder;
import nbi.xmlsec.xacml.util.SyntaxScheme;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.ConfigurationFactory;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

/**
* The RoleManager directly manipulates the physical RolePolicySet files and
* RoleAssignmentPolicySet files on the file system. It offers all the features
* needed to manage these policy files.
* <p>
* All required options are defined and the methods for the service methods are
* provided. Further the entry method is defined here.
*/
public class RoleManager {
	/**
	 * Class-wide log4j logger; main logs configuration errors to it and getUserCertificates logs
	 * unreadable certificate files at debug level.
	 */
	static Logger logger = Logger.getLogger(RoleManager.class);

	/**
	 * RoleManager subset of the configuration; it supplies the PolicyManager class name and
	 * settings and holds the defaultDomain attribute.
	 */
	private Configuration configuration;
	/**
	 * All file-system lookups, listings, deletions and the base directory go through this object,
	 * while writes go through encode on the policy set objects themselves.
	 */
	private PolicyManager polMgr;
	/**
	 * Static, so it is shared by all instances and replaced by each initOptions call; the last
	 * table built is the one doCmd(String[]) parses against and help prints.
	 */
	private static Options options; // access the options from an instance

	/**
	* Do everything necessary to setup access to the file system.
	*/
	public RoleManager(Configuration config) throws Exception {
		this.configuration = config;
		// The class named by the class attribute of the PolicyManager element is created through
		// ReflectionUtil with a constructor taking a Configuration, and is passed the
		// PolicyManager subset; the cast throws ClassCastException if that class is not a
		// PolicyManager.
		this.polMgr = (PolicyManager)ReflectionUtil.getInstance(config.getString("PolicyManager[@class]"),
			Configuration.class,
			config.subset("PolicyManager"));
		// Called once here, before any command can reach a find or list method of polMgr.
		this.polMgr.initPolicyFinder();
		// Building the options here makes the static table ready before doCmd(String[]) parses
		// against it.
		this.initOptions();
	}

	/**
	 * The base directory lives in the PolicyManager, so a --policyBaseDir value applied in doCmd
	 * is what this getter returns afterwards.
	 */
	public String getPolicyBaseDir() {
		return this.polMgr.getPolicyBaseDir();
	}
	public void setPolicyBaseDir(String dir) {
		this.polMgr.setPolicyBaseDir(dir);
	}

	public String getDefaultDomain() {
		// Falls back to "." when the configuration has no defaultDomain attribute, so the result
		// is never null.
		return this.configuration.getString("[@defaultDomain]",".");
	}
	public void setdefaultDomain(String domain) {
		// Writes under the same defaultDomain attribute key that getDefaultDomain reads.
		this.configuration.addProperty("[@defaultDomain]",domain);
	}

	/**
	 * Returns the single -D value, or the configured default domain when -D is absent; every
	 * handler gets its domain through this method.
	 */
	public String getDomainParameter(CommandLine cmdLine ) {
		String domain=null;

		if(cmdLine.hasOption("D")==true) {
			// 'D' options exists get its value
			domain=cmdLine.getOptionValue("D");

		}else {
			domain=this.getDefaultDomain( );
		}

		return domain;
	}

	/**
	 * Returns null when -R is absent, and callers such as getRolePolicySet pass that null on
	 * unchanged.
	 */
	public String getRoleParameter(CommandLine cmdLine) {
		String roleLabel=null;

		if(cmdLine.hasOption("R")==true) {
			// 'R' options exists get its value
			roleLabel=cmdLine.getOptionValue("R");
		}
		return roleLabel;
	}

	/**
	 * -P accepts several values; all labels are returned in command-line order, or null when the
	 * option is absent.
	 */
	public String[] getPermissionPolicyParameter(CommandLine cmdLine) {
		String[] permissionPolicyLabels=null;
		if(cmdLine.hasOption("P")==true) {
			// 'P' options exists get its value
			permissionPolicyLabels=cmdLine.getOptionValues("P");
		}


		return permissionPolicyLabels;
	}

	/**
	 * -p accepts several values; all labels are returned in order, or null when the option is
	 * absent.
	 */
	public String[] getPermissionParameter(CommandLine cmdLine) {
		String[] permissionLabels=null;
		if(cmdLine.hasOption("p")==true) {
			// 'p' options exists get its value
			permissionLabels=cmdLine.getOptionValues("p");
		}

		return permissionLabels;
	}

	/**
	 * For each -P label, reuses the PermissionPolicy the role set already holds for the domain and
	 * otherwise makes a new empty one, so later edits change the existing object where there is
	 * one. Example: with -P a b where only a exists, the result is [existing a, new b]; without -P
	 * it is empty.
	 */
	public List getPermissionPolicies(RolePolicySet rolePolSet, CommandLine cmdLine ) {
		List ppolList = new ArrayList();
		String domain = this.getDomainParameter(cmdLine);

		String[] ppolLabels = this.getPermissionPolicyParameter(cmdLine);

		if(ppolLabels!=null) {
			for (int i = 0 ; i < ppolLabels.length ; i++ ) {
				PermissionPolicy ppol = rolePolSet.searchPermissionPolicy(domain, ppolLabels[i]);
				if( ppol == null )	{
					ppol = new PermissionPolicy( domain, ppolLabels[i] );
				}
				ppolList.add(ppol);
			}
		}
		return ppolList;
	}

	/**
	 * Each -U path is read as an X.509 certificate; missing files and files that are not valid
	 * certificates are logged at debug level and skipped. The list can therefore be shorter than
	 * the argument list, and it is empty when -U is absent.
	 */
	public List getUserCertificates(CommandLine cmdLine) {
		List userCertList=new ArrayList();
		String[] usernamesCert=null;
		if(cmdLine.hasOption("U")==true) {

			usernamesCert=cmdLine.getOptionValues("U");
			for (int i=0; i<usernamesCert.length; i++) {
				try {

					// The cast holds because the factory is requested for the X.509 type.
					userCertList.add((X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(new FileInputStream(usernamesCert[i])));

				}
				catch(CertificateException cex) {
					logger.debug("Error reading certificate from file "+usernamesCert[i]+"."+StringUtil.lineSeparator+"Reason:"+cex.getMessage());
				}
				catch(FileNotFoundException fnfex) {
					logger.debug("Error reading certificate from file "+usernamesCert[i]+"."+StringUtil.lineSeparator+"Reason:"+fnfex.getMessage());
				}
			}

		}
		return userCertList;
	}

	//////////////////////////////////////////
	// get RolePolicySet from filesystem given a commandline
	protected RolePolicySet getRolePolicySet(CommandLine cmdLine) {
		// Loads the RolePolicySet for the domain and -R role. A ParsingException from the lookup
		// is treated as absence and yields a new empty set, which exists only in memory until a
		// caller encodes it.
		RolePolicySet rolePolSet = null;
		String domainLabel = null;
		String roleLabel = null;

		domainLabel=this.getDomainParameter(cmdLine);
		roleLabel=this.getRoleParameter(cmdLine);

		try {
			// try to load existing rolePolicySet
			rolePolSet=this.polMgr.findRolePolicySet(domainLabel,roleLabel);
		}
		catch(ParsingException pex) {
			// The new set starts empty; callers add to it and encode it, which creates the file.
			rolePolSet=new RolePolicySet(domainLabel,roleLabel);
		}

		return rolePolSet;
	}

	/**
	 * The lookup uses only the domain label, so there is one RoleAssignmentPolicySet per domain,
	 * shared by all of its roles. When the lookup fails to parse, a new set is built with the
	 * domain label for both of its parameters and is given a RoleAssignmentPolicy for the -R role.
	 */
	protected RoleAssignmentPolicySet getRoleAssignmentPolicySet(CommandLine cmdLine) {
		RoleAssignmentPolicySet rolePolAssPolSet=null;
		String domainLabel=null;
		String roleLabel=null;

		domainLabel=this.getDomainParameter(cmdLine);
		roleLabel=this.getRoleParameter(cmdLine);

		try {
			// find existing RoleAssignmentPolicySet
			rolePolAssPolSet=this.polMgr.findRoleAssignmentPolicySet(domainLabel);
		}
		catch(ParsingException pex) {
			// create new RoleAssignment
			rolePolAssPolSet=new RoleAssignmentPolicySet(domainLabel,domainLabel);
			rolePolAssPolSet.add(new RoleAssignmentPolicy(domainLabel,roleLabel));
		}
		return rolePolAssPolSet;
	}

	/**
	 * Searches the role set with a PermissionPolicySetIdentifier built from domain and role; when
	 * nothing matches, a new set is returned but not added to rolePolSet.
	 */
	protected PermissionPolicySet getPermissionPolicySet(RolePolicySet rolePolSet, CommandLine cmdLine) {
		PermissionPolicySet ppolSet=null;
		String domainLabel=null;
		String roleLabel=null;

		domainLabel=this.getDomainParameter(cmdLine);
		roleLabel=this.getRoleParameter(cmdLine);

		ppolSet=(PermissionPolicySet)rolePolSet.search(new PermissionPolicySetIdentifier(domainLabel,roleLabel));

		if(ppolSet==null) {
			// no such PermissionPolicySet exists, creating new
			ppolSet=new PermissionPolicySet(domainLabel,roleLabel);
		}

		return ppolSet;
	}


	//////////////////////////////////////////
	//////////////////////////////////////////
	// get specific sub items like Assigment,
	// PermissionPolicy or Permission objects
	protected Assignment getAssignment(RoleAssignmentPolicySet rolePolAssPolSet, CommandLine cmdLine) {
		// Finds the -R role's Assignment by role label only. When there is none, a new Assignment
		// whose value identifier names the domain and role is created and added to the set at
		// once, so the caller always gets an object the set already holds.
		Assignment ass=null;

		String domainLabel=null;
		String roleLabel=null;

		domainLabel=this.getDomainParameter(cmdLine);
		roleLabel=this.getRoleParameter(cmdLine);

		ass=rolePolAssPolSet.searchAssignment(roleLabel);
		if(ass==null) {
			// assignment doesn't exists
			// create new assignment
			ass=new Assignment(domainLabel,roleLabel,new RoleValueIdentifier(domainLabel,roleLabel));
			// add to RoleAssignmentPolicySet
			rolePolAssPolSet.add(ass);
		}

		return ass;
	}

	/**
	 * For each -p label, returns the permission already in ppol or a new one whose effect comes
	 * from -d. An existing permission keeps its effect here, and doAddPermissionToPermissionPolicy
	 * sets the effect again afterwards.
	 */
	protected List getPermissions(PermissionPolicy ppol, CommandLine cmdLine) {
		List permList = new ArrayList();
		Permission perm = null;

		if(cmdLine.hasOption("p")==true) {
			String[] permLabels=cmdLine.getOptionValues("p");
			for (int i = 0 ; i < permLabels.length ; i++ ) {
				perm = ppol.searchPermission( permLabels[i] );
				if( perm == null ) {
					perm = new Permission( this.getDomainParameter(cmdLine), permLabels[i], this.getPermissionEffectParameter(cmdLine) );
				}
				permList.add(perm);
			}
		}

		return permList;
	}


	//////////////////////////////////////
	// get parameters from the commandline
	public boolean getPermissionEffectParameter(CommandLine cmdLine) {
		// Returns true when -d is absent and false when -d is given. Callers pass the result to
		// setPermit, so true means permit.
		boolean permit = true;
		if(cmdLine.hasOption("d")) {
			permit=false;
		}
		return permit;
	}

	//////////////////////////////////////////////
	// built options for commandline parsing
	private void initOptions() {
		// A fresh Options object replaces the static table on every call, so repeated calls do not
		// register options twice.
		options = new Options();
		// The four action flags form one group, so a command line with more than one of them fails
		// to parse.
		OptionGroup cmdOptions = new OptionGroup();

		cmdOptions.addOption(new Option("l", "list", false, "list policy items"));
		cmdOptions.addOption(new Option("a", "add", false, "add/update policy items"));
		cmdOptions.addOption(new Option("r", "remove", false, "remove policy items"));
		cmdOptions.addOption(new Option("h", "help", false, "print this message"));

		// adding the action command options to the option oneOf group list
		this.options.addOptionGroup(cmdOptions);

		// tokenlist options
		this.options.addOption(OptionBuilder.withLongOpt("policyBaseDir").withDescription("specifies the policy base directory").withValueSeparator('=').hasArg().create());
		// -d takes no argument; it only turns permissions to deny through
		// getPermissionEffectParameter and clears the permit rule in doAddPermissionPolicyToRole.
		this.options.addOption(OptionBuilder.withLongOpt("Deny").withDescription("Sets Permission’s effect to deny or sets the combining algorithm of a PermissionPolicy or PermissionPolicySet to deny-overrides").create("d"));
		// -D takes exactly one argument despite the label-list wording; only the options built
		// with hasArgs accept several values.
		this.options.addOption(OptionBuilder.withLongOpt("Domain").withDescription("specifies at least one domains").hasArg(true).withArgName("<label list>").create("D"));
		this.options.addOption(OptionBuilder.withLongOpt("PermissionPolicy").withDescription("specifies at least one PermissionPolicy").hasArgs().withArgName("<label list>").create("P"));
		this.options.addOption(OptionBuilder.withLongOpt("Permission").withDescription("specifies at least one piece of Permission").hasArgs().withArgName("<label list>").create("p"));
		// The single -C value is parsed by SyntaxScheme when a condition is added; on removal,
		// only the presence of -C matters.
		this.options.addOption(OptionBuilder.withLongOpt("Condition").withDescription("specifies the Condition of a piece of Permission").hasArg().withArgName("<syntax scheme(<datatype-func[value1,value2,...]>)>").create("C"));
		// -R takes a single value, so one command always acts on a single role.
		this.options.addOption(OptionBuilder.withLongOpt("Role").withDescription("specifies at least one role").hasArg(true).withArgName("<label list>").create("R"));
		this.options.addOption(OptionBuilder.withLongOpt("User").withDescription("specifies at least one path to an X.509 certificate file").hasArgs().withArgName("<certificate file list>").create("U"));
		this.options.addOption(OptionBuilder.withLongOpt("targetResource").withDescription("specifies at least one XACML resource target").hasArgs().withArgName("<datatype- matchfunc[value]>").create("y"));
		this.options.addOption(OptionBuilder.withLongOpt("targetAction").withDescription("specifies at least one XACML action target").hasArgs().withArgName("<datatype- matchfunc[value]>").create("z"));
	}

	//////////////////////////////////////////////
	// helper methods for messages
	private void printErrorMsg(String errorMsg, String reason) {
		// The message and its reason go to standard error on two lines.
		System.err.println(errorMsg+StringUtil.lineSeparator+"Reason: "+reason);
	}

	private void printMsg(String msg) {
		System.out.println(msg);
	}

	///////////////////////////////////////
	// helper to print a collection of
	// stuff to std- or errout
	private void printCollection(PrintStream out, Collection collection, String separator, String header) {
		// Output layout: a blank line, then the header underlined with one '=' per header
		// character, then the items joined by the separator with none after the last, then a line
		// break. Example: the header "Domains" gets seven '='. A null collection prints only the
		// header, and a null separator joins items directly.
		StringBuffer stringBuffer = new StringBuffer();

		stringBuffer.append(StringUtil.lineSeparator);
		if(header!=null) {
			stringBuffer.append(header+StringUtil.lineSeparator);
			for(int i=0; i<header.length(); i++) {
				stringBuffer.append("=");
			}
			stringBuffer.append(StringUtil.lineSeparator);
		}
		if(collection!=null) {
			Iterator iterator=collection.iterator();

			if(separator==null) {
				separator="";
			}

			while(iterator.hasNext()) {
				stringBuffer.append(iterator.next().toString());
				if(iterator.hasNext()==true) {
					stringBuffer.append(separator);
				}
			}
		}
		stringBuffer.append(StringUtil.lineSeparator);

		out.print(stringBuffer);
	}

	/**
	* Transforms a list of Identifier objects into
	* a list of labels.
	*/
	private List getLabels(List identifierList) {
		// Every element must be an Identifier, or the cast throws ClassCastException.
		List labels = new ArrayList();
		Iterator iter = identifierList.iterator();
		while(iter.hasNext()) {
			labels.add(((Identifier)iter.next()).getLabel());
		}
		return labels;
	}

	////////////////////////////
	// service methods
	private void doHelp(CommandLine cmdLine) {
		// Prints usage from the static options table, which doCmd rebuilds just before dispatch.
		HelpFormatter formatter=new HelpFormatter();
		formatter.printHelp("RoleManager", options);
	}

	private void doList(CommandLine cmdLine) {
		// The cases are tried in order: -R with -P, then -R alone, then -D, then all domains. So
		// -D together with -R lists the role in that domain, not the whole domain.
		String domainLabel = this.getDomainParameter(cmdLine);

		if(cmdLine.hasOption("R")==true && cmdLine.hasOption("P")) {
			// list PermissionPolicies of role
			List ppolList = new ArrayList();

			String[] ppolLabels = this.getPermissionPolicyParameter(cmdLine);
			// Each -P label is looked up through the PolicyManager, not the role set. Labels that
			// fail to parse or give null are left out, so the count in the header covers only the
			// policies found.
			for(int i=0; i<ppolLabels.length; i++) {
				// try to load PermissionPolicy
				try {
					PermissionPolicy ppol=this.polMgr.findPermissionPolicy(domainLabel,ppolLabels[i]);
					if(ppol!=null) {
						ppolList.add(ppol);
					}
				}
				catch (ParsingException pex) {
					;// ppol does not exists, but this is not an error here
				}
			}
			this.printCollection(System.out,ppolList,StringUtil.lineSeparator,"Role "+this.getRoleParameter(cmdLine)+" in Domain "+this.getDomainParameter(cmdLine)+" has "+ppolList.size()+" PermissionPolicies");
		}
		else if(cmdLine.hasOption("R")) {
			// list Assignments of role
			RoleAssignmentPolicySet rolePolAssPolSet=this.getRoleAssignmentPolicySet(cmdLine);

			List subjectLabels=new ArrayList();


			// Subjects are printed by their toString, and only when the set reports a non-null
			// assignment collection.
			if(rolePolAssPolSet.getAssignments()!=null) {
				Set assignments= rolePolAssPolSet.getAssignments();
				Iterator iterator=assignments.iterator();
				while(iterator.hasNext()) {
					Assignment assignment=(Assignment)iterator.next();
					// the set holds the assignments of every role in the domain,
					// so only the subjects of this role's assignment are added
					if(assignment.getSubjects() != null && assignment.getIdentifier().getLabel().equals(this.getRoleParameter(cmdLine))) {
						Iterator subiterator = assignment.getSubjects().iterator();
						while(subiterator.hasNext()) {
							subjectLabels.add(subiterator.next().toString());
						}
					}
				}
				this.printCollection(System.out,subjectLabels,StringUtil.lineSeparator,"Role "+this.getRoleParameter(cmdLine)+" in Domain "+this.getDomainParameter(cmdLine)+" has "+subjectLabels.size()+" Assignments");
			}

			// The role's permission policies are listed after the assignments, by label; a role
			// whose lookup failed to parse yields a new empty set here.
			RolePolicySet rolePolSet = this.getRolePolicySet(cmdLine);
			List permPolicyLabels=new ArrayList();


			if(rolePolSet.getPermissionPolicies()!=null) {
				for(Iterator iter=rolePolSet.getPermissionPolicies().iterator(); iter.hasNext();) {
					permPolicyLabels.add(((PermissionPolicy)iter.next()).getIdentifier().getLabel());
				}
				this.printCollection(System.out,permPolicyLabels,StringUtil.lineSeparator,"Role "+this.getRoleParameter(cmdLine)+" in Domain "+this.getDomainParameter(cmdLine)+" has "+rolePolSet.getPermissionPolicies().size()+" PermissionPolicies");
			}
		}
		else if(cmdLine.hasOption("D"))	{
			// list PermissionPolicySets given Domain label
			List assignPolicySetIdList=this.polMgr.getIdentifiers(this.getDomainParameter(cmdLine),RoleAssignmentPolicySetIdentifier.TYPEID);
			// The first list holds RoleAssignmentPolicySet identifiers and the second
			// RolePolicySet identifiers for the same domain; each is printed by label under its
			// own header.
			List rolePolicySetIdList=this.polMgr.getIdentifiers(this.getDomainParameter(cmdLine),RolePolicySetIdentifier.TYPEID);


			if(assignPolicySetIdList!=null) {
				List roleLabels=new ArrayList(assignPolicySetIdList.size());
				Iterator iterator=assignPolicySetIdList.iterator();
				while(iterator.hasNext()) {
					// Elements are cast to the identifier type requested for this list, so any
					// other type would throw ClassCastException.
					RoleAssignmentPolicySetIdentifier rasID=(RoleAssignmentPolicySetIdentifier)iterator.next();
					roleLabels.add(rasID.getLabel());
				}
				this.printCollection(System.out,roleLabels,StringUtil.lineSeparator,"Domain "+this.getDomainParameter(cmdLine)+" has "+assignPolicySetIdList.size()+" RoleAssignmentPolicySets");
			}

			if(rolePolicySetIdList!=null) {
				List roleLabels=new ArrayList(rolePolicySetIdList.size());
				Iterator iterator=rolePolicySetIdList.iterator();
				while(iterator.hasNext()) {
					RolePolicySetIdentifier rpsID=(RolePolicySetIdentifier)iterator.next();
					roleLabels.add(rpsID.getLabel());
				}
				this.printCollection(System.out,roleLabels,StringUtil.lineSeparator,"Domain "+this.getDomainParameter(cmdLine)+" has "+rolePolicySetIdList.size()+" RolePolicySets");
			}
		}
		else {
			// list Domains

			this.printCollection(System.out,this.polMgr.getDomains(),StringUtil.lineSeparator,"Domains");


		}
	}

	private void doAdd(CommandLine cmdLine) {
		// -R with -U is checked before -R with -P. With -P, the presence of -p decides between
		// adding permissions and adding permission policies, and any other combination does
		// nothing.
		if(cmdLine.hasOption("R") && cmdLine.hasOption("U")) {
			// add User to Role
			this.doAddUserToRole(cmdLine);
		}
		else if(cmdLine.hasOption("R") && cmdLine.hasOption("P")) {
			if(cmdLine.hasOption("p")) {
				// add p to P
				this.doAddPermissionToPermissionPolicy(cmdLine);
			}
			else {
				// add P to R
				this.doAddPermissionPolicyToRole(cmdLine);
			}
		}
	}

	/**
	* Tries to add the condition, given by the commandline
	* optionvalue, to the permission.
	*/
	private Permission doAddConditionToPermission(Permission perm, CommandLine cmdLine)
	throws ParsingException, UnknownIdentifierException, FunctionTypeException {
		// Without -C, or with no value for it, the permission comes back unchanged. Otherwise the
		// value is parsed into a SyntaxScheme and the condition is replaced by one built from it,
		// with parse errors passed to the caller.
		if(cmdLine.hasOption("C")) {
			String syntaxSchemeString=cmdLine.getOptionValue("C");
			if(syntaxSchemeString!=null) {
				SyntaxScheme syntaxScheme=new SyntaxScheme(syntaxSchemeString);

				perm.setCondition(new ConditionTypeBuilder(syntaxScheme));
			}
		}

		return perm;
	}

	private void doAddPermissionToPermissionPolicy(CommandLine cmdLine) {
		// Every -p permission is applied to every -P policy; with -P a b and -p x y, four
		// permission updates take place before the single encode.
		RolePolicySet rolePolSet = this.getRolePolicySet(cmdLine);
		List ppolList = this.getPermissionPolicies(rolePolSet,cmdLine);

		for (Iterator p=ppolList.iterator(); p.hasNext();) {
			PermissionPolicy ppol = (PermissionPolicy)p.next();

			List permList = this.getPermissions( ppol, cmdLine );

			for(Iterator permListIterator = permList.iterator(); permListIterator.hasNext();) {
				Permission perm = (Permission)permListIterator.next();

				// The effect is set again so that an existing permission turns to deny with -d, or
				// back to permit without it.
				perm.setPermit(this.getPermissionEffectParameter(cmdLine));

				try {
					perm=this.doAddConditionToPermission(perm,cmdLine);
				}
				catch(Exception ex) {
					// A bad condition is only reported; the loop goes on, so the targets and the
					// add below still happen for this permission.
					this.printErrorMsg("Error adding Condition "+cmdLine.getOptionValue("C")+" to Permission "+perm.getIdentifier().getLabel()+" of permission policy "+ppol.getIdentifier().getLabel()+" of role "+rolePolSet.getIdentifier().getLabel()+" in domain "+rolePolSet.getIdentifier().getDomain(),ex.getMessage());
				}
				if(cmdLine.hasOption("y")) {
					String[] targetResources=cmdLine.getOptionValues("y");
					if(targetResources!=null) {
						for(int i=0; i<targetResources.length; i++) {
							// Each -y value is passed to addResource in command-line order.
							perm.addResource(targetResources[i]);
						}
					}
				}

				if(cmdLine.hasOption("z")) {
					String[] actionAttributes=cmdLine.getOptionValues("z");
					if(actionAttributes!=null) {
						for(int i=0; i<actionAttributes.length; i++) {
							// Each -z value is passed to addAction in command-line order.
							perm.addAction(actionAttributes[i]);
						}
					}
				}

				// A false result is reported as "already member", even though the permission
				// object may have been changed in place above.
				if(ppol.add(perm)==true) {
					this.printMsg("Permission "+perm.getIdentifier().getLabel()+" added or updated to permission policy "+ppol.getIdentifier().getLabel()+" of role "+rolePolSet.getIdentifier().getLabel()+" in domain "+rolePolSet.getIdentifier().getDomain());
				}
				else {
					this.printMsg("Permission "+perm.getIdentifier().getLabel()+" already member of permission policy "+ppol.getIdentifier().getLabel()+" of role "+rolePolSet.getIdentifier().getLabel()+" in domain "+rolePolSet.getIdentifier().getDomain());
				}
			}
			// The policy is added even when it is already present, which attaches the new policies
			// created by getPermissionPolicies.
			rolePolSet.add( ppol);
		}
		try {
			// The whole role set is written once, after all edits; an IOException is printed and
			// nothing else is done.
			rolePolSet.encode(new File(this.polMgr.getPolicyBaseDir()));
		}
		catch (IOException ioe) {
			this.printErrorMsg("Error adding permissions  to role "+rolePolSet.getIdentifier().getLabel()+" in domain "+rolePolSet.getIdentifier().getDomain(),ioe.getMessage());
		}
	}

	private void doAddPermissionPolicyToRole(CommandLine cmdLine) {
		RolePolicySet rolePolSet = this.getRolePolicySet(cmdLine);
		List ppolList = this.getPermissionPolicies( rolePolSet, cmdLine );

		for( Iterator p = ppolList.iterator(); p.hasNext(); ) {
			PermissionPolicy ppol = (PermissionPolicy)p.next();

			// The permit rule is true unless -d is given, and it is applied to existing and new
			// policies alike.
			ppol.setPermitRule(cmdLine.hasOption("d")==false);
			if( rolePolSet.add( ppol ) == true ) {
				this.printMsg("PermissionPolicy "+ppol.getIdentifier().getLabel()+" added or updated to the role"+rolePolSet.getIdentifier().getLabel()+" in domain "+rolePolSet.getIdentifier().getDomain());
			}
			else {
				this.printMsg("PermissionPolicy "+ppol.getIdentifier().getLabel()+" already member of role "+rolePolSet.getIdentifier().getLabel()+" in domain "+rolePolSet.getIdentifier().getDomain());
			}
		}
		try {
			rolePolSet.encode(new File(this.polMgr.getPolicyBaseDir()));
		}

		catch (IOException ioe) {
			this.printErrorMsg("Error updating PermissionPolicies.",ioe.getMessage());
		}
	}

	private void doAddUserToRole(CommandLine cmdLine) {
		// getAssignment has already added a new assignment to the set when there was none; it is
		// added again before encoding.
		RoleAssignmentPolicySet rolePolAssPolSet=this.getRoleAssignmentPolicySet(cmdLine);
		Assignment ass=this.getAssignment(rolePolAssPolSet,cmdLine);


		List usernamesCertList = this.getUserCertificates( cmdLine );

		// add users to assignment
		for(Iterator it = usernamesCertList.iterator(); it.hasNext();) {
			X509Certificate userCertificate = (X509Certificate)it.next();
			// The subject principal of each certificate is what gets stored; a false result from
			// add is reported as "already member".
			if(ass.add(userCertificate.getSubjectX500Principal())==true) {
				this.printMsg("User "+userCertificate.getSubjectX500Principal().toString()+" added to role "+this.getRoleParameter(cmdLine)+" in domain "+this.getDomainParameter(cmdLine));
			}
			else {
				this.printMsg("User "+userCertificate.getSubjectX500Principal().toString()+" already member of role "+this.getRoleParameter(cmdLine)+" in domain "+this.getDomainParameter(cmdLine));
			}
		}
		try {
			rolePolAssPolSet.add(ass);
			rolePolAssPolSet.encode(new File(this.polMgr.getPolicyBaseDir()));

			// Success is printed only after encode returns without an IOException.
			this.printMsg("Policy update successful.");
		}
		catch(IOException ioex) {
			this.printErrorMsg("Error updating policy.",ioex.getMessage());
		}
	}

	private void doRemove(CommandLine cmdLine) {
		// Order of precedence: -R with -U; then -R with -P, where -p with -C removes conditions,
		// -p alone removes permissions or their targets, and no -p removes the policies; then -R
		// alone removes the whole role; then -D removes the domain.
		if(cmdLine.hasOption("R") && cmdLine.hasOption("U")) {
			// remove User from Role
			this.doRemoveUserFromRole(cmdLine);
		}
		else if(cmdLine.hasOption("R") && cmdLine.hasOption("P")) {
			if(cmdLine.hasOption("p")) {
				if(cmdLine.hasOption("C")) {
					// remove Condition from Permission
					this.doRemoveConditionFromPermission(cmdLine);
				}
				else {
					// remove p from P
					this.doRemovePermissionFromPermissionPolicy(cmdLine);
				}
			}
			else {
				// remove P from R
				this.doRemovePermissionPolicyFromRole(cmdLine);
			}
		}
		else if(cmdLine.hasOption("R")) {
			// remove whole role from file system
			this.doRemoveRole(cmdLine);
		}
		else if(cmdLine.hasOption("D")) {
			// remove domain and all items contained in that domain
			this.doRemoveDomain(cmdLine);
		}

	}

	/**
	 * Removal order: each PermissionPolicy, then the PermissionPolicySet holding it, then the
	 * RolePolicySet file, then the role's assignment policy, and last the RoleAssignmentPolicySet,
	 * which is shared by the roles of the domain and so is rewritten while other roles remain in it.
	 * Every element of the role set is cast to PermissionPolicySet and every element of that to
	 * PermissionPolicy, so any other element type throws ClassCastException.
	 */
	private void doRemoveRole(CommandLine cmdLine) {
		try {
			RolePolicySet rolePolSet=this.getRolePolicySet(cmdLine);
			// remove all PermissionPolicySets and PermissionPolicies from a role

			for(Iterator subElementIter=rolePolSet.getElements().iterator(); subElementIter.hasNext();) {
				// remove all PermissionPolicies from PermissionPolicySet
				PermissionPolicySet permissionPolicySet=(PermissionPolicySet)subElementIter.next();
				// A null element collection is treated as empty, so a policy set without policies
				// is still removed itself.
				for(Iterator permissionPolicyIter=permissionPolicySet.getElements()!=null?permissionPolicySet.getElements().iterator():Collections.EMPTY_SET.iterator(); permissionPolicyIter.hasNext();) {
					// find current PermissionPolicy
					PermissionPolicy permissionPolicy=(PermissionPolicy)permissionPolicyIter.next();
					// A false result is reported as "already removed", not as an error, and
					// removal continues.
					if(this.polMgr.remove(permissionPolicy.getIdentifier())) {
						this.printMsg("PermissionPolicy "+permissionPolicy.getIdentifier().getLabel()+" removed from file system "+permissionPolicy.getIdentifier().toFile(this.polMgr.getPolicyBaseDir())+" in domain "+rolePolSet.getIdentifier().getDomain());
					}
					else {
						this.printMsg("PermissionPolicy "+permissionPolicy.getIdentifier().getLabel()+" already removed from file system "+permissionPolicy.getIdentifier().toFile(this.polMgr.getPolicyBaseDir())+" in domain "+rolePolSet.getIdentifier().getDomain());
					}
				}
				// remove current PermissionPolicySet from file system
				if(this.polMgr.remove(permissionPolicySet.getIdentifier())) {
					this.printMsg("PermissionPolicySet "+permissionPolicySet.getIdentifier().getLabel()+" removed from file system "+permissionPolicySet.getIdentifier().toFile(this.polMgr.getPolicyBaseDir())+" in domain "+rolePolSet.getIdentifier().getDomain());
				}
				else {
					this.printMsg("PermissionPolicySet "+permissionPolicySet.getIdentifier().getLabel()+" already removed from file system "+permissionPolicySet.getIdentifier().toFile(this.polMgr.getPolicyBaseDir())+" in domain "+rolePolSet.getIdentifier().getDomain());
				}
			}
			// remove role from file system
			if(this.polMgr.remove(rolePolSet.getIdentifier())) {
				this.printMsg("RolePolicySet "+rolePolSet.getIdentifier().getLabel()+" removed from file system "+rolePolSet.getIdentifier().toFile(this.polMgr.getPolicyBaseDir())+" in domain "+rolePolSet.getIdentifier().getDomain());
			}
			else {
				this.printMsg("RolePolicySet "+rolePolSet.getIdentifier().getLabel()+" already removed from file system "+rolePolSet.getIdentifier().toFile(this.polMgr.getPolicyBaseDir())+" in domain "+rolePolSet.getIdentifier().getDomain());
			}


			// remove policies of RoleAssignmentPolicySet
			RoleAssignmentPolicySet rolePolAssPolSet=this.getRoleAssignmentPolicySet(cmdLine);
			// Iterator.remove drops this role's policy from the in-memory set before its file is
			// deleted, so the set written below no longer contains it; the other roles' entries
			// are skipped.
			for(Iterator p=rolePolAssPolSet.getElements().iterator(); p.hasNext();) {
				RoleAssignmentPolicy rolePolAssPol=(RoleAssignmentPolicy)p.next();
				if(!rolePolAssPol.getIdentifier().getLabel().equals(this.getRoleParameter(cmdLine))) {
					continue;
				}
				p.remove();
				if(this.polMgr.remove(rolePolAssPol.getIdentifier())) {
					this.printMsg("RoleAssignmentPolicy "+rolePolAssPol.getIdentifier().getLabel()+" removed from file system "+rolePolAssPol.getIdentifier().toFile(this.polMgr.getPolicyBaseDir())+" in domain "+rolePolAssPolSet.getIdentifier().getDomain());
				}
				else {
					this.printMsg("RoleAssignmentPolicy "+rolePolAssPol.getIdentifier().getLabel()+" already removed from file system "+rolePolAssPol.getIdentifier().toFile(this.polMgr.getPolicyBaseDir())+" in domain "+rolePolAssPolSet.getIdentifier().getDomain());
				}
			}
			// remove RoleAssignmentPolicySet file, or rewrite it for the roles left in it
			if(!rolePolAssPolSet.getElements().isEmpty()) {
				rolePolAssPolSet.encode(new File(this.polMgr.getPolicyBaseDir()));
			}
			else if(this.polMgr.remove(rolePolAssPolSet.getIdentifier())) {
				this.printMsg("RoleAssignPolicySet "+rolePolAssPolSet.getIdentifier().getLabel()+" removed from file system "+rolePolAssPolSet.getIdentifier().toFile(this.polMgr.getPolicyBaseDir())+" in domain "+rolePolAssPolSet.getIdentifier().getDomain());
			}
			else {
				this.printMsg("RoleAssignPolicySet "+rolePolAssPolSet.getIdentifier().getLabel()+" already removed from file system "+rolePolAssPolSet.getIdentifier().toFile(this.polMgr.getPolicyBaseDir())+" in domain "+rolePolAssPolSet.getIdentifier().getDomain());
			}
		}
		catch(ParsingException pex) {
			// An error stops the remaining steps, and files deleted before the failure stay
			// deleted.
			this.printErrorMsg("Error removing Role "+this.getRoleParameter(cmdLine),pex.getMessage());
		}
		catch(IOException ioe) {
			this.printErrorMsg("Error removing Role "+this.getRoleParameter(cmdLine),ioe.getMessage());
		}
	}

	private void doRemoveDomain(CommandLine cmdLine) {
		// Removal of the domain is left entirely to the PolicyManager, and nothing is printed
		// here.
		this.polMgr.removeDomain(this.getDomainParameter(cmdLine));
	}

	private void doRemovePermissionPolicyFromRole(CommandLine cmdLine) {
		// remove PermissionPolicy
		RolePolicySet rolePolSet=this.getRolePolicySet(cmdLine);

		// Unknown -P labels yield new policies from getPermissionPolicies; removing one of them
		// fails and it is reported as "not member".
		for (Iterator p = this.getPermissionPolicies( rolePolSet, cmdLine ).iterator(); p.hasNext(); ) {
			PermissionPolicy ppol = (PermissionPolicy)p.next();

			this.getPermissions( ppol, cmdLine ).iterator();

			// now remove ppol
			if(rolePolSet.remove( ppol)==true) {
				this.printMsg("PermissionPolicy "+ppol.getIdentifier().getLabel()+" removed from role "+rolePolSet.getIdentifier().getLabel()+" in domain "+rolePolSet.getIdentifier().getDomain());
			}
			else {
				this.printMsg("PermissionPolicy "+ppol.getIdentifier().getLabel()+" not member of role "+rolePolSet.getIdentifier().getLabel()+" in domain "+rolePolSet.getIdentifier().getDomain());
			}
		}
		try {
			// The role set is rewritten even when nothing was removed.
			rolePolSet.encode(new File(this.polMgr.getPolicyBaseDir()));
		}
		catch (IOException ioe){
			this.printErrorMsg("Error removing PermissionPolicies. ",ioe.getMessage());
		}

	}

	private void doRemoveConditionFromPermission(CommandLine cmdLine) {
		// Only existing policies and permissions are changed; unknown labels are skipped silently,
		// whereas doRemovePermissionFromPermissionPolicy reports them.
		RolePolicySet rolePolSet=this.getRolePolicySet(cmdLine);
		String domain = this.getDomainParameter(cmdLine);
		String[] ppolLabels = this.getPermissionPolicyParameter(cmdLine);

		if( ppolLabels != null ) {

			for (int i = 0 ; i < ppolLabels.length ; i++ ) {
				PermissionPolicy ppol = rolePolSet.searchPermissionPolicy( domain, ppolLabels[i] );
				if( ppol != null )	{
					// ppol found
					String[] permLabels = this.getPermissionParameter( cmdLine );

					if( permLabels != null ) {
						for (int j = 0 ; j < permLabels.length ; j++ ) {
							Permission perm = ppol.searchPermission( permLabels[j] );
							if(perm != null) {
								if( cmdLine.hasOption("C")) {
									if(perm.getCondition()!=null) {
										// The cast to Apply selects that overload of setCondition,
										// since a bare null could also match the
										// ConditionTypeBuilder overload used when adding.
										perm.setCondition((Apply)null);
										this.printMsg("Condition removed from permission "+perm.getIdentifier().getLabel()+" of permission policy"+ppol.getIdentifier().getLabel()+" of role "+rolePolSet.getIdentifier().getLabel()+" in domain "+rolePolSet.getIdentifier().getDomain());
									}
									else {
										this.printMsg("No condition to remove from permission "+perm.getIdentifier().getLabel()+" of permission policy"+ppol.getIdentifier().getLabel()+" of role "+rolePolSet.getIdentifier().getLabel()+" in domain "+rolePolSet.getIdentifier().getDomain());
									}
								}
							}
						}
					}
				}
			}
		}
		try {
			rolePolSet.encode(new File(this.polMgr.getPolicyBaseDir()));
		}
		catch(IOException ioe) {
			this.printErrorMsg("Error removing permissions  from role "+rolePolSet.getIdentifier().getLabel()+" in domain "+rolePolSet.getIdentifier().getDomain(),ioe.getMessage());
		}
	}

	private void doRemovePermissionFromPermissionPolicy(CommandLine cmdLine) {
		// With -y or -z, only those targets are removed from each permission found, and the
		// permission stays. Without them, the whole permission is removed from its policy.
		// Example: -P a -p x -y r removes resource r from x, while -P a -p x removes x.
		RolePolicySet rolePolSet=this.getRolePolicySet(cmdLine);
		String domain = this.getDomainParameter(cmdLine);
		String[] ppolLabels = this.getPermissionPolicyParameter(cmdLine);

		if( ppolLabels != null ) {

			for (int i = 0 ; i < ppolLabels.length ; i++ )	{
				PermissionPolicy ppol = rolePolSet.searchPermissionPolicy( domain, ppolLabels[i] );
				if( ppol != null ) {
					// ppol found
					String[] permLabels = this.getPermissionParameter( cmdLine );

					if( permLabels != null ) {
						for (int j = 0 ; j < permLabels.length ; j++ )	{
							Permission perm = ppol.searchPermission( permLabels[j] );
							if(perm != null) {
								// Target removal takes the place of permission removal; giving -y
								// or -z never deletes the permission itself.
								if( cmdLine.hasOption("y") || cmdLine.hasOption("z")) {
									// resource or action to delete from permission found
									if(cmdLine.hasOption("y")) {
										String[] targetResources=cmdLine.getOptionValues("y");
										if(targetResources!=null) {
											for(int k=0; k<targetResources.length; k++) {
												if(perm.removeResource(targetResources[k])) {
													this.printMsg("TargetResource "+targetResources[k]+" removed from Permission "+perm.getIdentifier().getLabel()+" of PermissionPolicy "+ppol.getIdentifier().getLabel()+" of role "+rolePolSet.getIdentifier().getLabel()+" in domain "+rolePolSet.getIdentifier().getDomain());
												}
												else {
													this.printMsg("TargetResource "+targetResources[k]+" not member of Permission "+perm.getIdentifier().getLabel()+" of PermissionPolicy "+ppol.getIdentifier().getLabel()+" of role "+rolePolSet.getIdentifier().getLabel()+" in domain "+rolePolSet.getIdentifier().getDomain());
												}
											}
										}
									}
									if(cmdLine.hasOption("z")) {
										String[] actionAttributes=cmdLine.getOptionValues("z");
										if(actionAttributes!=null) {
											for(int k=0; k<actionAttributes.length; k++) {
												if(perm.removeAction(actionAttributes[k])) {
													this.printMsg("TargetAction "+actionAttributes[k]+" removed from Permission "+perm.getIdentifier().getLabel()+" of PermissionPolicy "+ppol.getIdentifier().getLabel()+" of role "+rolePolSet.getIdentifier().getLabel()+" in domain "+rolePolSet.getIdentifier().getDomain());
												}
												else {
													this.printMsg("TargetAction "+actionAttributes[k]+" not member of Permission "+perm.getIdentifier().getLabel()+" of PermissionPolicy "+ppol.getIdentifier().getLabel()+" of role "+rolePolSet.getIdentifier().getLabel()+" in domain "+rolePolSet.getIdentifier().getDomain());
												}
											}
										}
									}
								}
								else {
									// remove permmission from ppol
									if( ppol.remove( perm ) == true ) {

										this.printMsg("Permission "+perm.getIdentifier().getLabel()+" removed from permission policy "+ppol.getIdentifier().getLabel()+" of role "+rolePolSet.getIdentifier().getLabel()+" in domain "+rolePolSet.getIdentifier().getDomain());
									}
									else {
										this.printMsg("Permission "+perm.getIdentifier().getLabel()+" not member of permission policy "+ppol.getIdentifier().getLabel()+" of role "+rolePolSet.getIdentifier().getLabel()+" in domain "+rolePolSet.getIdentifier().getDomain());
									}
								}
							}
							else {
								this.printMsg("Permission "+permLabels[j]+" not member of permission policy "+ppol.getIdentifier().getLabel()+" of role "+rolePolSet.getIdentifier().getLabel()+" in domain "+rolePolSet.getIdentifier().getDomain());
							}
						}
					}

				}
				else {
					this.printMsg("PermissionPolicy "+ppolLabels[i]+" not member of role "+rolePolSet.getIdentifier().getLabel()+" in domain "+rolePolSet.getIdentifier().getDomain());
				}
			}
		}
		try {
			// The role set is written once, after every removal, whether or not anything changed.
			rolePolSet.encode(new File(this.polMgr.getPolicyBaseDir()));
		}
		catch(IOException ioe) {
			this.printErrorMsg("Error removing permissions  from role "+rolePolSet.getIdentifier().getLabel()+" in domain "+rolePolSet.getIdentifier().getDomain(),ioe.getMessage());
		}
	}

	private void doRemoveUserFromRole(CommandLine cmdLine)	{
		// Works like doAddUserToRole: the role's assignment is fetched or created, each
		// certificate's subject principal is removed from it, and the domain set is encoded again,
		// so a missing assignment is created and written as well.
		RoleAssignmentPolicySet rolePolAssPolSet=this.getRoleAssignmentPolicySet(cmdLine);
		Assignment ass=this.getAssignment(rolePolAssPolSet,cmdLine);


		List usernamesCertList = this.getUserCertificates( cmdLine );

		// remove users from assignment
		for( Iterator it = usernamesCertList.iterator(); it.hasNext(); ) {
			X509Certificate userCertificate = ( X509Certificate )it.next();
			if(ass.remove( userCertificate.getSubjectX500Principal() )==true) {
				this.printMsg("User "+userCertificate.getSubjectX500Principal().toString()+" removed from role "+this.getRoleParameter(cmdLine)+" in domain "+this.getDomainParameter(cmdLine));
			}
			else {
				this.printMsg("User "+userCertificate.getSubjectX500Principal().toString()+" not member of role "+this.getRoleParameter(cmdLine)+" in domain "+this.getDomainParameter(cmdLine));
			}

		}
		try {
			rolePolAssPolSet.add(ass);
			rolePolAssPolSet.encode(new File(this.polMgr.getPolicyBaseDir()));
			this.printMsg("Policy update successful.");
		}
		catch(IOException ioex) {
			this.printErrorMsg("Error updating policy.",ioex.getMessage());
		}
	}

	/**
	* Do the commands.
	*/
	public void doCmd(CommandLine cmdLine) {
		// The options are rebuilt before dispatch; parsing has already happened, so this only
		// refreshes the table that help prints.
		this.initOptions();

		// --policyBaseDir is applied before any action, so every load, removal and encode below
		// uses it.
		if(cmdLine.hasOption("policyBaseDir")) {
			this.polMgr.setPolicyBaseDir(cmdLine.getOptionValue("policyBaseDir"));
		}

		// Only the first action flag found, in the order help, list, add, remove, runs; with none
		// of them nothing happens.
		if(cmdLine.hasOption("h")==true) {
			this.doHelp(cmdLine);
		}
		else if(cmdLine.hasOption("l")==true) {
			this.doList(cmdLine);
		}
		else if(cmdLine.hasOption("a")==true) {
			this.doAdd(cmdLine);
		}
		else if(cmdLine.hasOption("r")==true) {
			this.doRemove(cmdLine);
		}

	}

	/**
	* Do the commands. Delegates the command line to <code>doCmd(CommandLine cmdLine)</code>.
	*/
	public void doCmd ( String[] args ) throws ParseException {
		// Parses against the static options built in the constructor; a failure, such as two
		// action flags, reaches main as a ParseException.
		this.doCmd(new PosixParser().parse(options,args));
	}

	/**
	* Entry point: configures logging, loads <code>config.xml</code> and
	* runs the given command.
	*/
	public static void main ( String[] args )
	throws Exception {
		// The java.util.logging setup is reset, and log4j is configured from log4j.xml in the
		// working directory.
		LogManager.getLogManager().reset();
		DOMConfigurator.configure("log4j.xml");

		try {
			// config.xml is read from the working directory, and only its RoleManager subset is
			// passed to the instance.
			Configuration configuration=new ConfigurationFactory("config.xml").getConfiguration();
			new RoleManager(configuration.subset("RoleManager")).doCmd(args);
		}
		catch(ConfigurationException cex) {
			// Configuration errors are logged and parse errors are printed; other exceptions,
			// including those from the constructor, propagate out of main.
			logger.error(cex.getMessage());
		}
		catch(ParseException pex) {
			System.err.println("Command parsing failed. Reason: "+pex.getMessage());
		}
	}
}
