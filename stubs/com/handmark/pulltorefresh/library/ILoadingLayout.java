// Stand-in for the pull-to-refresh library's ILoadingLayout: the texts a header or footer shows while pulled.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
    void setPullLabel(CharSequence pullLabel);
}
