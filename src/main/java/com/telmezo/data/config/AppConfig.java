/*
 * Holds the app's codename, version, build number, release date and package name, given once at
 * construction and read through getters. It does no parsing or checking, so the release date stays
 * the exact string it was given.
 */
package com.telmezo.data.config;

/**
 * The app's build details.
 */
public class AppConfig {
    private final String _appCodename;
    private final String _appVersion;
    private final int _appBuildNumber;
    private final String _appReleaseDate;
    private final String _appPackageName;

    public AppConfig(String appCodename, String appVersion, int appBuildNumber, String appReleaseDate, String appPackageName) {
        _appCodename = appCodename;
        _appVersion = appVersion;
        _appBuildNumber = appBuildNumber;
        _appReleaseDate = appReleaseDate;
        _appPackageName = appPackageName;
    }

    public String getAppCodename() {
        return _appCodename;
    }

    public String getAppVersion() {
        return _appVersion;
    }

    public int getAppBuildNumber() {
        return _appBuildNumber;
    }

    public String getAppReleaseDate() {
        return _appReleaseDate;
    }

    public String getAppPackageName() {
        return _appPackageName;
    }
}
