/*
 * Picks the key that checks an XML signature by walking the children of a KeyInfo and, inside each
 * X509Data, its entries. The first X509Certificate that passes validateCertificate supplies its
 * public key, wrapped in a PEPClientKeySelectorResult. The other kinds of entry never produce a
 * key, and most of them are only logged. validateCertificate checks the certificate's validity
 * dates, loads the truststore named by the javax.net.ssl.trustStore and
 * javax.net.ssl.trustStorePassword system properties, builds a path from the certificate to a
 * trusted anchor and validates that path with revocation checks off. A failing certificate ends
 * the whole selection with a KeySelectorException instead of moving on to the next certificate.
 */
package nbi.xmlsec;

import com.sun.org.apache.xml.internal.security.keys.content.MgmtData;
import com.sun.org.apache.xml.internal.security.keys.content.SPKIData;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathBuilderResult;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXParameters;
import java.security.cert.X509CRL;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Iterator;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyName;
import javax.xml.crypto.dsig.keyinfo.KeyValue;
import javax.xml.crypto.dsig.keyinfo.PGPData;
import javax.xml.crypto.dsig.keyinfo.RetrievalMethod;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.keyinfo.X509IssuerSerial;

import org.apache.log4j.Logger;

/**
 * Class PEPClientKeySelector.
 * Enhances the KeySelector class with Certificate validation of an untrusted certificate to a truststore of trusted certificates.
 *
 * @see javax.xml.crypto.KeySelector
 */

public class PEPClientKeySelector extends KeySelector {
    
    
    /** Central logger.
     */
    static Logger logger = Logger.getLogger(PEPClientKeySelector.class);
    
    /**
     * Selects the public key of the first X509Certificate in the KeyInfo that validates against the truststore.
     *
     *@param keyInfo KeyInfo
     *@param purpose Purpose
     *@param method AlgorithmMethod
     *@param context XMLCryptoContext
     *@return KeySelectorResult
     *@throws KeySelectorException Exception for any errors in operation
     */
    public KeySelectorResult select(KeyInfo keyInfo,KeySelector.Purpose purpose,AlgorithmMethod method,XMLCryptoContext context) throws KeySelectorException {
        //At the end the PEPClientKeySelectorResult is initialized with the certificate's public key
        PEPClientKeySelectorResult res = null;
        logger.debug("KEYSELECTOR START: ");
        logger.debug("KeyInfo.Id: "+keyInfo.getId());
        // The res == null test in the loop condition stops the scan once a key is chosen. For
        // example, with a KeyName followed by an X509Data holding two certificates, the KeyName is
        // logged, the first certificate is validated and the loop exits without looking at the
        // second.
        for (Iterator kiIt = keyInfo.getContent().iterator(); res == null && kiIt.hasNext();) {
            XMLStructure xmlStructure = (XMLStructure) kiIt.next();
            if (xmlStructure instanceof KeyValue) {
                PublicKey pk = null;
                try {
                    logger.debug("KeyValue: "+((KeyValue)xmlStructure).getPublicKey());
                    pk = ((KeyValue)xmlStructure).getPublicKey();
                }catch (KeyException ke) {
                    // Reading the KeyValue's key can fail; the KeyException is rethrown as a
                    // KeySelectorException built from its cause, which ends select.
                    throw new KeySelectorException(ke.getCause());
                }
                
            } else if (xmlStructure instanceof KeyName) {
                logger.debug("Keyname: "+((KeyName) xmlStructure).getName());
                
            } else if (xmlStructure instanceof RetrievalMethod) {
                logger.debug("RetrievalMethod: URI="+((RetrievalMethod)xmlStructure).getURI());
                
                
            } else if (xmlStructure instanceof X509Data) {
                logger.debug("X509Data: ");
                // The inner loop shares the res == null stop, so it also ends inside an X509Data
                // as soon as one certificate has validated.
                for (Iterator xi = ((X509Data) xmlStructure).getContent().iterator(); res == null && xi.hasNext();) {
                    Object o = xi.next();
                    // X509Data content is typed by the API: a String is a subject name and a
                    // byte[] is a subject key identifier. Only X509Certificate entries below can
                    // yield a key.
                    if (o instanceof String) {
                        logger.debug("X509Data.Content.SubjectName: "+(String) o);
                        
                    } else if (o instanceof byte[]) {
                        logger.debug("X509Data.Content.SubjectKeyId: ");
                        
                    } else if (o instanceof X509Certificate) {
                        X509Certificate certificate = (X509Certificate)o;
                        logger.debug("X509Data.Content.X509Certificate: "+certificate);
                        try {
                            // validateCertificate returns normally only when the dates, the path
                            // build and the path validation all succeed. Any problem arrives as
                            // one of the exceptions caught below, so the next line runs only for
                            // an accepted certificate.
                            validateCertificate(certificate);
                            //Adding the public key embedded in the X509Certificate
                            res = new PEPClientKeySelectorResult(certificate.getPublicKey());
                            logger.info("Certificate validation OK");
                            
                        } catch (NoSuchAlgorithmException nsEx){
                            logger.error("NoSuchAlgorithmException :"+nsEx.getMessage());
                            throw new KeySelectorException(nsEx.getCause());
                            
                        } catch (CertificateException ce){
                            logger.error("CertificateException: "+ce.getMessage());
                            throw new KeySelectorException(ce.getCause());
                            
                        } catch (KeyStoreException kse){
                            logger.error("KeyStoreException :"+kse.getMessage());
                            throw new KeySelectorException(kse.getCause());
                            
                        } catch (CertPathValidatorException cpve){
                            logger.error("CertPathValidatorException: "+cpve.getMessage());
                            // The exception carries the path that failed and the index of the
                            // certificate in it that failed, or -1 when no single certificate is
                            // to blame.
                            logger.error("CertPath= "+cpve.getCertPath()+" Index= "+ cpve.getIndex());
                            throw new KeySelectorException(cpve.getCause());
                            
                        } catch (InvalidAlgorithmParameterException iape){
                            logger.error("InvalidAlgorithmParameterException: "+iape.getMessage());
                            throw new KeySelectorException(iape.getCause());
                            
                        } catch (CertPathBuilderException cpbe){
                            logger.error("CertPathBuilderException: "+cpbe.getMessage());
                            throw new KeySelectorException(cpbe.getCause());
                        } catch (IOException ioe){
                            logger.error("IOException: "+ioe.getMessage());
                            throw new KeySelectorException(ioe.getCause());
                        }
                        
                    } else if (o instanceof X509CRL) {
                        logger.debug("X509Data.Content.X509CRL: "+(X509CRL) o);
                        
                    } else if (o instanceof X509IssuerSerial) {
                        X509IssuerSerial x509IS = (X509IssuerSerial)o;
                        logger.debug("X509Data.Content.X509IssuerSerial: IssuerMame= "+x509IS.getIssuerName()+
                                " SerialNumber= "+x509IS.getSerialNumber());
                        
                    } else {
                        // Entry types not handled above are logged by class name and skipped.
                        logger.debug("X509Data.Content. UnsupportedDataType= "+o.getClass().getName());
                    }
                }
                
            } else if (xmlStructure instanceof PGPData) {
                logger.debug("PGPData:");
                
            } else if (xmlStructure instanceof SPKIData) {
                logger.debug("SPKIData:");
                
            } else if (xmlStructure instanceof MgmtData) {
                logger.debug("MgmtData:");
                
            } else if (xmlStructure instanceof RetrievalMethod) {
                logger.debug("RetrievalMethod: URI="+((RetrievalMethod)xmlStructure).getURI());
                
            } else {
                // A KeyInfo child of an unhandled type only produces a warning; the scan continues
                // with the next child.
                logger.warn("Unsupported XMLStructure: "+xmlStructure.getClass().getName());
            }
        }
        // Purpose, method and context are only logged after the scan; none of them affects which
        // key is chosen.
        if (purpose != null) logger.debug("Purpose: "+purpose.toString());
        else logger.debug("Purpose:null");
        if (method != null){
            logger.debug("AlgorithmMethod: Alg= " + method.getAlgorithm()+
            " AlgParamSpec= "+((method.getParameterSpec() != null)?method.getParameterSpec().toString():"null"));
        }
        else logger.debug("AlgorithmMethod:null");
        if (context != null){
            logger.debug("Context: BaseURI"+context.getBaseURI() +
            " KeySelector= "+((context.getKeySelector() != null)?context.getKeySelector().toString():"null")+
            " URIDereferencer= "+((context.getURIDereferencer()!= null)?context.getURIDereferencer().toString():"null"));
            
        }
        else logger.debug("Context:null");
        logger.debug("KEYSELECTOR END: ");
        // Null when no certificate validated, for example for a KeyInfo that holds only a KeyName
        // or only a KeyValue.
        return res;
    }
    
    /**
     * Utility method for validating an X509Certificate
     *
     */
    private void validateCertificate(X509Certificate cert) throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException, CertPathValidatorException, InvalidAlgorithmParameterException, CertPathBuilderException {
        //Check validation of validity of the cert (based on validity time interval)
        cert.checkValidity();
        //Create a CertPathValidator class. The method getDefaultType is used to reflect the default security provider algorithm for the local JVM
        CertPathValidator cpv = CertPathValidator.getInstance(CertPathValidator.getDefaultType());
        // The validator and the builder come from the platform's default types. The parameters
        // given to them below are the PKIX kind.
        logger.debug("CertPathValidator Algorithm="+cpv.getAlgorithm());
        CertPathBuilder cpb = CertPathBuilder.getInstance(CertPathBuilder.getDefaultType());
        
        //Set up the truststore
        FileInputStream trustFis = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"));
        // The truststore path and password come from system properties. If the trustStore property
        // is unset, the FileInputStream above gets null; if the password property is unset,
        // toCharArray is called on null. Either way an unchecked exception leaves select rather
        // than a KeySelectorException.
        KeyStore ts;
        try {
            ts = KeyStore.getInstance(KeyStore.getDefaultType());
            ts.load(trustFis, System.getProperty("javax.net.ssl.trustStorePassword").toCharArray());
        } finally {
            // The finally closes the stream even when load throws, for example on a wrong
            // password.
            trustFis.close();
        }
        // Every trusted certificate entry in the store becomes a trust anchor. An
        // InvalidAlgorithmParameterException is thrown if the store holds none.
        PKIXParameters params = new PKIXParameters(ts);
        
        
        // The selector matches exactly the certificate from the KeyInfo, so that certificate is
        // the end of the path the builder searches for.
        X509CertSelector targetConstraints = new X509CertSelector();
        targetConstraints.setCertificate(cert);

        // The builder parameters use the same truststore anchors as the validation parameters, so
        // build and validate look for the same roots.
        PKIXBuilderParameters pkixParams = new PKIXBuilderParameters(ts,targetConstraints);
        // No CRL source is given, so revocation checks could never pass; the truststore alone decides.
        params.setRevocationEnabled(false);
        // Build and validate each take their own parameter object, so revocation has to be
        // switched off on both.
        pkixParams.setRevocationEnabled(false);
        //Generate path from untrusted certificate to trusted certificate
        
        CertPathBuilderResult cpBuilderResult = cpb.build(pkixParams);
        //Validate the path
        cpv.validate(cpBuilderResult.getCertPath(),params);

    }
    
}
