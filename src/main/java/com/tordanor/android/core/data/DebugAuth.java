package com.tordanor.android.core.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A debug login request body. No field of it is read anywhere yet.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DebugAuth {
}
