package es.zalmedex.wallpaper.wallpaper.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpFetcher {
    /**
     * Returns the response body, "1" on a connect timeout, "2" on a read timeout, and null on any
     * other failure. The status code is not checked, so an error page is returned as data. A body
     * that is exactly "1" or "2" cannot be told apart from a timeout.
     */
    public static String httpGet(String uri) {
        String data = null;
        DefaultHttpClient mHttpClient = null;

        try {
            HttpGet mHttpGet = new HttpGet(uri);

            BasicHttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            int timeoutConnection = 10000;
            // Allows 10 s to connect and then 20 s of silence between received data.
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 20000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            mHttpClient = new DefaultHttpClient(httpParameters);
            HttpResponse mHttpResponse = mHttpClient.execute(mHttpGet);

            data = EntityUtils.toString(mHttpResponse.getEntity());

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            data = "1";
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            data = "2";
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each call has its own client: closes its connections, whether the call ended well or not.
            if (mHttpClient != null) mHttpClient.getConnectionManager().shutdown();
        }
        return data;
    }
}
