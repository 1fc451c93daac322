package com.tordanor.android.core.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The server's answer to the session hash request. No field of it is read anywhere yet.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InfoHashDebug {
}
