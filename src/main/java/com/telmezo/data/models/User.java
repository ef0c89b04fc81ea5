package com.telmezo.data.models;

/**
 * A user profile with an id fixed at construction and optional fields set through setters that
 * return this, so a parser can build it in one expression. UserJsonParser fills it.
 * EpisodeMessageJsonParser copies only its id, full name, site URL and image URL into a message.
 * There is no equals override, so users compare by identity.
 */
public class User {
    /**
     * The only value set at construction; every other field starts as null or false.
     */
    private final long _userId;
    private String _fullname;
    private String _siteUrl;
    private String _imageOriginalUrl;
    private String _gender;
    private String _birthday;
    /**
     * Both flags stay false unless set; UserJsonParser leaves them false when the JSON has no
     * verified or pro key.
     */
    private boolean _verified;
    private boolean _pro;

    public User(long userId) {
        _userId = userId;
    }

    public long getUserId() {
        return _userId;
    }

    public String getFullname() {
        return _fullname;
    }

    public User setFullname(String fullname) {
        _fullname = fullname;
        return this;
    }

    public String getSiteUrl() {
        return _siteUrl;
    }

    public User setSiteUrl(String siteUrl) {
        _siteUrl = siteUrl;
        return this;
    }

    public String getImageOriginalUrl() {
        return _imageOriginalUrl;
    }

    public User setImageOriginalUrl(String imageOriginalUrl) {
        _imageOriginalUrl = imageOriginalUrl;
        return this;
    }

    /**
     * "male" or "female", or null when unknown.
     */
    public String getGender() {
        return _gender;
    }

    public User setGender(String gender) {
        _gender = gender;
        return this;
    }

    /**
     * As the API gives it (yyyy-MM-dd), or null.
     */
    public String getBirthday() {
        return _birthday;
    }

    public User setBirthday(String birthday) {
        _birthday = birthday;
        return this;
    }

    public boolean isVerified() {
        return _verified;
    }

    public User setVerified(boolean verified) {
        _verified = verified;
        return this;
    }

    public boolean isPro() {
        return _pro;
    }

    public User setPro(boolean pro) {
        _pro = pro;
        return this;
    }
}
