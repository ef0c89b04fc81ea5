package com.telmezo.data.models;

import java.util.List;

/**
 * One page of a list, with the URL of the next page (null on the last one).
 */
public class ApiPager<T> {
    private List<T> _items;
    private String _nextUrl;

    public List<T> getItems() {
        return _items;
    }

    public void setItems(List<T> items) {
        _items = items;
    }

    public String getNextUrl() {
        return _nextUrl;
    }

    public void setNextUrl(String nextUrl) {
        _nextUrl = nextUrl;
    }
}
