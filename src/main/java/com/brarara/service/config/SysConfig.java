/*
 * Holds application settings as public string fields, each tagged with the metadata key whose
 * value it is meant to receive. Nothing in this class sets them, so each stays null until
 * something reads metadata into it.
 */
package com.brarara.service.config;

import com.onehilltech.metadata.MetadataProperty;

public class SysConfig {

    @MetadataProperty(name = "API_BASE_URL")
    public String apiBaseUrl;

    @MetadataProperty(name = "FILE_SERVICE_URL")
    public String fileServiceUrl;

    @MetadataProperty(name = "EDITION")
    public String edition;

    @MetadataProperty(name = "VERSION")
    public String version;

    @MetadataProperty(name = "DEFAULT_LANGUAGE")
    public String defaultLanguage;

    @MetadataProperty(name = "GOOGLE_GECODING_API_KEY")
    public String googleGeocodingApiKey;
}
