// Stand-in for the one-click sign-in sample's page style base: each style sets up the
// authorization page before it opens.
package com.aliqin.mytel.config;

public abstract class BaseUIConfig {
    public abstract void configAuthPage();
}
