/*
 * Acts as the app's single HTTP gateway, sending every server call through one of three client
 * stacks. AndroidHttpClient handles the conditional configuration download in get. The fluent
 * HttpRequest library handles the form-style GET, POST and PUT calls, which all finish in
 * readResponse. Apache DefaultHttpClient sends JSON bodies and multipart photo uploads. Every
 * request sends the shared cookies string, and only get refreshes it from a response. Most
 * requests also send a device id from the user preferences. Callers reach the object through
 * getInstance, which creates it on first use, and most failures come back as a null result rather
 * than a thrown exception.
 */
package us.elrotro.conferenceapp2.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.http.AndroidHttpClient;
import android.util.Base64;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.HomeApplication;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.configuration.ConfigurationResponse;
import us.elrotro.conferenceapp2.configuration.UpdateDownloadingProgressEvent;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.mother.MotherActivity;
import us.elrotro.conferenceappdemo.BuildConfig;

/**
 * The constructor is private, so the only instance is the one that initialize stores in the static
 * field.
 */
public class ServerManager {

    /**
     * Stays null until the first call to initialize or getInstance.
     */
    private static ServerManager instance;
    /**
     * Milliseconds, so 10000 is ten seconds, used as both the connect and the read timeout by
     * every request except the three multipart uploads. The field is public and not final, so a
     * change affects every request built after it.
     */
    public static int CONNECTION_TIMEOUT = 10000;

    /**
     * Basic-auth login used by the WithBasicAuthentication overloads that take no login of their
     * own, by the JSON methods when authentication is true, and by all three multipart uploads.
     */
    private static final String BASIC_AUTH_LOGIN = "conferenceapp";
    private static final String BASIC_AUTH_PASSWORD = "YOUR_BASIC_AUTH_PASSWORD";

    /**
     * The whole value of the last Set-Cookie header seen by get. It is null until that happens,
     * and it is sent back as the Cookie header by every request method.
     */
    private String cookies;
    /**
     * Null when no context was available at construction, and nothing in this class fills it in
     * later.
     */
    private SharedPreferences userPrefs;
    /**
     * Can be filled in later through getDownloadsSharedPreferences(Context) if construction found
     * no context.
     */
    private SharedPreferences downloadsPrefs;

    /**
     * Tries the three context sources in a fixed order and takes the first that is non-null. Each
     * branch opens the same two preference files, so the source only matters for availability. If
     * all three are null, both preference fields stay null.
     */
    private ServerManager() {
        if (MainFragmentActivity.getContext() != null) {
            userPrefs = MainFragmentActivity.getContext().getSharedPreferences("Confapp_MainUser_Prefs", Context.MODE_PRIVATE);
            downloadsPrefs = MainFragmentActivity.getContext().getSharedPreferences("Confapp_Downloads_Prefs", Context.MODE_PRIVATE);
        }
        else if (MotherActivity.getContext() != null) {
            userPrefs = MotherActivity.getContext().getSharedPreferences("Confapp_MainUser_Prefs", Context.MODE_PRIVATE);
            downloadsPrefs = MotherActivity.getContext().getSharedPreferences("Confapp_Downloads_Prefs", Context.MODE_PRIVATE);
        }
        else if (HomeApplication.getContext() != null) {
            userPrefs = HomeApplication.getContext().getSharedPreferences("Confapp_MainUser_Prefs", Context.MODE_PRIVATE);
            downloadsPrefs = HomeApplication.getContext().getSharedPreferences("Confapp_Downloads_Prefs", Context.MODE_PRIVATE);
        }
    }

    /**
     * Installs a fresh CookieManager as the process-wide default CookieHandler on every call, even
     * when the instance already exists. HttpRequest is built on HttpURLConnection, so it keeps
     * cookies in that manager on top of the manual Cookie header. A repeat call throws away any
     * cookies the previous manager held.
     */
    public static void initialize() {
        CookieHandler.setDefault(new CookieManager());
        if (ServerManager.instance == null) {
            ServerManager.instance = new ServerManager();
        }
    }

    /**
     * Lazily creates the singleton. There is no locking, so callers on different threads rely on
     * one of them having run initialize first.
     */
    public static ServerManager getInstance() {
        if (ServerManager.instance == null) {
            ServerManager.initialize();
        }
        return ServerManager.instance;
    }

    /**
     * Sends a conditional GET, passing eTag as If-None-Match. On status 200 it returns a
     * ConfigurationResponse that holds the still-open client, the unread content stream and the
     * new ETag. The client is not closed on that path, because the stream is read through it
     * later. Any other status posts a sticky progress event at 100, closes the client and returns
     * null. For example, a 304 for an unchanged configuration gives null plus the event. An
     * IOException aborts the request, closes the client and also returns null.
     */
    public ConfigurationResponse get(final String url, final String eTag) {
        HttpResponse httpResponse;
        ConfigurationResponse configurationResponse = null;
        AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android");
        HttpGet getRequest = new HttpGet(url);
        try {
            getRequest.addHeader("Accept-Language", Constant.APP_LANGUAGE);
            getRequest.addHeader("Content-Type", "application/json");
            getRequest.addHeader("Cookie", cookies);
            getRequest.addHeader("Accept-Encoding", "gzip,deflate");
            getRequest.addHeader("If-None-Match", eTag);
            // setHeader replaces any existing user-ID header. The header is sent only for a
            // logged-in user.
            if (MainUserModel.getInstance().isLogged())
                getRequest.setHeader("user-ID", MainUserModel.getInstance().getId());
            httpResponse = httpClient.execute(getRequest);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // Stays empty when the response has no ETag header, and this value is what the 200
            // path passes on.
            String etag = "";
            if (httpResponse.getFirstHeader("Etag") != null)
                etag = httpResponse.getFirstHeader("Etag").getValue();
            // Only the last Set-Cookie header is kept, and it replaces the whole stored string.
            // This includes any attributes such as a path, and it drops cookies sent in earlier
            // Set-Cookie headers of the same response.
            if (httpResponse.getLastHeader("Set-Cookie") != null)
                cookies = httpResponse.getLastHeader("Set-Cookie").getValue();
            if (statusCode != HttpStatus.SC_OK) {
                // The sticky post lets a subscriber that registers later still see the finished
                // progress value of 100.
                EventBus.getDefault().postSticky(new UpdateDownloadingProgressEvent(100));
                httpClient.close();
            } else {
                // The entity stream is handed over unread, so reading and closing it belongs to
                // ConfigurationResponse.
                configurationResponse = new ConfigurationResponse(httpClient, httpResponse.getEntity().getContent(), etag);
            }
        } catch (IOException exception) {
            getRequest.abort();
            httpClient.close();
        }
        return configurationResponse;
    }

    /**
     * Plain GET for page content that accepts gzip and has uncompress(true) set, so readResponse
     * receives the plain body. Only HttpRequestException is caught here. Any other failure
     * propagates to the caller.
     */
    public ServerResponseModel loadPage(final String requestPath) {
        ServerResponseModel model = null;
        try {

            // Reads the singleton's preferences. If they are null, getString throws a
            // NullPointerException, and this catch block does not handle it.
            SharedPreferences userPrefs = getInstance().getUserSharedPreferences();

            HttpRequest httpRequest = HttpRequest.get(requestPath)
                    .acceptGzipEncoding()
                    .uncompress(true)
                    .readTimeout(CONNECTION_TIMEOUT)
                    .connectTimeout(CONNECTION_TIMEOUT)
                    .header("Accept-Language", Constant.APP_LANGUAGE)
                    .header("Cookie", cookies)
                    .header("X-appswithus-device-id",userPrefs.getString("device_id",""));
            model = readResponse(httpRequest);
        } catch (HttpRequest.HttpRequestException exception) {

        }
        return model;
    }

    /**
     * Same as the one-argument loadPage, with eTag also sent as If-None-Match. When the server
     * answers 304, readResponse marks the model as not modified.
     */
    public ServerResponseModel loadPage(final String requestPath, final String eTag) {
        ServerResponseModel model = null;
        try {

            SharedPreferences userPrefs = getInstance().getUserSharedPreferences();

            HttpRequest httpRequest = HttpRequest.get(requestPath)
                    .acceptGzipEncoding()
                    .uncompress(true)
                    .readTimeout(CONNECTION_TIMEOUT)
                    .connectTimeout(CONNECTION_TIMEOUT)
                    .ifNoneMatch(eTag)
                    .header("Accept-Language", Constant.APP_LANGUAGE)
                    .header("Cookie", cookies)
                    .header("X-appswithus-device-id",userPrefs.getString("device_id",""));
            model = readResponse(httpRequest);
        } catch (HttpRequest.HttpRequestException exception) {

        }
        return model;
    }

    /**
     * Conditional GET that adds Basic auth with the fixed credentials. Unlike both loadPage
     * overloads, it sends no Accept-Language header.
     */
    public ServerResponseModel loadPageWithBasicAuthentication(final String requestPath, final String eTag) {
        ServerResponseModel model = null;
        try {

            SharedPreferences userPrefs = getInstance().getUserSharedPreferences();

            HttpRequest httpRequest = HttpRequest.get(requestPath)
                    .acceptGzipEncoding()
                    .uncompress(true)
                    .readTimeout(CONNECTION_TIMEOUT)
                    .connectTimeout(CONNECTION_TIMEOUT)
                    .basic(BASIC_AUTH_LOGIN, BASIC_AUTH_PASSWORD)
                    .ifNoneMatch(eTag)
                    .header("Cookie", cookies)
                    .header("X-appswithus-device-id",userPrefs.getString("device_id",""));
            model = readResponse(httpRequest);
        } catch (HttpRequest.HttpRequestException exception) {

        }
        return model;
    }

    /**
     * POST that is form-encoded only when params is non-null. Null params give a POST with no
     * body. It sends only the Cookie header, with no language header or device-id header. Request
     * errors are printed and give null.
     */
    public ServerResponseModel postToPage(final String url, final Map<String, String> params) {
        ServerResponseModel model = null;
        try {
            HttpRequest httpRequest;
            if(params != null){
                httpRequest = HttpRequest.post(url)
                        .readTimeout(CONNECTION_TIMEOUT)
                        .connectTimeout(CONNECTION_TIMEOUT)
                        .header("Cookie", cookies)
                        .form(params);
            }else{
                httpRequest = HttpRequest.post(url)
                        .readTimeout(CONNECTION_TIMEOUT)
                        .connectTimeout(CONNECTION_TIMEOUT)
                        .header("Cookie", cookies);
            }
            model = readResponse(httpRequest);
        } catch (HttpRequest.HttpRequestException exception) {
            exception.printStackTrace();
        }
        return model;
    }

    /**
     * Same as postToPage, plus Basic auth with the fixed credentials.
     */
    public ServerResponseModel postToPageWithBasicAuthentication(final String url, final Map<String, String> params) {
        ServerResponseModel model = null;
        try {
            HttpRequest httpRequest;
            if(params != null){
                httpRequest = HttpRequest.post(url)
                        .basic(BASIC_AUTH_LOGIN, BASIC_AUTH_PASSWORD)
                        .readTimeout(CONNECTION_TIMEOUT)
                        .connectTimeout(CONNECTION_TIMEOUT)
                        .header("Cookie", cookies)
                        .form(params);
            }else{
                httpRequest = HttpRequest.post(url)
                        .basic(BASIC_AUTH_LOGIN, BASIC_AUTH_PASSWORD)
                        .readTimeout(CONNECTION_TIMEOUT)
                        .connectTimeout(CONNECTION_TIMEOUT)
                        .header("Cookie", cookies);
            }
            model = readResponse(httpRequest);
        } catch (HttpRequest.HttpRequestException exception) {
            exception.printStackTrace();
        }
        return model;
    }

    /**
     * Same as the other postToPageWithBasicAuthentication, except the caller supplies the
     * Basic-auth login and password.
     */
    public ServerResponseModel postToPageWithBasicAuthentication(final String url, final Map<String, String> params,String login,String pass) {
        ServerResponseModel model = null;
        try {
            HttpRequest httpRequest;
            if(params != null){
                httpRequest = HttpRequest.post(url)
                        .basic(login, pass)
                        .readTimeout(CONNECTION_TIMEOUT)
                        .connectTimeout(CONNECTION_TIMEOUT)
                        .header("Cookie", cookies)
                        .form(params);
            }else{
                httpRequest = HttpRequest.post(url)
                        .basic(login, pass)
                        .readTimeout(CONNECTION_TIMEOUT)
                        .connectTimeout(CONNECTION_TIMEOUT)
                        .header("Cookie", cookies);
            }
            model = readResponse(httpRequest);
        } catch (HttpRequest.HttpRequestException exception) {
            exception.printStackTrace();
        }
        return model;
    }

    /**
     * PUT version of postToPage: form-encoded when params is non-null, otherwise no body, and null
     * on request errors.
     */
    public ServerResponseModel putToPage(final String url, final Map<String, String> params) {
        ServerResponseModel model = null;
        try {
            HttpRequest httpRequest;
            if(params != null){
                httpRequest = HttpRequest.put(url)
                        .readTimeout(CONNECTION_TIMEOUT)
                        .connectTimeout(CONNECTION_TIMEOUT)
                        .header("Cookie", cookies)
                        .form(params);
            }else{
                httpRequest = HttpRequest.put(url)
                        .readTimeout(CONNECTION_TIMEOUT)
                        .connectTimeout(CONNECTION_TIMEOUT)
                        .header("Cookie", cookies);
            }
            model = readResponse(httpRequest);
        } catch (HttpRequest.HttpRequestException exception) {
            exception.printStackTrace();
        }
        return model;
    }

    /**
     * PUT with Basic auth using the fixed credentials.
     */
    public ServerResponseModel putToPageWithBasicAuthentication(final String url, final Map<String, String> params) {
        ServerResponseModel model = null;
        try {
            HttpRequest httpRequest;
            if(params != null){
                httpRequest = HttpRequest.put(url)
                        .basic(BASIC_AUTH_LOGIN, BASIC_AUTH_PASSWORD)
                        .readTimeout(CONNECTION_TIMEOUT)
                        .connectTimeout(CONNECTION_TIMEOUT)
                        .header("Cookie", cookies)
                        .form(params);
            }else{
                httpRequest = HttpRequest.put(url)
                        .basic(BASIC_AUTH_LOGIN, BASIC_AUTH_PASSWORD)
                        .readTimeout(CONNECTION_TIMEOUT)
                        .connectTimeout(CONNECTION_TIMEOUT)
                        .header("Cookie", cookies);
            }
            model = readResponse(httpRequest);
        } catch (HttpRequest.HttpRequestException exception) {
            exception.printStackTrace();
        }
        return model;
    }

    /**
     * PUT with Basic auth using the login and password the caller supplies.
     */
    public ServerResponseModel putToPageWithBasicAuthentication(final String url, final Map<String, String> params,String login,String pass) {
        ServerResponseModel model = null;
        try {
            HttpRequest httpRequest;
            if(params != null){
                httpRequest = HttpRequest.put(url)
                        .basic(login, pass)
                        .readTimeout(CONNECTION_TIMEOUT)
                        .connectTimeout(CONNECTION_TIMEOUT)
                        .header("Cookie", cookies)
                        .form(params);
            }else{
                httpRequest = HttpRequest.put(url)
                        .basic(login, pass)
                        .readTimeout(CONNECTION_TIMEOUT)
                        .connectTimeout(CONNECTION_TIMEOUT)
                        .header("Cookie", cookies);
            }
            model = readResponse(httpRequest);
        } catch (HttpRequest.HttpRequestException exception) {
            exception.printStackTrace();
        }
        return model;
    }

    /**
     * Reading the ETag header is the first access that opens the connection and sends the request.
     * body() then reads and buffers the whole response as a String. notModified() is true only for
     * status 304, so a 304 reply gives modified false and a 200 gives true. Any exception,
     * including HttpRequestException from a failed connection, is printed and turns the result
     * into null.
     */
    private ServerResponseModel readResponse(HttpRequest request) {
        ServerResponseModel model = null;
        try {
            String eTag = request.eTag();
            String body = request.body();
            int code = request.code();
            boolean modified = !request.notModified();
            model = new ServerResponseModel(code, body);
            model.setEtag(eTag);
            model.setModified(modified);
            // Outside production builds, logs the request path and the full response body at
            // verbose level.
            if (!BuildConfig.IN_PRODUCTION) {
                Log.v("REQUEST", request.url().getPath());
                Log.v("RESPONSE", model.getBody());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            model = null;
        }
        return model;
    }

    /**
     * May return null. See the constructor.
     */
    public SharedPreferences getUserSharedPreferences() {
        return this.userPrefs;
    }

    /**
     * Fills the downloads preferences from the given context only when they are still missing.
     * With a null context and no stored preferences, it returns null.
     */
    public SharedPreferences getDownloadsSharedPreferences(Context context) {
        if ((this.downloadsPrefs == null) && (context != null))
            this.downloadsPrefs = context.getSharedPreferences("Confapp_Downloads_Prefs", Context.MODE_PRIVATE);
        return this.downloadsPrefs;
    }

    public SharedPreferences getDownloadsSharedPreferences() {
        return this.downloadsPrefs;
    }

    /**
     * Builds a UTF-8 JSON entity and sends it with Apache's DefaultHttpClient. With authentication
     * set, it adds a Basic header and, for a logged-in user, a user-ID header. The result carries
     * the status code and the body, but no ETag or modified flag. Any exception is printed and
     * gives null.
     */
    public ServerResponseModel postJSONToServer(String url, String json, boolean authentication) {
        HttpPost httpPostRequest = new HttpPost(url);
        StringBuilder sb = new StringBuilder();

        try{
            StringEntity se = new StringEntity( json, HTTP.UTF_8);
            se.setContentType("application/json;charset=UTF-8");
            se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,"application/json;charset=UTF-8"));

            if(authentication) {
                // NO_WRAP keeps Base64 from adding a line break that would end up inside the
                // header value. For example, the credentials "a:b" become "Basic YTpi".
                String base64EncodedCredentials = "Basic " + Base64.encodeToString((BASIC_AUTH_LOGIN+":"+BASIC_AUTH_PASSWORD).getBytes(),Base64.NO_WRAP);
                httpPostRequest.setHeader("Authorization", base64EncodedCredentials);
                if (MainUserModel.getInstance().isLogged())
                    httpPostRequest.setHeader("user-ID",MainUserModel.getInstance().getId());

            }

            httpPostRequest.setHeader( "Accept", "application/json");
            httpPostRequest.setHeader("Accept-Language",Constant.APP_LANGUAGE);
            httpPostRequest.addHeader( "Accept-Charset", HTTP.UTF_8);
            httpPostRequest.addHeader("Cookie", cookies);
            // Goes through getInstance for the preferences, which is the same singleton. A null
            // preferences object throws here and the catch below turns that into null.
            httpPostRequest.addHeader("X-appswithus-device-id", ServerManager.getInstance().getUserSharedPreferences().getString("device_id", ""));
            httpPostRequest.setEntity(se);

            // A new client is created for each call, and its timeouts must be set on its params
            // before execute to take effect.
            HttpClient client = new DefaultHttpClient();

            HttpConnectionParams.setSoTimeout(client.getParams(), CONNECTION_TIMEOUT);
            HttpConnectionParams.setConnectionTimeout(client.getParams(), CONNECTION_TIMEOUT);

            HttpResponse httpResponse = client.execute(httpPostRequest);

            // readLine strips line endings and nothing is added back, so the lines are joined
            // without separators. For example, a body of "{", "\"a\":1", "}" on three lines
            // becomes {"a":1}. InputStreamReader decodes with the platform default charset.
            InputStream in = httpResponse.getEntity().getContent();
            String line;
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            return new ServerResponseModel( httpResponse.getStatusLine().getStatusCode(), sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * PUT version of postJSONToServer with the same headers and body handling. Here exceptions
     * return null without being printed.
     */
    public ServerResponseModel putJSONToServer(String url, String json, boolean authentication) {
        HttpPut httpPutRequest = new HttpPut(url);
        StringBuilder sb = new StringBuilder();

        try{
            StringEntity se = new StringEntity( json, HTTP.UTF_8);
            se.setContentType("application/json;charset=UTF-8");
            se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,"application/json;charset=UTF-8"));


            if(authentication) {
                String base64EncodedCredentials = "Basic " + Base64.encodeToString((BASIC_AUTH_LOGIN+":"+BASIC_AUTH_PASSWORD).getBytes(),Base64.NO_WRAP);
                httpPutRequest.setHeader("Authorization", base64EncodedCredentials);
                if (MainUserModel.getInstance().isLogged())
                    httpPutRequest.setHeader("user-ID",MainUserModel.getInstance().getId());

            }


            httpPutRequest.setHeader( "Accept", "application/json");
            httpPutRequest.setHeader("Accept-Language",Constant.APP_LANGUAGE);
            httpPutRequest.addHeader( "Accept-Charset", HTTP.UTF_8);
            httpPutRequest.addHeader("Cookie", cookies);
            httpPutRequest.addHeader("X-appswithus-device-id", ServerManager.getInstance().getUserSharedPreferences().getString("device_id", ""));
            httpPutRequest.setEntity(se);

            HttpClient client = new DefaultHttpClient();

            HttpConnectionParams.setSoTimeout(client.getParams(), CONNECTION_TIMEOUT);
            HttpConnectionParams.setConnectionTimeout(client.getParams(), CONNECTION_TIMEOUT);


            HttpResponse httpResponse = client.execute(httpPutRequest);

            InputStream in = httpResponse.getEntity().getContent();
            String line;
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            return new ServerResponseModel( httpResponse.getStatusLine().getStatusCode(), sb.toString());
        } catch (Exception e) {
            return null;
        }
    }

    public ServerResponseModel deleteJSONToServer(String url, String json, boolean authentication) {
        // HttpDelete cannot carry an entity, so this overload uses the type that accepts setEntity
        // in order to send a JSON body with a DELETE.
        HttpDeleteWithBody httpDeleteRequest = new HttpDeleteWithBody(url);
        StringBuilder sb = new StringBuilder();

        try{
            StringEntity se = new StringEntity( json, HTTP.UTF_8);
            se.setContentType("application/json;charset=UTF-8");
            se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,"application/json;charset=UTF-8"));

            if(authentication) {
                String base64EncodedCredentials = "Basic " + Base64.encodeToString((BASIC_AUTH_LOGIN+":"+BASIC_AUTH_PASSWORD).getBytes(),Base64.NO_WRAP);
                httpDeleteRequest.setHeader("Authorization", base64EncodedCredentials);
                if (MainUserModel.getInstance().isLogged())
                    httpDeleteRequest.setHeader("user-ID",MainUserModel.getInstance().getId());

            }

            httpDeleteRequest.setHeader( "Accept", "application/json");
            httpDeleteRequest.setHeader("Accept-Language",Constant.APP_LANGUAGE);
            httpDeleteRequest.addHeader( "Accept-Charset", HTTP.UTF_8);
            httpDeleteRequest.addHeader("Cookie", cookies);
            httpDeleteRequest.addHeader("X-appswithus-device-id", ServerManager.getInstance().getUserSharedPreferences().getString("device_id", ""));
            httpDeleteRequest.setEntity(se);

            HttpClient client = new DefaultHttpClient();

            HttpConnectionParams.setSoTimeout(client.getParams(), CONNECTION_TIMEOUT);
            HttpConnectionParams.setConnectionTimeout(client.getParams(), CONNECTION_TIMEOUT);

            HttpResponse httpResponse = client.execute(httpDeleteRequest);

            InputStream in = httpResponse.getEntity().getContent();
            String line;
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            return new ServerResponseModel( httpResponse.getStatusLine().getStatusCode(), sb.toString());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * DELETE with no body. It sends the same headers as the JSON methods, including Accept:
     * application/json, and returns the status code and the joined body lines.
     */
    public ServerResponseModel deleteJSONToServer(String url, boolean authentication) {
        HttpDelete httpDeleteRequest = new HttpDelete(url);
        StringBuilder sb = new StringBuilder();

        try{
            if(authentication) {
                String base64EncodedCredentials = "Basic " + Base64.encodeToString((BASIC_AUTH_LOGIN+":"+BASIC_AUTH_PASSWORD).getBytes(),Base64.NO_WRAP);
                httpDeleteRequest.setHeader("Authorization", base64EncodedCredentials);
                if (MainUserModel.getInstance().isLogged())
                    httpDeleteRequest.setHeader("user-ID",MainUserModel.getInstance().getId());

            }

            httpDeleteRequest.setHeader( "Accept", "application/json");
            httpDeleteRequest.setHeader("Accept-Language",Constant.APP_LANGUAGE);
            httpDeleteRequest.addHeader( "Accept-Charset", HTTP.UTF_8);
            httpDeleteRequest.addHeader("Cookie", cookies);
            httpDeleteRequest.addHeader("X-appswithus-device-id", ServerManager.getInstance().getUserSharedPreferences().getString("device_id", ""));

            HttpClient client = new DefaultHttpClient();

            HttpConnectionParams.setSoTimeout(client.getParams(), CONNECTION_TIMEOUT);
            HttpConnectionParams.setConnectionTimeout(client.getParams(), CONNECTION_TIMEOUT);

            HttpResponse httpResponse = client.execute(httpDeleteRequest);

            InputStream in = httpResponse.getEntity().getContent();
            String line;
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            return new ServerResponseModel( httpResponse.getStatusLine().getStatusCode(), sb.toString());
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Multipart POST with app_id, user_id (only when userId is non-null) and the file at file_url
     * as photo. It always uses Basic auth. A missing or unreadable file fails during execute and
     * gives null.
     */
    public ServerResponseModel postImageToServer(String url, String userId, String file_url) {
        HttpPost httpPostRequest = new HttpPost(url);
        StringBuilder sb = new StringBuilder();

        try{

            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("app_id", new StringBody(String.valueOf(Constant.APP_ID)));
            if(userId != null)
                multipartEntity.addPart("user_id", new StringBody(userId));
            multipartEntity.addPart("photo", new FileBody(new File(file_url)));


            String base64EncodedCredentials = "Basic " + Base64.encodeToString((BASIC_AUTH_LOGIN+":"+BASIC_AUTH_PASSWORD).getBytes(),Base64.NO_WRAP);
            httpPostRequest.setHeader("Authorization", base64EncodedCredentials);
            httpPostRequest.setHeader( "Accept", "application/json");
            httpPostRequest.setHeader("Accept-Language",Constant.APP_LANGUAGE);
            httpPostRequest.addHeader( "Accept-Charset", HTTP.UTF_8);
            httpPostRequest.addHeader("Cookie", cookies);
            if (MainUserModel.getInstance().isLogged())
                httpPostRequest.setHeader("user-ID",MainUserModel.getInstance().getId());
            httpPostRequest.addHeader("X-appswithus-device-id", ServerManager.getInstance().getUserSharedPreferences().getString("device_id", ""));
            httpPostRequest.setEntity(multipartEntity);

            HttpClient client = new DefaultHttpClient();

            // Uploads get no read timeout and a longer connect timeout
            HttpConnectionParams.setSoTimeout(client.getParams(), 0);
            // 30000 ms gives thirty seconds to connect. Together with the read timeout of 0 above,
            // which means no limit, a slow upload is never cut off while it is being read.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);

            HttpResponse httpResponse = client.execute(httpPostRequest);

            InputStream in = httpResponse.getEntity().getContent();
            String line;
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            return new ServerResponseModel( httpResponse.getStatusLine().getStatusCode(), sb.toString());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Multipart photo message. component_id and umidok are added only when non-null. from_id is
     * always taken from the current user's id, even when isLogged is false.
     */
    public ServerResponseModel sendPhotoMessage(String url, String component_id, String umidok, String file_url) {
        HttpPost httpPostRequest = new HttpPost(url);
        StringBuilder sb = new StringBuilder();

        try{

            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("app_id", new StringBody(String.valueOf(Constant.APP_ID)));
            if(component_id != null)
                multipartEntity.addPart("component_id", new StringBody(component_id));
            if(umidok != null)
                multipartEntity.addPart("umidok", new StringBody(umidok));
            multipartEntity.addPart("from_id", new StringBody(MainUserModel.getInstance().getId()));
            multipartEntity.addPart("photo", new FileBody(new File(file_url)));


            String base64EncodedCredentials = "Basic " + Base64.encodeToString((BASIC_AUTH_LOGIN+":"+BASIC_AUTH_PASSWORD).getBytes(),Base64.NO_WRAP);
            httpPostRequest.setHeader("Authorization", base64EncodedCredentials);
            httpPostRequest.setHeader( "Accept", "application/json");
            httpPostRequest.setHeader("Accept-Language",Constant.APP_LANGUAGE);
            httpPostRequest.addHeader( "Accept-Charset", HTTP.UTF_8);
            httpPostRequest.addHeader("Cookie", cookies);
            if (MainUserModel.getInstance().isLogged())
                httpPostRequest.setHeader("user-ID",MainUserModel.getInstance().getId());
            httpPostRequest.addHeader("X-appswithus-device-id", ServerManager.getInstance().getUserSharedPreferences().getString("device_id", ""));
            httpPostRequest.setEntity(multipartEntity);

            HttpClient client = new DefaultHttpClient();

            // Same upload timeouts as postImageToServer: no read limit and thirty seconds to
            // connect.
            HttpConnectionParams.setSoTimeout(client.getParams(), 0);
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);

            HttpResponse httpResponse = client.execute(httpPostRequest);

            InputStream in = httpResponse.getEntity().getContent();
            String line;
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            return new ServerResponseModel( httpResponse.getStatusLine().getStatusCode(), sb.toString());
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Consultant variant of the photo message. It fills user_id from the current user, always adds
     * consultant_id, and fixes sender to "user".
     */
    public ServerResponseModel sendConsultantPhotoMessage(String url, String component_id,String consultant_id, String umidok, String file_url) {
        HttpPost httpPostRequest = new HttpPost(url);
        StringBuilder sb = new StringBuilder();

        try{

            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("app_id", new StringBody(String.valueOf(Constant.APP_ID)));
            if(component_id != null)
                multipartEntity.addPart("component_id", new StringBody(component_id));
            if(umidok != null)
                multipartEntity.addPart("umidok", new StringBody(umidok));
            multipartEntity.addPart("user_id", new StringBody(MainUserModel.getInstance().getId()));
            multipartEntity.addPart("photo", new FileBody(new File(file_url)));
            multipartEntity.addPart("consultant_id", new StringBody(consultant_id));
            multipartEntity.addPart("sender", new StringBody("user"));

            String base64EncodedCredentials = "Basic " + Base64.encodeToString((BASIC_AUTH_LOGIN+":"+BASIC_AUTH_PASSWORD).getBytes(),Base64.NO_WRAP);
            httpPostRequest.setHeader("Authorization", base64EncodedCredentials);
            httpPostRequest.setHeader( "Accept", "application/json");
            httpPostRequest.setHeader("Accept-Language",Constant.APP_LANGUAGE);
            httpPostRequest.addHeader( "Accept-Charset", HTTP.UTF_8);
            httpPostRequest.addHeader("Cookie", cookies);
            if (MainUserModel.getInstance().isLogged())
                httpPostRequest.setHeader("user-ID",MainUserModel.getInstance().getId());
            httpPostRequest.addHeader("X-appswithus-device-id", ServerManager.getInstance().getUserSharedPreferences().getString("device_id", ""));
            httpPostRequest.setEntity(multipartEntity);

            HttpClient client = new DefaultHttpClient();

            // Same upload timeouts as the other multipart methods.
            HttpConnectionParams.setSoTimeout(client.getParams(), 0);
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);

            HttpResponse httpResponse = client.execute(httpPostRequest);

            InputStream in = httpResponse.getEntity().getContent();
            String line;
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            return new ServerResponseModel( httpResponse.getStatusLine().getStatusCode(), sb.toString());
        } catch (Exception e) {
            return null;
        }
    }



    // Wraps the given value under a "data" key
    public static String prepareJSONDataString(Object object) throws JSONException{
        // For example, passing "x" gives {"data":"x"}, while a JSONObject or JSONArray value is
        // nested as is. A null value makes org.json drop the key, which gives {}.
        JSONObject json = new JSONObject();
        json.put("data", object);
        return json.toString();
    }


}
