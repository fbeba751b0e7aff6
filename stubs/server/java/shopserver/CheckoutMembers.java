// The StoreApi members of the shop API replacement (ShopServer) for order forms, prices, consignees, contacts, stores, invoices and order creation.
package shopserver;

final class CheckoutMembers {

    private CheckoutMembers() {
    }

    static void register(final ShopServer s) {
    }
}
