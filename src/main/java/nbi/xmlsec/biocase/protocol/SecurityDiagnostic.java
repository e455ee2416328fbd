/*
 * A Diagnostic preset to code SECURITY: the one-argument constructor sets it after super, and the
 * three-argument one passes it to super.
 */
package nbi.xmlsec.biocase.protocol;

public class SecurityDiagnostic extends Diagnostic
{

	public static String CODE_SECURITY = "SECURITY";

	public SecurityDiagnostic( String protocolURI )
	{
		super( protocolURI );
		setCode( CODE_SECURITY );
	}

	public SecurityDiagnostic( String protocolURI, String severity, String value )
	{
		super( protocolURI, CODE_SECURITY, severity, value );
	}

}
