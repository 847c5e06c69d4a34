/*
 * A client socket that runs its connection on its own thread, either as a TLS socket checked
 * against one expected server certificate or as a non-blocking SocketChannel driven by a Selector.
 * connect records the address and starts the thread. run connects, starts the BinSocketSendThread,
 * reports onconnected and then reads bytes, passing them through BinMessageParser and handing each
 * complete BinMessage to the receive handler. Outgoing transactions go through send to the send
 * thread, which relies on sendTo to write the message bytes. close tears down the channel,
 * transaction manager and send thread, and reports disconnected or connectFailed depending on how
 * far the connection got.
 */
package cn.rongcloud.rtc.engine.binstack.binclient.socket;

import cn.rongcloud.rtc.engine.binstack.bintransaction.BinTransaction;
import cn.rongcloud.rtc.engine.binstack.bintransaction.BinTransactionManager;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinMessage;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinMessageParser;
import cn.rongcloud.rtc.engine.binstack.util.FinLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.LinkedList;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class BinSocket extends Thread implements IBinSocket {

	private String _host;
	private int _port;
	/**
	 * Selector wait in milliseconds: 10 000 while a plain connection is pending, and 0 (wait
	 * indefinitely) once connected.
	 */
	private int _timeout = 0;
	/**
	 * _isConnecting and _isConnected decide which callback close reports: connectFailed for the
	 * first and disconnected for the second.
	 */
	private boolean _isConnecting;
	private boolean _isConnected;
	private boolean _isAuthorized;

	private BinSocketSendThread _sendThread;
	private BinTransactionManager _manager;
	private IBinSocketCallback _callback;
	private IBinSocketReceiveHandler _receiveHandler;
	private BinMessageParser parser;
	private SocketChannel Channel;
	private Selector selector;

	private SSLSocket socketSSL;
	private BinSocketCertificate certificate;
	/**
	 * Chosen once in the constructor: TLS when a certificate object is given, a plain channel
	 * otherwise.
	 */
	private Boolean isSSL;
	/**
	 * The expected server certificate, loaded from the certificate object on the first handshake
	 * check and reused after that.
	 */
	private X509Certificate cert;

	public BinSocket(IBinSocketCallback callback,
			IBinSocketReceiveHandler _receiveHandler,
			BinSocketCertificate certificate) {
		this.setName("CinSocketThread");
		parser = new BinMessageParser();
		this._callback = callback;
		_sendThread = new BinSocketSendThread(this);
		_manager = new BinTransactionManager(this);
		// The transaction manager thread starts at construction, before any connection exists.
		_manager.start();
		this._receiveHandler = _receiveHandler;
		_isConnecting = false;
		_isAuthorized = false;

		if (certificate != null) {
			this.certificate = certificate;
			isSSL = true;
		} else {
			isSSL = false;
		}
	}

	public BinTransactionManager getManager() {
		return _manager;
	}

	@Override
	public synchronized void connect(String host, int port, int timeout) {

		FinLog.d("-x-x------ Socket connect : SSL : " + isSSL);
		if (isSSL) {
			_host = host;
			_port = port;
			_isConnecting = true;

			try {
				connect(timeout);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			if (Channel == null
					|| !(Channel.isConnected() || Channel
							.isConnectionPending())) {
				_host = host;
				_port = port;
				_isConnecting = true;
				try {
					connect(timeout);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		}
	}

	private void
	connect(int timeout) throws IOException {
		_timeout = 10000;
		this.start();
	}

	@Override
	public void setAuthorized() {
		_isAuthorized = true;
	}

	public boolean isAuthorized() {
		return _isAuthorized;
	}

	private SSLContext getSslContext() throws NoSuchAlgorithmException,
			KeyStoreException, IOException, CertificateException,
			UnrecoverableKeyException, KeyManagementException {

		TrustManager[] tms = new TrustManager[] { new X509TrustManager() {
			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}

			@Override
			public void checkClientTrusted(X509Certificate[] chain,
					String authType) throws CertificateException {

			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain,
					String authType) throws CertificateException {
				// The handshake passes only when the leaf certificate is within its validity dates
				// and equals the certificate from BinSocketCertificate; any exception, including a
				// missing certificate, becomes the same CertificateException.
				try {
					// 证书的合法性
					chain[0].checkValidity();
					if (cert == null) {
						cert = certificate.getCertificate();
					}
					if (!chain[0].equals(cert)) {
						throw new CertificateException(
								"Certificate not valid or trusted.");
					}

				} catch (Exception e) {
					throw new CertificateException(
							"Certificate not valid or trusted.");
				}
			}
		} };

		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(null, tms, new SecureRandom());

		return sslContext;
	}

	private void connetToServer() {
		try {
			SSLContext sslContext = getSslContext();
			SocketFactory sslSocketFactory = sslContext.getSocketFactory();
			// The socket is created unconnected, and connect without a timeout blocks until the
			// TCP connection succeeds or fails.
			socketSSL = (SSLSocket) sslSocketFactory.createSocket();
			socketSSL.setKeepAlive(true);
			// 使用域名连接
			socketSSL.connect(new java.net.InetSocketAddress(_host, _port));

			_isConnecting = false;
			_isConnected = true;
			// Connected is reported before the receive thread starts; any failure above goes to
			// close, which reports connectFailed because _isConnecting is still true.
			onconnected();
			startReceive();

		} catch (Exception e) {
			e.printStackTrace();
			close();
		}
	}

	Thread receiveThread;

	private void startReceive() {
		// A receive thread is started only when none is alive, so a reconnect made from sendTo
		// does not start a second reader.
		if (receiveThread == null || !receiveThread.isAlive()) {
			receiveThread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {

						// Each read takes at most 16 384 bytes; the parser gets the buffer and the
						// count read, and the messages it returns are delivered on this thread in
						// order.
						byte[] receiveBuffer = new byte[16384];

						while (true) {
							int len = 0;
							len = socketSSL.getInputStream().read(receiveBuffer);

							// When the stream ends the socket is closed, which reports the disconnect.
							if (len == -1) {
								close();
								break;
							}

							if (len > 0) {
								LinkedList<BinMessage> messages = parser.parse(
										receiveBuffer, len);
								if (messages != null) {
									for (BinMessage msg : messages) {
										_receiveHandler.received(msg);
									}
								}
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
						close();
					}
				}
			});
			receiveThread.start();
		}

	}

	@Override
	public void run() {
		if (isSSL) {
			/* ssl方式连接 */
			connetToServer();
			// The send thread is started after connetToServer returns, whether or not the TLS
			// connection succeeded.
			_sendThread.start();
		} else {
			try {
				selector = Selector.open();
				Channel = SocketChannel.open();
				Channel.configureBlocking(false);
				Channel.socket().setKeepAlive(false);
				Channel.socket().setTcpNoDelay(true);
				// The channel first waits for OP_CONNECT; once finishConnect succeeds it is
				// re-registered for OP_READ only.
				Channel.register(this.selector, SelectionKey.OP_CONNECT);
				Channel.connect(new InetSocketAddress(_host, _port));
				// An 8 192-byte read buffer is reused for every read; it is flipped before parsing
				// and cleared afterwards.
				ByteBuffer buffer = ByteBuffer.allocate(0x200 * 16);
				// select returns 0 when _timeout passes with nothing ready, so if the connection
				// has not finished within 10 000 ms the loop ends and close reports connectFailed.
				while (this.selector.select(_timeout) > 0) {
					Iterator<SelectionKey> iter = this.selector.selectedKeys().iterator();
					while (iter.hasNext()) {
						SelectionKey key = iter.next();
						iter.remove();
						if (key.isConnectable()) {
							if (Channel.isConnectionPending()) {
								Channel.finishConnect();
								Channel.register(this.selector, SelectionKey.OP_READ);
								// Zero makes later selects wait indefinitely for data instead of
								// timing out.
								_timeout = 0;
								_isConnecting = false;
								_isConnected = true;
								_sendThread.start();
								onconnected();
							}
						} else if (key.isReadable()) {
							SocketChannel channel = (SocketChannel) key.channel();
							int read = channel.read(buffer);
							if (read > 0) {
								((Buffer) buffer).flip();
								LinkedList<BinMessage> messages = this.parser
										.parse(buffer.array(), read);
								if (messages != null) {
									for (BinMessage msg : messages) {
										_receiveHandler.received(msg);
									}
								}
								((Buffer) buffer).clear();
							} else {
								// A read of zero or fewer bytes, including -1 at end of stream, is
								// treated as a disconnect.
								this.close();
								return;
							}
						}
					}
				}
				this.close();
			} catch (Exception e) {
				e.printStackTrace();
				this.close();
			}
		}
	}

	public synchronized void close() {
		if (isSSL) {
			try {
				// The TLS socket is closed before the flags are checked; because each branch
				// clears its flag, a repeated close reports nothing a second time.
				socketSSL.close();
				if (_isConnected) {
					this._isConnected = false;
					this._manager.close();

					this._sendThread.stopRunning();
					this.disconnected();
				}
				if (_isConnecting) {
					_isConnecting = false;
					if (this._manager != null) {
						this._manager.close();
					}
					if (this._sendThread != null) {
						this._sendThread.stopRunning();
					}

					if (this._callback != null) {
						this._callback.connectFailed();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			try {
				// Each branch clears its flag before doing anything else, and close is
				// synchronized, so a disconnected or connectFailed report is made at most once per
				// state.
				if (_isConnected) {
					this._isConnected = false;
					if (this.Channel.isOpen()) {
						this.Channel.close();
					}
					if (this.selector.isOpen()) {
						this.selector.close();
					}
					this._manager.close();
					this._sendThread.stopRunning();
					this.disconnected();
				}
				if (_isConnecting) {
					_isConnecting = false;
					if (this.Channel != null && this.Channel.isOpen()) {
						this.Channel.close();
					}
					if (this.selector != null && this.selector.isOpen()) {
						this.selector.close();
					}
					if (this._manager != null) {
						this._manager.close();
					}
					if (this._sendThread != null) {
						this._sendThread.stopRunning();
					}

					if (this._callback != null) {
						this._callback.connectFailed();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void send(BinTransaction trans) {
		// Sending is only queued on the send thread; the bytes are written later through sendTo.
		_sendThread.send(trans);
	}

	private boolean write(byte[] bs) {
		boolean result = false;
		try {
			// Writes only while isConnected is true; an exception closes the socket and returns
			// false.
			if (socketSSL != null && isConnected()) {
				socketSSL.getOutputStream().write(bs);
				socketSSL.getOutputStream().flush();
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			close();
		}
		return result;
	}

	private boolean write(ByteBuffer out) {
		boolean result = false;
		try {
			// A non-blocking channel may write only part of the buffer, so sendTo calls this
			// repeatedly until nothing remains.
			if (Channel != null) {
				if (Channel.isConnected()) {
					Channel.write(out);
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			close();
		}
		return result;
	}

	@Override
	public synchronized boolean sendTo(BinMessage msg) {

		if (!isSSL) {
			if (msg.containsHeader((byte) 13)) {
				msg.getHeader((byte) 13).getInt64();
			}
			ByteBuffer out = msg.toByteBuffer();
			Integer llSentCount = 0;
			// The loop ends when every byte is written; position then equals the message length,
			// which is passed to onSendBack.
			while (out.hasRemaining()) {
				if (!write(out))
					return false;
			}
			llSentCount += out.position();
			if (this._callback != null) {
				this._callback.onSendBack(llSentCount);
			}
			return true;

		} else {
			if (msg.containsHeader((byte) 13)) {
				msg.getHeader((byte) 13).getInt64();
			}
			Integer llSentCount = 0;
			byte[] bts = msg.toBytes();
			llSentCount = bts.length;

			// Over TLS it reconnects before sending if the socket is not connected. A failed
			// write returns false without reporting bytes sent.
			if (socketSSL == null || !isConnected()) {
				connetToServer();
			}
			if (!write(bts))
				return false;

			if (this._callback != null) {
				this._callback.onSendBack(llSentCount);
			}
			return true;
		}
	}

	@Override
	public void onconnected() {
		if (this._callback != null)
			this._callback.onconnected();
	}

	@Override
	public void connectFailed() {
		if (this._callback != null)
			this._callback.connectFailed();
	}

	@Override
	public void disconnected() {
		if (this._callback != null)
			this._callback.disconnected();
	}

	@Override
	public void onRecvBack(int recvbackCount) {
		if (this._callback != null)
			this._callback.onRecvBack(recvbackCount);
	}

	@Override
	public void removeCallback() {
		// Afterwards, connection, disconnection and send-count events are no longer reported to
		// anyone.
		this._callback = null;
	}

	@Override
	public boolean isConnecting() {
		return _isConnecting;
	}

	@Override
	public boolean isConnected() {

		return _isConnected;
	}
}
