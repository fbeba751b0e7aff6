// The StoreApi members of the shop API replacement (ShopServer) for what the web pages' bridge asks for.
package shopserver;

final class BridgeMembers {

    private BridgeMembers() {
    }

    static void register(final ShopServer s) {
    }
}
