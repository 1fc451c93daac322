package com.tordanor.android.core.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A TV, radio or vod category. Sub-categories come nested in the JSON; each one learns its
 * parent when they are set.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Category extends BaseNamedEntity {

    private List<Category> subCategories;

    @JsonIgnore
    private Category parentCategory;

    public List<Category> getSubCategories() {
        return subCategories;
    }

    public void setSubCategories(List<Category> subCategories) {
        this.subCategories = subCategories;
        if (subCategories != null) {
            for (Category subCategory : subCategories) {
                subCategory.parentCategory = this;
            }
        }
    }

    @JsonIgnore
    public Category getParentCategory() {
        return parentCategory;
    }
}
