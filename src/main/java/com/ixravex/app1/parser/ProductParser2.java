/*
 * Builds a Product4 from a product detail JSON string. parseProductDetail copies sysTime and r and
 * derives a clock offset. It then passes each top-level section that is present to a helper in
 * this class, except shippingFareInfo, which is read inline. The helpers map JSON keys onto model
 * setters whose names often differ from the keys, and a section absent from the JSON leaves its
 * Product4 property unset. In this file numeric flags become booleans only when they equal 1, so
 * any other value or a missing key reads as false.
 */
package com.ixravex.app1.parser;

import com.ixravex.app1.model.AuthToken;
import com.ixravex.app1.model.Account;
import com.ixravex.app1.model.ActionGroup;
import com.ixravex.app1.model.ActionItem;
import com.ixravex.app1.model.Bundle2;
import com.ixravex.app1.model.Goods;
import com.ixravex.app1.model.GoodsInfo;
import com.ixravex.app1.model.ItemList;
import com.ixravex.app1.model.ItemList2;
import com.ixravex.app1.model.Notice2;
import com.ixravex.app1.model.OrderGroup;
import com.ixravex.app1.model.OrderInfo2;
import com.ixravex.app1.model.Page;
import com.ixravex.app1.model.ParamInfo;
import com.ixravex.app1.model.ParamSection;
import com.ixravex.app1.model.Permissions;
import com.ixravex.app1.model.PriceTier;
import com.ixravex.app1.model.Product4;
import com.ixravex.app1.model.Promotion;
import com.ixravex.app1.model.Province;
import com.ixravex.app1.model.Shipping;
import com.ixravex.app1.model.Voucher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductParser2 extends Parser {

	@Override
	public Object parse(String result) throws JSONException {
		return parseProductDetail(result);
	}

	public Product4 parseProductDetail(String result) throws JSONException {
		JSONObject jsonObject = new JSONObject(result);
		Product4 pd4 = new Product4();
		pd4.setSysTime(jsonObject.optLong("sysTime"));
		// Local clock in seconds; the offset is sysTime minus this value. For example, sysTime
		// 5000 against a local 4990 gives 10, and a missing sysTime reads as 0, which gives a
		// negative offset.
		long timestamp = System.currentTimeMillis() / 1000L;
		pd4.setTimeOffset(pd4.getSysTime() - timestamp);
		pd4.setR(jsonObject.optString("r"));
		// metadata
		if (jsonObject.has("metadata")) {
			JSONObject jsonObjectMetadata = jsonObject.optJSONObject("metadata");
			pd4.setMetadata(parseMetadata(jsonObjectMetadata));
		}
		if (jsonObject.has("productInfo")) {
			JSONObject jsonObjectProductInfo = jsonObject.optJSONObject("productInfo");
			pd4.setProductInfo(parseProductInfo(jsonObjectProductInfo));
		}
		if (jsonObject.has("labelInfo")) {
			JSONArray jsonArrayLabelInfo = jsonObject.optJSONArray("labelInfo");
			// labelInfo is parsed by parseOperationInfo, which reads label and color.
			// operationInfo is parsed by parseLabelList, which reads label, value, color, uri,
			// icon and type.
			pd4.setLabelInfo(parseOperationInfo(jsonArrayLabelInfo));
		}
		if (jsonObject.has("operationInfo")) {
			JSONArray jsonArrayOperationInfo = jsonObject.optJSONArray("operationInfo");
			pd4.setOperationInfo(parseLabelList(jsonArrayOperationInfo));
		}
		if (jsonObject.has("skuInfo")) {
			JSONObject jsonObjectSkuInfo = jsonObject.optJSONObject("skuInfo");
			// Every Goods built from skuInfo is stamped with the value pd4.getTimestamp() returns
			// at this point as its update time.
			pd4.setSkuInfo(parseSkuInfo(jsonObjectSkuInfo, pd4.getTimestamp()));
		}
		if (jsonObject.has("brandInfo")) {
			JSONObject jsonObjectBrandInfo = jsonObject.optJSONObject("brandInfo");
			pd4.setBrandInfo(parseBrandInfo(jsonObjectBrandInfo));
		}
		if (jsonObject.has("shippingInfo")) {
			JSONObject jsonObjectShippingInfo = jsonObject
					.optJSONObject("shippingInfo");
			pd4.setShippingInfo(parseShippingFare(jsonObjectShippingInfo));
		}
		if (jsonObject.has("shippingTimeInfo")) {
			JSONObject jsonObjectShippingTimeInfo = jsonObject
					.optJSONObject("shippingTimeInfo");
			// shippingInfo and shippingTimeInfo share parseShippingFare, each producing its own
			// Account.
			pd4.setShippingTimeInfo(parseShippingFare(jsonObjectShippingTimeInfo));
		}
		if (jsonObject.has("commentInfo")) {
			JSONObject jsonObjectCommentInfo = jsonObject
					.optJSONObject("commentInfo");
			pd4.setCommentInfo(parseCommentSummary(jsonObjectCommentInfo));
		}
		if (jsonObject.has("productDetailInfo")) {
			JSONObject jsonObjectProductDetailInfo = jsonObject.optJSONObject("productDetailInfo");
			pd4.setProductDetailInfo(parseDetailValues(jsonObjectProductDetailInfo));
			// The detail section is also kept as JSON text, so the raw section stays available
			// beside the flattened key/value list.
			JSONObject detail = jsonObject.optJSONObject("productDetailInfo");
			pd4.setProductDetailJson(detail.toString());
		}
		if (jsonObject.has("consultInfo")) {
			JSONObject jsonObjectConsultInfo = jsonObject
					.optJSONObject("consultInfo");
			pd4.setConsultInfo(parseConsultInfo(jsonObjectConsultInfo));
		}
		if (jsonObject.has("orderInfo")) {
			JSONObject jsonObjectOrderInfo = jsonObject
					.optJSONObject("orderInfo");
			pd4.setOrderInfo(parseOrderInfo(jsonObjectOrderInfo));
		}
		if (jsonObject.has("promiseInfo")) {
			JSONObject jsonObjectpromiseInfo = jsonObject
					.optJSONObject("promiseInfo");
			// If promiseInfo is present but not an object, parseActionGroup returns null and that
			// null is stored.
			pd4.setPromiseInfo(parseActionGroup(jsonObjectpromiseInfo));
		}
		if (jsonObject.has("productParamsInfo")) {
			JSONObject jsonObjectProductParamsInfo = jsonObject
					.optJSONObject("productParamsInfo");
			// parseParamList likewise returns null for a non-object productParamsInfo.
			pd4.setProductParamsInfo(parseParamList(jsonObjectProductParamsInfo));
		}
		// 邮费那里的文本
		if (jsonObject.has("shippingFareInfo")) {
			JSONObject jsonObjectproductParamsInfo = jsonObject
					.optJSONObject("shippingFareInfo");
			// The shipping fare text is kept in an Account: label in the token field, description
			// in the avatar field.
			Account worker = new Account();
			worker.setToken(jsonObjectproductParamsInfo.optString("label"));
			worker.setAvatar(jsonObjectproductParamsInfo
					.optString("description"));
			pd4.setShippingFare(worker);
		}
		return pd4;
	}

	/**
	 * 解析运营信息列表
	 */
	public ItemList parseLabelList(JSONArray jsonArrayOperationInfo) {
		// Builds one Promotion per array entry in order; value and color are read as longs, so a
		// missing one becomes 0.
		ItemList labelList = new ItemList();
		ArrayList<Promotion> labels = new ArrayList<Promotion>();
		for (int i = 0; i < jsonArrayOperationInfo.length(); i++) {
			Promotion pd4 = new Promotion();
			JSONObject jsonObjectOperationInfo = jsonArrayOperationInfo
					.optJSONObject(i);
			pd4.setLabel(jsonObjectOperationInfo.optString("label"));
			pd4.setValue(jsonObjectOperationInfo.optLong("value"));
			pd4.setColor(jsonObjectOperationInfo.optLong("color"));
			pd4.setUri(jsonObjectOperationInfo.optString("uri"));
			pd4.setIcon(jsonObjectOperationInfo.optString("icon"));
			pd4.setType(jsonObjectOperationInfo.optInt("type"));
			labels.add(pd4);
		}
		labelList.setItems(labels);
		return labelList;
	}

	/**
	 * 解析SKU信息
	 */
	public Page parseSkuInfo(JSONObject jsonObjectSkuInfo, long updateTime) {
		Page skuInfo = new Page();
		// SKU totals reuse Page fields: totalSoldCnt in total, totalStockCnt in pageSize,
		// defaultUnitId in title; counts default to 0 when absent.
		skuInfo.setTotal(jsonObjectSkuInfo.optInt("totalSoldCnt"));
		skuInfo.setPageSize(jsonObjectSkuInfo.optInt("totalStockCnt"));
		skuInfo.setTitle(jsonObjectSkuInfo.optString("defaultUnitId"));
		if (jsonObjectSkuInfo.has("skus")) {
			// The map is keyed by the skus object's own keys; the unitId inside each entry is
			// stored separately as the Goods name.
			HashMap<String, Goods> map = new HashMap<String, Goods>();
			JSONObject jsonObjectSkus = jsonObjectSkuInfo.optJSONObject("skus");
			for (Iterator<String> iter = jsonObjectSkus.keys(); iter.hasNext();) {
				String key = iter.next().toString();
				JSONObject item = jsonObjectSkus.optJSONObject(key);
				Goods goods = new Goods();
				goods.setName(item.optString("unitId"));
				goods.setCode(item.optString("skuDescription"));
				goods.setAddress(item.optString("skuPrivilege"));
				// price and oriPrice fall back to 0 rather than NaN; oriPrice is kept in the
				// weight field.
				goods.setPrice(item.optDouble("price", 0));
				goods.setUnit(item.optString("img"));
				goods.setWeight(item.optDouble("oriPrice", 0));
				// supportCustom counts as enabled only when it equals 1.
				goods.setEnabled(item.optInt("supportCustom") == 1);
				goods.setStock(item.optInt("stockCnt"));
				goods.setStartTime(item.optLong("promotionExpireAt", 0));
				goods.setEndTime(item.optLong("promotionStartAt", 0));
				// The two promotion description texts are kept in the description and image
				// fields.
				goods.setDescription(item
						.optString("promotionExpireDescription"));
				goods.setImage(item.optString("promotionStartDescription"));
				goods.setDiscount(item.optDouble("promotionPrice", 0));
				// 更新日期
				goods.setUpdateTime(updateTime);
				// Limit and step are set only when their keys exist, so otherwise Goods keeps its
				// own defaults; a present but non-numeric minOrderCnt gives a step of 1.
				if (item.has("maxOrderCnt")) {
					goods.setLimit(item.optInt("maxOrderCnt"));
				}
				if (item.has("minOrderCnt")) {
					goods.setStep(item.optInt("minOrderCnt", 1));
				}
				map.put(key, goods);
			}
			skuInfo.setItemMap(map);
		}

		// Each prop becomes an OrderGroup with propId in count and propName in name. Its values
		// become Notice2 entries with valueId in sequence and valueName in title.
		if (jsonObjectSkuInfo.has("props")) {
			JSONArray jsonArrayProps = jsonObjectSkuInfo.optJSONArray("props");
			ArrayList<OrderGroup> groups = new ArrayList<OrderGroup>();
			for (int i = 0; i < jsonArrayProps.length(); i++) {
				JSONObject jsonObjectProps = jsonArrayProps.optJSONObject(i);
				OrderGroup group1 = new OrderGroup();
				group1.setCount(jsonObjectProps.optInt("propId"));
				group1.setName(jsonObjectProps.optString("propName"));
				JSONArray propValues = jsonObjectProps.optJSONArray("values");
				// A prop without a values array gets no goods list but is still added to the
				// groups.
				if (propValues != null) {
					ArrayList<Notice2> goods1 = new ArrayList<Notice2>();
					for (int j = 0; j < propValues.length(); j++) {
						Notice2 product = new Notice2();
						JSONObject propValue = propValues.optJSONObject(j);
						product.setSequence(propValue.optInt("valueId"));
						product.setTitle(propValue.optString("valueName"));
						goods1.add(product);
					}
					group1.setGoods(goods1);
				}
				groups.add(group1);
			}
			skuInfo.setItems(groups);
		}
		return skuInfo;
	}

	/**
	 * 解析标签信息列表
	 */
	public ItemList2 parseOperationInfo(JSONArray jsonArrayLabelInfo) {
		// Keeps only label and color per entry; color goes into the Notice2 timestamp field as a
		// long, 0 when absent.
		ItemList2 labelList = new ItemList2();
		ArrayList<Notice2> labelFs = new ArrayList<Notice2>();
		for (int i = 0; i < jsonArrayLabelInfo.length(); i++) {
			Notice2 pd4 = new Notice2();
			JSONObject jsonObjectLabelInfo = jsonArrayLabelInfo.optJSONObject(i);
			pd4.setTitle(jsonObjectLabelInfo.optString("label"));
			pd4.setTimestamp(jsonObjectLabelInfo.optLong("color"));
			labelFs.add(pd4);
		}
		labelList.setItems(labelFs);
		return labelList;
	}

	/**
	 * 产品承诺信息
	 */
	public ActionGroup parseActionGroup(JSONObject promiseInfoList) {
		ActionGroup actionGroup = new ActionGroup();
		// A null object yields null instead of an empty group.
		if (promiseInfoList == null) {
			return null;
		}
		actionGroup.setLabel(promiseInfoList.optString("label"));
		actionGroup.setUri(promiseInfoList.optString("uri"));
		ArrayList<ActionItem> promiseInfos = new ArrayList<ActionItem>();
		JSONArray items = promiseInfoList.optJSONArray("items");
		// Without an items array the group's items are never set, though label and uri are still
		// filled.
		if (items != null) {
			for (int i = 0; i < items.length(); i++) {
				ActionItem promiseInfo = new ActionItem();
				JSONObject item = items.optJSONObject(i);
				promiseInfo.setLabel(item.optString("label"));
				promiseInfo.setUri(item.optString("uri"));
				promiseInfo.setContent(item.optString("content"));
				// enable counts as true only when it equals 1.
				promiseInfo.setEnabled(item.optInt("enable") == 1);
				promiseInfos.add(promiseInfo);
			}
			actionGroup.setItems(promiseInfos);
		}
		return actionGroup;
	}

	/**
	 * 解析商品参数信息
	 */
	public ParamInfo parseParamList(JSONObject jsonObjectProductParamsInfo) {
		System.out.println("json:" + jsonObjectProductParamsInfo);
		// Returns null for a null section; otherwise it returns a ParamInfo whose sections stay
		// unset when items is missing.
		if (jsonObjectProductParamsInfo == null) {
			return null;
		}
		ParamInfo paramInfo = new ParamInfo();
		ArrayList<ParamSection> paramSections = new ArrayList<ParamSection>();
		JSONArray jsonArrayOperationInfo = jsonObjectProductParamsInfo
				.optJSONArray("items");
		if (jsonArrayOperationInfo != null) {
			for (int i = 0; i < jsonArrayOperationInfo.length(); i++) {
				ParamSection pd4 = new ParamSection();
				JSONObject jsonObjectOperationInfo = jsonArrayOperationInfo
						.optJSONObject(i);
				pd4.setTitle(jsonObjectOperationInfo.optString("title"));
				ArrayList<Province> details = new ArrayList<Province>();
				JSONArray jsonArrayDetail = jsonObjectOperationInfo
						.optJSONArray("detail");
				// A section with no detail array still gets an empty details list.
				if (jsonArrayDetail != null) {
					for (int j = 0; j < jsonArrayDetail.length(); j++) {
						Province kvItem = new Province();
						JSONObject jsonObjectDetail = jsonArrayDetail.optJSONObject(j);
						// Each detail row is stored in a Province: type in id, key in name, value
						// in code.
						kvItem.setId(jsonObjectDetail.optInt("type"));
						kvItem.setName(jsonObjectDetail.optString("key"));
						kvItem.setCode(jsonObjectDetail.optString("value"));
						details.add(kvItem);
					}
				}
				pd4.setDetails(details);
				paramSections.add(pd4);
			}
			paramInfo.setSections(paramSections);
		}
		return paramInfo;
	}

	/**
	 * 参数详情-详细参数区
	 */
	public ArrayList<Notice2> parseDetailValues(
			JSONObject jsonObjectProductDetailInfo) {

		// Flattens every titled group into one list, so the grouping survives only through each
		// row's tag.
		ArrayList<Notice2> keyValues = new ArrayList<Notice2>();
		JSONArray jsonArrayOperationInfo = jsonObjectProductDetailInfo
				.optJSONArray("items");
		if (jsonArrayOperationInfo != null) {
			for (int i = 0; i < jsonArrayOperationInfo.length(); i++) {
				JSONObject jsonObjectOperationInfo = jsonArrayOperationInfo
						.optJSONObject(i);
				String title = jsonObjectOperationInfo.optString("title");
				JSONArray jsonArrayDetail = jsonObjectOperationInfo
						.optJSONArray("detail");
				if (jsonArrayDetail != null) {
					for (int j = 0; j < jsonArrayDetail.length(); j++) {
						JSONObject jsonObjectDetail = jsonArrayDetail.optJSONObject(j);
						Notice2 kvItem = new Notice2();
						// Only a group's first row carries the title. For a group titled A with
						// rows x, y and z, the tags come out as A, empty, empty; a group with no
						// rows adds nothing, so its title is lost.
						String groupTitle = j == 0 ? title : "";
						kvItem.setTag(groupTitle);
						kvItem.setContent(jsonObjectDetail.optString("key"));
						kvItem.setRemark(jsonObjectDetail.optString("value"));
						// key goes into content, value into remark, and type into level.
						kvItem.setLevel(jsonObjectDetail.optInt("type"));
						keyValues.add(kvItem);
					}
				}
			}
		}
		return keyValues;
	}

	/**
	 * 产品页评论
	 */
	public PriceTier parseCommentSummary(JSONObject jsonObjsonObjectCommentInfo) {
		PriceTier ps = new PriceTier();
		// score is read as a double, giving NaN when missing, and count as an int, giving 0.
		ps.setScore(jsonObjsonObjectCommentInfo.optDouble("score"));
		ps.setCount(jsonObjsonObjectCommentInfo.optInt("count"));
		JSONArray items = jsonObjsonObjectCommentInfo.optJSONArray("items");
		if (items != null) {
			ArrayList<GoodsInfo> comments = new ArrayList<GoodsInfo>();
			for (int i = 0; i < items.length(); i++) {
				GoodsInfo comment = new GoodsInfo();
				JSONObject item = items.optJSONObject(i);
				// Comment fields land in GoodsInfo setters under other names: id in title, content
				// in author, response in marketPrice, addOn in cover, addBy in category, avatar in
				// salePrice and rate in brand.
				comment.setTitle(item.optString("id"));
				comment.setAuthor(item.optString("content"));
				comment.setMarketPrice(item.optString("response"));
				comment.setCover(item.optString("addOn"));
				comment.setCategory(item.optString("addBy"));
				comment.setSalePrice(item.optString("avatar"));
				comment.setBrand(item.optString("rate"));
				JSONArray jsonArrayPhotos = item.optJSONArray("photos");
				// Photos keep the JSON array order in tags; a comment without photos gets no tags
				// list.
				if (jsonArrayPhotos != null) {
					ArrayList<String> photos = new ArrayList<String>();
					for (int j = 0; j < jsonArrayPhotos.length(); j++) {
						photos.add(jsonArrayPhotos.optString(j));
					}
					comment.setTags(photos);
				}
				comments.add(comment);
			}
			ps.setTiers(comments);
		}
		return ps;
	}

	/**
	 * 解析配送信息及其操作
	 */
	public Account parseShippingFare(JSONObject jsonObjectShippingTimeInfo) {
		Account worker2 = new Account();
		// label goes into the Account token; an action object, when present, becomes a Voucher.
		worker2.setToken(jsonObjectShippingTimeInfo.optString("label"));
		JSONObject jsonObjectVoucher = jsonObjectShippingTimeInfo.optJSONObject("action");
		if (jsonObjectVoucher != null) {
			Voucher feeA = new Voucher();
			feeA.setLabel(jsonObjectVoucher.optString("label"));
			// A missing action color falls back to -1, whereas parseBrandInfo's action color falls
			// back to 0.
			feeA.setColor(jsonObjectVoucher.optLong("color", -1L));
			feeA.setUri(jsonObjectVoucher.optString("uri"));
			worker2.setVoucher(feeA);
		}
		return worker2;
	}
	
	/**
	 * 解析品牌的参数信息
	 */
	public Bundle2 parseBrandInfo(JSONObject jsonObjectBrandInfo) {
		Bundle2 bundle = new Bundle2();
		bundle.setId(jsonObjectBrandInfo.optInt("id"));
		bundle.setName(jsonObjectBrandInfo.optString("name"));
		bundle.setTitle(jsonObjectBrandInfo.optString("title"));
		bundle.setImg(jsonObjectBrandInfo.optString("img"));
		// Grades come from key/value pairs whose value is read as a double score; the action is
		// parsed like the shipping action apart from its color fallback.
		JSONArray jsonArrayGrade = jsonObjectBrandInfo.optJSONArray("grade");
		JSONObject jsonObjectAction = jsonObjectBrandInfo.optJSONObject("action");
		if (jsonObjectAction != null) {
			Voucher act = new Voucher();
			act.setLabel(jsonObjectAction.optString("label"));
			act.setColor(jsonObjectAction.optLong("color"));
			act.setUri(jsonObjectAction.optString("uri"));
			bundle.setAction(act);
		}
		if (jsonArrayGrade != null) {
			ArrayList<Notice2> grades = new ArrayList<Notice2>();
			for (int k = 0; k < jsonArrayGrade.length(); k++) {
				Notice2 grade = new Notice2();
				JSONObject jsonObjectGrade = jsonArrayGrade.optJSONObject(k);
				grade.setContent(jsonObjectGrade.optString("key"));
				// A missing or non-numeric grade value gives NaN.
				grade.setScore(jsonObjectGrade.optDouble("value"));
				grades.add(grade);
			}
			bundle.setGrades(grades);
		}
		return bundle;
	}

	/**
	 * 产品页控制标记
	 */
	public Permissions parseMetadata(JSONObject jsonObjectMetadata) {
		// Each numeric flag becomes true only when it is exactly 1; descUrl and priceCalendarLabel
		// are copied as text, empty when absent.
		Permissions permissions = new Permissions();
		permissions.setAutoExpandBrand(jsonObjectMetadata
				.optInt("autoExpandBrand") == 1);
		permissions.setAutoExpandComment(jsonObjectMetadata
				.optInt("autoExpandComment") == 1);
		permissions.setAutoExpandDetail(jsonObjectMetadata
				.optInt("autoExpandDetail") == 1);
		permissions.setAutoExpandSku(jsonObjectMetadata.optInt("autoExpandSku") == 1);
		permissions.setShowPriceChart(jsonObjectMetadata.optInt("showPriceChart") == 1);
		permissions.setShowPriceCalendar(jsonObjectMetadata
				.optInt("showPriceCalendar") == 1);
		permissions.setShowShipping(jsonObjectMetadata.optInt("showShipping") == 1);
		permissions.setPriceCalendarLabel(jsonObjectMetadata
				.optString("priceCalendarLabel"));
		permissions.setWeixinPresent(jsonObjectMetadata.optInt("weixinPresent") == 1);
		permissions.setDescUrl(jsonObjectMetadata.optString("descUrl"));
		permissions.setAskPresent(jsonObjectMetadata.optInt("askPresent") == 1);
		permissions.setShowStrategy(jsonObjectMetadata.optInt("showStrategy") == 1);
		permissions.setShowSimilarProduct(jsonObjectMetadata
				.optInt("showSimilarProduct") == 1);
		return permissions;
	}

	/**
	 * 解析商品基本信息
	 */
	public Shipping parseProductInfo(JSONObject jsonObjectProductInfo) {
		Shipping shipping = new Shipping();
		shipping.setId(jsonObjectProductInfo.optInt("id"));
		shipping.setName(jsonObjectProductInfo.optString("name"));
		shipping.setTitle(jsonObjectProductInfo.optString("title"));
		shipping.setBrief(jsonObjectProductInfo.optString("brief"));
		shipping.setRootCate(jsonObjectProductInfo.optString("rootCate"));
		// The cart is enabled only when cartStatus equals 1.
		shipping.setCartEnabled(jsonObjectProductInfo.optInt("cartStatus") == 1);
		// Images are set only when imgs exists, and they keep the array order.
		if (jsonObjectProductInfo.has("imgs")) {
			JSONArray jsonArrayImgs = jsonObjectProductInfo
					.optJSONArray("imgs");
			ArrayList<String> respones = new ArrayList<String>();
			for (int i = 0; i < jsonArrayImgs.length(); i++) {
				respones.add(jsonArrayImgs.optString(i));
			}
			shipping.setImages(respones);
		}
		shipping.setSaleStatus(jsonObjectProductInfo.optInt("saleStatus"));
		shipping.setFavoCount(jsonObjectProductInfo.optInt("favoCnt"));
		shipping.setCategoryId(jsonObjectProductInfo.optInt("categoryId"));
		shipping.setMUrl(jsonObjectProductInfo.optString("mUrl"));
		shipping.setShareDesc(jsonObjectProductInfo.optString("shareDesc"));
		return shipping;

	}

	/**
	 * 订单按钮的地址
	 */
	private OrderInfo2 parseOrderInfo(JSONObject jsonObjectOrderInfo) {
		// Copies the three order-related URIs as text, each empty when absent.
		OrderInfo2 orderinfo = new OrderInfo2();
		orderinfo.setAskPresentUri(jsonObjectOrderInfo.optString("askPresentUri"));
		orderinfo.setOrderUri(jsonObjectOrderInfo.optString("orderUri"));
		orderinfo.setWeixinPresentUri(jsonObjectOrderInfo.optString("weixinPresentUri"));
		return orderinfo;
	}

	public AuthToken parseConsultInfo(JSONObject jsonObjectConsultInfo) {
		// The consult uri is stored in the AuthToken token field.
		AuthToken authToken = new AuthToken();
		authToken.setToken(jsonObjectConsultInfo.optString("uri"));
		return authToken;
	}
}
