/*
 * Wraps one page of a paged server list; Jackson fills content with the page's items, whose type T
 * the caller supplies.
 */
package com.tordanor.android.core.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One page of a paged server list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Content<T> {

    private List<T> content;

    public List<T> getContent() {
        return content;
    }

    public void setContent(List<T> content) {
        this.content = content;
    }
}
