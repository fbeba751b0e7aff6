/*
 * Builds one Product2 from an order-detail JSON response, using the generic fields of the model
 * classes to hold order data. parseOrder first reads the top-level scalars, then a run of optional
 * sections. Each section is guarded by a has or null check and is turned into its own model object
 * before it is attached to the product; an absent section leaves the matching product field
 * untouched. parseSender and parseReceiver serve only srInfo, and parse delegates to parseOrder.
 */
package com.ixravex.app1.parser;

import com.ixravex.app1.model.Address;
import com.ixravex.app1.model.ContactInfo;
import com.ixravex.app1.model.Coupon;
import com.ixravex.app1.model.KeyValue;
import com.ixravex.app1.model.Notice;
import com.ixravex.app1.model.OrderDraft;
import com.ixravex.app1.model.OrderInfo;
import com.ixravex.app1.model.OrderMessage;
import com.ixravex.app1.model.OrderParty;
import com.ixravex.app1.model.PayRecord;
import com.ixravex.app1.model.PointsInfo;
import com.ixravex.app1.model.Product2;
import com.ixravex.app1.model.SaleItem;
import com.ixravex.app1.model.SearchHistory;
import com.ixravex.app1.model.Region;
import com.ixravex.app1.model.ShareItem;
import com.ixravex.app1.model.ShopInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderParser extends Parser{
	
	/**
	 * Reads the nested "sender" object and builds an OrderParty from its userid, name, avatar and
	 * msg; it is called only once srInfo.has("sender") holds.
	 */
	private OrderParty parseSender(JSONObject obj){
		JSONObject sender = obj.optJSONObject("sender");
		OrderParty party = new OrderParty(sender.optString("userid"), sender.optString("name"),sender.optString("avatar"),sender.optString("msg"));
		return party;
	}
	/**
	 * Does the same as parseSender for the nested "receiver" object and is called only when srInfo
	 * contains it.
	 */
	private OrderParty parseReceiver(JSONObject obj){
		JSONObject receiver = obj.optJSONObject("receiver");
		OrderParty party = new OrderParty(receiver.optString("userid"), receiver.optString("name"),receiver.optString("avatar"),receiver.optString("msg"));
		return party;
	}
	/**
	 * Scalars come first: time goes to shortName, number to imageUrl, orderType to sales and
	 * descUrl to title.
	 */
	public Product2 parseOrder(String response) throws JSONException{
		Product2 product = new Product2();
		JSONObject obj = new JSONObject(response);
		product.setId(obj.optString("id"));
		product.setShortName(obj.optString("time"));
		product.setImageUrl(obj.optString("number"));
		product.setSales(obj.optInt("orderType"));
		product.setTitle(obj.optString("descUrl"));
		// Each goods entry becomes a Coupon, with id in count, title in code, img in title and cnt
		// in status. Entries must be objects, or getJSONObject throws JSONException.
		if(obj.has("goods")){
			ArrayList<Coupon> groups = new ArrayList<Coupon>();
			JSONArray goodArrays  = obj.optJSONArray("goods");
			for (int i = 0; i < goodArrays.length(); i++) {
				JSONObject catObj = goodArrays.getJSONObject(i);
				Coupon specGroup = new Coupon();
				specGroup.setCount(catObj.optInt("id"));
				specGroup.setCode(catObj.optString("title"));
				specGroup.setTitle(catObj.optString("img"));
				specGroup.setStatus(catObj.optInt("cnt"));
				
				// price and hide are written only when present, so a missing key keeps the
				// Coupon's own default instead of NaN or false.
				if(catObj.has("price")){
					specGroup.setDiscount(catObj.optDouble("price"));
				}
				specGroup.setDescription(catObj.optString("desc"));
				if(catObj.has("hide")){
					specGroup.setSelected(catObj.optInt("hide")==1);
				}
				groups.add(specGroup);
			}
			product.setSpecGroups(groups);
		}

		// contactInfo becomes the ship address; the contact name is stored as the Address id, and
		// isAnonymous == 1 sets the default flag.
		JSONObject cont = obj.optJSONObject("contactInfo");
		if(cont!=null){
			Address contactAdd = new Address();
			contactAdd.setId(cont.optString("name"));
			contactAdd.setPhone(cont.optString("phone"));
			contactAdd.setDefault(cont.optInt("isAnonymous")==1);
			product.setShipAddress(contactAdd);
		}
		// consigneeInfo becomes the pickup address; here region fills the Address name, while name
		// again fills the id.
		JSONObject reportObj = obj.optJSONObject("consigneeInfo");
		if(reportObj!=null){
			Address pickAddr = new Address();
			pickAddr.setId(reportObj.optString("name"));
			pickAddr.setPhone(reportObj.optString("phone"));
			pickAddr.setAddress(reportObj.optString("address"));
			pickAddr.setName(reportObj.optString("region"));
			product.setPickupAddress(pickAddr);
		}
		
		if(obj.has("otherInfo")){
			JSONObject otherObj = obj.optJSONObject("otherInfo");
			// weixinAskPresent becomes the OrderDraft extras, which are attached even when payInfo
			// is absent or empty.
			if(otherObj!=null&&otherObj.has("weixinAskPresent")){
				JSONObject askPresent = otherObj.optJSONObject("weixinAskPresent");
				if(askPresent!=null){
					OrderDraft extras = new OrderDraft();
					extras.setShareUrl(askPresent.optString("shareUrl"));
					extras.setShareTips(askPresent.optString("shareTips"));
					extras.setExpireAt(askPresent.optLong("expireAt"));
					extras.setShareThumbUrl(askPresent.optString("shareThumbUrl"));
					extras.setShareTitle(askPresent.optString("shareTitle"));
					JSONArray payInfos = askPresent.optJSONArray("payInfo");
					// Pay records are set only for a non-empty payInfo array. Non-object entries
					// are skipped, so there can be fewer records than array entries.
					if(payInfos!=null&&payInfos.length()>0){
						ArrayList<PayRecord> records = new ArrayList<PayRecord>();
						for(int i=0; i<payInfos.length(); i++){
							JSONObject jord = payInfos.optJSONObject(i);
							if(jord!=null){
								PayRecord record = new PayRecord();
								record.setName(jord.optString("name"));
								record.setAvatar(jord.optString("avatar"));
								record.setTimestamp(jord.optLong("ts"));
								record.setAmount(jord.optDouble("amount"));
								record.setSelf(jord.optInt("isSelf")==1);
								records.add(record);
							}
						}
						extras.setPayRecords(records);
					}

					product.setExtras(extras);
				}
			}
			// virtual's content, title, uri and label become the userName, token, phone and
			// address of the ContactInfo used for shipping.
			if(otherObj!=null&&otherObj.has("virtual")){
				JSONObject virtualObj = otherObj.optJSONObject("virtual");
				ContactInfo virtual = new ContactInfo();
				virtual.setUserName(virtualObj.optString("content"));
				virtual.setToken(virtualObj.optString("title"));
				virtual.setPhone(virtualObj.optString("uri"));
				virtual.setAddress(virtualObj.optString("label"));
				product.setShipping(virtual);
			}
		}
		
		// Each section appends a SearchHistory in array order, titled from "title" and holding its
		// briefs strings when they are present.
		if(obj.has("sections")){
			JSONArray keywordArray = obj.getJSONArray("sections");
			for(int i=0;i<keywordArray.length(); i++){
				JSONObject sObj = keywordArray.getJSONObject(i);
				SearchHistory search = new SearchHistory();
				search.setKeyword(sObj.optString("title"));
				if(sObj.has("briefs")){
					ArrayList<String> keywords = new ArrayList<String>();
					JSONArray briestArrays = sObj.getJSONArray("briefs");
					for(int j=0; j<briestArrays.length();j++){
						keywords.add(briestArrays.getString(j));
					}
					search.setHistory(keywords);
				}
				product.addSearchHistory(search);
			}
		}
		// totalFee is kept as a display string; the numeric total is read later from
		// totalFeeValue.
		product.setDescription(obj.optString("totalFee"));
		product.setBrand(obj.optString("clientDesc"));
		// Each clientAction entry is added as a Region attribute, with id as code and label as
		// name.
		if(obj.has("clientAction")){
			JSONArray attributeArray = obj.getJSONArray("clientAction");
			for(int i=0; i<attributeArray.length();i++){
				JSONObject aobj = attributeArray.getJSONObject(i);
				Region attribute = new Region();
				attribute.setCode(aobj.optInt("id"));
				attribute.setName(aobj.optString("label"));
				product.addAttribute(attribute);
			}
		}
		
		// ZTInfo becomes a ShopInfo stored as the evaluation; its point string is written to both
		// point and pointText.
		if(obj.has("ZTInfo")){
			JSONObject extra = obj.optJSONObject("ZTInfo");
			ShopInfo pickupPoint = new ShopInfo();
			pickupPoint.setId(extra.optInt("id"));
			pickupPoint.setName(extra.optString("name"));
			pickupPoint.setAddress(extra.optString("address"));
			pickupPoint.setPoint(extra.optString("point"));
			pickupPoint.setPointText(extra.optString("point"));
			pickupPoint.setPhone(extra.optString("phone"));
			pickupPoint.setGuidance(extra.optString("guidance"));
			product.setEvaluation(pickupPoint);
		}
		
		// expressInfo fills a Notice's title, content and remark from expressName, expressNo and
		// uri, and the Notice is set as the promotion.
		if(obj.has("expressInfo")){
			JSONObject expressObj = obj.optJSONObject("expressInfo");
			Notice notice = new Notice();
			notice.setTitle(expressObj.optString("expressName"));
			notice.setContent(expressObj.optString("expressNo"));
			notice.setRemark(expressObj.optString("uri"));
			product.setPromotion(notice);
		}
		if(obj.has("couponInfo")){
			JSONArray couponObjs = obj.optJSONArray("couponInfo");
			// Coupons are set only for a non-empty couponInfo array, and each SaleItem carries
			// only couponName and value.
			if(couponObjs!=null&&couponObjs.length()>0){
				ArrayList<SaleItem> coupons = new ArrayList<SaleItem>();
				for(int i=0; i<couponObjs.length();i++){
					JSONObject cobj = couponObjs.optJSONObject(i);
					SaleItem coupon = new SaleItem();
					coupon.setName(cobj.optString("couponName"));
					coupon.setPrice(cobj.optDouble("value"));
					coupons.add(coupon);
				}
				
				product.setCoupons(coupons);
			}
		}
		
		// customerServiceInfo becomes a KeyValue with title as the key and uri as the value.
		if(obj.has("customerServiceInfo")){
			JSONObject customerobj = obj.optJSONObject("customerServiceInfo");
			KeyValue serviceInfo = new KeyValue();
			serviceInfo.setValue(customerobj.optString("uri"));
			serviceInfo.setKey(customerobj.optString("title"));
			product.setServiceInfo(serviceInfo);
		}
		product.setSubtitle(obj.optString("remark"));
		if(obj.has("messageInfo")){
			JSONArray messageArray = obj.optJSONArray("messageInfo");
			// Messages are stored through setImages, and only for a non-empty array; isReply == 1
			// marks a reply.
			if(messageArray!=null&&messageArray.length()>0){
				ArrayList<OrderMessage> messages = new ArrayList<OrderMessage>();
				for(int i=0; i<messageArray.length();i++){
					JSONObject mobj = messageArray.optJSONObject(i);
					OrderMessage message = new OrderMessage();
					message.setContent(mobj.optString("content"));
					message.setReply(mobj.optInt("isReply")==1);
					message.setTimestamp(mobj.optInt("timestamp"));
					messages.add(message);
				}
				product.setImages(messages);
			}
		}
		if(obj.has("accessoryInfo")){
			JSONObject accesobj = obj.optJSONObject("accessoryInfo");
			OrderInfo sku = new OrderInfo();
			sku.setAmount(accesobj.optDouble("value"));
			JSONArray detailArray = accesobj.optJSONArray("detail");
			// The default SKU is attached only when detail has at least one entry, and each entry
			// is added as a tag in order; value alone does not attach it.
			if(detailArray!=null&&detailArray.length()>0){
				for(int i=0; i<detailArray.length();i++){
					sku.addTag(detailArray.optString(i));
				}
				product.setDefaultSku(sku);
			}
		}
		if(obj.has("privilegeInfo")){
			JSONArray privilegeArray = obj.optJSONArray("privilegeInfo");
			// Every privilegeInfo entry becomes its own OrderInfo, with privilegeName as the order
			// number and value as the amount.
			for(int i=0; i<privilegeArray.length(); i++){
				OrderInfo sku = new OrderInfo();
				JSONObject pobj = privilegeArray.optJSONObject(i);
				sku.setOrderNo(pobj.optString("privilegeName"));
				sku.setAmount(pobj.optDouble("value"));
				product.addSku(sku);
			}
		}
		if(obj.has("invoiceInfo")){
			JSONObject invoiceObj = obj.optJSONObject("invoiceInfo");
			// headerName fills both orderNo and name, name fills phone, phone fills address and
			// address fills remark; value defaults to 0.
			OrderInfo sku = new OrderInfo();
			sku.setOrderNo(invoiceObj.optString("headerName"));
			sku.setName(invoiceObj.optString("headerName"));
			sku.setPhone(invoiceObj.optString("name"));
			sku.setAddress(invoiceObj.optString("phone"));
			sku.setAmount(invoiceObj.optDouble("value", 0));
			sku.setRemark(invoiceObj.optString("address"));
			product.setSelectedSku(sku);
		}
		
		if(obj.has("shippingInfo")){
			JSONObject shippingObj = obj.optJSONObject("shippingInfo");
			// shippingInfo becomes a ShareItem with timeInfo as title, tip as image URL and value
			// as price.
			ShareItem offer = new ShareItem();
			offer.setTitle(shippingObj.optString("timeInfo"));
			offer.setImageUrl(shippingObj.optString("tip"));
			offer.setPrice(shippingObj.optDouble("value"));
			product.setPromotionInfo(offer);
		}
		if(obj.has("scoreInfo")){
			JSONObject scoreObj = obj.optJSONObject("scoreInfo");
			PointsInfo scoreInfo = new PointsInfo();
			scoreInfo.setValue(scoreObj.optDouble("value"));
			scoreInfo.setScore(scoreObj.optInt("score"));
			product.setShopInfo(scoreInfo);
		}
		// Price is written only when totalFeeValue exists, so without it Product2 keeps its own
		// price.
		if(obj.has("totalFeeValue")){
			product.setPrice(obj.optDouble("totalFeeValue"));
		}
		product.setStock(obj.optInt("orderTimestamp"));
		// sender and receiver are each optional inside srInfo and become the seller and the
		// distributor.
		if(obj.has("srInfo")){
			JSONObject connectObj = obj.optJSONObject("srInfo");
			if(connectObj.has("sender")){
				product.setSeller(this.parseSender(connectObj));
			}
			if(connectObj.has("receiver")){
				product.setDistributor(this.parseReceiver(connectObj));
			}
		}
		return product;
	}

	@Override
	public Object parse(String data) throws JSONException {
		return this.parseOrder(data);
	}

}
