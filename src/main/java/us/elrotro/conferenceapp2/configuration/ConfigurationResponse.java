package us.elrotro.conferenceapp2.configuration;

import android.net.http.AndroidHttpClient;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * The configuration answer from ServerManager.get: it owns the still open client and body stream.
 * The body may be gzipped, as ServerManager accepts gzip.
 */
public class ConfigurationResponse {

    private final AndroidHttpClient httpClient;
    private final InputStream content;
    private final String etag;

    public ConfigurationResponse(AndroidHttpClient httpClient, InputStream content, String etag) {
        this.httpClient = httpClient;
        this.content = content;
        this.etag = etag;
    }

    public String getEtag() {
        return etag;
    }

    /**
     * Reads the whole body, unzipping it when it starts with the gzip signature, then closes the
     * stream and the client.
     */
    public String readBody() throws IOException {
        try {
            InputStream in = new BufferedInputStream(content);
            in.mark(2);
            int first = in.read();
            int second = in.read();
            in.reset();
            if (first == 0x1f && second == 0x8b) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            content.close();
            httpClient.close();
        }
    }
}
