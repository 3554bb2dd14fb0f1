package com.zensario.app;

/**
 * The data of a push message: the path of the article it tells of.
 */
public class FcmDataObject {
    private final String articleUrl;

    public FcmDataObject(String articleUrl) {
        this.articleUrl = articleUrl;
    }

    public String getArticleUrl() {
        return articleUrl;
    }
}
