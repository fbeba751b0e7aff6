// The StoreApi members of the shop API replacement (ShopServer) for order lists, order detail and order state changes.
package shopserver;

final class OrderMembers {

    private OrderMembers() {
    }

    static void register(final ShopServer s) {
    }
}
