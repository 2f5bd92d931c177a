/*
 * Immutable value carried by the connected and disconnected events that the login helpers post on
 * the EventBus. The full constructor turns null strings into empty ones. The one-argument
 * constructor builds an empty account of a given type, and the helpers post it to signal sign-out.
 */
package us.elrotro.conferenceapp2.module.login;

/**
 * A profile returned by a social sign-in service. Type: 1 Facebook, 2 Twitter, 3 LinkedIn,
 * 4 Google+. Text values are never null.
 */
public class SocialMediaUser {
    private final int type;
    private final String profileId;
    private final String profileUrl;
    /**
     * Holds the service's own count as the helpers fill it: Facebook friends, Twitter followers,
     * LinkedIn connections or Google+ friends. It is 0 for a signed-out account.
     */
    private final int connectionsCounter;
    private final String name;
    private final String email;
    private final String photoUrl;
    private final String photoThumbUrl;
    private final String company;
    private final String position;

    public SocialMediaUser(int type, String profileId, String profileUrl, int connectionsCounter, String name,
                           String email, String photoUrl, String photoThumbUrl, String company, String position) {
        this.type = type;
        // Each text argument goes through orEmpty, so readers can call length() or equals on any
        // getter without a null check; the two int fields are stored as given.
        this.profileId = orEmpty(profileId);
        this.profileUrl = orEmpty(profileUrl);
        this.connectionsCounter = connectionsCounter;
        this.name = orEmpty(name);
        this.email = orEmpty(email);
        this.photoUrl = orEmpty(photoUrl);
        this.photoThumbUrl = orEmpty(photoThumbUrl);
        this.company = orEmpty(company);
        this.position = orEmpty(position);
    }

    /** A signed-out account of this type: every value empty. */
    public SocialMediaUser(int type) {
        this(type, "", "", 0, "", "", "", "", "", "");
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public int getType() {
        return type;
    }

    public String getProfileId() {
        return profileId;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public int getConnectionsCounter() {
        return connectionsCounter;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getPhotoThumbUrl() {
        return photoThumbUrl;
    }

    public String getCompany() {
        return company;
    }

    public String getPosition() {
        return position;
    }
}
