// Stand-in for the app's backend server: messages/* (the signed-in customer's messages).
package server;

import static server.Store.obj;

final class MessagesHandler implements Resource {

    @Override
    public Object handle(Call call) throws ApiError {
        // the message inbox
        if ("getMessages".equals(call.action)) {
            return messages(call);
        }
        if ("delMessages".equals(call.action)) {
            Store.Customer customer = call.requireCustomer();
            java.util.List<Long> ids = call.ids("msgIds");
            call.store.messages.removeIf(m -> m.customerId == customer.id && ids.contains(m.id)
                    && m.msgType == call.integer("category", m.msgType));
            return obj("status", 0);
        }
        if (!"getNewMessageCount".equals(call.action)) {
            return null;
        }
        Store.Customer customer = call.requireCustomer();
        int count = 0;
        Store.Message latest = null;
        for (Store.Message m : call.store.messages) {
            if (m.customerId == customer.id && !m.read) {
                count++;
                if (latest == null || m.created >= latest.created) {
                    latest = m;
                }
            }
        }
        return obj("count", count, "msgType", latest == null ? 0 : latest.msgType);
    }

    // ---- the message inbox ----

    /** The caller's messages of one category, newest first, after sinceId or before maxId (count -1: all); those answered are read. */
    private static Object messages(Call call) throws ApiError {
        Store.Customer customer = call.requireCustomer();
        int category = call.integer("category", 3);
        long sinceId = call.lng("sinceId", 0);
        long maxId = call.lng("maxId", Long.MAX_VALUE);
        int count = call.integer("count", 20);
        java.util.List<Store.Message> found = new java.util.ArrayList<>();
        for (Store.Message m : call.store.messages) {
            if (m.customerId == customer.id && m.msgType == category && m.id > sinceId && m.id < maxId) {
                found.add(m);
            }
        }
        found.sort((a, b) -> Long.compare(b.id, a.id));
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        for (Store.Message m : found.subList(0, count < 0 ? found.size() : Math.min(count, found.size()))) {
            m.read = true;
            list.add(obj("id", m.id, "title", m.title, "body", m.content, "createTime", Store.time(m.created), "icon", "", "clickLink", m.link));
        }
        int[] unread = new int[4];
        for (Store.Message m : call.store.messages) {
            if (m.customerId == customer.id && !m.read && m.msgType >= 1 && m.msgType <= 3) {
                unread[m.msgType]++;
            }
        }
        return obj("messages", list, "sysCount", unread[1], "claimCount", unread[2], "broadcastCount", unread[3]);
    }
}
