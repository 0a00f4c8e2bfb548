/*
 * Runs one HTTPS request off the main thread and passes the result to a listener. doInBackground
 * builds the connection from a Request, which supplies the method, basic auth and language,
 * country and app-token headers. It writes the body if there is one, reads the success or error
 * stream, unzipping it when the server reports gzip, and lets the Request parse it. The finally
 * block records the status code and message into a shared ResponseStatus. onPostExecute then
 * reports a non-null response as a success and anything else as a failure.
 */
package cz.galrania.aaa_auto.client;

import android.os.AsyncTask;
import android.util.Base64;

import cz.galrania.aaa_auto.client.request.Request;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.utility.Logcat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public class ApiCall extends AsyncTask<Void, Void, Response> {

	/**
	 * Held weakly so a pending call does not keep the listener alive; if it has been collected,
	 * the outcome is dropped without notice.
	 */
	private WeakReference<OnApiCallListener> mOnApiCallListener;

	private Request mRequest;

	/**
	 * Filled in the finally block of doInBackground and read in onPostExecute, so the status
	 * reaches the listener even when nothing was parsed.
	 */
	private ResponseStatus mStatus = new ResponseStatus();

	/**
	 * Set when the stream was read but parsing returned null or threw, which lets onApiCallFail
	 * tell a parse failure from a network failure.
	 */
	private boolean mParseFail = false;

	public ApiCall(Request request, OnApiCallListener listener) {
		mRequest = request;
		setListener(listener);
	}

	public void setListener(OnApiCallListener listener) {
		mOnApiCallListener = new WeakReference<OnApiCallListener>(listener);
	}

	public Request getRequest() {
		return mRequest;
	}

	@Override
	protected Response doInBackground(Void... voids) {
		HttpsURLConnection connection = null;
		boolean connectionOpened = false;

		OutputStream streamRequest = null;
		boolean streamRequestOpened = false;

		InputStream stream = null;

		boolean gzipped = false;
		Response response = null;

		try {
			if (!isCancelled()) {
				// Turns off connection reuse for the whole process, because this sets a JVM system
				// property rather than a per-connection option.
				System.setProperty("http.keepAlive", "false");

				byte[] requestContent = mRequest.getContent();
				URL url = new URL(mRequest.getAddress());
				Logcat.e("ADDRESS " + mRequest.getAddress());
				connection = (HttpsURLConnection) url.openConnection();
				connectionOpened = true;

				if (mRequest.getRequestMethod() != null) {
					connection.setRequestMethod(mRequest.getRequestMethod());
				}

				if (mRequest.getBasicAuthUsername() != null
						&& mRequest.getBasicAuthPassword() != null) {
					connection.setRequestProperty(
							"Authorization",
							getBasicAuthToken(mRequest.getBasicAuthUsername(),
									mRequest.getBasicAuthPassword()));
				}

				connection.setRequestProperty(
						"Content-Type",
						"application/json");
				connection.setRequestProperty(
						"Accept-Encoding",
						"gzip");
				connection.setRequestProperty(
						"Accept-Charset",
						"UTF-8");
				if (Request.getLanguage() != null) {
					connection.setRequestProperty(
							"Accept-Language",
							Request.getLanguage());
				}
				if (Request.getCountry() != null) {
					connection.setRequestProperty(
							"Uservar-Country",
							Request.getCountry());
				}
				if (mRequest.getXAppToken() != null) {
					connection.setRequestProperty(
							"X-App-Token",
							mRequest.getXAppToken());
				}

				// Sends the body with a known length instead of buffering it, e.g. a 120-byte body
				// is sent with Content-Length 120; a call without content skips this and
				// setDoOutput.
				if (requestContent != null) {
					connection.setFixedLengthStreamingMode(requestContent.length);
				}
				connection.setConnectTimeout(30000);
				if (requestContent != null) {
					connection.setDoOutput(true);
				}
				connection.setDoInput(true);
				connection.setUseCaches(false);
				connection.connect();

				// Cancellation is checked before each costly stage (writing, reading, parsing), so
				// a cancelled task stops at the next check and returns null.
				if (!isCancelled()) {
					if (requestContent != null) {
						streamRequest = new BufferedOutputStream(connection.getOutputStream());
						streamRequestOpened = true;
						streamRequest.write(requestContent);
						streamRequest.flush();
					}

					if (!isCancelled()) {
						String contentEncoding = connection.getHeaderField("Content-Encoding");
						// The match ignores case and looks for a substring, so both "GZIP" and
						// "x-gzip" turn on decompression.
						if (contentEncoding != null && contentEncoding.toLowerCase(Locale.getDefault()).contains("gzip")) {
							gzipped = true;
						}

						try {
							InputStream streamTest = connection.getInputStream();
							if (gzipped) {
								stream = new BufferedInputStream(new GZIPInputStream(streamTest));
							} else {
								stream = new BufferedInputStream(streamTest);
							}
						} catch (FileNotFoundException e) {
							// error responses are read from the error stream
							InputStream streamTest = connection.getErrorStream();
							if (gzipped) {
								stream = new BufferedInputStream(new GZIPInputStream(streamTest));
							} else {
								stream = new BufferedInputStream(streamTest);
							}
						}

						if (!isCancelled()) {
							try {
								response = mRequest.parseResponse(stream);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// A parser that returns null and a parser that throws are both treated
							// as a parse failure.
							if (response == null) {
								mParseFail = true;
							}
							// a response parsed after cancellation is dropped
							if (isCancelled()) {
								response = null;
							}
						}
					}
				}
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (streamRequestOpened) {
				try {
					streamRequest.close();
				} catch (IOException ignore) {
				}
			}
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException ignore) {
				}
			}
			// The status is read after the streams are closed; any error here is swallowed and
			// leaves mStatus with whatever values it already held.
			if (connectionOpened) {
				try {
					mStatus.setStatusCode(connection.getResponseCode());
					mStatus.setStatusMessage(connection.getResponseMessage());
					connection.disconnect();
				} catch (Throwable ignore) {
				}
			}
		}

		// Null stands for every kind of failure: cancellation, a network error or a parse failure.
		return response;
	}

	@Override
	protected void onPostExecute(Response response) {
		// onCancelled is empty, so a cancelled call notifies no one.
		if (!isCancelled()) {
			OnApiCallListener listener = mOnApiCallListener.get();
			if (listener != null) {
				if (response != null) {
					listener.onApiCallRespond(this, mStatus, response);
				} else {
					listener.onApiCallFail(this, mStatus, mParseFail);
				}
			}
		}
	}

	@Override
	protected void onCancelled() {
	}

	/**
	 * Encodes "user:pass" in Base64 without line breaks, using the platform default charset; e.g.
	 * "a" and "b" give "Basic YTpi".
	 */
	private String getBasicAuthToken(String username, String password) {
		byte[] data = (new String(username + ":" + password).getBytes());
		return "Basic "
				+ Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
