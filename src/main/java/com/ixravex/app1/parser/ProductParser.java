/*
 * Turns a product response into a ProductDetail and can later refresh prices and shipping schedule
 * from a second response. parseProduct reads the JSON top to bottom: prices and flags, the pdType
 * option groups, the ZTInfo shop, the shipping schedule, at most one accessory summary, coupons,
 * consignee and contact. Blocks guarded by has() are skipped entirely when absent, leaving
 * ProductDetail's own defaults. fillSchedule is shared by parseProduct and applyPrice, so both
 * fill the schedule the same way. parseOptionGroup is static and builds one DeliveryOption2 from a
 * group object; callers assign its type.
 */
package com.ixravex.app1.parser;

import com.ixravex.app1.model.CardAccessory;
import com.ixravex.app1.model.DeliveryOption2;
import com.ixravex.app1.model.FilterOption;
import com.ixravex.app1.model.OptionItem;
import com.ixravex.app1.model.OrderItem;
import com.ixravex.app1.model.OrderSummary;
import com.ixravex.app1.model.PriceTag;
import com.ixravex.app1.model.ProductDetail;
import com.ixravex.app1.model.SaleGroup;
import com.ixravex.app1.model.SaleItem;
import com.ixravex.app1.model.ShopInfo;
import com.ixravex.app1.model.SpecItem2;
import com.ixravex.app1.util.StringUtils;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductParser extends Parser {
    @Override
    public Object parse(String param) throws JSONException {
        return parseProduct(param);
    }

    public ProductDetail parseProduct(String param) throws JSONException {
        ProductDetail product = new ProductDetail();
        JSONObject json = new JSONObject(param);
        product.setRef(json.optString("r"));
        product.setGoodsId(json.optInt("goodsId"));
        // The explicit 0.0 default makes a missing price 0 instead of the NaN that the
        // one-argument optDouble returns.
        product.setPrice(json.optDouble("price", 0.0d));
        product.setOriPrice(json.optDouble("oriPrice", 0.0d));
        product.setSkuPrice(json.optDouble("skuPrice", 0.0d));
        product.setOrderType(json.optInt("orderType"));
        product.setNotice(json.optString("notice"));
        product.setProductName(json.optString("productName"));
        // showCoupon is only touched when the key exists; there, 1 means true and any other number
        // false.
        if (json.has("showCoupon")) {
            product.setShowCoupon(json.optInt("showCoupon") == 1);
        }
        product.setUserScoreTotal(json.optInt("userScoreTotal"));
        if (json.has("userScoreRatio")) {
            product.setUserScoreRatio(json.optDouble("userScoreRatio", 0.0d));
        }
        product.setPic(json.optString("pic"));
        // isPresale is set unconditionally: a missing key reads as 0 and gives false.
        product.setPresale(json.optInt("isPresale") == 1);
        if (json.has("showContact")) {
            product.setShowContact(json.optInt("showContact") == 1);
        }
        if (json.has("showConsignee")) {
            product.setShowConsignee(json.optInt("showConsignee") == 1);
        }
        // nonLocal and tip are always read from pdType. The ZT group is given type 1 and the SH
        // group type 0 after parseOptionGroup returns, because that method sets no type.
        if (json.has("pdType")) {
            JSONObject group = json.optJSONObject("pdType");
            product.setNonLocal(group.optInt("nonLocal"));
            product.setTypeTip(group.optString("tip"));
            if (group.has("ZT")) {
                DeliveryOption2 option = parseOptionGroup(group.optJSONObject("ZT"));
                option.setType(1);
                product.setZtOptionGroup(option);
            }
            if (group.has("SH")) {
                DeliveryOption2 option = parseOptionGroup(group.optJSONObject("SH"));
                option.setType(0);
                product.setShOptionGroup(option);
            }
        }
        // The ZTInfo block maps id, name, address and tip one to one onto a ShopInfo.
        if (json.has("ZTInfo")) {
            JSONObject shop = json.optJSONObject("ZTInfo");
            ShopInfo shopInfo = new ShopInfo();
            shopInfo.setId(shop.optInt("id"));
            shopInfo.setName(shop.optString("name"));
            shopInfo.setAddress(shop.optString("address"));
            shopInfo.setTip(shop.optString("tip"));
            product.setZtShop(shopInfo);
        }
        // 配送日期：shipping块
        // tip/time[]/date[]/date[].time[]
        if (json.has("shipping")) {
            // The shipping block goes through fillSchedule so that applyPrice can reuse the same
            // handling later.
            fillSchedule(product, json.optJSONObject("shipping"));
        }
        // 下单附加项：餐具/蜡烛/巧克力牌/贺卡/数字蜡烛
        if (json.has("cakeAccessories")) {
            // The accessory blocks are exclusive: cakeAccessories is checked first, then
            // flowerAccessories, then giftAccessories, and only the first present one becomes the
            // summary, with type 1, 2 or 3 and a fixed title.
            OrderSummary summary = new OrderSummary();
            summary.setTitle("餐具/蜡烛/定制语");
            summary.setType(1);
            JSONObject accessories = json.optJSONObject("cakeAccessories");
            summary.setNote(accessories.optString("note"));
            summary.setTip(accessories.optString("tip"));
            if (accessories.has("dishware")) {
                PriceTag dishware = new PriceTag();
                JSONObject dishwareObj = accessories.optJSONObject("dishware");
                // Dishware and candle reuse PriceTag: the free count is stored through setId and
                // the unit price through setPrice.
                dishware.setId(dishwareObj.optInt("freeCnt"));
                dishware.setPrice(dishwareObj.optDouble("unitPrice", 0.0d));
                summary.setDishware(dishware);
            }
            if (accessories.has("candle")) {
                PriceTag candle = new PriceTag();
                JSONObject candleObj = accessories.optJSONObject("candle");
                candle.setId(candleObj.optInt("freeCnt"));
                candle.setPrice(candleObj.optDouble("unitPrice", 0.0d));
                summary.setCandle(candle);
            }
            if (accessories.has("chocolateBrand")) {
                CardAccessory chocolate = new CardAccessory();
                JSONObject chocolateObj = accessories.optJSONObject("chocolateBrand");
                // Chocolate and card entries share CardAccessory with free count, unit price, max
                // words and tip; digitalCandle uses SpecItem2 and has no word limit.
                chocolate.setFreeCount(chocolateObj.optInt("freeCnt"));
                chocolate.setUnitPrice(chocolateObj.optDouble("unitPrice", 0.0d));
                chocolate.setMaxWords(chocolateObj.optInt("maxWords"));
                chocolate.setTip(chocolateObj.optString("tip"));
                summary.setChocolate(chocolate);
            }
            if (accessories.has("card")) {
                CardAccessory card = new CardAccessory();
                JSONObject cardObj = accessories.optJSONObject("card");
                card.setFreeCount(cardObj.optInt("freeCnt"));
                card.setUnitPrice(cardObj.optDouble("unitPrice", 0.0d));
                card.setMaxWords(cardObj.optInt("maxWords"));
                card.setTip(cardObj.optString("tip"));
                summary.setCard(card);
            }
            if (accessories.has("digitalCandle")) {
                SpecItem2 digitalCandle = new SpecItem2();
                JSONObject digitalObj = accessories.optJSONObject("digitalCandle");
                digitalCandle.setFreeCount(digitalObj.optInt("freeCnt"));
                digitalCandle.setUnitPrice(digitalObj.optDouble("unitPrice", 0.0d));
                digitalCandle.setTip(digitalObj.optString("tip"));
                summary.setDigitalCandle(digitalCandle);
            }
            product.setSummary(summary);
        } else if (json.has("flowerAccessories")) {
            OrderSummary summary = new OrderSummary();
            summary.setTitle("贺卡");
            summary.setType(2);
            JSONObject flowerObj = json.optJSONObject("flowerAccessories");
            summary.setTip(flowerObj.optString("tip"));
            // In the flower block the card's own tip is not read, only the block-level tip on the
            // summary.
            if (flowerObj.has("card")) {
                CardAccessory card = new CardAccessory();
                JSONObject cardObj = flowerObj.optJSONObject("card");
                card.setFreeCount(cardObj.optInt("freeCnt"));
                card.setUnitPrice(cardObj.optDouble("unitPrice", 0.0d));
                card.setMaxWords(cardObj.optInt("maxWords"));
                summary.setCard(card);
            }
            product.setSummary(summary);
        } else if (json.has("giftAccessories")) {
            OrderSummary summary2 = new OrderSummary();
            summary2.setTitle("贺卡");
            summary2.setType(3);
            JSONObject giftObj = json.optJSONObject("giftAccessories");
            summary2.setTip(giftObj.optString("tip"));
            // The gift block mirrors the flower block and differs only in summary type 3.
            if (giftObj.has("card")) {
                CardAccessory card = new CardAccessory();
                JSONObject cardObj = giftObj.optJSONObject("card");
                card.setFreeCount(cardObj.optInt("freeCnt"));
                card.setUnitPrice(cardObj.optDouble("unitPrice", 0.0d));
                card.setMaxWords(cardObj.optInt("maxWords"));
                summary2.setCard(card);
            }
            product.setSummary(summary2);
        }
        if (json.has("coupons")) {
            JSONObject couponsObj = json.optJSONObject("coupons");
            SaleGroup group = new SaleGroup();
            // The coupons tip becomes the group title; without an items array the group holds no
            // SaleItem.
            group.setTitle(couponsObj.optString("tip"));
            if (couponsObj.has("items")) {
                JSONArray itemArray = couponsObj.optJSONArray("items");
                for (int i = 0; i < itemArray.length(); i++) {
                    JSONObject coupon = itemArray.optJSONObject(i);
                    SaleItem item = new SaleItem();
                    // Coupon keys land on SaleItem setters as follows: value to price, createOn to
                    // unit, expire to stock, expireOn to imageUrl, scope to description, uri to
                    // remark, disable equal to 1 to onSale, useStatus to count, minCharge to
                    // discount, exclusive equal to 1 to checked.
                    item.setId(coupon.optInt("id"));
                    item.setName(coupon.optString("name"));
                    item.setPrice(coupon.optDouble("value", 0.0d));
                    item.setUnit(coupon.optString("createOn"));
                    item.setStock(coupon.optInt("expire"));
                    item.setImageUrl(coupon.optString("expireOn"));
                    item.setDescription(coupon.optString("scope"));
                    item.setRemark(coupon.optString("uri"));
                    item.setOnSale(coupon.optInt("disable") == 1);
                    item.setCount(coupon.optInt("useStatus"));
                    item.setDiscount(coupon.optDouble("minCharge", 0.0d));
                    item.setChecked(coupon.optInt("exclusive") == 1);
                    group.addSaleItem(item);
                }
            }
            product.setCoupons(group);
        }
        // enableInvoice falls back to 0 when the key is missing.
        product.setEnableInvoice(json.optInt("enableInvoice", 0));
        // 收货人信息
        if (json.has("consignee")) {
            JSONObject consigneeObj = json.optJSONObject("consignee");
            OrderItem consignee = new OrderItem();
            // The consignee fills a generic OrderItem: province to title, city to subtitle, cityId
            // to amount, county to spec, countyId to quantity, address to unit, name to brand,
            // phone to code, shippingFare to price, tip to category, secondPhone to image.
            consignee.setTitle(consigneeObj.optString("province"));
            consignee.setSubtitle(consigneeObj.optString("city"));
            consignee.setAmount(consigneeObj.optInt("cityId"));
            consignee.setId(consigneeObj.optInt("id"));
            consignee.setSpec(consigneeObj.optString("county"));
            consignee.setQuantity(consigneeObj.optInt("countyId"));
            consignee.setUnit(consigneeObj.optString("address"));
            consignee.setBrand(consigneeObj.optString("name"));
            consignee.setCode(consigneeObj.optString("phone"));
            consignee.setPrice(consigneeObj.optDouble("shippingFare", 0.0d));
            consignee.setCategory(consigneeObj.optString("tip"));
            consignee.setImage(consigneeObj.optString("secondPhone"));
            product.setConsignee(consignee);
        }
        product.setConsigneeTip(json.optString("consigneeTip"));
        // 联系人信息
        if (json.has("contact")) {
            JSONObject contactObj = json.optJSONObject("contact");
            FilterOption contact = new FilterOption();
            // The contact fills a FilterOption: name to name, phone to tag, tip to label, id to
            // sort.
            contact.setName(contactObj.optString("name"));
            contact.setTag(contactObj.optString("phone"));
            contact.setLabel(contactObj.optString("tip"));
            contact.setSort(contactObj.optInt("id"));
            product.setContact(contact);
        }

        product.setRemarkPlaceholder(json.optString("remarkPlaceholder"));
        return product;
    }

    /**
     * Reads label, tip and the items array of one option group; each item keeps its
     * olPayDiscountAmount as a string and turns disableDatePrice into a boolean that is true only
     * for 1.
     */
    public static DeliveryOption2 parseOptionGroup(JSONObject group) {
        DeliveryOption2 deliveryOption = new DeliveryOption2();
        deliveryOption.setLabel(group.optString("label"));
        deliveryOption.setTip(group.optString("tip"));
        if (group.has("items")) {
            JSONArray items = group.optJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject itemObj = items.optJSONObject(i);
                OptionItem item = new OptionItem();
                item.setValue(itemObj.optInt("value"));
                item.setLabel(itemObj.optString("label"));
                item.setEnableCoupon(itemObj.optInt("enableCoupon"));
                item.setEnableDiscount(itemObj.optInt("enableDiscount"));
                item.setOlPayDiscountMethod(itemObj.optInt("olPayDiscountMethod"));
                item.setOlPayDiscountAmount(itemObj.optString("olPayDiscountAmount"));
                item.setDisableDatePrice(itemObj.optInt("disableDatePrice") == 1);
                item.setEnableScore(itemObj.optInt("enableScore"));
                deliveryOption.addItem(item);
            }
        }
        return deliveryOption;
    }

    // interpret shipping block: tip / time[] / date[] / date[].time[]
    private void fillSchedule(ProductDetail product, JSONObject scheduleObj) {
        // optJSONObject returns null when shipping is not an object, so this guard also covers
        // malformed schedule blocks and leaves the product unchanged.
        if (product == null || scheduleObj == null) {
            return;
        }
        // These four texts are overwritten on every call, so a later applyPrice whose shipping
        // block lacks them sets them to empty strings.
        product.setScheduleTip(scheduleObj.optString("tip"));
        product.setTitle(scheduleObj.optString("title"));
        product.setZtTip(scheduleObj.optString("ztTip"));
        product.setZtTitle(scheduleObj.optString("ztTitle"));
        // Global time slots go to addTimeSlot one at a time in array order, before any per-date
        // data.
        JSONArray globalTimes = scheduleObj.optJSONArray("time");
        if (globalTimes != null) {
            for (int i = 0; i < globalTimes.length(); i++) {
                JSONObject timeObj = globalTimes.optJSONObject(i);
                product.addTimeSlot(timeObj.optString("label"), timeObj.optInt("value"));
            }
        }
        JSONArray dateArray = scheduleObj.optJSONArray("date");
        for (int i = 0; dateArray != null && i < dateArray.length(); i++) {
            JSONObject dateObj = dateArray.optJSONObject(i);
            String label = dateObj.optString("label");
            String labelDes = dateObj.optString("labelDes");
            int value = dateObj.optInt("value");
            double price = dateObj.optDouble("price", 0.0d);
            product.addDate(label, value);
            // The display label is labelDes when it is not blank and label otherwise; for example
            // label A with an empty labelDes registers A with the same value.
            product.addDateLabel(StringUtils.isNotBlank(labelDes) ? labelDes : label, value);
            product.setDatePrice(label, price);
            // The price is stored under label and, when labelDes is non-blank and different, under
            // labelDes too, so a lookup by either text finds it.
            if (StringUtils.isNotBlank(labelDes) && !labelDes.equals(label)) {
                product.setDatePrice(labelDes, price);
            }
            if (dateObj.has("time")) {
                // LinkedHashMap keeps the per-date slots in array order; a repeated slot label
                // keeps its first position but takes the later value.
                LinkedHashMap<String, Integer> times = new LinkedHashMap<>();
                JSONArray dateTimes = dateObj.optJSONArray("time");
                for (int j = 0; j < dateTimes.length(); j++) {
                    JSONObject timeObj2 = dateTimes.optJSONObject(j);
                    times.put(timeObj2.optString("label"), timeObj2.optInt("value"));
                }
                // An empty per-date time array registers nothing, and otherwise the same map
                // instance is stored under both label and labelDes as read.
                if (times.size() > 0) {
                    product.setTimeSlots(label, times);
                    product.setTimeSlots(labelDes, times);
                }
            }
        }
    }

    /**
     * Refreshes an existing ProductDetail from a price response: it does nothing for a null
     * product or blank text, resets the three prices to 0 when absent, sets hasPrivilege only for
     * 1, and reruns fillSchedule on a shipping block.
     */
    public void applyPrice(ProductDetail product, String param) {
        if (product == null || StringUtils.isBlank(param)) {
            return;
        }
        // Any exception, including malformed JSON, is caught and discarded; setters that already
        // ran stay applied.
        try {
            JSONObject json = new JSONObject(param);
            product.setOriPrice(json.optDouble("oriPrice", 0.0d));
            product.setSkuPrice(json.optDouble("skuPrice", 0.0d));
            product.setPrice(json.optDouble("price", 0.0d));
            product.setHasPrivilege(json.optInt("hasPrivilege", 0) == 1);
            if (json.has("shipping")) {
                fillSchedule(product, json.optJSONObject("shipping"));
            }
        } catch (Exception e) {
        }
    }
}
