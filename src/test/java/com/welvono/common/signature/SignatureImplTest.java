/*
 * Signs a UTF-8 XML fragment, verifies the signature against the encoded certificate, and checks
 * that a one-bit change fails. The certificate is then read from the JcspStore key store and
 * compared with what SignatureImpl reports. The checks cover the encoding, subject and issuer
 * names, serial number and validity dates.
 */
package com.welvono.common.signature;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Runs with the JCSP stand-in installed by stubs/jcsp.security (surefire argLine). */
class SignatureImplTest {

	@Test
	void signVerifyAndCertificateOfTheKeyContainer() throws Exception {
		SignatureImpl signature = new SignatureImpl();
		byte[] data = "<Items><Item0>Синусовый ритм</Item0></Items>".getBytes(StandardCharsets.UTF_8);
		byte[] sign = signature.makeSign(data);
		byte[] cert = signature.getEncodedCert();
		assertTrue(signature.verifySign(data, sign, cert));
		// Flipping the low bit of byte 3 changes the data, so the same signature must no longer
		// verify.
		data[3] ^= 1;
		assertFalse(signature.verifySign(data, sign, cert));

		KeyStore container = KeyStore.getInstance("JcspStore");
		// load(null, null) opens the store with no stream or password. The first alias gives the
		// container's certificate.
		container.load(null, null);
		X509Certificate x509 = (X509Certificate) container.getCertificate(container.aliases().nextElement());
		assertArrayEquals(x509.getEncoded(), cert);
		List<String> dn = List.of(x509.getSubjectX500Principal().getName().split(","));
		assertEquals(4, dn.size());
		// getEdsSubject separates parts with a comma and spaces, so it is split on comma plus
		// whitespace before comparing with the four principal parts.
		assertEquals(dn, List.of(signature.getEdsSubject().split(",\\s+")));
		assertEquals(dn, List.of(signature.getEdsSubject(cert).split(",\\s+")));
		// the issuer is shown without the locality
		List<String> issuer = dn.stream().filter(p -> !p.startsWith("L=")).toList();
		assertEquals(issuer, List.of(signature.getEdsIssuer().split(",\\s+")));
		assertEquals(issuer, List.of(signature.getEdsIssuer(cert).split(",\\s+")));
		// getSerialNum returns hex with spaces. With the spaces removed and the text parsed in
		// base 16, it must equal the certificate serial.
		assertEquals(x509.getSerialNumber(), new BigInteger(signature.getSerialNum(cert).replace(" ", ""), 16));
		assertEquals(x509.getNotBefore(), signature.getDateOfValidityStart(cert));
		assertEquals(x509.getNotAfter(), signature.getDateOfValidityEnd(cert));
	}
}
