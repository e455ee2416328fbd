/*
 * Builds resource or action target matches from a compact pattern string of the form
 * type-function[value]. setAttribute splits the pattern and turns type and function into an XACML
 * match function id. It then makes a designator of the matching data type for this builder's
 * resource or action kind and stores the bracketed text. createMatchValue later reads that
 * designator's data type back to wrap the text as a string, anyURI or X500 name value, so
 * setAttribute must run before createMatchValue.
 */
package nbi.xmlsec.xacml.profile.rbac.builder;

import com.sun.xacml.TargetMatch;
import com.sun.xacml.UnknownIdentifierException;
import com.sun.xacml.attr.AnyURIAttribute;
import com.sun.xacml.attr.AttributeDesignator;
import com.sun.xacml.attr.AttributeValue;
import com.sun.xacml.attr.StringAttribute;
import com.sun.xacml.attr.X500NameAttribute;
import com.sun.xacml.cond.FunctionTypeException;

import java.net.URI;

import javax.security.auth.x500.X500Principal;

import nbi.xmlsec.xacml.builder.ActionAttributeDesignatorBuilder;
import nbi.xmlsec.xacml.builder.AttributeDesignatorBuilder;
import nbi.xmlsec.xacml.builder.ResourceAttributeDesignatorBuilder;
import nbi.xmlsec.xacml.builder.TargetMatchBuilder;

public class PermissionMatchBuilder extends TargetMatchBuilder {

	public PermissionMatchBuilder(int type) {
		super(type);
	}

	/**
	 * Maps a type and function pair to a match function id, comparing names case-sensitively
	 * (anyuri in lower case, x500Name as written). Pairs such as anyuri with match, and unknown
	 * names, give null.
	 */
	public String getFunctionId(String type, String funct) {
	     String aux = null;
	     if ("equal".equals(funct)) {
	       if ("string".equals(type)) {
	         aux = "urn:oasis:names:tc:xacml:1.0:function:string-equal";
	       } else if ("anyuri".equals(type)) {
	         aux = "urn:oasis:names:tc:xacml:1.0:function:anyURI-equal";
	       } else if ("x500Name".equals(type)) {
	         aux = "urn:oasis:names:tc:xacml:1.0:function:x500Name-equal";
	       }
	     } else if ("match".equals(funct)) {
	       if ("string".equals(type)) {
	         aux = "urn:oasis:names:tc:xacml:1.0:function:regexp-string-match";
	       } else if ("x500Name".equals(type)) {
	         aux = "urn:oasis:names:tc:xacml:1.0:function:x500Name-match";
	       }
	     }
	     return aux;
	}


	/**
	 * Accepts the same type names as getFunctionId; any other name gives null.
	 */
	public String getDataTypeId(String type) {
	     String aux = null;
	     if ("string".equals(type)) {
	            aux = "http://www.w3.org/2001/XMLSchema#string";
	     } else if ("anyuri".equals(type)) {
	            aux = "http://www.w3.org/2001/XMLSchema#anyURI";
	     } else if ("x500Name".equals(type)) {
	            aux = "urn:oasis:names:tc:xacml:1.0:data-type:x500Name";
	     }
	     return aux;
	}
	
	/**
	 * Example: in string-equal[doc1] the first dash is at 6, so type is string; the bracket at 12
	 * gives function equal; the closing bracket at 17 gives value doc1. If a separator is missing,
	 * indexOf returns -1 and substring throws.
	 */
	public void setAttribute(String _attribute)
			throws UnknownIdentifierException, FunctionTypeException {
		String aux = _attribute;
		int earlyPos = 0, lastPos;
		// Get the DataTypeId
		lastPos = aux.indexOf("-", earlyPos);
		String type = aux.substring(earlyPos, lastPos);
		// Get the Function Id
		earlyPos = lastPos + 1;
		lastPos = aux.indexOf("[", earlyPos);
		String funct = aux.substring(earlyPos, lastPos);
		// Get the Attribute value
		earlyPos = lastPos + 1;
		lastPos = aux.indexOf("]", earlyPos);
		aux = aux.substring(earlyPos, lastPos);
		
		setMatchFunction(getFunctionId(type,funct));

		AttributeDesignatorBuilder adb = null;
		// Only builders made with TargetMatch.RESOURCE or TargetMatch.ACTION get a designator
		// builder; the pattern supplies the data type but not the category.
		switch (this.type) {
			case TargetMatch.RESOURCE:
				adb = new ResourceAttributeDesignatorBuilder();
				break;
			case TargetMatch.ACTION:
				adb = new ActionAttributeDesignatorBuilder();
				break;

			default:
				break;
		}
		
		adb.setType(getDataTypeId(type));
		this.setMatchEvaluatable((AttributeDesignator) adb.getInstance());
		// Stores the bracketed text as a String; createMatchValue converts it to a typed value.
		super.setAttribute(aux);
	}

	@Override
	public AttributeValue createMatchValue() {
		AttributeValue aval = null;
	     // The value class is chosen from the data type that setAttribute gave the designator; the
	     // stored value is the text between the brackets.
	     if ("http://www.w3.org/2001/XMLSchema#string".equals(this.eval.getType().toString())) {
	         aval = new StringAttribute((String)attribute);
	     } else if ("http://www.w3.org/2001/XMLSchema#anyURI".equals(this.eval.getType().toString())) {
	         // URI.create and the X500Principal constructor throw IllegalArgumentException on text
	         // they cannot parse, so a bad value surfaces here rather than in setAttribute.
	         aval = new AnyURIAttribute(URI.create((String)attribute));
	     } else if ("urn:oasis:names:tc:xacml:1.0:data-type:x500Name".equals(this.eval.getType().toString())) {
	         aval = new X500NameAttribute(new X500Principal((String)attribute));
	     }
	     return aval;
	}

}
