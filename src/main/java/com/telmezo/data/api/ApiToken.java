/*
 * Serializable holder for OAuth-style token fields. Only the access token is set at construction;
 * the other fields are filled through setters that return this, so calls can be chained. Equality
 * and hashing depend only on the access token.
 */
package com.telmezo.data.api;

import com.telmezo.data.util.ObjectUtil;

import java.io.Serializable;

public class ApiToken implements Serializable
{
    /**
     * A fixed serialVersionUID keeps stored instances readable across compatible changes.
     */
    static final long serialVersionUID = 1L;

    private String _accessToken;
    /**
     * Holds whatever value the caller sets and stays 0 if it is never set. This class gives it no
     * unit.
     */
    private long _expiresIn;
    private String _tokenType;
    private String _scope;
    private String _refreshToken;

    public ApiToken(String accessToken)
    {
        _accessToken = accessToken;
    }

    public String getAccessToken() {
        return _accessToken;
    }

    public ApiToken setAccessToken(String accessToken)
    {
        _accessToken = accessToken;
        return this;
    }

    public long getExpiresIn() {
        return _expiresIn;
    }

    public ApiToken setExpiresIn(long expiresIn)
    {
        _expiresIn = expiresIn;
        return this;
    }

    public String getTokenType() {
        return _tokenType;
    }

    public ApiToken setTokenType(String tokenType)
    {
        _tokenType = tokenType;
        return this;
    }

    public String getScope() {
        return _scope;
    }

    public ApiToken setScope(String scope)
    {
        _scope = scope;
        return this;
    }

    public String getRefreshToken() {
        return _refreshToken;
    }

    public ApiToken setRefreshToken(String refreshToken)
    {
        _refreshToken = refreshToken;
        return this;
    }

    @Override
    public boolean equals(Object object)
    {
        // Two tokens with the same access token but different refresh tokens or scopes compare
        // equal.
        return object instanceof ApiToken
            && ObjectUtil.safeEquals(_accessToken, ((ApiToken)object)._accessToken);
    }

    @Override
    public int hashCode()
    {
        // Matches equals by hashing only the access token; a null access token hashes to 0.
        return _accessToken != null ? _accessToken.hashCode() : 0;
    }
}
