package com.nortetix.webassistant;

import com.nortetix.core.FeedbackException;
import com.nortetix.io.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContexts;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.LaxRedirectStrategy;
import org.apache.http.impl.conn.DefaultProxyRoutePlanner;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.RequestContent;
import org.apache.http.util.EntityUtils;

/**
 * WebAssistantModel is used for page scraping and crawling.  It can be used for
 * authenticated connections.  It can upload files.<br/><br/>
 * 
 * The concept of the web assistant is simple.  Configure to your needs.
 * Execute your request.  You can then either use your web assistant again
 * (it automatically resets itself) or you can dispose of it.
 */
public class WebAssistantModel
{
  private RequestConfig.Builder requestConfig = RequestConfig.custom();

  private HttpClientBuilder clientBuilder;
  
  /** The client built for the most recent request. */
  private HttpClient client;

  private Map<String, String> headers = new HashMap<String, String>();
  List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();


  private Map<String, FileBody> fileUploads = new HashMap<String, FileBody>();
  private Map<String, ByteArrayBody> binaryUploads = new HashMap<String, ByteArrayBody>();
  private String rawPostData;
  private String rawPutData;

  private String charset;

  private int requestType;

  private int lastResponseCode;

  public static final int GET = 0;
  public static final int POST = 1;
  public static final int RAW_POST = 2;
  public static final int MULTIPART = 3;
  /**
   * PUT is private, so callers reach it through setRawPutData, or through the String overload when
   * PUT is already selected.
   */
  private static final int PUT = 4;

  private static final Logger log = Logger.getLogger(WebAssistantModel.class.getName());

  private Header[] lastRequestHeaders;
  private Header[] lastResponseHeaders;
  public static final String VERSION_STRING = "1.57";
  private String proxyHost;
  private String proxyUsername;
  private String proxyPassword;
  private int proxyPort = 8080;
  private UsernamePasswordCredentials usernamePasswordCredentials;

  /**
   * Creates a web assistant with the default User-Agent.
   */
  public WebAssistantModel()
  {
    clientBuilder = HttpClientBuilder.create().setRedirectStrategy(new LaxRedirectStrategy());
    // This needs clientBuilder to exist already, which is why the builder is created first.
    setUserAgent(null);
    log.log(Level.FINE, "Created WebAssistantModel");
  }

  /**
   * Get the encoding that will be used to encode the request or decode the response.
   *
   * @return the encoding that will be used to encode the request/response or null, if none have been specified.
   */
  public String getCharset()
  {
    return charset;
  }

  /**
   * Set the character encoding of the request.  It is also used to decode
   * the response text; if none is set, the platform default is used.
   *
   * @param charset the charset to use.
   * @throws UnsupportedEncodingException if the encoding is not supported.
   */
  public void setCharset(String charset) throws UnsupportedEncodingException
  {
    // Charset.isSupported throws IllegalArgumentException for null, so a charset cannot be cleared
    // once it is set. reset() does not clear it either.
    if (!Charset.isSupported(charset))
    {
      throw new UnsupportedEncodingException(charset);
    }
    this.charset = charset;
  }

  /**
   * Unlike the clearing after each request, this also drops request headers. The charset survives.
   */
  public void reset()
  {
    headers.clear();
    _clearRequestParameters();
    // no previous request can confuse results.
    lastResponseCode = -1;
  }

  private void _clearRequestParameters()
  {
    nameValuePairs.clear();
    fileUploads.clear();
    binaryUploads.clear();
    requestType = GET;
    rawPostData = null;
    rawPutData = null;
    // This also clears the proxy host, credentials and port, so proxy settings must be given again
    // before every request.
    clearAuthentication();
    requestConfig = RequestConfig.custom();
    // A new builder drops the SSL setup, route planner, credentials and user agent of the previous
    // request, so those options last for one request only.
    clientBuilder = HttpClientBuilder.create().setRedirectStrategy(new LaxRedirectStrategy());
    // This must run after the builder is replaced, because the user agent is stored in the
    // builder, not in a field.
    setUserAgent(null);
  }

  /**
   * Gets the contents of the URL given.
   * 
   * It will have http:// inserted in front if the URL doesn't contain
   * a protocol.
   * 
   * You can use file:// protocol to fetch local files.
   * 
   * After the request, name/value pairs, files to upload, raw data,
   * authentication and per-request client configuration are cleared.
   * Request headers remain.
   * 
   * URL encoding is already handled by this function at this time.
   * 
   * @param url the fully resolved URL to fetch
   * @return if the URL is a file://, the contents of the file, if an http or
   *  https URL, the contents of that page.
   * @throws IOException if URL malformed
   * @throws URISyntaxException if the URL cannot be parsed as a URI
   */
  public Response getUrlContents(String url)
    throws IOException, URISyntaxException
  {
    return getUrlContents(url, requestType);
  }

  /** 
   * As getUrlContents(String), but the encoding type is applied.
   * @param url the fully resolved URL to fetch
   * @return if the URL is a file://, the contents of the file, if an http or
   *  https URL, the contents of that page.
   * @throws IOException if the request fails.
   * @throws FeedbackException if given an unrecognized or unimplemented encoding type.
   */
  public Response getUrlContents(String url, String encodingType)
    throws IOException, FeedbackException, URISyntaxException
  {
    // Null or empty falls back to the type implied by the setters called so far.
    if (encodingType == null || encodingType.length() == 0)
    {
      return getUrlContents(url, requestType);
    }
    else if (encodingType.equalsIgnoreCase("application/x-www-form-urlencoded") && requestType == WebAssistantModel.PUT)
    {
      return getUrlContents(url, WebAssistantModel.PUT);
    }
    else if (encodingType.equalsIgnoreCase("application/x-www-form-urlencoded"))
    {
      return getUrlContents(url, WebAssistantModel.POST);
    }
    else if (encodingType.equalsIgnoreCase("multipart/form-data"))
    {
      return getUrlContents(url, WebAssistantModel.MULTIPART);
    }
    else
    {
      throw new FeedbackException(encodingType + " is not a supported encoding type");
    }
  }

  /**
   * As getUrlContents(String), but with an explicit request type.
   * @param url the URL to fetch
   * @param requestType one of GET, POST, RAW_POST, MULTIPART or PUT
   * @return the response of the request
   */
  public Response getUrlContents(String url, int requestType) throws IOException, URISyntaxException
  {
    HttpRequestBase method;
    if (url == null)
    {
      throw new IllegalArgumentException("url must not be null.");
    }
    else if (! url.contains("://"))
    {
      // guess the protocol
      url = "http://" + url;
    }
    log.log(Level.INFO, "Getting contents of URL {0}", url);
    switch (requestType)
    {
      case GET:
        if (url.startsWith("file://"))
        {
          return new Response(url);
        }
        URIBuilder uriBuilder = new URIBuilder(url);
        // For GET, RAW_POST and PUT the pairs go into the query string. Only POST and MULTIPART
        // send them in the body.
        uriBuilder.addParameters(nameValuePairs);
        method = new HttpGet(uriBuilder.build());
        break;
      case POST:
        method = new HttpPost(url);
        ((HttpPost) method).setEntity(new UrlEncodedFormEntity(nameValuePairs, charset));
        break;
      case RAW_POST:
        uriBuilder = new URIBuilder(url);
        uriBuilder.addParameters(nameValuePairs);
        method = new HttpPost(uriBuilder.build());
        ((HttpPost) method).setEntity(new StringEntity(rawPostData, charset));
        break;
      case MULTIPART:
        method = new HttpPost(url);
        MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
        // Parts are added as files, then byte uploads, then text fields. HashMap order within each
        // group is unspecified, and one input name holds a single upload.
        for (String inputName : fileUploads.keySet())
        {
          multipartEntityBuilder.addPart(inputName, fileUploads.get(inputName));
        }
        for (String inputName : binaryUploads.keySet())
        {
          multipartEntityBuilder.addPart(inputName, binaryUploads.get(inputName));
        }
        for (NameValuePair nvp : nameValuePairs)
        {
          multipartEntityBuilder.addTextBody(nvp.getName(), nvp.getValue());
        }
        ((HttpPost) method).setEntity(multipartEntityBuilder.build());
        break;
      case PUT:
        uriBuilder = new URIBuilder(url);
        uriBuilder.addParameters(nameValuePairs);
        method = new HttpPut(uriBuilder.build());
        ((HttpPut) method).setEntity(new StringEntity(rawPutData, charset));
        break;
      default:
        throw new IllegalStateException("Bad request type: " + requestType);
    }
    try
    {
      // Headers are keyed case-sensitively, so names that differ only by case are both sent.
      for (String eachKey : headers.keySet())
      {
        String eachValue = headers.get(eachKey);
        method.setHeader(eachKey, eachValue);
      }
      // do a rudimentary log of the request
      if (log.isLoggable(Level.FINE))
      {
        StringBuffer logMessage = new StringBuffer();
        logMessage.append("URL: " + method.getURI());
        logMessage.append("Headers:");
        for (Header header: method.getAllHeaders())
        {
          logMessage.append("\n" + header.getName() + ": " + header.getValue());
        }
        // The whole entity is written into memory here, so multipart uploads are buffered an extra
        // time when FINE is on. PUT bodies are not logged.
        if (method instanceof HttpPost)
        {
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          ((HttpPost) method).getEntity().writeTo(baos);
          logMessage.append("\nPOST data:\n" + baos.toString());
        }
        log.fine(logMessage.toString());
      }
      CredentialsProvider credentialsProvider = null;
      HttpClientContext context = null;
      // This planner uses proxyPort and replaces the one installed by setProxyHost, which had no
      // explicit port. Proxy credentials apply only to that host and port.
      if (proxyHost != null)
      {
        clientBuilder.setRoutePlanner(new DefaultProxyRoutePlanner(new HttpHost(proxyHost, proxyPort)));
        if (proxyUsername != null)
        {
          credentialsProvider = new BasicCredentialsProvider();
          credentialsProvider.setCredentials(new AuthScope(proxyHost, proxyPort),
              new UsernamePasswordCredentials(proxyUsername, proxyPassword));
          clientBuilder.setDefaultCredentialsProvider(credentialsProvider);
        }
      }
      if (usernamePasswordCredentials != null)
      {
        if (credentialsProvider == null)
        {
          credentialsProvider = new BasicCredentialsProvider();
        }
        // preemptive BASIC authentication against the target host
        HttpHost host = new HttpHost(
          method.getURI().getHost(),
          method.getURI().getPort(),
          method.getURI().getScheme());
        credentialsProvider.setCredentials(new AuthScope(host), usernamePasswordCredentials);
        BasicAuthCache authCache = new BasicAuthCache();
        authCache.put(host, new BasicScheme());
        context = HttpClientContext.create();
        context.setAuthCache(authCache);
        clientBuilder.setDefaultCredentialsProvider(credentialsProvider);
      }
      // Overwrite mode replaces any Content-Length or Transfer-Encoding header put in the headers
      // map instead of failing with a ProtocolException. The builder is new per request, so the
      // interceptor is added once.
      clientBuilder.addInterceptorLast(new RequestContent(true));
      clientBuilder.setDefaultRequestConfig(requestConfig.build());
      // A new client is built and closed for every call, so no connections are reused between
      // requests.
      client = clientBuilder.build();
      HttpResponse response = client.execute(method, context);
      lastResponseCode = response.getStatusLine().getStatusCode();
      lastRequestHeaders = method.getAllHeaders();
      Header contentTypeHeader = response.getFirstHeader("Content-Type");
      String contentType = (contentTypeHeader == null ? null : contentTypeHeader.getValue());
      lastResponseHeaders = response.getAllHeaders();
      Header contentDispositionHeader = response.getFirstHeader("Content-Disposition");
      String contentDisposition = (contentDispositionHeader == null ? null : contentDispositionHeader.getValue());
      byte[] responseBody = EntityUtils.toByteArray(response.getEntity());
      // we've got our data, reset the client for another use
      _clearRequestParameters();
      if (response instanceof CloseableHttpResponse)
      {
        ((CloseableHttpResponse) response).close();
      }
      return new Response(lastResponseCode, contentType, contentDisposition, responseBody);
    }
    finally
    {
      // This runs on failure as well, so the connection and client are released even when execute
      // throws.
      method.releaseConnection();
      if (client instanceof CloseableHttpClient)
      {
        ((CloseableHttpClient)client).close();
      }
    }
  }

  /**
   * Set a normal name/value pair to include in the request.
   * @param name the name of the parameter.
   * @param value the value of the named parameter.
   */
  public void setNameValuePair(String name, String value)
  {
    if (name == null)
    {
      throw new IllegalArgumentException("inputName must not be null.");
    }
    log.log(Level.FINE, "Setting {0} to {1}", new Object[] {name, value});
    nameValuePairs.add(new BasicNameValuePair(name, value));
    // Only a GET is promoted to POST. RAW_POST, MULTIPART and PUT keep their type, and their pairs
    // go into the query string or the form parts.
    if (requestType == GET)
    {
      requestType = POST;
    }
  }

  /**
   * Upload a file under the given filename.
   * @param inputName the name of the input.
   * @param filename the filename to give the uploaded file; if null, the file's path is used.
   * @param file the file to be uploaded.
   *
   */
  public void setUploadFile(String inputName, String filename, File file)
    throws FileNotFoundException
  {
    if (inputName == null)
    {
      throw new IllegalArgumentException("fieldName must not be null.");
    }
    else if (file == null)
    {
      throw new IllegalArgumentException("file must not be null.");
    }
    // raw post data and file uploads are mutually exclusive
    else if (rawPostData != null)
    {
      throw new IllegalStateException("You cannot combine raw post data with file uploads.");
    }
    log.log(Level.FINE, "Uploading file {0} to input name {1} with alias {2}",
      new Object[] {file, inputName, filename});
    if (filename == null)
    {
      // The full path, directories included, is sent as the filename.
      filename = file.getPath();
    }
    fileUploads.put(inputName, new FileBody(file, ContentType.DEFAULT_BINARY, filename));
    requestType = MULTIPART;
  }

  /**
   * Uploads the contents of a URL by filename.
   * @param inputName the name of the input in question.
   * @param url the URL to be uploaded.
   * @throws IOException when an issue arises with the file upload.
   */
  public void setUploadData(String inputName, URL url) throws IOException
  {
    // getFile includes any query string, so that becomes part of the uploaded filename.
    String fileName = url.getFile();
    InputStream data = url.openStream();
    setUploadData(inputName, fileName, data);
  }

  /**
   * Uploads data under the given filename.
   * @param fieldName the name of the field that will have the value.
   * @param filename the filename the file will be uploaded as.
   * @param data an InputStream with data for the file upload; if null, nothing is uploaded.
   * @throws IOException when an issue arises with the file upload.
   */
  public void setUploadData(String fieldName, String filename, InputStream data) throws IOException
  {
    // Null data returns before the argument checks, so null names pass silently in that case.
    if (data == null)
    {
      // nothing to upload
      return;
    }
    else if (fieldName == null)
    {
      throw new IllegalArgumentException("fieldName must not be null.");
    }
    else if (filename == null)
    {
      throw new IllegalArgumentException("fileName must not be null.");
    }
    // raw post data and file uploads are mutually exclusive
    else if (rawPostData != null)
    {
      throw new IllegalStateException("You cannot combine raw post data with file uploads.");
    }
    log.log(Level.FINE, "Uploading file {0} to input name {1}",
      new Object[] {filename, fieldName});
    // The stream is read fully now, not when the request is sent.
    binaryUploads.put(fieldName, new ByteArrayBody(IOUtils.inputStreamAsBytes(data), filename));
    requestType = MULTIPART;
  }

  /**
   * Add a BASIC authentication credential to be authenticated with on the
   * next request.
   * @param username the username
   * @param password the password
   */
  public void setAuthentication(String username, String password)
  {
    log.log(Level.FINE, "Authenticating as {0}", username);
    // This lasts for the next request only, since the post-request clear sets it back to null.
    usernamePasswordCredentials = new UsernamePasswordCredentials(username, password);
  }

  /**
   * Clears the authentication credentials and the proxy settings.
   */
  public void clearAuthentication()
  {
    usernamePasswordCredentials = null;
    proxyPassword = null;
    proxyUsername = null;
    proxyHost = null;
    proxyPort = 8080;
  }

  /**
   * Configure the web assistant to go beyond POSTs and specify the
   * POST data to be sent to the server.
   * @param post a string to be used as POST data.
   */
  public void setRawPostData(String post)
  {
    // raw post data and file uploads are mutually exclusive
    if (! fileUploads.isEmpty())
    {
      throw new RuntimeException("You cannot combine raw post data with file uploads.");
    }
    rawPostData = post;
    // Later name/value pairs do not change RAW_POST; they are sent in the query string.
    requestType = RAW_POST;
  }

  /**
   * Configure the web assistant to make a PUT request with the given data.
   * @param put the raw PUT data.
   */
  public void setRawPutData(String put)
  {
    // raw put data and file uploads are mutually exclusive
    if (! fileUploads.isEmpty())
    {
      throw new RuntimeException("You cannot combine raw post data with file uploads.");
    }
    rawPutData = put;
    requestType = PUT;
  }

  
  /**
   * Adds a header to be added to our request.
   *
   * @param headerName the name of the header to add
   * @param value the header value
   *
   */
  public void setRequestHeader(String headerName, String value)
  {
    // Unlike parameters, headers survive each request until reset().
    headers.put(headerName, value);
  }

  /**
   * Get the last response code for the most recent request.
   * @return the response code, such as 200, 404, etc.
   */
  public int getLastResponseCode()
  {
    return lastResponseCode;
  }

  /**
   * Get the headers the most recent request has sent to the server.
   * @return an array of Headers contained in the most recent request, or
   *  null if no request has yet been sent.
   */
  public Header[] getLastRequestHeaders()
  {
    return lastRequestHeaders;
  }

  /**
   * Get all the headers the most recent response has sent us.
   * @return an array of Headers contained in the most recent response, or
   *  null if no request has yet been sent.
   */
  public Header[] getLastResponseHeaders()
  {
    return lastResponseHeaders;
  }

  /**
   * Get a specific response header from the last set of response headers.
   * @param headerName the name of the header we want.
   * @return the first found header value with headerName.  This is case
   *  insensitive. null if the header name given cannot be found.
   */
  public String getResponseHeader(String headerName)
  {
    // Before any request this returns null even for a null name, because that check comes first.
    if (lastResponseHeaders == null)
    {
      return null;
    }
    if (headerName == null)
    {
      throw new IllegalArgumentException("headerName must not be null.");
    }
    for (Header eachHeader : lastResponseHeaders)
    {
      if (eachHeader.getName().equalsIgnoreCase(headerName))
      {
        return eachHeader.getValue();
      }
    }
    return null;
  }

  /**
   * Takes the HTML contents of a webpage, locates the first form and loads
   * its hidden input values as name/value pairs for the next request.  The
   * request type is set to POST or MULTIPART if the form declares it.
   * @param htmlOrUrl the HTML contents of the webpage to be searched.  If there
   *  is no ASCII '<' character in the data, this will be interpreted as a url and
   *  the form will be loaded from that url.
   * @param whichForm the name of the form; only used for logging.
   */
  public void loadForm(String htmlOrUrl, String whichForm) throws FeedbackException
  {
    String html;
    log.log(Level.INFO, "Loading form values from form {0}", whichForm);
    if (htmlOrUrl.contains("<"))
    {
      html = htmlOrUrl;
    }
    else
    {
      try
      {
        // A page fetched here is always decoded as UTF-8, whatever charset is set. The fetch also
        // uses and clears any parameters and credentials queued before this call.
        html = new String(getUrlContents(htmlOrUrl).getContent(), "UTF-8");
      }
      catch (IOException ex)
      {
        throw new FeedbackException("HTML argument is neither an HTML page or a URL");
      }
      catch (URISyntaxException ex)
      {
        throw new FeedbackException("HTML argument is neither an HTML page or a URL");
      }
    }
    // Only all-lowercase or all-uppercase tags are found, and the lowercase one wins even if an
    // uppercase form comes earlier. The closing tag is searched in lowercase only.
    int formIndex = html.indexOf("<form");
    if (formIndex == -1)
    {
      formIndex = html.indexOf("<FORM");
      if (formIndex == -1)
      {
        throw new IllegalArgumentException(
          "No <form> declaration exists in the HTML.  Be sure to pass in actual HTML to this function."
        );
      }
    }
    int closingForm = html.indexOf("</form>", formIndex);
    if (closingForm == -1)
    {
      log.log(Level.WARNING, "No </form> declaration exists in the HTML.");
      // no closing form
      closingForm = html.length() - 1;
    }
    // now that we have the form text, trim everything before it.
    String formText = html.substring(formIndex, closingForm);
    int endFormElement = formText.indexOf('>');
    String formElement = formText.substring(1, endFormElement);
    // The POST test is case-sensitive, so method="post" is not detected. The multipart test
    // ignores case and, being second, overrides POST.
    if (formElement.contains("POST"))
    {
      requestType = POST;
    }
    if (formElement.toLowerCase().contains("multipart/form-data"))
    {
      requestType = MULTIPART;
    }
    // only hidden inputs are collected
    Pattern inputLocator = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    Matcher m = inputLocator.matcher(formText);
    while (m.find())
    {
      String inputName = m.group(1);
      String value = m.group(2);
      // Each hidden field goes through setNameValuePair, so a form with no method still ends up as
      // a POST when it has hidden inputs.
      setNameValuePair(inputName, value);
    }
  }

  /**
   * Sets a configuration option by name.
   * @param optionName the option name, case insensitive.
   * @param value the value.
   */
  public void setConfigOption(String optionName, String value)
  {
    log.log(Level.CONFIG, "Setting option {0} to {1}", new Object[]{optionName, value});
    if (optionName == null)
    {
      throw new IllegalArgumentException("optionName must not be null.");
    }
    optionName = optionName.toLowerCase();
    // Only null, "" and "0" are false. For example, "false" and "no" both enable the option.
    boolean booleanValue = value != null && value.length() > 0 && (! value.equals("0"));
    if ("easyssl".equals(optionName))
    {
      setEasySSL(booleanValue);
    }
    else if ("connectiontimeout".equals(optionName))
    {
      // A null or non-numeric value fails in Integer.parseInt with NumberFormatException.
      setConnectionTimeout(Integer.parseInt(value));
    }
    else if ("sockettimeout".equals(optionName))
    {
      setSocketTimeout(Integer.parseInt(value));
    }
    else if ("useragent".equals(optionName))
    {
      setUserAgent(value);
    }
    else if ("proxyhost".equals(optionName))
    {
      setProxyHost(value);
    }
    else if ("proxyusername".equals(optionName))
    {
      setProxyUsername(value);
    }
    else if ("proxypassword".equals(optionName))
    {
      setProxyPassword(value);
    }
    else if ("proxyport".equals(optionName))
    {
      try
      {
        // A null port means 80, unlike the 8080 field default. Zero and negatives are rejected,
        // but there is no upper bound.
        int port = (value == null ? 80 : Integer.parseInt(value));
        if (port < 1)
        {
          throw new IllegalArgumentException(
            "WAConfigure cannot set '"  + optionName + "' to '" + value + "': Not a valid port number"
          );
        }
        setProxyPort(port);
      }
      catch (NumberFormatException ex)
      {
        throw new IllegalArgumentException(
          "WAConfigure cannot set '"  + optionName + "' to '" + value + "': Not a valid port number"
        );
      }
    }
    else
    {
      throw new IllegalArgumentException(
        "WAConfigure cannot set '"  + optionName + "' to '" + value + "': Unknown optionName"
      );
    }
  }

  /**
   * When enabled, SSL requests trust self-signed certificates and skip
   * hostname verification.  When disabled, the default SSL context is used.
   *
   * @param booleanValue whether to use unsecured SSL
   */
  public void setEasySSL(boolean booleanValue)
  {
    if (booleanValue)
    {
      try
      {
        // Passing a null key store keeps the default trust material and also accepts self-signed
        // chains. The all-hostname verifier skips host name checks. The setting lasts until the
        // builder is replaced after the next request.
        final SSLContext context = SSLContexts.custom().loadTrustMaterial(null, new TrustSelfSignedStrategy()).build();
        clientBuilder.setSslcontext(context);
        clientBuilder.setSSLSocketFactory(new SSLConnectionSocketFactory(context, SSLConnectionSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER));
      }
      catch (Exception e)
      {
        throw new RuntimeException("Unable to set custom SSL context", e);
      }
    }
    else
    {
      try
      {
        clientBuilder.setSslcontext(SSLContext.getDefault());
        clientBuilder.setSSLSocketFactory(SSLConnectionSocketFactory.getSocketFactory());
      }
      catch (NoSuchAlgorithmException e)
      {
        throw new RuntimeException("Unable to get default SSL context", e);
      }
    }
  }

  /**
   * Like every builder option, this applies to the next request only, because requestConfig is
   * recreated afterwards.
   */
  public void setConnectionTimeout(int timeoutMillis)
  {
    requestConfig.setConnectTimeout(timeoutMillis);
  }

  public void setSocketTimeout(int timeoutMillis)
  {
    requestConfig.setSocketTimeout(timeoutMillis);
  }

  public void setUserAgent(String userAgent)
  {
    if (userAgent == null || userAgent.length() == 0)
    {
      userAgent = "360Works_WebAssistant/" + VERSION_STRING
        + " (" + System.getProperty("os.name") + ") HttpClient/3.01";
    }
    clientBuilder.setUserAgent(userAgent);
  }

  public void setProxyHost(String host)
  {
    proxyHost = host;
    // Without a port, HttpHost uses the scheme default. getUrlContents replaces this with a
    // planner on proxyPort.
    DefaultProxyRoutePlanner routePlanner = new DefaultProxyRoutePlanner(new HttpHost(host));
    clientBuilder.setRoutePlanner(routePlanner);
  }

  public void setProxyUsername(String username)
  {
    proxyUsername = username;
  }

  public void setProxyPassword(String password)
  {
    proxyPassword = password;
  }

  public void setProxyPort(int port)
  {
    proxyPort = port;
  }


  /**
   * A general purpose routine to remove tags, comments, extra whitespace etc from the
   * given HTML to get (as close as possible) to a regular string value.
   *
   * @param html the HTML to be reduced to characters.
   * @return the given string, with comments and tags removed and runs of whitespace collapsed.
   */
  public String stripTags(String html)
  {
    if (html == null)
    {
      return null;
    }
    // comments may span lines
    Pattern htmlCommentStrip = Pattern.compile("<!--.*?-->", Pattern.DOTALL);
    String result = htmlCommentStrip.matcher(html).replaceAll("");
    result = result.replaceAll("<[^>]*>", "");
    // multiple tabs/spaces turning to one space
    result = result.replaceAll("[\\t ][\\t ]+", " ");
    // get rid of multiple new lines probably left by tag stripping
    result = result.replaceAll("\\s\\s+", "\n\r");
    // drop a leading whitespace character
    result = result.replaceAll("^\\s", "");

    return result;
  }

  /**
   * Responses come back as bytes.  It will use the charset specified in the request
   * to turn this array of bytes into a string.  If that hasn't been set, it will
   * simply use the platform default.
   *
   * @param response the response object from the latest request.
   * @return the response as a string of text.
   * @throws UnsupportedEncodingException if the charset is not supported.
   */
  public String getResponseAsText(Response response) throws UnsupportedEncodingException
  {
    String responseText;
    // The charset set on this model is used, not the one named in the response Content-Type.
    if (getCharset() != null)
    {
      responseText = new String(response.getContent(), getCharset());
    }
    else
    {
      responseText = new String(response.getContent());
    }
    return responseText;
  }

  /**
   * A container for response data from a request.  This is helpful because, if
   * we return a byte array, we are unable to get at the encoding the response
   * had specified in the MIME Content-Type field.
   */
  public class Response
  {
    private int responseCode;
    private String contentType;
    private byte[] content;
    private String contentDisposition;

    /**
     * Fetches the given URL and returns a response object.
     * @param url the URL to fetch.
     * @throws IOException if the URL cannot be read.
     */
    public Response(String url) throws IOException
    {
      URL urlObject = new URL(url);
      // The content type is guessed from the file name and may be null. The disposition is always
      // null and the code is always 200.
      contentType = URLConnection.guessContentTypeFromName(urlObject.getFile());
      content = IOUtils.inputStreamAsBytes(urlObject.openStream());
      responseCode = 200;
    }

    public String getContentType()
    {
      return this.contentType;
    }

    public byte[] getContent()
    {
      return this.content;
    }

    public int getResponseCode()
    {
      return this.responseCode;
    }

    public String getContentDisposition()
    {
      return contentDisposition;
    }

    public Response(int responseCode, String contentType, String contentDisposition, byte[] content)
    {
      log.log(Level.INFO, "Got response code {0}, payload is {1} bytes",
        new Object[] {responseCode, content.length});
      this.responseCode = responseCode;
      this.contentType = contentType;
      this.contentDisposition = contentDisposition;
      this.content = content;
    }
  }
}
