package stubs.jcsp;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyFactorySpi;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the commercial GOST JCA provider "JCSP" that com.welvono.common.signature.SignatureImpl was written for.
 * Offers what SignatureImpl asks for: a KeyStore "JcspStore" whose load(null, null) yields one key container
 * (GOST R 34.10-2012 256-bit key, algorithm "GOST3410_2012_256", with a self-signed certificate), the Signature
 * "GOST3411_2012_256withGOST3410_2012_256" and a KeyFactory for the key's OID (so the JDK's X.509 parser hands the
 * certificate's public key to this Signature). The work is done by BouncyCastle (not registered itself).
 * The container is made on first load and kept in the file named by the system property "stubs.jcsp.file"
 * (default ~/.jcsp-stub/container.bin); its subject is "stubs.jcsp.subject" (default CN=<user.name>, ..., C=RU).
 * Installed through stubs/jcsp.security (-Djava.security.properties=stubs/jcsp.security).
 */
public class JcspProvider extends Provider {

	static final String KEY_ALGORITHM = "GOST3410_2012_256";
	static final String KEY_OID = "1.2.643.7.1.1.1.1";
	static final Provider BC = new BouncyCastleProvider();
	private static final String ALIAS = "container";
	private static final Logger logger = LoggerFactory.getLogger(JcspProvider.class);

	public JcspProvider() {
		super("JCSP", "1.0", "GOST stand-in on BouncyCastle");
		put("KeyStore.JcspStore", Store.class.getName());
		put("Signature.GOST3411_2012_256withGOST3410_2012_256", GostSignature.class.getName());
		put("KeyFactory." + KEY_ALGORITHM, GostKeyFactory.class.getName());
		put("Alg.Alias.KeyFactory.OID." + KEY_OID, KEY_ALGORITHM);
		put("Alg.Alias.KeyFactory." + KEY_OID, KEY_ALGORITHM);
	}

	/** Key as SignatureImpl sees it: the GOST algorithm name over BouncyCastle's encoding. */
	static class GostKey implements Key {
		private final byte[] encoded;
		private final String format;

		GostKey(byte[] encoded, String format) {
			this.encoded = encoded;
			this.format = format;
		}

		@Override public String getAlgorithm() { return KEY_ALGORITHM; }
		@Override public String getFormat() { return format; }
		@Override public byte[] getEncoded() { return encoded.clone(); }
	}

	static class GostPrivateKey extends GostKey implements PrivateKey {
		GostPrivateKey(byte[] encoded) { super(encoded, "PKCS#8"); }
	}

	static class GostPublicKey extends GostKey implements PublicKey {
		GostPublicKey(byte[] encoded) { super(encoded, "X.509"); }
	}

	public static class GostKeyFactory extends KeyFactorySpi {
		@Override
		protected PublicKey engineGeneratePublic(KeySpec spec) throws InvalidKeySpecException {
			if(!(spec instanceof X509EncodedKeySpec)) throw new InvalidKeySpecException("X509EncodedKeySpec expected");
			return new GostPublicKey(((X509EncodedKeySpec) spec).getEncoded());
		}

		@Override
		protected PrivateKey engineGeneratePrivate(KeySpec spec) throws InvalidKeySpecException {
			if(!(spec instanceof PKCS8EncodedKeySpec)) throw new InvalidKeySpecException("PKCS8EncodedKeySpec expected");
			return new GostPrivateKey(((PKCS8EncodedKeySpec) spec).getEncoded());
		}

		@Override
		protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpec) throws InvalidKeySpecException {
			// Key specs and key translation always fail in this stub, where the JDK's own key
			// factories, such as the EC one, return an X509EncodedKeySpec or PKCS8EncodedKeySpec
			// and translate keys of other providers.
			throw new InvalidKeySpecException("not supported");
		}

		@Override
		protected Key engineTranslateKey(Key key) throws InvalidKeyException {
			throw new InvalidKeyException("not supported");
		}
	}

	public static class GostSignature extends SignatureSpi {
		private final java.security.Signature bc;

		public GostSignature() throws GeneralSecurityException {
			bc = java.security.Signature.getInstance("GOST3411-2012-256WITHECGOST3410-2012-256", BC);
		}

		private static KeyFactory bcKeys() throws InvalidKeyException {
			try {
				return KeyFactory.getInstance("ECGOST3410-2012", BC);
			} catch(GeneralSecurityException e) {
				throw new InvalidKeyException(e);
			}
		}

		@Override
		protected void engineInitVerify(PublicKey key) throws InvalidKeyException {
			try {
				bc.initVerify(bcKeys().generatePublic(new X509EncodedKeySpec(key.getEncoded())));
			} catch(InvalidKeySpecException e) {
				throw new InvalidKeyException(e);
			}
		}

		@Override
		protected void engineInitSign(PrivateKey key) throws InvalidKeyException {
			try {
				bc.initSign(bcKeys().generatePrivate(new PKCS8EncodedKeySpec(key.getEncoded())));
			} catch(InvalidKeySpecException e) {
				throw new InvalidKeyException(e);
			}
		}

		@Override protected void engineUpdate(byte b) throws SignatureException { bc.update(b); }
		@Override protected void engineUpdate(byte[] b, int off, int len) throws SignatureException { bc.update(b, off, len); }
		@Override protected byte[] engineSign() throws SignatureException { return bc.sign(); }
		@Override protected boolean engineVerify(byte[] sig) throws SignatureException { return bc.verify(sig); }
		@Override protected void engineSetParameter(String param, Object value) { throw new UnsupportedOperationException(); }
		@Override protected Object engineGetParameter(String param) { throw new UnsupportedOperationException(); }
	}

	/** The user's key containers: the one kept in the container file. */
	public static class Store extends KeyStoreSpi {
		private PrivateKey key;
		private Certificate certificate;
		private Date created;

		@Override
		public void engineLoad(InputStream stream, char[] password) throws IOException, CertificateException {
			// The stream and password arguments are ignored: the entry is always read from the
			// container file, which is generated first when absent. The JDK's PKCS12 keystore
			// instead reads the given stream, and starts empty when the stream is null.
			File file = new File(System.getProperty("stubs.jcsp.file",
					System.getProperty("user.home") + "/.jcsp-stub/container.bin"));
			if(!file.isFile()) create(file);
			try(DataInputStream in = new DataInputStream(new FileInputStream(file))) {
				byte[] keyBytes = new byte[in.readInt()];
				in.readFully(keyBytes);
				byte[] certBytes = new byte[in.readInt()];
				in.readFully(certBytes);
				key = new GostPrivateKey(keyBytes);
				certificate = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certBytes));
				created = new Date(file.lastModified());
			}
		}

		private static void create(File file) throws IOException {
			try {
				KeyPairGenerator generator = KeyPairGenerator.getInstance("ECGOST3410-2012", BC);
				generator.initialize(new ECGenParameterSpec("Tc26-Gost-3410-12-256-paramSetA"));
				KeyPair pair = generator.generateKeyPair();
				X500Principal name = new X500Principal(System.getProperty("stubs.jcsp.subject",
						"CN=" + System.getProperty("user.name") + ", O=JCSP stand-in, L=Moscow, C=RU"));
				Date from = new Date();
				byte[] cert = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(from.getTime()), from,
						new Date(from.getTime() + 365L * 24 * 3600 * 1000), name, pair.getPublic())
						.build(new JcaContentSignerBuilder("GOST3411-2012-256WITHECGOST3410-2012-256").setProvider(BC)
								.build(pair.getPrivate()))
						.getEncoded();
				file.getAbsoluteFile().getParentFile().mkdirs();
				try(DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
					out.writeInt(pair.getPrivate().getEncoded().length);
					out.write(pair.getPrivate().getEncoded());
					out.writeInt(cert.length);
					out.write(cert);
				}
				logger.info("JCSP stand-in: new key container {} for {}", file.getAbsolutePath(), name);
			} catch(GeneralSecurityException | org.bouncycastle.operator.OperatorCreationException e) {
				throw new IOException(e);
			}
		}

		@Override
		public Key engineGetKey(String alias, char[] password) {
			// The password is not checked, so any password, null included, returns the key, where
			// a PKCS12 keystore would refuse a wrong one with UnrecoverableKeyException.
			return ALIAS.equals(alias) ? key : null;
		}

		@Override
		public Certificate engineGetCertificate(String alias) {
			return ALIAS.equals(alias) ? certificate : null;
		}

		@Override
		public Certificate[] engineGetCertificateChain(String alias) {
			return ALIAS.equals(alias) && certificate != null ? new Certificate[]{certificate} : null;
		}

		@Override
		public Date engineGetCreationDate(String alias) {
			return ALIAS.equals(alias) ? created : null;
		}

		@Override
		public Enumeration<String> engineAliases() {
			return Collections.enumeration(key == null ? Collections.emptyList() : Collections.singletonList(ALIAS));
		}

		@Override public boolean engineContainsAlias(String alias) { return key != null && ALIAS.equals(alias); }
		@Override public int engineSize() { return key == null ? 0 : 1; }
		@Override public boolean engineIsKeyEntry(String alias) { return engineContainsAlias(alias); }
		@Override public boolean engineIsCertificateEntry(String alias) { return false; }

		@Override
		public String engineGetCertificateAlias(Certificate cert) {
			return cert != null && cert.equals(certificate) ? ALIAS : null;
		}

		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
			// Each write method here fails, so the store never holds more than its one loaded
			// entry, unlike PKCS12, which accepts new entries and store().
			throw new KeyStoreException("read-only key container");
		}

		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
			throw new KeyStoreException("read-only key container");
		}

		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
			throw new KeyStoreException("read-only key container");
		}

		@Override
		public void engineDeleteEntry(String alias) throws KeyStoreException {
			throw new KeyStoreException("read-only key container");
		}

		@Override
		public void engineStore(OutputStream stream, char[] password) throws IOException {
			throw new IOException("read-only key container");
		}
	}
}
