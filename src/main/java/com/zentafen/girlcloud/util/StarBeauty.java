/*
 * Holds one photo URL together with its album's source URL, title and count, all set once in the
 * constructor. Static helpers take a list of entries and pull out their URLs in order or check
 * whether a URL is present.
 */
package com.zentafen.girlcloud.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A starred photo: its URL and the album it came from. Stored in grils.obj by serialization.
 */
public class StarBeauty implements Serializable {
    /**
     * Changing this or the field types makes previously serialized lists fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String url;
    private String srcUrl;
    private String title;
    private int count;

    public StarBeauty(String url, String srcUrl, String title, int count) {
        this.url = url;
        this.srcUrl = srcUrl;
        this.title = title;
        this.count = count;
    }

    public String getUrl() {
        return url;
    }

    public String getSrcUrl() {
        return srcUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public static ArrayList<String> getUrls(List<StarBeauty> list) {
        ArrayList<String> urls = new ArrayList<>();
        for (StarBeauty beauty : list) {
            urls.add(beauty.getUrl());
        }
        return urls;
    }

    public static boolean contains(List<StarBeauty> list, String url) {
        for (StarBeauty beauty : list) {
            // Matches on url alone; Objects.equals lets a null url match a null argument.
            if (Objects.equals(beauty.getUrl(), url))
                return true;
        }
        return false;
    }
}
