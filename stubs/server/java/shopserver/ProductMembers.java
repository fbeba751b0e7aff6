// The StoreApi members of the shop API replacement (ShopServer) for the catalogue, favourites, reminders, reviews and questions of products.
package shopserver;

final class ProductMembers {

    private ProductMembers() {
    }

    static void register(final ShopServer s) {
    }
}
