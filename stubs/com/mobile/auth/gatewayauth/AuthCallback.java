// Stand-in for the one-click sign-in SDK's upload callback type (held by its uploaders).
package com.mobile.auth.gatewayauth;

public interface AuthCallback {
}
