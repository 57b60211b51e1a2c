/*
 * Wraps an existing connected socket in a client TLS socket built from a context with the default
 * key and trust managers. It returns null if any step throws, after logging.
 */
package ru.pelraro.android.optimum.sync.core;

import java.net.Socket;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import ru.pelraro.android.optimum.sync.log.Logger;

public class SecureConnection {
	public static SSLSocket createSSLSocket(Socket socket, String host,
			int port) {
		SSLSocket res = null;
		try {
			SSLContext context = SSLContext.getInstance("TLS"); //$NON-NLS-1$
			context.init(null, null, new SecureRandom());

			SSLSocketFactory factory = context.getSocketFactory();
			// The final true closes the underlying socket when the SSL socket is closed.
			res = (SSLSocket) factory.createSocket(socket, host, port, true);
		} catch (Exception e) {
			Logger.error("SecureConnection", "Error creating SSL socket", e); //$NON-NLS-1$  
		}

		return res;
	}
}
