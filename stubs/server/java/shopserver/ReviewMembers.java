// The StoreApi members of the shop API replacement (ShopServer) for review forms, reviews and image uploads.
package shopserver;

final class ReviewMembers {

    private ReviewMembers() {
    }

    static void register(final ShopServer s) {
    }
}
