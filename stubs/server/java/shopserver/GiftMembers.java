// The StoreApi members of the shop API replacement (ShopServer) for WeChat gift orders and WeChat binding.
package shopserver;

final class GiftMembers {

    private GiftMembers() {
    }

    static void register(final ShopServer s) {
    }
}
