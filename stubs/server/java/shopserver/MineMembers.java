// The StoreApi members of the shop API replacement (ShopServer) for coupons and favourites lists.
package shopserver;

final class MineMembers {

    private MineMembers() {
    }

    static void register(final ShopServer s) {
    }
}
