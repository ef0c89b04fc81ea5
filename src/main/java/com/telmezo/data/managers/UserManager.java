package com.telmezo.data.managers;

import com.telmezo.data.models.User;

/**
 * Holds the logged user, which sign-in sets and sign-out clears.
 */
public class UserManager {
    private volatile User _loggedUser;

    public boolean isUserLogged() {
        return _loggedUser != null;
    }

    public User getLoggedUser() {
        return _loggedUser;
    }

    public void setLoggedUser(User user) {
        _loggedUser = user;
    }
}
