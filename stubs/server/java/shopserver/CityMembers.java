// The StoreApi members of the shop API replacement (ShopServer) for the city list and regions.
package shopserver;

final class CityMembers {

    private CityMembers() {
    }

    static void register(final ShopServer s) {
    }
}
