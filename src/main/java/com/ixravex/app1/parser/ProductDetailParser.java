/*
 * Builds a ProductDetail from a product JSON: price and notice fields, pickup and shipping
 * delivery options, shop info, at most one accessory block and a coupon list. parseDeliveryOption
 * is static and public and turns a label/tip/items object into a DeliveryOption2;
 * parseProductDetail calls it for the ZT and SH options and then stamps a type onto each result.
 * Accessory prices and word limits are read with throwing getters, so an accessory entry missing
 * unitPrice or maxWords makes the whole parse fail with JSONException.
 */
package com.ixravex.app1.parser;

import com.ixravex.app1.model.CardAccessory;
import com.ixravex.app1.model.DeliveryOption2;
import com.ixravex.app1.model.OptionItem;
import com.ixravex.app1.model.OrderSummary;
import com.ixravex.app1.model.ProductDetail;
import com.ixravex.app1.model.SaleGroup;
import com.ixravex.app1.model.SaleItem;
import com.ixravex.app1.model.ShopInfo;
import com.ixravex.app1.model.PriceTag;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailParser extends Parser{
  /**
   * Each items entry becomes an OptionItem added in array order; disableDatePrice becomes true
   * only for 1, while the other flags keep their raw integers. Entries are read with
   * getJSONObject, so a non-object entry throws.
   */
  public static DeliveryOption2 parseDeliveryOption(JSONObject jso)
    throws JSONException {
    DeliveryOption2 da = new DeliveryOption2();
    da.setLabel(jso.optString("label"));
    da.setTip(jso.optString("tip"));
    if (jso.has("items")) {
      JSONArray arr = jso.optJSONArray("items");
      for (int i = 0; i < arr.length(); i++) {
        JSONObject nJso = arr.getJSONObject(i);
        OptionItem addr = new OptionItem();
        addr.setValue(nJso.optInt("value"));
        addr.setLabel(nJso.optString("label"));
        addr.setEnableCoupon(nJso.optInt("enableCoupon"));
        addr.setEnableDiscount(nJso.optInt("enableDiscount"));
        addr.setOlPayDiscountMethod(nJso.optInt("olPayDiscountMethod"));
        addr.setOlPayDiscountAmount(nJso.optString("olPayDiscountAmount"));
        addr.setDisableDatePrice(nJso.optInt("disableDatePrice") == 1);
        addr.setEnableScore(nJso.optInt("enableScore"));
        da.addItem(addr);
      }
    }
    return da;
  }

  public ProductDetail parseProductDetail(String jsonData) throws JSONException {
    ProductDetail od = new ProductDetail();
    JSONObject obj = new JSONObject(jsonData);
    od.setR(obj.optString("r"));
    od.setGoodsId(obj.optInt("goodsId"));
    // price and oriPrice become NaN when absent, because optDouble defaults to NaN, and
    // userScoreRatio likewise.
    od.setPrice(obj.optDouble("price"));
    od.setOriPrice(obj.optDouble("oriPrice"));
    od.setNotice(obj.optString("notice"));
    od.setUserScore(obj.optInt("userScore"));
    od.setPic(obj.optString("pic"));
    // isPresale maps to true only for the value 1.
    od.setPresale(obj.optInt("isPresale") == 1);
    od.setShippingFare(obj.optInt("shippingFare"));
    od.setDescUrl(obj.optString("descUrl"));
    od.setShippingTips(obj.optString("shippingTips"));
    od.setUserScoreRatio(obj.optDouble("userScoreRatio"));
    if (obj.has("pdType")) {
      JSONObject pdtObj = obj.getJSONObject("pdType");
      od.setNonLocal(pdtObj.optInt("nonLocal"));
      od.setDeliveryTip(pdtObj.optString("tip"));
      // The pickup option gets type 1 and the shipping option type 0, set after parsing because
      // parseDeliveryOption leaves the type untouched.
      if (pdtObj.has("ZT")) {
        DeliveryOption2 ztOpt = parseDeliveryOption(pdtObj.optJSONObject("ZT"));
        ztOpt.setType(1);
        od.setPickupOption(ztOpt);
      }
      if (pdtObj.has("SH")) {
        DeliveryOption2 shOpt = parseDeliveryOption(pdtObj.optJSONObject("SH"));
        shOpt.setType(0);
        od.setShippingOption(shOpt);
      }
    }
    if (obj.has("ZTInfo")) {
      JSONObject ztObj = obj.optJSONObject("ZTInfo");
      ShopInfo ztInfo = new ShopInfo();
      ztInfo.setId(ztObj.optInt("id"));
      ztInfo.setName(ztObj.optString("name"));
      ztInfo.setAddress(ztObj.optString("address"));
      ztInfo.setTip(ztObj.optString("tip"));
      od.setShopInfo(ztInfo);
    }
    // The accessory keys are checked in a fixed order and only the first present one is used:
    // cakeAccessories wins over flowerAccessories, which wins over giftAccessories. The three
    // resulting OrderSummary objects carry types 1, 2 and 3 and a fixed title literal.
    if (obj.has("cakeAccessories")) {
      OrderSummary ca = new OrderSummary();
      ca.setTitle("餐具/蜡烛/定制语");
      ca.setType(1);
      JSONObject caJso = obj.optJSONObject("cakeAccessories");
      ca.setTip(caJso.optString("tip"));
      // The cake block can hold dishware and candle price tags with free count and unit price,
      // plus chocolate and card entries that also carry a word limit; each one is optional.
      if (caJso.has("dishware")) {
        PriceTag daItem = new PriceTag();
        JSONObject tmpAddr = caJso.optJSONObject("dishware");
        daItem.setFreeCount(tmpAddr.optInt("freeCnt"));
        daItem.setUnitPrice(tmpAddr.getDouble("unitPrice"));
        ca.setDishware(daItem);
      }
      if (caJso.has("candle")) {
        PriceTag daItem = new PriceTag();
        JSONObject tmpAddr = caJso.optJSONObject("candle");
        daItem.setFreeCount(tmpAddr.optInt("freeCnt"));
        daItem.setUnitPrice(tmpAddr.getDouble("unitPrice"));
        ca.setCandle(daItem);
      }
      if (caJso.has("chocolateBrand")) {
        CardAccessory ca2 = new CardAccessory();
        JSONObject tmpAddr = caJso.optJSONObject("chocolateBrand");
        ca2.setFreeCount(tmpAddr.optInt("freeCnt"));
        ca2.setUnitPrice(tmpAddr.getDouble("unitPrice"));
        ca2.setMaxWords(tmpAddr.getInt("maxWords"));
        ca.setChocolate(ca2);
      }
      if (caJso.has("card")) {
        CardAccessory ca2 = new CardAccessory();
        JSONObject tmpAddr = caJso.optJSONObject("card");
        ca2.setFreeCount(tmpAddr.optInt("freeCnt"));
        ca2.setUnitPrice(tmpAddr.getDouble("unitPrice"));
        ca2.setMaxWords(tmpAddr.getInt("maxWords"));
        ca.setCard(ca2);
      }
      od.setAccessories(ca);
    } else if(obj.has("flowerAccessories")){
      OrderSummary ca = new OrderSummary();
      ca.setTitle("贺卡");
      ca.setType(2);
      JSONObject caJso = obj.optJSONObject("flowerAccessories");
      ca.setTip(caJso.optString("tip"));
      if (caJso.has("card")) {
        JSONObject tmpAddr = caJso.optJSONObject("card");
        CardAccessory ca2 = new CardAccessory();
        ca2.setFreeCount(tmpAddr.optInt("freeCnt"));
        ca2.setUnitPrice(tmpAddr.getDouble("unitPrice"));
        ca2.setMaxWords(tmpAddr.getInt("maxWords"));
        ca.setCard(ca2);
      }
      od.setAccessories(ca);
    } else if(obj.has("giftAccessories")){
      OrderSummary ca = new OrderSummary();
      ca.setTitle("贺卡");
      ca.setType(3);
      JSONObject caJso = obj.optJSONObject("giftAccessories");
      ca.setTip(caJso.optString("tip"));
      if (caJso.has("card")) {
        JSONObject tmpAddr = caJso.optJSONObject("card");
        CardAccessory ca2 = new CardAccessory();
        ca2.setFreeCount(tmpAddr.optInt("freeCnt"));
        ca2.setUnitPrice(tmpAddr.getDouble("unitPrice"));
        ca2.setMaxWords(tmpAddr.getInt("maxWords"));
        ca.setCard(ca2);
      }
      od.setAccessories(ca);
    }
    // Coupons are read with getJSONObject and getJSONArray, so a coupons key holding another type
    // throws; each item becomes a SaleItem added in array order.
    if(obj.has("coupons")){
      JSONObject couponsObj = obj.getJSONObject("coupons");
      SaleGroup cs = new SaleGroup();
      cs.setTip(couponsObj.optString("tip"));
      if(couponsObj.has("items")){
        JSONArray items = couponsObj.getJSONArray("items");
        for(int i=0; i<items.length(); i++) {
          JSONObject item = items.getJSONObject(i);
          SaleItem mc = new SaleItem();
          mc.setId(item.optInt("id"));
          mc.setName(item.optString("name"));
          mc.setValue(item.optDouble("value"));
          mc.setCreateOn(item.optString("createOn"));
          mc.setExpire(item.optInt("expire"));
          mc.setExpireOn(item.optString("expireOn"));
          mc.setScope(item.optString("scope"));
          mc.setUri(item.optString("uri"));
          // disable and exclusive become true only for 1.
          mc.setDisable(item.optInt("disable")==1);
          mc.setUseStatus(item.optInt("useStatus"));
          // minCharge passes 0 as the fallback, so a missing value gives 0 rather than NaN, unlike
          // value, which becomes NaN.
          mc.setMinCharge(item.optDouble("minCharge", 0));
          mc.setExclusive(item.optInt("exclusive") == 1);
          cs.addItem(mc);
        }
      }
      od.setCoupons(cs);
    }
    return od;
  }

  @Override
  public Object parse(String response) throws JSONException {
    return parseProductDetail(response);
  }
}
