package com.telmezo.data.models;

/**
 * A banner image that goes with an audio ad, with its size kept as the ads API's size text.
 */
public class AudioAdBanner {

    public enum Size {
        /**
         * The one defined size. toString gives the API text, so compare a banner's getSize() with
         * Size.MEDIUM_RECT.toString(), because name() would give "MEDIUM_RECT".
         */
        MEDIUM_RECT("300x250");

        private final String _value;

        Size(String value) {
            _value = value;
        }

        /**
         * The size as the ads API names it.
         */
        @Override
        public String toString() {
            return _value;
        }
    }

    private final String _size;
    private final String _imageUrl;

    public AudioAdBanner(String size, String imageUrl) {
        _size = size;
        _imageUrl = imageUrl;
    }

    public String getSize() {
        return _size;
    }

    public String getImageUrl() {
        return _imageUrl;
    }
}
