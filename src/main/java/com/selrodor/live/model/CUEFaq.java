package com.selrodor.live.model;

/**
 * One help question ("title") and its answer ("body").
 */
public class CUEFaq {
    private final String title;
    private final String body;

    public CUEFaq(String title, String body) {
        this.title = title;
        this.body = body;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
