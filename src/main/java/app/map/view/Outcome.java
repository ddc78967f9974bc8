package app.map.view;

import com.here.android.mpa.search.ErrorCode;

/**
 * The error a search task ended with.
 */
public class Outcome {

    private final ErrorCode error;

    public Outcome(ErrorCode error) {
        this.error = error;
    }

    public ErrorCode getError() {
        return error;
    }
}
