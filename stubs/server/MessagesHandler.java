// Stand-in for the app's backend server: messages/* (the signed-in customer's messages).
package server;

import static server.Store.obj;

final class MessagesHandler implements Resource {

    @Override
    public Object handle(Call call) throws ApiError {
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
}
