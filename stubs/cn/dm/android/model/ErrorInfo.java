// Stand-in for the Domob offer wall's error report.
package cn.dm.android.model;

public class ErrorInfo {
    private final String message;

    public ErrorInfo(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
