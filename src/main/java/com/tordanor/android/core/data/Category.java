package com.tordanor.android.core.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A TV, radio or vod category. Sub-categories come nested in the JSON; each one learns its
 * parent when they are set. Categories sort by name, ignoring case.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Category extends BaseNamedEntity implements Comparable<Category> {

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

    @Override
    public int compareTo(Category another) {
        return getName().compareToIgnoreCase(another.getName());
    }
}
