// The StoreApi members of the shop API replacement (ShopServer) for payment parameters and share parameters of orders.
package shopserver;

final class PayMembers {

    private PayMembers() {
    }

    static void register(final ShopServer s) {
    }
}
