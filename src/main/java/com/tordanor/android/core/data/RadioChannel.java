/*
 * A radio channel whose children are Programme entries; it adds no fields or methods.
 */
package com.tordanor.android.core.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RadioChannel extends Channel<Programme> {

    public RadioChannel() {
    }
}
