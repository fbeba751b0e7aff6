// The StoreApi members of the shop API replacement (ShopServer) for the city list and regions.
package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

final class CityMembers {

    private CityMembers() {
    }

    static void register(final ShopServer s) {
        // The city list (CityListParser): the hot cities, every city grouped under the upper-case
        // first letter of its pinyin initials, and the list's time stamp.
        s.on("getDivisions", c -> {
            JSONObject divisions = s.data.getJSONObject("divisions");
            JSONArray cities = divisions.getJSONArray("cities");
            JSONArray hotIds = divisions.getJSONArray("hot");
            JSONArray hot = new JSONArray();
            JSONObject all = new JSONObject();
            for (int i = 0; i < hotIds.length(); i++) {
                for (int j = 0; j < cities.length(); j++) {
                    if (cities.getJSONObject(j).getInt("id") == hotIds.getInt(i)) {
                        hot.put(cities.getJSONObject(j));
                    }
                }
            }
            for (int j = 0; j < cities.length(); j++) {
                JSONObject city = cities.getJSONObject(j);
                String letter = city.getString("nIndex").substring(0, 1).toUpperCase(Locale.ROOT);
                if (!all.has(letter)) {
                    all.put(letter, new JSONArray());
                }
                all.getJSONArray(letter).put(city);
            }
            return new JSONObject().put("hot", hot).put("all", all).put("timeStamp", divisions.getLong("timeStamp"));
        });
    }
}
