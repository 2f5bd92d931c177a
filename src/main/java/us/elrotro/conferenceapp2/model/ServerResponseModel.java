package us.elrotro.conferenceapp2.model;

/**
 * A server answer: status code, body, and the ETag and modified flag of a conditional GET.
 */
public class ServerResponseModel {

    private int statusCode;
    private String body;
    private String etag;
    private boolean modified;

    public ServerResponseModel(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }
}
