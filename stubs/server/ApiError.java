// Stand-in for the app's backend server: a refusal, answered as 400 {error, errorCode}.
package server;

final class ApiError extends Exception {

    private static final long serialVersionUID = 1L;

    /** The app treats 10003/10004/10005/20102 as "sign in again"; 20101 as "not registered" on quickLogin. */
    static final int NOT_SIGNED_IN = 10004;
    static final int NOT_REGISTERED = 20101;
    static final int BAD_REQUEST = 40000;
    static final int UNKNOWN_ENDPOINT = 40400;
    static final int SERVER_ERROR = 50000;

    final int errorCode;

    ApiError(int errorCode, String error) {
        super(error);
        this.errorCode = errorCode;
    }
}
