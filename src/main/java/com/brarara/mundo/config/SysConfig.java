/*
 * Configuration values, each field filled from the metadata entry named in its annotation: two
 * endpoint URLs with their version numbers, a static library version, a DNS URL and a map API key.
 */
package com.brarara.mundo.config;

import com.onehilltech.metadata.MetadataProperty;

public class SysConfig {

    @MetadataProperty(name = "KAYLE_URL")
    public String kayleUrl;

    @MetadataProperty(name = "KAYLE_V2_URL")
    public String kayleV2Url;

    @MetadataProperty(name = "KAYLE_VERSION")
    public int kayleVersion;

    @MetadataProperty(name = "KAYLE_VERSION_V2")
    public int kayleVersionV2;

    @MetadataProperty(name = "STATIC_LIBS_VERSION")
    public int staticLibsVersion;

    @MetadataProperty(name = "DNS_URL")
    public String dnsUrl;

    @MetadataProperty(name = "GOOGLE_MAP_API_KEY")
    public String googleMapApiKey;

}
