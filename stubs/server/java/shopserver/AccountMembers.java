// The StoreApi members of the shop API replacement (ShopServer) for log in, registration, codes and passwords.
package shopserver;

final class AccountMembers {

    private AccountMembers() {
    }

    static void register(final ShopServer s) {
    }
}
