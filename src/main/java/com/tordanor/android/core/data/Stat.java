package com.tordanor.android.core.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A viewing statistic sent to the server. No field of it is read anywhere yet.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Stat {
}
