// Stand-in for the offer wall SDK's points callback (points gained for a task, or a failure).
package com.labawcser;

public interface OAPListener {
    void aPS(String adName, String packName, int point);

    void aPF(String errorString);
}
