// Stand-in for the app's backend server: one resource (customers, tasks, ...), answering its actions.
package server;

interface Resource {

    /** Returns a JsonObject (answered as JSON), a byte[] (answered as a PNG), or null for an unknown action. */
    Object handle(Call call) throws ApiError;
}
