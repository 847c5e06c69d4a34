/*
 * Holds the streams and passwords supplied for a TLS connection, and builds the expected server
 * X.509 certificate on demand from the trust stream; BinSocket compares the certificate the server
 * presents against it.
 */
package cn.rongcloud.rtc.engine.binstack.binclient.socket;

import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * 客户端Socket的证书信息
 *
 */
public class BinSocketCertificate {

	private InputStream clientCerInputStream; // 证书文件流
	private InputStream trustKeyStoreInputStream;
	private X509Certificate certificate;

	/**
	 * The two passwords are only stored here and handed back through the getters.
	 */
	private String certpwd;
	private String truststorepwd;

	public BinSocketCertificate(InputStream clientCerInputStream,InputStream trustKeyStoreInputStream ,String certpwd,String truststorepwd) {

		this.clientCerInputStream = clientCerInputStream;
		this.trustKeyStoreInputStream = trustKeyStoreInputStream;
		this.certpwd = certpwd;
		this.truststorepwd = truststorepwd;
	}

	public InputStream getClientCerInputStream() {
		return clientCerInputStream;
	}

	public InputStream getTrustKeyStoreInputStream() {
		return trustKeyStoreInputStream;
	}

	/**
	 * Parses the trust stream once and caches the result; if parsing fails it returns null and
	 * leaves the cache empty, so a later call tries again on the same stream.
	 */
	public X509Certificate getCertificate() {
		X509Certificate result = null;
		try {
			if (certificate == null) {
				CertificateFactory certificateFactory = CertificateFactory
						.getInstance("X.509");
				certificate = (X509Certificate) certificateFactory.generateCertificate(trustKeyStoreInputStream);
			}
			result = certificate;
		} catch (Exception e) {
			result = null;
		}

		return result;
	}

	public String getCertpwd() {
		return certpwd;
	}

	public String getTruststorepwd() {
		return truststorepwd;
	}

}
