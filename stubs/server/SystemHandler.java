// Stand-in for the app's backend server: system/* (map SDK switches and keys).
package server;

final class SystemHandler implements Resource {

    @Override
    public Object handle(Call call) {
        if ("getSystemSetup".equals(call.action)) {
            return call.store.data.getAsJsonObject("systemSetup").deepCopy();
        }
        return null;
    }
}
