package com.bradanor.webapi;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Client of the Baron web services (the API, alerts, mobile, keystore and
 * UGC hosts). Requests go to https://host/key/path?query and are signed
 * with the per-install access key and secret that the {@link AuthStore}
 * hands out: sig is the URL-safe Base64 HMAC-SHA1 of "key:ts" under the
 * secret, ts the time in epoch seconds.
 */
public class BaronWebConnector
{
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** A per-install access key and its secret. */
	public static class Auth
	{
		public final String key;
		public final String secret;

		public Auth(String key, String secret)
		{
			this.key = key;
			this.secret = secret;
		}
	}

	/** Hands out the current access key; null when there is none. */
	public interface AuthStore
	{
		Auth getAuth();
	}

	public enum Method
	{
		GET, POST
	}

	public enum TargetServer
	{
		API, ALERTS, MOBILE, KEYSTORE, UGC
	}

	public interface ProgressListener
	{
		void onFileUploadProgress(long bytesUploaded, long totalBytes);
	}

	/**
	 * One request: a path under a server, with a query, or for a POST a JSON
	 * body made of the params, sent as multipart along with the stream when
	 * there is one.
	 */
	public static class Request
	{
		final String path;
		String query;
		TargetServer server = TargetServer.API;
		Method method = Method.GET;
		Object params;
		String contentType = "application/octet-stream";
		InputStream stream;
		boolean failOnErrorCode;
		ProgressListener progressListener;

		public Request(String path)
		{
			this.path = path;
		}

		public void setServer(TargetServer server)
		{
			this.server = server;
		}

		public void setMethod(Method method)
		{
			this.method = method;
		}

		public void setParams(Object params)
		{
			this.params = params;
		}

		public void setContentType(String contentType)
		{
			this.contentType = contentType;
		}

		public void setStream(InputStream stream)
		{
			this.stream = stream;
		}

		public void setFailOnErrorCode(boolean failOnErrorCode)
		{
			this.failOnErrorCode = failOnErrorCode;
		}

		public void setProgressListener(ProgressListener progressListener)
		{
			this.progressListener = progressListener;
		}
	}

	/** A request the server answered with an error status. */
	public static class RequestFailedException extends IOException
	{
		private static final long serialVersionUID = 1L;
		private final int statusCode;
		private final String accessKey;

		public RequestFailedException(int statusCode, String accessKey, String message)
		{
			super(statusCode + ": " + message);
			this.statusCode = statusCode;
			this.accessKey = accessKey;
		}

		/** The access key the refused request was signed with. */
		public String getAccessKey()
		{
			return accessKey;
		}

		/** True when the server refused the access key the request was signed with. */
		public boolean invalidAccessKey()
		{
			return accessKey != null && (statusCode == 401 || statusCode == 403);
		}
	}

	private final String[] hosts;
	private final String keystoreKey;
	private final String keystoreOpenSecret;
	private final HttpClient client;
	private volatile AuthStore authStore;
	private volatile Auth auth;

	/**
	 * The hosts are names with an optional port, reached over https, or
	 * URLs that name their scheme, such as http://localhost:8182. The
	 * private access key is the app's; its secret is this install's, see
	 * {@link #getPrivateAccessKeySecret()}.
	 */
	public BaronWebConnector(AuthStore store, String hostName, String alertsHostName,
			String mobileHostName, String keystoreHostName, String ugcHostName,
			String keystoreKey, String keystoreOpenSecret, String userAgent, String privateAccessKey)
	{
		this.hosts = new String[] { hostName, alertsHostName, mobileHostName, keystoreHostName, ugcHostName };
		this.keystoreKey = keystoreKey;
		this.keystoreOpenSecret = keystoreOpenSecret;

		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setUserAgent(params, userAgent);
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setSoTimeout(params, 60000);
		ConnManagerParams.setMaxTotalConnections(params, 16);
		ConnManagerParams.setMaxConnectionsPerRoute(params, new MaxPerRouteLimit());
		SchemeRegistry schemes = new SchemeRegistry();
		schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemes), params);

		setAuthStore(store);
	}

	/** Installs the store and takes the access key from it. */
	public void setAuthStore(AuthStore store)
	{
		authStore = store;
		auth = store == null ? null : store.getAuth();
	}

	/** The secret of this install's access key, as last taken from the store. */
	public String getPrivateAccessKeySecret()
	{
		Auth current = auth;
		return current == null ? null : current.secret;
	}

	/** Asks the keystore host for a new access key under the app key, with the open secret. */
	public BaronTextProducts.SharedKey createSharedKey() throws IOException
	{
		Request request = new Request(keystoreKey + "/sharedkey");
		request.setServer(TargetServer.KEYSTORE);
		request.setMethod(Method.POST);
		request.setParams(new BaronTextProducts.SharedKeyParams(keystoreOpenSecret));
		request.setFailOnErrorCode(true);
		return BaronTextProducts.gson.fromJson(execute(request, null), BaronTextProducts.SharedKey.class);
	}

	/** GETs path?query from the API host and parses the JSON answer. */
	public <T> T fetchJson(String path, String query, Class<T> cls) throws IOException
	{
		Request request = new Request(path);
		request.query = query;
		return fetchJson(request, cls);
	}

	public <T> T fetchJson(Request request, Class<T> cls) throws IOException
	{
		Auth current = auth;
		if (current == null && authStore != null)
		{
			current = auth = authStore.getAuth();
		}
		if (current == null || current.key == null)
		{
			throw new IOException("no access key for " + request.path);
		}
		return BaronTextProducts.gson.fromJson(execute(request, current), cls);
	}

	/** Makes the call, signed when auth is given, and returns the answer's text. */
	private String execute(Request request, Auth signer) throws IOException
	{
		String host = hosts[request.server.ordinal()];
		StringBuilder url = new StringBuilder(host.contains("://") ? "" : "https://").append(host).append('/');
		if (signer != null)
		{
			url.append(signer.key).append('/');
		}
		url.append(request.path).append('?');
		if (request.query != null && request.query.length() > 0)
		{
			url.append(request.query).append('&');
		}
		if (signer != null)
		{
			long ts = System.currentTimeMillis() / 1000;
			url.append("sig=").append(sign(signer, ts)).append("&ts=").append(ts);
		}

		HttpUriRequest http;
		if (request.method == Method.POST)
		{
			HttpPost post = new HttpPost(url.toString());
			String json = BaronTextProducts.gson.toJson(request.params);
			if (request.stream != null)
			{
				post.setEntity(new MultipartEntity(json, request));
			}
			else
			{
				StringEntity entity = new StringEntity(json, "UTF-8");
				entity.setContentType("application/json");
				post.setEntity(entity);
			}
			http = post;
		}
		else
		{
			http = new HttpGet(url.toString());
		}

		HttpResponse response = client.execute(http);
		HttpEntity entity = response.getEntity();
		String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
		int status = response.getStatusLine().getStatusCode();
		if (status >= 400 && (request.failOnErrorCode || status == 401 || status == 403))
		{
			RequestFailedException e = new RequestFailedException(status, signer == null ? null : signer.key, body);
			log("Request failed: " + request.path, e);
			throw e;
		}
		return body;
	}

	static String sign(Auth signer, long ts)
	{
		try
		{
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(signer.secret.getBytes(UTF8), "HmacSHA1"));
			return Util.base64encode(mac.doFinal((signer.key + ":" + ts).getBytes(UTF8)), true);
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Reports a failed request; the platform forms log it. */
	protected void log(String message, Throwable e)
	{
	}

	/**
	 * multipart/form-data with the params as the "json" part and the stream
	 * as the "file" part, reporting the file's progress as it is written.
	 */
	private static class MultipartEntity extends AbstractHttpEntity
	{
		private static final String BOUNDARY = "BaronWebConnectorBoundary";
		private final byte[] head;
		private final byte[] file;
		private final byte[] tail;
		private final ProgressListener listener;

		MultipartEntity(String json, Request request) throws IOException
		{
			head = ("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"json\"\r\n"
					+ "Content-Type: application/json; charset=UTF-8\r\n\r\n" + json + "\r\n--" + BOUNDARY
					+ "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"upload\"\r\nContent-Type: "
					+ request.contentType + "\r\n\r\n").getBytes(UTF8);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			try
			{
				for (int n; (n = request.stream.read(buffer)) != -1;)
				{
					out.write(buffer, 0, n);
				}
			}
			finally
			{
				request.stream.close();
			}
			file = out.toByteArray();
			tail = ("\r\n--" + BOUNDARY + "--\r\n").getBytes(UTF8);
			listener = request.progressListener;
			setContentType("multipart/form-data; boundary=" + BOUNDARY);
		}

		public boolean isRepeatable()
		{
			return true;
		}

		public long getContentLength()
		{
			return head.length + file.length + tail.length;
		}

		public InputStream getContent() throws IOException
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			writeTo(out);
			return new ByteArrayInputStream(out.toByteArray());
		}

		public void writeTo(OutputStream out) throws IOException
		{
			out.write(head);
			for (int done = 0; done < file.length;)
			{
				int n = Math.min(8192, file.length - done);
				out.write(file, done, n);
				done += n;
				if (listener != null)
				{
					listener.onFileUploadProgress(done, file.length);
				}
			}
			out.write(tail);
			out.flush();
		}

		public boolean isStreaming()
		{
			return false;
		}
	}
}
