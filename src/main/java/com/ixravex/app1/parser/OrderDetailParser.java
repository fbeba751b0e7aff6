/*
 * Parses an order detail JSON into an Order, filling scalar fields, share content, goods,
 * sections, client actions, a shop info block and a friends list. Optional nested blocks are
 * guarded with has or null checks; sections, clientAction and the goods entries are read with the
 * throwing get getters, so a wrongly typed entry there ends the whole parse with JSONException.
 * The flag fields enableEdit, showPrice and hideGoodsInfo are true only when the value is exactly
 * 1.
 */
package com.ixravex.app1.parser;

import com.ixravex.app1.model.Coupon;
import com.ixravex.app1.model.Region;
import com.ixravex.app1.model.SearchHistory;
import com.ixravex.app1.model.ShareContent;
import com.ixravex.app1.model.OrderItem4;
import com.ixravex.app1.model.Order;
import com.ixravex.app1.model.ShopInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailParser extends Parser{
  /**  分享 */
  private ShareContent parseShareInfo(JSONObject jObj) {
    // Returns null for a missing share object, so the order's share content is null rather than an
    // empty object; otherwise copies the five share fields.
    ShareContent shareContent = new ShareContent();
    if (jObj == null) {
      return null;
    }
    shareContent.setTitle(jObj.optString("title"));
    shareContent.setText(jObj.optString("text"));
    shareContent.setThumbUrl(jObj.optString("thumb_url"));
    shareContent.setPicUrl(jObj.optString("pic_url"));
    shareContent.setUrl(jObj.optString("url"));
    return shareContent;
  }
  
  //解析好友列表
  private ArrayList<OrderItem4> parseMessages(JSONArray msgArr) {
      // Both a null and an empty friends array give null rather than an empty list, so the Order's
      // friends are null, not empty, in either case.
      if (msgArr == null || msgArr.length() == 0) {
          return null;
      }
      ArrayList<OrderItem4> messages = new ArrayList<OrderItem4>();
      for (int i = 0; i < msgArr.length(); i++) {
          JSONObject msgObj = msgArr.optJSONObject(i);
          OrderItem4 chatMessage = new OrderItem4();
          chatMessage.setMessage(msgObj.optString("message"));
          chatMessage.setTime(msgObj.optLong("time"));
          chatMessage.setColor(msgObj.optInt("color"));
          chatMessage.setStatus(msgObj.optInt("status"));
          chatMessage.setName(msgObj.optString("name"));
          chatMessage.setAvatar(msgObj.optString("avatar"));
          chatMessage.setReceiverOrderId(msgObj.optString("receiverOrderId"));
          messages.add(chatMessage);
      }
      return messages;
  }

  public Order parseOrderDetail(String jsonData) throws JSONException {
    JSONObject obj = null;
    JSONArray arr = null;
    Order od = new Order();
    obj = new JSONObject(jsonData);
    od.setExpireTips(obj.optString("expireTips"));
    od.setId(obj.optString("id"));
    od.setTime(obj.optString("time"));
    od.setNumber(obj.optString("number"));
    od.setDescUrl(obj.optString("descUrl"));
    od.setShippingFare(obj.optInt("shippingFare"));
    od.setStatus(obj.optInt("status"));
    // enableEdit is stored as a boolean: 1 gives true, while 0, a missing key or any other number
    // gives false.
    od.setEnableEdit(obj.optInt("enableEdit") == 1);
    ShareContent sharedInfo = parseShareInfo(obj.optJSONObject("share"));
    od.setShareContent(sharedInfo);
    // Each goods entry is mapped onto a Coupon by a fixed pairing, for example id to count, img to
    // title, price to discount and cnt to status.
    if (obj.has("goods")) {
      ArrayList<Coupon> goodsList = new ArrayList<>();
      arr = obj.optJSONArray("goods");
      for (int i = 0; i < arr.length(); i++) {
        JSONObject item = arr.getJSONObject(i);
        Coupon goods = new Coupon();
        goods.setCount(item.optInt("id"));
        goods.setCode(item.optString("title"));
        goods.setTitle(item.optString("img"));
        goods.setDiscount(item.optDouble("price"));
        goods.setDescription(item.optString("desc"));
        goods.setStatus(item.optInt("cnt"));
        goodsList.add(goods);
      }
      od.setGoods(goodsList);
    }
    // Sections are appended one by one through addSection, so the order keeps the array's
    // sequence; a section without briefs keeps its default history.
    if (obj.has("sections")) {
      arr = obj.getJSONArray("sections");
      for (int i = 0; i < arr.length(); i++) {
        JSONObject sectionObj = arr.getJSONObject(i);
        SearchHistory group = new SearchHistory();
        group.setKeyword(sectionObj.optString("title"));
        if (sectionObj.has("briefs")) {
          ArrayList<String> items = new ArrayList<>();
          JSONArray itemArr = sectionObj.getJSONArray("briefs");

          for (int j = 0; j < itemArr.length(); j++) {
            String item = (String) itemArr.getString(j);
            items.add(item);
          }
          group.setHistory(items);
        }
        od.addSection(group);
      }
    }
    od.setTotalFee(obj.optString("totalFee"));
    od.setClientDesc(obj.optString("clientDesc"));
    // Client actions are likewise appended in array order as id/label Region pairs.
    if (obj.has("clientAction")) {
      arr = obj.getJSONArray("clientAction");
      for (int i = 0; i < arr.length(); i++) {
        JSONObject item = arr.getJSONObject(i);
        Region actionItem = new Region();
        actionItem.setId(item.optInt("id"));
        actionItem.setLabel(item.optString("label"));
        od.addClientAction(actionItem);
      }
    }
    if (obj.has("ZTInfo")) {
      JSONObject ztObj = obj.optJSONObject("ZTInfo");
      ShopInfo ztInfo = new ShopInfo();
      ztInfo.setId(ztObj.optInt("id"));
      ztInfo.setName(ztObj.optString("name"));
      ztInfo.setAddress(ztObj.optString("address"));
      ztInfo.setPoint(ztObj.optString("point"));
      ztInfo.setTip(ztObj.optString("point"));
      ztInfo.setPhone(ztObj.optString("phone"));
      ztInfo.setGuidance(ztObj.optString("guidance"));
      od.setShopInfo(ztInfo);
    }
    od.setShowPrice(obj.optInt("showPrice")==1);
    od.setHideGoodsInfo(obj.optInt("hideGoodsInfo")==1);
    od.setMessage(obj.optString("message"));
    od.setTotalCount(obj.optInt("totalCnt"));
    od.setReceivedCount(obj.optInt("receivedCnt"));
    // expired is read as a long and stored unchanged; a missing key gives 0.
    od.setExpired(obj.optLong("expired"));
    od.setFriends(parseMessages(obj.optJSONArray("friends")));
    return od;
  }

  @Override
  public Object parse(String response) throws JSONException {
    return parseOrderDetail(response);
  }
}
