/*
 * Performs HTTP requests over HttpURLConnection and reads status, headers and body from the
 * response. A request is built from a URL and method, and its connection is opened lazily on first
 * use, either directly or through an HTTP proxy, using the shared static factory. Every response
 * accessor first finishes any pending form output through closeForm, so the request body is
 * complete before the response is read. Body reading goes from stream() through bufferedStream()
 * and copy() into a byte buffer that is decoded with the Content-Type charset. Checked
 * IOExceptions are rethrown as the unchecked HttpRequestException.
 */
package com.special.news.http;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.util.concurrent.Callable;
import java.util.zip.GZIPInputStream;

public class HttpRequest {

  /**
   * Lets callers swap how connections are opened; DEFAULT simply casts what URL.openConnection
   * returns.
   */
  public interface ConnectionFactory {
    ConnectionFactory DEFAULT = new ConnectionFactory() {
      public HttpURLConnection openConnection(final URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
      }

      public HttpURLConnection openConnectionWithProxy(final URL url, final Proxy proxy) throws IOException {
        return (HttpURLConnection) url.openConnection(proxy);
      }
    };

    HttpURLConnection openConnection(URL url) throws IOException;

    HttpURLConnection openConnectionWithProxy(URL url, Proxy proxy) throws IOException;
  }

  /**
   * Unchecked wrapper, so fluent calls need no throws clause; getCause is narrowed to IOException
   * because the only constructor takes one.
   */
  public static class HttpRequestException extends RuntimeException {
    private static final long serialVersionUID = -1170466989781746231L;

    public HttpRequestException(final IOException cause) {
      super(cause);
    }

    @Override
    public IOException getCause() {
      return (IOException) super.getCause();
    }

  }

  public static class FormOutputStream extends BufferedOutputStream {
    private CharsetEncoder encoder;

    /**
     * Encodes the string with the encoder and writes only up to the buffer limit, since the
     * backing array can be longer than the encoded bytes.
     */
    public FormOutputStream writeString(final String s) throws IOException {
      ByteBuffer buffer = encoder.encode(CharBuffer.wrap(s));
      super.write(buffer.array(), 0, buffer.limit());
      return this;
    }

    protected FormOutputStream() {
      super(null);
    }
  }

  /**
   * Runs compute and then doClose, converting IOExceptions to HttpRequestException. If compute
   * threw one of those, a failure in doClose is dropped so the first error is the one that
   * propagates. If compute succeeded, a close failure is thrown instead. Only those two exception
   * types set thrown.
   */
  protected static abstract class SafeCallable<V> implements Callable<V> {

    public V call() {
      boolean thrown = false;
      try {
        return compute();
      } catch (HttpRequestException e) {
        thrown = true;
        throw e;
      } catch (IOException e) {
        thrown = true;
        throw new HttpRequestException(e);
      } finally {
        try {
          doClose();
        } catch (IOException e) {
          if (!thrown)
            throw new HttpRequestException(e);
        }
      }
    }

    protected abstract V compute() throws IOException;

    protected abstract void doClose() throws IOException;
  }

  /**
   * Flushes the resource first when it is Flushable, then closes it. With ignoreCloseErrors set,
   * only close failures are swallowed; flush failures still propagate.
   */
  protected static abstract class ClosingCallable<V> extends SafeCallable<V> {

    private final Closeable closeable;
    private final boolean ignoreCloseErrors;

    protected ClosingCallable(final Closeable closeable, final boolean ignoreCloseErrors) {
      this.closeable = closeable;
      this.ignoreCloseErrors = ignoreCloseErrors;
    }

    @Override
    protected void doClose() throws IOException {
      if (closeable instanceof Flushable)
        ((Flushable) closeable).flush();
      if (ignoreCloseErrors) {
        try {
          closeable.close();
        } catch (IOException ignored) {
        }
      } else
        closeable.close();
    }
  }

  private final static String HEADER_CONTENT_ENCODING = "Content-Encoding";

  private final static String HEADER_CONTENT_TYPE = "Content-Type";

  private final static String HEADER_CONTENT_LENGTH = "Content-Length";

  private static final String ENCODING_GZIP = "gzip";

  private static final String BOUNDARY = "00content0boundary00";

  /**
   * Static and shared by every instance, so any change affects all requests opened later.
   */
  private static ConnectionFactory factory = ConnectionFactory.DEFAULT;

  /**
   * Falls back to UTF-8 when the charset is null or empty, for example when Content-Type has no
   * charset parameter.
   */
  private static String charsetOrDefault(final String charset) {
    return charset != null && charset.length() > 0 ? charset : DEFAULT_CHARSET;
  }

  private static final String PARAM_CHARSET = "charset";

  private static final String DEFAULT_CHARSET = "UTF-8";

  public static HttpRequest get(final CharSequence url) {
    return new HttpRequest(url, "GET");
  }

  private final URL url;

  private final String requestMethod;

  private String proxyHost;

  private int proxyPort;


  /**
   * MalformedURLException is an IOException, so a bad URL surfaces as HttpRequestException here,
   * before any connection exists.
   */
  public HttpRequest(final CharSequence url, final String method) {
    try {
      this.url = new URL(url.toString());
    } catch (MalformedURLException e) {
      throw new HttpRequestException(e);
    }
    requestMethod = method;
  }

  private Proxy createProxy() {
    return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
  }

  /**
   * A proxy is used only when proxyHost is non-null, with proxyPort as its port.
   */
  private HttpURLConnection createConnection() {
    try {
      final HttpURLConnection connection;
      if (proxyHost != null)
        connection = factory.openConnectionWithProxy(url, createProxy());
      else
        connection = factory.openConnection(url);
      connection.setRequestMethod(requestMethod);
      return connection;
    } catch (IOException e) {
      throw new HttpRequestException(e);
    }
  }

  @Override
  public String toString() {
    return method() + ' ' + getUrl();
  }

  private HttpURLConnection connection = null;

  /**
   * Created once and cached; the timeout setters and header getters all call this, so the first of
   * them opens the connection.
   */
  public HttpURLConnection getConnection() {
    if (connection == null)
      connection = createConnection();
    return connection;
  }

  private boolean ignoreCloseExceptions = true;

  private boolean uncompress = false;

  /**
   * Used both as the BufferedInputStream size and as the chunk size in copy.
   */
  private int bufferSize = 8192;

  /**
   * Closing the form first completes the request body; getResponseCode then sends the request if
   * it has not been sent yet.
   */
  public int code() {
    try {
      closeForm();
      return getConnection().getResponseCode();
    } catch (IOException e) {
      throw new HttpRequestException(e);
    }
  }

  /**
   * Presizes the buffer to Content-Length when it is positive. A missing header gives -1, which
   * falls back to the default size.
   */
  protected ByteArrayOutputStream byteStream() {
    final int size = contentLength();
    if (size > 0)
      return new ByteArrayOutputStream(size);
    else
      return new ByteArrayOutputStream();
  }

  /**
   * Reads the whole response into memory. copy closes the input stream afterwards.
   */
  public String body(final String charset) {
    final ByteArrayOutputStream output = byteStream();
    try {
      copy(bufferedStream(), output);
      return output.toString(charsetOrDefault(charset));
    } catch (IOException e) {
      throw new HttpRequestException(e);
    }
  }

  public String body() {
    return body(charset());
  }

  public BufferedInputStream bufferedStream() {
    return new BufferedInputStream(stream(), bufferSize);
  }

  private boolean multipart;

  private FormOutputStream form;

  /**
   * Statuses below 400 read the normal input stream. Error statuses prefer the error stream and
   * fall back to the input stream. If that also fails, an empty stream is returned only when
   * Content-Length is not positive, so an error with no body still reads as empty text.
   */
  public InputStream stream() {
    InputStream stream;
    if (code() < 400)
      try {
        stream = getConnection().getInputStream();
      } catch (IOException e) {
        throw new HttpRequestException(e);
      }
    else {
      stream = getConnection().getErrorStream();
      if (stream == null)
        try {
          stream = getConnection().getInputStream();
        } catch (IOException e) {
          if (contentLength() > 0)
            throw new HttpRequestException(e);
          else
            stream = new ByteArrayInputStream(new byte[0]);
        }
    }

    // Wraps the stream in GZIP decoding only when uncompress is true and Content-Encoding is
    // exactly "gzip". With uncompress false, as initialized, the raw stream is returned.
    if (!uncompress || !ENCODING_GZIP.equals(contentEncoding()))
      return stream;
    else
      try {
        return new GZIPInputStream(stream);
      } catch (IOException e) {
        throw new HttpRequestException(e);
      }
  }

  public HttpRequest readTimeout(final int timeout) {
    getConnection().setReadTimeout(timeout);
    return this;
  }

  public HttpRequest connectTimeout(final int timeout) {
    getConnection().setConnectTimeout(timeout);
    return this;
  }

  public String header(final String name) {
    closeFormUnchecked();
    return getConnection().getHeaderField(name);
  }

  /**
   * Returns -1 when the header is absent or not an integer.
   */
  public int intHeader(final String name) {
    return intHeaderOr(name, -1);
  }

  public int intHeaderOr(final String name, final int def) {
    closeFormUnchecked();
    return getConnection().getHeaderFieldInt(name, def);
  }

  public String parameter(final String headerName, final String paramName) {
    return parseParameter(header(headerName), paramName);
  }

  /**
   * Skips the first segment (the media type) and scans the following ';'-separated name=value
   * pairs. For "text/html; charset=\"UTF-8\"" the name "charset" matches and the quoted value
   * "\"UTF-8\"" (length 7) is unquoted to UTF-8. The result is null when there is no ';', when ';'
   * is the last character, or when no pair matches.
   */
  protected String parseParameter(final String value, final String paramName) {
    if (value == null || value.length() == 0)
      return null;

    final int length = value.length();
    int start = value.indexOf(';') + 1;
    if (start == 0 || start == length)
      return null;

    int end = value.indexOf(';', start);
    if (end == -1)
      end = length;

    while (start < end) {
      int nameEnd = value.indexOf('=', start);
      if (nameEnd != -1 && nameEnd < end
          && paramName.equals(value.substring(start, nameEnd).trim())) {
        String paramValue = value.substring(nameEnd + 1, end).trim();
        int valueLength = paramValue.length();
        // An empty value does not return here; the loop moves on to the next segment.
        if (valueLength != 0)
          if (valueLength > 2 && '"' == paramValue.charAt(0)
              && '"' == paramValue.charAt(valueLength - 1))
            return paramValue.substring(1, valueLength - 1);
          else
            return paramValue;
      }

      start = end + 1;
      end = value.indexOf(';', start);
      if (end == -1)
        end = length;
    }

    return null;
  }

  public String charset() {
    return parameter(HEADER_CONTENT_TYPE, PARAM_CHARSET);
  }

  public String contentEncoding() {
    return header(HEADER_CONTENT_ENCODING);
  }

  public int contentLength() {
    return intHeader(HEADER_CONTENT_LENGTH);
  }

  /**
   * Copies until read returns -1 and returns this request. Only the input is closed, and close
   * errors follow ignoreCloseExceptions; the output stays open.
   */
  protected HttpRequest copy(final InputStream input, final OutputStream output) {
    return new ClosingCallable<HttpRequest>(input, ignoreCloseExceptions) {
      public HttpRequest compute() throws IOException {
        final byte[] buffer = new byte[bufferSize];
        int size;
        while ((size = input.read(buffer)) != -1)
          output.write(buffer, 0, size);
        return HttpRequest.this;
      }
    }.call();
  }

  /**
   * Writes the closing multipart boundary when needed, then closes the form. Setting form to null
   * makes later calls return at once, so every accessor can call this safely.
   */
  protected HttpRequest closeForm() throws IOException {
    if (form == null)
      return this;
    if (multipart)
      form.writeString("\r\n--" + BOUNDARY + "--\r\n");
    if (ignoreCloseExceptions)
      try {
        form.close();
      } catch (IOException ignored) {
      }
    else
      form.close();
    form = null;
    return this;
  }

  protected HttpRequest closeFormUnchecked() {
    try {
      return closeForm();
    } catch (IOException e) {
      throw new HttpRequestException(e);
    }
  }

  /**
   * Reads through the connection, so calling it (or toString) opens the connection if it is not
   * open yet.
   */
  public URL getUrl() {
    return getConnection().getURL();
  }

  public String method() {
    return getConnection().getRequestMethod();
  }
}
