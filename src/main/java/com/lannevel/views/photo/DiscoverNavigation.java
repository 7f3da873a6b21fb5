/*
 * Plain data holder that pairs a navigation label with its URL, with getters, setters and a debug
 * string.
 */
package com.lannevel.views.photo;

public class DiscoverNavigation {
    private String navigation_name;
    private String url;

    /**
     * Leaves both fields null until the setters fill them.
     */
    public DiscoverNavigation(){}

    public DiscoverNavigation(String navigation_name, String url) {
        this.navigation_name = navigation_name;
        this.url = url;
    }

    public String getNavigation_name() {
        return navigation_name;
    }

    public void setNavigation_name(String navigation_name) {
        this.navigation_name = navigation_name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // A null field prints as the text null inside the quotes.
        return "DiscoverNavigation{" +
                "navigation_name='" + navigation_name + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
