/*
 * Signs data with the first private key that some installed security provider can use, and reads
 * X.509 certificates to check signatures and report a certificate's subject, issuer, serial number
 * and validity dates. makeSign, getEdsSubject and getEdsIssuer share the fields ks, alias and
 * encodedCert. When ks or alias is null, each of them scans every provider's keystore services for
 * a key entry that has a matching Signature and keeps the keystore and alias it found; later calls
 * reuse them. Only makeSign sets encodedCert, so calling it first makes the no-argument subject
 * and issuer methods describe the certificate of the key that signed. The overloads that take a
 * certificate byte array use no instance state.
 */
package com.welvono.common.signature;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignatureImpl implements Signature {
	
	private static final Logger logger = LoggerFactory.getLogger(SignatureImpl.class);
	
	/**
	 * Keystore chosen by the most recent provider scan. A null value, or a null alias, makes the
	 * next makeSign, getEdsSubject or getEdsIssuer call scan again.
	 */
	private KeyStore ks = null;
	/**
	 * Entry name inside ks. Scans assign every alias they visit, so a scan in getEdsSubject or
	 * getEdsIssuer that finds no usable key leaves the last alias it saw here, and the next call
	 * takes the cached branch instead of scanning.
	 */
	private String alias = null;
	/**
	 * Encoded certificate of the key behind the last successful makeSign. Once it is non-null,
	 * getEdsSubject and getEdsIssuer read this certificate and skip the keystore entirely.
	 */
	private byte[] encodedCert = null;
	
	/**
	 * Returns the signature bytes, or null when no usable key is found or one of the caught
	 * exceptions occurs. The result comes either from a full provider scan or from the cached ks
	 * and alias.
	 */
	@Override
	public byte[] makeSign(byte[] data) {
		byte[] sign = null;
		try {
			if(ks == null || alias == null) {
				for (Provider provider : Security.getProviders()) {
					for(Provider.Service s : provider.getServices()) {
						// Only services of type keystore, except those whose algorithm is
						// certstore, are opened. KeyStore.getInstance(type) returns the most
						// preferred provider offering that type, which need not be the provider
						// being iterated, while the Signature below is requested from the iterated
						// provider.
						if(s.getType().equalsIgnoreCase("keystore") && !s.getAlgorithm().equalsIgnoreCase("certstore")) {
							ks = KeyStore.getInstance(s.getAlgorithm());
							// Loads with no stream and no password. For a file-backed keystore
							// type this gives an empty store, so the alias loop does nothing and
							// the scan moves on to the next service.
							ks.load(null, null);
							Enumeration<String> enumeration = ks.aliases();
							while(enumeration.hasMoreElements()) {
								alias = enumeration.nextElement();
								if(ks.isKeyEntry(alias)) {
									// The key is read with a null password. A null result means
									// the entry gave no key, so the next alias is tried.
									PrivateKey privateKey = (PrivateKey) ks.getKey(alias, null);
									if(privateKey == null) {
										continue;
									}
									java.security.Signature signature;
									try {
										// Maps each of the six key algorithm names to the matching
										// digest-with-key signature name. For example, a key
										// reporting GOST3410_2012_256 is signed with
										// GOST3411_2012_256withGOST3410_2012_256 from the same
										// provider.
										switch (privateKey.getAlgorithm()) {
										case "GOST3410EL":
											signature = java.security.Signature.getInstance("GOST3411withGOST3410EL", provider);
											break;
										case "GOST3410DHEL":
											signature = java.security.Signature.getInstance("GOST3411withGOST3410DHEL", provider);
											break;
										case "GOST3410_2012_256":
											signature = java.security.Signature.getInstance("GOST3411_2012_256withGOST3410_2012_256", provider);
											break;
										case "GOST3410DH_2012_256":
											signature = java.security.Signature.getInstance("GOST3411_2012_256withGOST3410DH_2012_256", provider);
											break;
										case "GOST3410_2012_512":
											signature = java.security.Signature.getInstance("GOST3411_2012_512withGOST3410_2012_512", provider);
											break;
										case "GOST3410DH_2012_512":
											signature = java.security.Signature.getInstance("GOST3411_2012_512withGOST3410DH_2012_512", provider);
											break;
										default:
											// Any other key algorithm name is passed as the
											// signature name itself. Unless the provider registers
											// a Signature under that bare name,
											// NoSuchAlgorithmException sends the loop on to the
											// next alias.
											signature = java.security.Signature.getInstance(privateKey.getAlgorithm(), provider);
											break;
										}
									} catch (NoSuchAlgorithmException ex) {
										signature = null;
									}
									if(signature == null) {
										continue;
									}
									// The certificate is read from the same entry, and encodedCert
									// is stored right after signing, so the cached certificate
									// belongs to the key that made the returned bytes. Returning
									// here keeps ks and alias set, so the next call takes the
									// cached branch.
									Certificate certificate = ks.getCertificate(alias);
									signature.initSign(privateKey);
									signature.update(data);
									sign = signature.sign();
									encodedCert = certificate.getEncoded();
									return sign;
								}
							}
						}
					}
				}
				// Reached only when the scan ends without producing a signature. The reset forces
				// a rescan on the next call, and the method returns null. If an exception stops
				// the scan instead, this reset is skipped and the fields keep whatever the scan
				// last assigned.
				ks = null;
				alias = null;
			} else {
				// The cached branch never rescans. If the alias is no longer a key entry, or its
				// key or signature cannot be obtained, it returns null.
				if(!ks.isKeyEntry(alias)) {
					return sign;
				}
				PrivateKey privateKey = (PrivateKey) ks.getKey(alias, null);
				if(privateKey == null) {
					return sign;
				}
				System.out.println(privateKey.getAlgorithm());
				java.security.Signature signature;
				try {
					switch (privateKey.getAlgorithm()) {
						case "GOST3410EL":
							// The Signature comes from the keystore's own provider here, whereas
							// the scan asked the provider being iterated.
							signature = java.security.Signature.getInstance("GOST3411withGOST3410EL", ks.getProvider());
							break;
						case "GOST3410DHEL":
							signature = java.security.Signature.getInstance("GOST3411withGOST3410DHEL", ks.getProvider());
							break;
						case "GOST3410_2012_256":
							signature = java.security.Signature.getInstance("GOST3411_2012_256withGOST3410_2012_256", ks.getProvider());
							break;
						case "GOST3410DH_2012_256":
							signature = java.security.Signature.getInstance("GOST3411_2012_256withGOST3410DH_2012_256", ks.getProvider());
							break;
						case "GOST3410_2012_512":
							signature = java.security.Signature.getInstance("GOST3411_2012_512withGOST3410_2012_512", ks.getProvider());
							break;
						case "GOST3410DH_2012_512":
							signature = java.security.Signature.getInstance("GOST3411_2012_512withGOST3410DH_2012_512", ks.getProvider());
							break;
						default:
							signature = java.security.Signature.getInstance(privateKey.getAlgorithm(), ks.getProvider());
							break;
					}
				} catch (NoSuchAlgorithmException ex) {
					signature = null;
				}
				if(signature == null) {
					return sign;
				}
				signature.initSign(privateKey);
				signature.update(data);
				sign = signature.sign();
				System.out.println(new String(sign));
				// If reading the certificate throws after signing succeeded, the catch logs the
				// error and the method still returns the signature, while encodedCert keeps its
				// previous value.
				encodedCert = ks.getCertificate(alias).getEncoded();
			}
		} catch (NoSuchAlgorithmException|KeyStoreException|InvalidKeyException|UnrecoverableKeyException|IOException|CertificateException|SignatureException e) {
			// Every listed checked exception is logged, and the method falls through to return
			// sign. That is null unless signing had already completed.
			logger.error(e.getMessage(), e);
		}
		return sign;
	}

	@Override
	public byte[] getEncodedCert() {
		// Returns the field array itself. It stays null until a makeSign call succeeds.
		return encodedCert;
	}
	
//	=======================Проверка подписи
	@Override
    public boolean verifySign(byte[] data, byte[] sign, byte[] cert) {
        // Parses the certificate, picks a signature algorithm from its public key and checks sign
        // against data. It returns false for an unparsable certificate, an unsupported key
        // algorithm, a missing provider or a signature that does not match, so false does not tell
        // these cases apart.
        try {
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			X509Certificate x509Certificate = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(cert));
			PublicKey publicKey = x509Certificate.getPublicKey();
			java.security.Signature signature;
			try {
				// Only the six listed key algorithms are accepted, always from the provider named
				// by the fixed string. Any other public key, for example an RSA one, gives a null
				// signature and false.
				switch (publicKey.getAlgorithm()) {
				case "GOST3410EL":
					signature = java.security.Signature.getInstance("GOST3411withGOST3410EL", "JCSP");
					break;
				case "GOST3410DHEL":
					signature = java.security.Signature.getInstance("GOST3411withGOST3410DHEL", "JCSP");
					break;
				case "GOST3410_2012_256":
					signature = java.security.Signature.getInstance("GOST3411_2012_256withGOST3410_2012_256", "JCSP");
					break;
				case "GOST3410DH_2012_256":
					signature = java.security.Signature.getInstance("GOST3411_2012_256withGOST3410DH_2012_256", "JCSP");
					break;
				case "GOST3410_2012_512":
					signature = java.security.Signature.getInstance("GOST3411_2012_512withGOST3410_2012_512", "JCSP");
					break;
				case "GOST3410DH_2012_512":
					signature = java.security.Signature.getInstance("GOST3411_2012_512withGOST3410DH_2012_512", "JCSP");
					break;
				default:
					signature = null;
					break;
				}
			}catch (Exception ex) {
				signature = null;
			}
			if(signature == null) {
				return false;
			}
			// Initialising with the certificate rather than the bare key lets the JCA reject a
			// certificate whose key-usage extension forbids signing.
			signature.initVerify(x509Certificate);
			signature.update(data);
			return signature.verify(sign);
        } catch (Exception|NoClassDefFoundError e) {
            // NoClassDefFoundError is caught as well, so missing provider classes at runtime also
            // end in false instead of an error.
            logger.error(e.getMessage(), e);
        }
        return false;
    }
	
//	=======================Информация об ЭЦП  - владелец
	@Override
	public String getEdsSubject() {
	    // Subject comes from encodedCert if makeSign has stored one. Otherwise it comes from a
	    // scan, or from the cached keystore entry. The result is then reduced to its CN, O, L and
	    // C parts, and it stays empty if nothing was found.
	    StringBuilder subject = new StringBuilder();
	    try {
			if (encodedCert != null) {
				CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
				X509Certificate x509Certificate = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(encodedCert));
				subject = new StringBuilder(x509Certificate.getSubjectDN().toString());
			} else if(ks == null || alias == null) {
				// The scan here mirrors the one in makeSign but signs nothing and leaves
				// encodedCert unset. Every later call therefore goes through the keystore again
				// instead of taking the first branch.
				boolean stop = false;
				for (Provider provider : Security.getProviders()) {
					// The stop flag carries the inner break outward, ending the service and
					// provider loops once a subject has been read.
					if(stop) {
						break;
					}
					for(Provider.Service s : provider.getServices()) {
						if(stop) {
							break;
						}
						if(s.getType().equalsIgnoreCase("keystore") && !s.getAlgorithm().equalsIgnoreCase("certstore")) {
							ks = KeyStore.getInstance(s.getAlgorithm());
							ks.load(null, null);
							Enumeration<String> enumeration = ks.aliases();
							while(enumeration.hasMoreElements()) {
								alias = enumeration.nextElement();
								if(ks.isKeyEntry(alias)) {
									PrivateKey priateKey = (PrivateKey) ks.getKey(alias, null);
									if(priateKey == null) {
										continue;
									}
									System.out.println(priateKey.getAlgorithm());
									java.security.Signature signature;
									try {
										switch (priateKey.getAlgorithm()) {
											case "GOST3410EL":
												signature = java.security.Signature.getInstance("GOST3411withGOST3410EL", provider);
												break;
											case "GOST3410DHEL":
												signature = java.security.Signature.getInstance("GOST3411withGOST3410DHEL", provider);
												break;
											case "GOST3410_2012_256":
												signature = java.security.Signature.getInstance("GOST3411_2012_256withGOST3410_2012_256", provider);
												break;
											case "GOST3410DH_2012_256":
												signature = java.security.Signature.getInstance("GOST3411_2012_256withGOST3410DH_2012_256", provider);
												break;
											case "GOST3410_2012_512":
												signature = java.security.Signature.getInstance("GOST3411_2012_512withGOST3410_2012_512", provider);
												break;
											case "GOST3410DH_2012_512":
												signature = java.security.Signature.getInstance("GOST3411_2012_512withGOST3410DH_2012_512", provider);
												break;
											default:
												signature = java.security.Signature.getInstance(priateKey.getAlgorithm(), provider);
												break;
											}
									} catch (NoSuchAlgorithmException ex) {
										signature = null;
									}
									// A key is only accepted when a Signature can be built for it,
									// which matches the condition makeSign uses, so both methods
									// settle on the same kind of entry.
									if(signature == null) {
										continue;
									}
									CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
									X509Certificate x509Certificate = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(ks.getCertificate(alias).getEncoded()));
									subject = new StringBuilder(x509Certificate.getSubjectDN().toString());
									stop = true;
									// Leaves the alias loop with ks and alias pointing at the
									// entry whose certificate was read, so the next call uses the
									// cached branch.
									break;
								}
							}
						}
					}
				}
			} else {
				// The cached branch builds a Signature only to confirm the key is usable before
				// reading the entry's certificate. Any failing check leaves the subject empty.
				if(ks.isKeyEntry(alias)) {
					PrivateKey priateKey = (PrivateKey) ks.getKey(alias, null);
					if(priateKey != null) {
						logger.info(priateKey.getAlgorithm());
						java.security.Signature signature;
						try {
							switch (priateKey.getAlgorithm()) {
								case "GOST3410EL":
									signature = java.security.Signature.getInstance("GOST3411withGOST3410EL", ks.getProvider());
									break;
								case "GOST3410DHEL":
									signature = java.security.Signature.getInstance("GOST3411withGOST3410DHEL", ks.getProvider());
									break;
								case "GOST3410_2012_256":
									signature = java.security.Signature.getInstance("GOST3411_2012_256withGOST3410_2012_256", ks.getProvider());
									break;
								case "GOST3410DH_2012_256":
									signature = java.security.Signature.getInstance("GOST3411_2012_256withGOST3410DH_2012_256", ks.getProvider());
									break;
								case "GOST3410_2012_512":
									signature = java.security.Signature.getInstance("GOST3411_2012_512withGOST3410_2012_512", ks.getProvider());
									break;
								case "GOST3410DH_2012_512":
									signature = java.security.Signature.getInstance("GOST3411_2012_512withGOST3410DH_2012_512", ks.getProvider());
									break;
								default:
									signature = java.security.Signature.getInstance(priateKey.getAlgorithm(), ks.getProvider());
									break;
							}
						} catch (NoSuchAlgorithmException ex) {
							signature = null;
						}
						if(signature != null) {
							CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
							X509Certificate x509Certificate = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(ks.getCertificate(alias).getEncoded()));
							subject = new StringBuilder(x509Certificate.getSubjectDN().toString());
						}
					}
				}
			}
		} catch (NoSuchAlgorithmException|KeyStoreException|UnrecoverableKeyException|IOException|CertificateException e) {
			logger.error(e.getMessage(), e);
		}
	    // Splits the DN on every comma, with no regard to escaping, and keeps pieces containing
	    // CN=, O=, L= or C=. For example, CN=Ivan, OU=IT, O=Org, DC=ru, C=RU keeps CN=Ivan, O=Org,
	    // DC=ru and C=RU, because DC= contains C=, while OU= does not contain O=.
	    if(!subject.toString().equals("")){
            String [] subjectStrings = subject.toString().split(",");
            subject = new StringBuilder();
            for(String s : subjectStrings){
                if(s.contains("CN=")){
                    addToString(subject, s);
                }else if(s.contains("O=")){
                    addToString(subject, s);
                }else if(s.contains("L=")){
                    addToString(subject, s);
                }else if(s.contains("C=")){
                    addToString(subject, s);
                }
            }
        }
		return subject.toString();
	}

	/**
	 * Joins DN pieces with a comma and space, stripping one leading space only from the first
	 * piece. For example, pieces CN=Ivan and " O=Org" yield "CN=Ivan,  O=Org", because later
	 * pieces keep their own leading space. Callers pass only pieces containing a tag, so str is
	 * never empty and charAt(0) is always defined.
	 */
	private void addToString(StringBuilder stringBuilder, String str){
        if(stringBuilder.length() > 0){
            stringBuilder.append(", ");
        }else if(str.charAt(0) == ' '){
            str = str.substring(1);
        }
        stringBuilder.append(str);
    }

    //=======================Информация об ЭЦП  - издатель
	@Override
	public String getEdsIssuer() {
        // Works like getEdsSubject but reads the issuer DN, and the filter keeps only CN, O and C
        // pieces.
        StringBuilder issuer = new StringBuilder();
		try {
            if (encodedCert != null) {
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                X509Certificate x509Certificate = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(encodedCert));
                issuer = new StringBuilder(x509Certificate.getIssuerDN().toString());
            } else if (ks == null || alias == null) {
                boolean stop = false;
                for (Provider provider : Security.getProviders()) {
                    if(stop) {
                        break;
                    }
                    for (Provider.Service s : provider.getServices()) {
                        if(stop) {
                            break;
                        }
                        if (s.getType().equalsIgnoreCase("keystore") && !s.getAlgorithm().equalsIgnoreCase("certstore")) {
                            ks = KeyStore.getInstance(s.getAlgorithm());
                            ks.load(null, null);
                            Enumeration<String> enumeration = null;
                            // Unlike the subject scan, a failure to list aliases is logged and the
                            // scan moves on to the next service, instead of ending the whole
                            // method.
                            try {
                                enumeration = ks.aliases();
                            } catch (Exception ex) {
                                logger.error(ex.getMessage(), ex);
                                continue;
                            }
                            while(enumeration.hasMoreElements()) {
                                alias = enumeration.nextElement();
                                if(ks.isKeyEntry(alias)) {
                                    PrivateKey priateKey = (PrivateKey) ks.getKey(alias, null);
                                    if (priateKey == null) {
                                        continue;
                                    }
                                    System.out.println(priateKey.getAlgorithm());
                                    java.security.Signature signature;
                                    try {
                                        switch (priateKey.getAlgorithm()) {
                                            case "GOST3410EL":
                                                signature = java.security.Signature.getInstance("GOST3411withGOST3410EL", provider);
                                                break;
                                            case "GOST3410DHEL":
                                                signature = java.security.Signature.getInstance("GOST3411withGOST3410DHEL", provider);
                                                break;
                                            case "GOST3410_2012_256":
                                                signature = java.security.Signature.getInstance("GOST3411_2012_256withGOST3410_2012_256", provider);
                                                break;
                                            case "GOST3410DH_2012_256":
                                                signature = java.security.Signature.getInstance("GOST3411_2012_256withGOST3410DH_2012_256", provider);
                                                break;
                                            case "GOST3410_2012_512":
                                                signature = java.security.Signature.getInstance("GOST3411_2012_512withGOST3410_2012_512", provider);
                                                break;
                                            case "GOST3410DH_2012_512":
                                                signature = java.security.Signature.getInstance("GOST3411_2012_512withGOST3410DH_2012_512", provider);
                                                break;
                                            default:
                                                signature = java.security.Signature.getInstance(priateKey.getAlgorithm(), provider);
                                                break;
                                        }
                                    } catch (NoSuchAlgorithmException ex) {
                                        signature = null;
                                    }
                                    if (signature == null) {
                                        continue;
                                    }
                                    CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                                    X509Certificate x509Certificate = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(ks.getCertificate(alias).getEncoded()));
                                    issuer = new StringBuilder(x509Certificate.getIssuerDN().toString());
                                    stop = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                if(ks.isKeyEntry(alias)) {
                    PrivateKey priateKey = (PrivateKey) ks.getKey(alias, null);
                    if(priateKey != null) {
                        logger.info(priateKey.getAlgorithm());
                        java.security.Signature signature;
                        try {
                            switch (priateKey.getAlgorithm()) {
                                case "GOST3410EL":
                                    signature = java.security.Signature.getInstance("GOST3411withGOST3410EL", ks.getProvider());
                                    break;
                                case "GOST3410DHEL":
                                    signature = java.security.Signature.getInstance("GOST3411withGOST3410DHEL", ks.getProvider());
                                    break;
                                case "GOST3410_2012_256":
                                    signature = java.security.Signature.getInstance("GOST3411_2012_256withGOST3410_2012_256", ks.getProvider());
                                    break;
                                case "GOST3410DH_2012_256":
                                    signature = java.security.Signature.getInstance("GOST3411_2012_256withGOST3410DH_2012_256", ks.getProvider());
                                    break;
                                case "GOST3410_2012_512":
                                    signature = java.security.Signature.getInstance("GOST3411_2012_512withGOST3410_2012_512", ks.getProvider());
                                    break;
                                case "GOST3410DH_2012_512":
                                    signature = java.security.Signature.getInstance("GOST3411_2012_512withGOST3410DH_2012_512", ks.getProvider());
                                    break;
                                default:
                                    signature = java.security.Signature.getInstance(priateKey.getAlgorithm(), ks.getProvider());
                                    break;
                            }
                        } catch (NoSuchAlgorithmException ex) {
                            signature = null;
                        }
                        if(signature != null) {
                            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                            X509Certificate x509Certificate = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(ks.getCertificate(alias).getEncoded()));
                            issuer = new StringBuilder(x509Certificate.getIssuerDN().toString());
                        }
                    }
                }
            }
		} catch (NoSuchAlgorithmException|KeyStoreException|UnrecoverableKeyException|IOException|CertificateException e) {
			logger.error(e.getMessage(), e);
		}
		// L= pieces are not kept here. An issuer CN=CA, L=City, O=Org therefore becomes CN=CA,
		// O=Org, with the spacing addToString produces.
		if(!issuer.toString().equals("")) {
            String[] issuerStrings = issuer.toString().split(",");
            issuer = new StringBuilder();
            for(String s : issuerStrings){
                if(s.contains("CN=")){
                    addToString(issuer, s);
                }else if(s.contains("O=")){
                    addToString(issuer, s);
                }else if(s.contains("C=")){
                    addToString(issuer, s);
                }
            }
        }
		return issuer.toString();
	}

    /**
     * Stateless form of getEdsSubject. It parses the given bytes and applies the same CN, O, L, C
     * filter, returning an empty string on a CertificateException.
     */
    @Override
    public String getEdsSubject(byte[] cert) {
        try {
            StringBuilder subject = new StringBuilder();
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate x509Certificate = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(cert));
            subject = new StringBuilder(x509Certificate.getSubjectDN().toString());
            if(!subject.toString().equals("")){
                String [] subjectStrings = subject.toString().split(",");
                subject = new StringBuilder();
                for(String s : subjectStrings){
                    if(s.contains("CN=")){
                        addToString(subject, s);
                    }else if(s.contains("O=")){
                        addToString(subject, s);
                    }else if(s.contains("L=")){
                        addToString(subject, s);
                    }else if(s.contains("C=")){
                        addToString(subject, s);
                    }
                }
            }
            return subject.toString();
        } catch (CertificateException e) {
            logger.error(e.getMessage(), e);
        }
        return "";
    }

	/**
	 * Stateless form of getEdsIssuer. It applies the CN, O, C filter to the issuer of the given
	 * certificate and returns an empty string when parsing fails.
	 */
	@Override
	public String getEdsIssuer(byte[] cert) {
        try {
            StringBuilder issuer = new StringBuilder();
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate x509Certificate = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(cert));
            issuer = new StringBuilder(x509Certificate.getIssuerDN().toString());
            if(!issuer.toString().equals("")) {
				String[] issuerStrings = issuer.toString().split(",");
				issuer = new StringBuilder();
				for(String s : issuerStrings){
					if(s.contains("CN=")){
                        addToString(issuer, s);
					}else if(s.contains("O=")){
                        addToString(issuer, s);
					}else if(s.contains("C=")){
                        addToString(issuer, s);
					}
				}
			}
            return issuer.toString();
        } catch (CertificateException e) {
            logger.error(e.getMessage(), e);
        }
        return "";
	}

	/**
	 * Renders the certificate serial number as uppercase hex in two-byte groups. It returns an
	 * empty string when the bytes cannot be parsed.
	 */
	@Override
	public String getSerialNum(byte[] cert) {
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate x509Certificate = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(cert));
            StringBuilder hexString = new StringBuilder();
            // toByteArray gives the minimal big-endian two's-complement form. A serial whose top
            // bit is set therefore gains a leading 00 byte, which appears in the output.
            byte[] bytes = x509Certificate.getSerialNumber().toByteArray();
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF turns negative bytes into 0 to 255, and single-digit results
                // get a leading zero, so every byte takes exactly two characters.
                String hex = Integer.toHexString(0xFF & bytes[i]);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
                // A space follows each odd-indexed byte except the last. For example, bytes 01 A2
                // 0F B3 5C become 01A2 0FB3 5C.
                if(i % 2 != 0&&i != bytes.length - 1){
                    hexString.append(" ");
                }
            }
            return hexString.toString().toUpperCase();
        } catch (CertificateException e) {
            logger.error(e.getMessage(), e);
        }
        return "";
	}

	/**
	 * Returns the certificate's notBefore date, or null when the bytes cannot be parsed as an
	 * X.509 certificate.
	 */
	@Override
	public Date getDateOfValidityStart(byte[] cert) {
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate x509Certificate = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(cert));
            return x509Certificate.getNotBefore();
        } catch (CertificateException e) {
            logger.error(e.getMessage(), e);
        }
        return null;
	}

	/**
	 * Returns the certificate's notAfter date. Null again means a parsing failure, not an
	 * open-ended validity.
	 */
	@Override
	public Date getDateOfValidityEnd(byte[] cert) {
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate x509Certificate = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(cert));
            return x509Certificate.getNotAfter();
        } catch (CertificateException e) {
            logger.error(e.getMessage(), e);
        }
        return null;
	}

}
