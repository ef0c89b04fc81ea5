package com.telmezo.data.config;

/**
 * The three environments a build can target, from development to production.
 */
public enum AppEnvironment {
    DEVELOPMENT,
    STAGING,
    PRODUCTION
}
