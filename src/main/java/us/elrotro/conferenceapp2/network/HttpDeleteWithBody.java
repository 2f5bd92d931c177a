/*
 * Builds an Apache HTTP DELETE request that may carry an entity, which a plain DELETE request
 * cannot.
 */
package us.elrotro.conferenceapp2.network;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

import java.net.URI;

/**
 * A DELETE request that carries a body.
 */
public class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {

    public HttpDeleteWithBody(String url) {
        // URI.create throws IllegalArgumentException for a malformed URL.
        setURI(URI.create(url));
    }

    @Override
    public String getMethod() {
        return "DELETE";
    }
}
