package com.igaworks.v2.abxExtensionApi;

import android.util.Log;

import com.igaworks.v2.core.AdBrixRm;
import com.igaworks.v2.core.AbxController;
import com.igaworks.v2.core.crypto.AdBrixUtils;
import com.igaworks.v2.core.crypto.AdBrixUtils.KeyFixType;
import com.igaworks.v2.core.crypto.Constants;
import com.igaworks.v2.core.eventbus.event.AbxEvent;
import com.igaworks.v2.core.eventbus.event.AbxEvent.EventCategory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry points for commerce events. Each event has overloads that fill in the current time
 * and overloads that take attributes either as a deprecated JSONObject or as an AttrModel. Every
 * event is sent with EventCategory.ABX_COMMERCE.
 */
public class AbxCommerce {
	
	/**<pre>
	 * This function records when the user arrives at the home page (or landing page) of the commerce app service.
	 *   
	 * This commerce event logs the current time as the event time in case of calling this event function without a 
	 * timestamp(long) parameter.
	 *   e.g. AbxCommerce.viewHome();</pre>
	 * 
	 */
	public static void viewHome() {
		// The cast picks the AttrModel overload. A bare null would match both the JSONObject and
		// the AttrModel overloads, and the call would not compile.
		AbxCommerce.viewHome((AdBrixRm.AttrModel) null);
	}

	/**
	 * See to {@link #viewHome()}
	 * You can insert attribute data into a commerce event model.
	 * 
	 * @param commerceExtraAttributes (deprecated) JSONObject
	 */
	@Deprecated
	public static void viewHome(JSONObject commerceExtraAttributes){
		// Pause is checked before the clock is read. The called overload also checks the GDPR
		// setting.
		if(AbxController.getInstance().isPaused()){
			return;
		}

		viewHome(commerceExtraAttributes, System.currentTimeMillis());
	}

	public static void viewHome(AdBrixRm.AttrModel commerceExtraAttributes){
		if(AbxController.getInstance().isPaused()){
			return;
		}

		viewHome(commerceExtraAttributes, System.currentTimeMillis());
	}
	
	/**
	 * See to {@link #viewHome()}
	 * You can insert the specified timestamp.
	 * 
	 * @param commerceExtraAttributes (deprecated) JSONObject
	 * @param eventTime (long) Unix Timestamp(millisecond)
	 */
	@Deprecated
	public static void viewHome(JSONObject commerceExtraAttributes, long eventTime){
		if(AbxController.getInstance().isPaused()) {
			return;
		}

		// The method name "viewHome" is the filter key. The event name that is sent is
		// "view_home".
		commerceExtraAttributes =  AbxController.getInstance().filterCustomProperties(commerceExtraAttributes, "viewHome", null);

		JSONObject attributes = AdBrixUtils.cloneJSONObject(AbxController.getInstance().getContext(), commerceExtraAttributes);
		attributes = AdBrixUtils.encodeValueTypes(attributes, KeyFixType.SUFFIX);

		JSONArray items = null;

		JSONObject extraData = AdBrixUtils.buildItemsJson(items, attributes);

		AbxController.getInstance().trackEvent(
				new AbxEvent("view_home", 
						extraData, 
						eventTime, 
						EventCategory.ABX_COMMERCE));
	}

	/**
	 * Full AttrModel form of viewHome. It returns early while paused or when the GDPR forget-me
	 * setting is on, and sends view_home with no items.
	 */
	public static void viewHome(AdBrixRm.AttrModel commerceExtraAttributes, long eventTime){
		if(AbxController.getInstance().isPaused()) {
			return;
		}

		AdBrixRm.AttrModel localCommerceExtraAttributes;
		// A null AttrModel is replaced by an empty one so that toJSONObject() below always has an
		// object to call on.
		if(commerceExtraAttributes == null){
			localCommerceExtraAttributes = new AdBrixRm.AttrModel();
		}else{
			localCommerceExtraAttributes = commerceExtraAttributes;
		}

		// Filtering is keyed by the API method name "viewHome", not by the event name "view_home";
		// every method here follows that rule. Filtering runs before any abx: key is added, so
		// those keys never pass through filterCustomProperties. encodeValueTypes runs last and
		// covers them as well.
		JSONObject attr = AbxController.getInstance().filterCustomProperties(localCommerceExtraAttributes.toJSONObject(), "viewHome", null);
		JSONObject attributes = AdBrixUtils.cloneJSONObject(AbxController.getInstance().getContext(), attr);
		attributes = AdBrixUtils.encodeValueTypes(attributes, KeyFixType.SUFFIX);

		// view_home carries no products, so the item list is null.
		JSONArray items = null;

		JSONObject extraData = AdBrixUtils.buildItemsJson(items, attributes);

		AbxController.getInstance().trackEvent(
				new AbxEvent("view_home",
						extraData,
						eventTime,
						EventCategory.ABX_COMMERCE));
	}
	
	/**<pre>
	 * This function records when the user arrives at a product listing page that shows a list of products of a category/subcategory.
	 * The categories are recorded as the attributes abx:category1, abx:category2, ... and the products as the items of the event.
	 *   
	 * This commerce event logs the current time as the event time in case of calling this event function without a timestamp(long) parameter.
	 *   e.g. AbxCommerce.categoryView(categories, list);
	 * 
	 * The event time can be given as a user-defined timestamp.
	 *   e.g. AbxCommerce.categoryView(categories, list, 1438701507560L);</pre>
	 * 
	 * @param categoryModel AdBrixRm.CommerceCategoriesModel
	 * @param productModelList List<AdBrixRm.CommerceProductModel>
	 */
	public static void categoryView(AdBrixRm.CommerceCategoriesModel categoryModel, List<AdBrixRm.CommerceProductModel> productModelList){
		// The typed null is needed because both a JSONObject and an AttrModel four-argument
		// overload exist.
		AbxCommerce.categoryView(categoryModel, productModelList, (AdBrixRm.AttrModel) null, System.currentTimeMillis());
	}
	
	/**
	 * See to {@link #categoryView(AdBrixRm.CommerceCategoriesModel, List)}
	 * You can insert the specified timestamp.
	 * 
	 * @param categoryModel AdBrixRm.CommerceCategoriesModel
	 * @param productModelList List<AdBrixRm.CommerceProductModel>
	 * @param eventTime (long) Unix Timestamp(millisecond)
	 */
	public static void categoryView(AdBrixRm.CommerceCategoriesModel categoryModel, List<AdBrixRm.CommerceProductModel> productModelList, long eventTime){
		AbxCommerce.categoryView(categoryModel, productModelList, (AdBrixRm.AttrModel) null, eventTime);
	}
	/**
	 * See to {@link #categoryView(AdBrixRm.CommerceCategoriesModel, List)}
	 * You can insert attribute data into a commerce event model.
	 * 
	 * @param categoryModel AdBrixRm.CommerceCategoriesModel
	 * @param productModelList List<AdBrixRm.CommerceProductModel>
	 * @param commerceExtraAttributes (deprecated) JSONObject
	 */
	@Deprecated
	public static void categoryView(AdBrixRm.CommerceCategoriesModel categoryModel, List<AdBrixRm.CommerceProductModel> productModelList, JSONObject commerceExtraAttributes){
		AbxCommerce.categoryView(categoryModel, productModelList, commerceExtraAttributes, System.currentTimeMillis());
	}

	public static void categoryView(AdBrixRm.CommerceCategoriesModel categoryModel, List<AdBrixRm.CommerceProductModel> productModelList, AdBrixRm.AttrModel commerceExtraAttributes){
		AbxCommerce.categoryView(categoryModel, productModelList, commerceExtraAttributes, System.currentTimeMillis());
	}
	/**
	 * See to {@link #categoryView(AdBrixRm.CommerceCategoriesModel, List)}
	 * You can insert attribute data and the specified timestamp into a commerce event model.
	 * 
	 * @param categoryModel AdBrixRm.CommerceCategoriesModel
	 * @param productModelList List<AdBrixRm.CommerceProductModel>
	 * @param commerceExtraAttributes (deprecated) JSONObject
	 * @param eventTime (long) Unix Timestamp(millisecond)
	 */
	@Deprecated
	public static void categoryView(AdBrixRm.CommerceCategoriesModel categoryModel, List<AdBrixRm.CommerceProductModel> productModelList, JSONObject commerceExtraAttributes, long eventTime){
		if(AbxController.getInstance().isGdprForgetMe()) {
			return;
		}

		// This deprecated form reads the paused field directly. The AttrModel forms call
		// isPaused() instead.
		if(AbxController.getInstance().paused){
			return;
		}

		commerceExtraAttributes =  AbxController.getInstance().filterCustomProperties(commerceExtraAttributes, "categoryView", null);

		JSONObject attributes = AdBrixUtils.cloneJSONObject(AbxController.getInstance().getContext(), commerceExtraAttributes);
		// When the clone returns null, an empty object keeps the later puts from failing.
		attributes = (attributes != null) ? attributes : new JSONObject();

		if (categoryModel != null && categoryModel.categoriesLinkedList.size() > 0) {
			// The loop below runs a fixed Constants.MAX_CATEGORY_COUNT times, so categories past
			// the limit are dropped. Categories [A, B] fill abx:category1 and abx:category2, and
			// every later slot up to the limit is an empty string.
			Iterator<String> iterator = categoryModel.categoriesLinkedList.iterator();
			String abx_key_base = "abx:category";
			String category_value;

			// every category slot is written; slots without a category get an empty string
			for (int i = 1; i <= Constants.MAX_CATEGORY_COUNT; i++) {
				// A failing put skips only its own slot. The loop goes on, and the event is still
				// sent with the other slots.
				try {
					if(iterator.hasNext()){
						category_value = iterator.next();
					} else {
						category_value = "";
					}
					attributes.put(abx_key_base + String.valueOf(i), AdBrixUtils.nullToJsonNull(category_value));
				} catch (Exception e) {
				}
			}

			try {
				// Failures in building the items or in tracking are caught and ignored, so the
				// caller never sees them.
				AbxController.getInstance().trackEvent(new AbxEvent("category_view",
						AdBrixUtils.buildItemsJson(
								AdBrixUtils.buildProductItemsJson(productModelList),
								AdBrixUtils.encodeValueTypes(attributes, KeyFixType.SUFFIX)),
						eventTime,
						EventCategory.ABX_COMMERCE));
			} catch (Exception e) {
			}
		}
		else {
			// A missing or empty category model only logs under the Adbrix_QA tag, and nothing is
			// sent.
			Log.i("Adbrix_QA", "categoryView: categoryModel is null or empty >> Invalid parameter");
		}
	}

	/**
	 * Full AttrModel form of categoryView with products. The non-deprecated product-list overloads
	 * all end here. A null or empty category model only logs.
	 */
	public static void categoryView(AdBrixRm.CommerceCategoriesModel categoryModel, List<AdBrixRm.CommerceProductModel> productModelList, AdBrixRm.AttrModel commerceExtraAttributes, long eventTime) {
		if (AbxController.getInstance().isPaused()) {
			return;
		}

		// A null AttrModel becomes an empty one so toJSONObject() can be called.
		AdBrixRm.AttrModel localCommerceExtraAttributes;
		if(commerceExtraAttributes == null){
			localCommerceExtraAttributes = new AdBrixRm.AttrModel();
		}else{
			localCommerceExtraAttributes = commerceExtraAttributes;
		}

		// Custom properties are filtered first. The abx:category keys are added afterwards, so the
		// filter never sees them, while encodeValueTypes at send time does.
		JSONObject attr = AbxController.getInstance().filterCustomProperties(localCommerceExtraAttributes.toJSONObject(), "categoryView", null);
		JSONObject attributes = AdBrixUtils.cloneJSONObject(AbxController.getInstance().getContext(), attr);
		// cloneJSONObject may return null. The fallback gives the category puts below an object to
		// write into.
		attributes = (attributes != null) ? attributes : new JSONObject();

		if (categoryModel != null && categoryModel.categoriesLinkedList.size() > 0) {
			// The loop below runs a fixed Constants.MAX_CATEGORY_COUNT times rather than once per
			// category. Categories past that limit are dropped, and every call writes the same set
			// of keys. With categories [A, B], abx:category1 is A, abx:category2 is B, and each
			// higher slot up to the limit holds an empty string.
			Iterator<String> iterator = categoryModel.categoriesLinkedList.iterator();
			String abx_key_base = "abx:category";
			String category_value;

			// every category slot is written; slots without a category get an empty string
			for (int i = 1; i <= Constants.MAX_CATEGORY_COUNT; i++) {
				try {
					if(iterator.hasNext()){
						category_value = iterator.next();
					} else {
						category_value = "";
					}
					attributes.put(abx_key_base + String.valueOf(i), AdBrixUtils.nullToJsonNull(category_value));
				} catch (Exception e) {
				}
			}

			// Any exception while building or tracking the event is swallowed. The event is then
			// dropped, with no log line and no error for the caller.
			try {
				AbxController.getInstance().trackEvent(new AbxEvent("category_view",
						AdBrixUtils.buildItemsJson(
								AdBrixUtils.buildProductItemsJson(productModelList),
								AdBrixUtils.encodeValueTypes(attributes, KeyFixType.SUFFIX)),
						eventTime,
						EventCategory.ABX_COMMERCE));
			} catch (Exception e) {
			}
		}
		else {
			Log.i("Adbrix_QA", "categoryView: categoryModel is null or empty >> Invalid parameter");
		}
	}

	/**<pre>
	 * This function records when a user arrives at a product listing page without specifying the products of the list.
	 * The categories are recorded as the attributes abx:category1, abx:category2, ...
	 * 
	 * This commerce event logs the current time as the event time in case of calling this event function without a timestamp(long) 
	 * parameter.
	 *   e.g. AbxCommerce.categoryView(categoryModel);
	 * 
	 * The event time can be given as a user-defined timestamp.
	 *   e.g. AbxCommerce.categoryView(categoryModel,1438701507560L);</pre>
	 * 
	 * @param categoryModel AdBrixRm.CommerceCategoriesModel
	 */
	public static void categoryView (AdBrixRm.CommerceCategoriesModel categoryModel){
		categoryView(categoryModel, System.currentTimeMillis());
	}

	/**
	 * See to {@link #categoryView(AdBrixRm.CommerceCategoriesModel)}
	 * You can insert the specified timestamp.
	 * 
	 * @param categoryModel AdBrixRm.CommerceCategoriesModel
	 * @param eventTime (long) Unix Timestamp
	 */
	public static void categoryView (AdBrixRm.CommerceCategoriesModel categoryModel, long eventTime){
		// The category-only form of categoryView, with no items. It builds its attributes from
		// scratch, so no custom properties are sent.
		if(AbxController.getInstance().isPaused()){
			return;
		}

		JSONObject attributes =  new JSONObject();

		if (categoryModel != null && categoryModel.categoriesLinkedList.size() > 0) {
			int i = 0;
			Iterator<String> iterator = categoryModel.categoriesLinkedList.iterator();
			String abx_key_base = "abx:category";
			String category_value;
			// Unlike the product-list overloads, this loop writes one key per category, with no
			// cap and no empty-string padding: categories [A, B] give only abx:category1 = A and
			// abx:category2 = B. i is raised before the put, so numbering starts at 1, and a
			// category whose put fails still uses up its number.
			while(iterator.hasNext()){
				i += 1;
				try {
					category_value = iterator.next();
					attributes.put(abx_key_base + String.valueOf(i), AdBrixUtils.nullToJsonNull(category_value));
				} catch (Exception e) {
				}
			}

			try {
				// No products are attached, so the items argument is null.
				AbxController.getInstance().trackEvent(new AbxEvent("category_view",
						AdBrixUtils.buildItemsJson(null, AdBrixUtils.encodeValueTypes(attributes, KeyFixType.SUFFIX)),
						eventTime,
						EventCategory.ABX_COMMERCE));
			} catch (Exception e) {
			}
		}		
		else{
			Log.i("Adbrix_QA", "categoryView: categoryModel is null or empty >> Invalid parameter");
		}
	}

	/**<pre>
	 * This function records when a user arrives at a product detail page.
	 * 
	 * This commerce event logs the current time as the event time in case of calling this event function without a timestamp(long) parameter.
	 * 
	 *   e.g. AbxCommerce.productView(model);
	 * 
	 * The event time can be given as a user-defined timestamp.
	 * 
	 *   e.g. AbxCommerce.productView(model,1438701507560L);</pre>
	 * 
	 * @param productModel AdBrixRm.CommerceProductModel
	 */
	public static void productView(AdBrixRm.CommerceProductModel productModel){
		// The cast decides between the JSONObject and AttrModel overloads, which a bare null
		// cannot.
		AbxCommerce.productView(productModel, (AdBrixRm.AttrModel) null, System.currentTimeMillis());
	}
	
	/**
	 * See to {@link #productView(AdBrixRm.CommerceProductModel)}
	 * You can insert the specified timestamp.
	 * 
	 * @param productModel AdBrixRm.CommerceProductModel
	 * @param eventTime (long) Unix Timestamp
	 */
	public static void productView(AdBrixRm.CommerceProductModel productModel, long eventTime){
		AbxCommerce.productView(productModel, (AdBrixRm.AttrModel) null, eventTime);
	}
	
	/**
	 * See to {@link #productView(AdBrixRm.CommerceProductModel)}
	 * You can insert attribute data into a commerce event model.
	 * 
	 * @param productModel AdBrixRm.CommerceProductModel
	 * @param commerceExtraAttributes (deprecated) JSONObject
	 */
	@Deprecated
	public static void productView(AdBrixRm.CommerceProductModel productModel, JSONObject commerceExtraAttributes){
		AbxCommerce.productView(productModel, commerceExtraAttributes, System.currentTimeMillis());
	}

	public static void productView(AdBrixRm.CommerceProductModel productModel, AdBrixRm.AttrModel commerceExtraAttributes){
		AbxCommerce.productView(productModel, commerceExtraAttributes, System.currentTimeMillis());
	}
	
	/**
	 * See to {@link #productView(AdBrixRm.CommerceProductModel)}
	 * You can insert attribute data and the specified timestamp into a commerce event model.
	 * 
	 * @param productModel AdBrixRm.CommerceProductModel
	 * @param commerceExtraAttributes (deprecated) JSONObject
	 * @param eventTime (long) Unix Timestamp
	 */
	@Deprecated
	public static void productView(AdBrixRm.CommerceProductModel productModel, JSONObject commerceExtraAttributes, long eventTime){
		if(AbxController.getInstance().isGdprForgetMe()) {
			return;
		}

		if(AbxController.getInstance().paused){
			return;
		}

		commerceExtraAttributes =  AbxController.getInstance().filterCustomProperties(commerceExtraAttributes, "productView", null);

		JSONObject attributes = AdBrixUtils.cloneJSONObject(AbxController.getInstance().getContext(), commerceExtraAttributes);
		attributes = (attributes != null) ? attributes : new JSONObject();

		List<AdBrixRm.CommerceProductModel> list = new ArrayList<AdBrixRm.CommerceProductModel>();

		if (productModel != null) {
			// The product is added only after the null check, so the list is never sent holding
			// null.
			list.add(productModel);
			try {
				AbxController.getInstance().trackEvent(new AbxEvent("product_view",
						AdBrixUtils.buildItemsJson(AdBrixUtils.buildProductItemsJson(list), AdBrixUtils.encodeValueTypes(attributes, KeyFixType.SUFFIX)),
						eventTime,
						EventCategory.ABX_COMMERCE));
			} catch (Exception e) {
			}
		}
		else {
			Log.i("Adbrix_QA", "productView: product is null >> Invalid parameter");
		}
	}

	/**
	 * Full AttrModel form of productView. A null product only logs, and nothing is sent.
	 */
	public static void productView(AdBrixRm.CommerceProductModel productModel, AdBrixRm.AttrModel commerceExtraAttributes, long eventTime) {
		if (AbxController.getInstance().isPaused()) {
			return;
		}

		AdBrixRm.AttrModel localCommerceExtraAttributes;
		if(commerceExtraAttributes == null){
			localCommerceExtraAttributes = new AdBrixRm.AttrModel();
		}else{
			localCommerceExtraAttributes = commerceExtraAttributes;
		}

		JSONObject attr = AbxController.getInstance().filterCustomProperties(localCommerceExtraAttributes.toJSONObject(), "productView", null);
		JSONObject attributes = AdBrixUtils.cloneJSONObject(AbxController.getInstance().getContext(), attr);
		attributes = (attributes != null) ? attributes : new JSONObject();

		List<AdBrixRm.CommerceProductModel> list = new ArrayList<AdBrixRm.CommerceProductModel>();

		if (productModel != null) {
			// A single product is sent as a one-element item list.
			list.add(productModel);
			try {
				AbxController.getInstance().trackEvent(new AbxEvent("product_view",
						AdBrixUtils.buildItemsJson(AdBrixUtils.buildProductItemsJson(list), AdBrixUtils.encodeValueTypes(attributes, KeyFixType.SUFFIX)),
						eventTime,
						EventCategory.ABX_COMMERCE));
			} catch (Exception e) {
			}
		}
		else {
			Log.i("Adbrix_QA", "productView: product is null >> Invalid parameter");
		}
	}
	
	/**<pre>
	 * This function records product information when a user adds products to the shopping cart.
	 * 
	 * This commerce event logs the current time as the event time in case of calling this event function without a timestamp(long) parameter.
	 *   e.g. AbxCommerce.addToCart(list);
	 * 
	 * The event time can be given as a user-defined timestamp.
	 * 
	 *   e.g. AbxCommerce.addToCart(list,1438701507560L);</pre>
	 * 
	 * @param productModelList List<AdBrixRm.CommerceProductModel>
	 */
	public static void addToCart(List<AdBrixRm.CommerceProductModel> productModelList){
		AbxCommerce.addToCart(productModelList, (AdBrixRm.AttrModel) null, System.currentTimeMillis());
	}
	
	/**
	 * See to {@link #addToCart(List)}
	 * You can insert the specified timestamp.
	 * 
	 * @param productModelList List<AdBrixRm.CommerceProductModel>
	 * @param eventTime (long) Unix Timestamp
	 */
	public static void addToCart(List<AdBrixRm.CommerceProductModel> productModelList, long eventTime){
		AbxCommerce.addToCart(productModelList, (AdBrixRm.AttrModel) null, eventTime);
	}
	
	/**
	 * See to {@link #addToCart(List)}
	 * You can insert attribute data into a commerce event model.
	 * 
	 * @param productModelList List<AdBrixRm.CommerceProductModel>
	 * @param commerceExtraAttributes (deprecated) JSONObject
	 */
	@Deprecated
	public static void addToCart(List<AdBrixRm.CommerceProductModel> productModelList, JSONObject commerceExtraAttributes){
		AbxCommerce.addToCart(productModelList, commerceExtraAttributes, System.currentTimeMillis());
	}

	public static void addToCart(List<AdBrixRm.CommerceProductModel> productModelList, AdBrixRm.AttrModel commerceExtraAttributes){
		AbxCommerce.addToCart(productModelList, commerceExtraAttributes, System.currentTimeMillis());
	}
	
	/**
	 * See to {@link #addToCart(List)}
	 * You can insert attribute data and the specified timestamp into a commerce event model.
	 * 
	 * @param productModelList List<AdBrixRm.CommerceProductModel>
	 * @param commerceExtraAttributes (deprecated) JSONObject
	 * @param eventTime (long) Unix Timestamp
	 */
	@Deprecated
	public static void addToCart(List<AdBrixRm.CommerceProductModel> productModelList, JSONObject commerceExtraAttributes, long eventTime){
		if(AbxController.getInstance().isGdprForgetMe()) {
			return;
		}

		if(AbxController.getInstance().paused){
			return;
		}

		commerceExtraAttributes =  AbxController.getInstance().filterCustomProperties(commerceExtraAttributes, "addToCart", null);

		JSONObject attributes = AdBrixUtils.cloneJSONObject(AbxController.getInstance().getContext(), commerceExtraAttributes);
		attributes = (attributes != null) ? attributes : new JSONObject();

		if (productModelList != null && productModelList.size() > 0) {				
			try {
				AbxController.getInstance().trackEvent(new AbxEvent("add_to_cart", AdBrixUtils.buildItemsJson(
						AdBrixUtils.buildProductItemsJson(productModelList),
						AdBrixUtils.encodeValueTypes(attributes, KeyFixType.SUFFIX)),
						eventTime,
						EventCategory.ABX_COMMERCE));
			} catch (Exception e) {
			}
		}
		else {
			Log.i("Adbrix_QA", "addToCart: product list is null or empty >> Invalid parameter");
		}
	}

	/**
	 * Full AttrModel form of addToCart. It needs a non-empty product list.
	 */
	public static void addToCart(List<AdBrixRm.CommerceProductModel> productModelList, AdBrixRm.AttrModel commerceExtraAttributes, long eventTime) {
		if (AbxController.getInstance().isPaused()) {
			return;
		}

		AdBrixRm.AttrModel localCommerceExtraAttributes;
		if(commerceExtraAttributes == null){
			localCommerceExtraAttributes = new AdBrixRm.AttrModel();
		}else{
			localCommerceExtraAttributes = commerceExtraAttributes;
		}

		JSONObject attr = AbxController.getInstance().filterCustomProperties(localCommerceExtraAttributes.toJSONObject(), "addToCart", null);
		JSONObject attributes = AdBrixUtils.cloneJSONObject(AbxController.getInstance().getContext(), attr);
		attributes = (attributes != null) ? attributes : new JSONObject();

		// add_to_cart is only sent with at least one product. A null or empty list only logs.
		if (productModelList != null && productModelList.size() > 0) {
			try {
				AbxController.getInstance().trackEvent(new AbxEvent("add_to_cart", AdBrixUtils.buildItemsJson(
						AdBrixUtils.buildProductItemsJson(productModelList),
						AdBrixUtils.encodeValueTypes(attributes, KeyFixType.SUFFIX)),
						eventTime,
						EventCategory.ABX_COMMERCE));
			} catch (Exception e) {
			}
		}
		else {
			Log.i("Adbrix_QA", "addToCart: product list is null or empty >> Invalid parameter");
		}
	}
	
	/**<pre>
	 * This function records product information when a user adds one product to a wish list.
	 * 
	 * This commerce event logs the current time as the event time in case of calling this event function without a timestamp(long) parameter.
	 *   e.g. AbxCommerce.addToWishList(model); 
	 * 
	 * The event time can be given as a user-defined timestamp.
	 *   e.g. AbxCommerce.addToWishList(model,1438701507560L);</pre>
	 * 
	 * @param productModel AdBrixRm.CommerceProductModel
	 */
	public static void addToWishList(AdBrixRm.CommerceProductModel productModel){
		AbxCommerce.addToWishList(productModel, (AdBrixRm.AttrModel) null, System.currentTimeMillis());
	}
	
	/**
	 * See to {@link #addToWishList(AdBrixRm.CommerceProductModel)}
	 * You can insert the specified timestamp.
	 * 
	 * @param productModel AdBrixRm.CommerceProductModel
	 * @param eventTime (long) Unix Timestamp
	 */
	public static void addToWishList(AdBrixRm.CommerceProductModel productModel, long eventTime){
		AbxCommerce.addToWishList(productModel, (AdBrixRm.AttrModel) null, eventTime);
	}
	
	/**
	 * See to {@link #addToWishList(AdBrixRm.CommerceProductModel)}
	 * You can insert attribute data into a commerce event model.
	 * 
	 * @param productModel AdBrixRm.CommerceProductModel
	 * @param commerceExtraAttributes (deprecated) JSONObject
	 */
	@Deprecated
	public static void addToWishList(AdBrixRm.CommerceProductModel productModel, JSONObject commerceExtraAttributes){
		AbxCommerce.addToWishList(productModel, commerceExtraAttributes, System.currentTimeMillis());
	}

	public static void addToWishList(AdBrixRm.CommerceProductModel productModel, AdBrixRm.AttrModel commerceExtraAttributes){
		AbxCommerce.addToWishList(productModel, commerceExtraAttributes, System.currentTimeMillis());
	}
	
	/**
	 * See to {@link #addToWishList(AdBrixRm.CommerceProductModel)}
	 * You can insert attribute data and the specified timestamp into a commerce event model.
	 * 
	 * @param productModel AdBrixRm.CommerceProductModel
	 * @param commerceExtraAttributes (deprecated) JSONObject
	 * @param eventTime (long) Unix Timestamp
	 */
	@Deprecated
	public static void addToWishList(AdBrixRm.CommerceProductModel productModel, JSONObject commerceExtraAttributes, long eventTime){
		if(AbxController.getInstance().isGdprForgetMe()) {
			return;
		}

		if(AbxController.getInstance().paused){
			return;
		}

		commerceExtraAttributes =  AbxController.getInstance().filterCustomProperties(commerceExtraAttributes, "addToWishList", null);

		JSONObject attributes = AdBrixUtils.cloneJSONObject(AbxController.getInstance().getContext(), commerceExtraAttributes);
		attributes = (attributes != null) ? attributes : new JSONObject();

		List<AdBrixRm.CommerceProductModel> list = new ArrayList<AdBrixRm.CommerceProductModel>();

		if (productModel != null) {
			list.add(productModel);
			try {
				AbxController.getInstance().trackEvent(new AbxEvent("add_to_wishlist",
						AdBrixUtils.buildItemsJson(AdBrixUtils.buildProductItemsJson(list), AdBrixUtils.encodeValueTypes(attributes, KeyFixType.SUFFIX)),
						eventTime,
						EventCategory.ABX_COMMERCE));
			} catch (Exception e) {
			}
		}
		else {
			Log.i("Adbrix_QA", "addToWishList: product is null or empty >> Invalid parameter");
		}
	}

	/**
	 * Full AttrModel form of addToWishList. It sends exactly one product.
	 */
	public static void addToWishList(AdBrixRm.CommerceProductModel productModel, AdBrixRm.AttrModel commerceExtraAttributes, long eventTime) {
		if (AbxController.getInstance().isPaused()) {
			return;
		}

		AdBrixRm.AttrModel localCommerceExtraAttributes;
		if(commerceExtraAttributes == null){
			localCommerceExtraAttributes = new AdBrixRm.AttrModel();
		}else{
			localCommerceExtraAttributes = commerceExtraAttributes;
		}

		JSONObject attr = AbxController.getInstance().filterCustomProperties(localCommerceExtraAttributes.toJSONObject(), "addToWishList", null);
		JSONObject attributes = AdBrixUtils.cloneJSONObject(AbxController.getInstance().getContext(), attr);
		attributes = (attributes != null) ? attributes : new JSONObject();

		List<AdBrixRm.CommerceProductModel> list = new ArrayList<AdBrixRm.CommerceProductModel>();

		if (productModel != null) {
			// The product becomes a one-element list, because buildProductItemsJson takes a list.
			list.add(productModel);
			try {
				AbxController.getInstance().trackEvent(new AbxEvent("add_to_wishlist",
						AdBrixUtils.buildItemsJson(AdBrixUtils.buildProductItemsJson(list), AdBrixUtils.encodeValueTypes(attributes, KeyFixType.SUFFIX)),
						eventTime,
						EventCategory.ABX_COMMERCE));
			} catch (Exception e) {
			}
		}
		else {
			Log.i("Adbrix_QA", "addToWishList: product is null or empty >> Invalid parameter");
		}
	}
	
	/**<pre>
	 * This function records the information of specified products and the discount and delivery charge amount when a user moves on to the 
	 * order payment page.
	 * 
	 * This commerce event logs the current time as the event time in case of calling this event function without a timestamp (long) parameter.
	 * 
	 * e.g. AbxCommerce.reviewOrder("1481165226",list,20.0,10.0);
	 * 
	 * The event time can be given as a user-defined timestamp.
	 * 
	 * e.g. AbxCommerce.reviewOrder("1481165226",list,20.0,10.0,1438701507560L);</pre>
	 * 
	 * @param orderID String
	 * @param productModelList List<AdBrixRm.CommerceProductModel>
	 * @param discount double
	 * @param deliveryAmount double
	 */
	public static void reviewOrder(String orderID, List<AdBrixRm.CommerceProductModel> productModelList, double discount, double deliveryAmount){
		AbxCommerce.reviewOrder(orderID, productModelList, discount, deliveryAmount, (AdBrixRm.AttrModel) null, System.currentTimeMillis());
	}
	
	/**
	 * See to {@link #reviewOrder(String, List, double, double)}
	 * You can insert the specified timestamp.
	 *
	 * @param orderID String
	 * @param productModelList List<AdBrixRm.CommerceProductModel>
	 * @param discount double
	 * @param deliveryAmount double
	 * @param eventTime (long) Unix Timestamp
	 */
	public static void reviewOrder(String orderID, List<AdBrixRm.CommerceProductModel> productModelList, double discount, double deliveryAmount, long eventTime){
		AbxCommerce.reviewOrder(orderID, productModelList, discount, deliveryAmount, (AdBrixRm.AttrModel) null, eventTime);
	}
	
	/**
	 * See to {@link #reviewOrder(String, List, double, double)}
	 * You can insert attribute data into a commerce event model.
	 * 
	 * @param orderID String
	 * @param productModelList List<AdBrixRm.CommerceProductModel>
	 * @param discount double
	 * @param deliveryAmount double
	 * @param commerceExtraAttributes (deprecated) JSONObject
	 */
	@Deprecated
	public static void reviewOrder(String orderID, List<AdBrixRm.CommerceProductModel> productModelList, double discount, double deliveryAmount, JSONObject commerceExtraAttributes){
		AbxCommerce.reviewOrder(orderID, productModelList, discount, deliveryAmount, commerceExtraAttributes, System.currentTimeMillis());
	}

	public static void reviewOrder(String orderID, List<AdBrixRm.CommerceProductModel> productModelList, double discount, double deliveryAmount, AdBrixRm.AttrModel commerceExtraAttributes){
		AbxCommerce.reviewOrder(orderID, productModelList, discount, deliveryAmount, commerceExtraAttributes, System.currentTimeMillis());
	}
	
	/**
	 * See to {@link #reviewOrder(String, List, double, double)}
	 * You can insert attribute data and the specified timestamp into a commerce event model.
	 * 
	 * @param orderID String
	 * @param productModelList List<AdBrixRm.CommerceProductModel>
	 * @param discount double
	 * @param deliveryAmount double
	 * @param commerceExtraAttributes (deprecated) JSONObject
	 * @param eventTime (long) Unix Timestamp
	 */
	@Deprecated
	public static void reviewOrder(String orderID, List<AdBrixRm.CommerceProductModel> productModelList, double discount, double deliveryAmount, JSONObject commerceExtraAttributes, long eventTime){
		if(AbxController.getInstance().isGdprForgetMe()) {
			return;
		}

		if(AbxController.getInstance().paused){
			return;
		}

		commerceExtraAttributes =  AbxController.getInstance().filterCustomProperties(commerceExtraAttributes, "reviewOrder", null);

		JSONObject attributes = AdBrixUtils.cloneJSONObject(AbxController.getInstance().getContext(), commerceExtraAttributes);
		attributes = (attributes != null) ? attributes : new JSONObject();

		try {
			attributes.put("abx:order_id", AdBrixUtils.nullToJsonNull(orderID));
			// A NaN or infinite discount throws here, because org.json refuses such doubles. The
			// delivery charge is then skipped too, and review_order goes out without both keys.
			attributes.put("abx:discount", discount);
			attributes.put("abx:delivery_charge", deliveryAmount);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// An empty or null product list discards the attributes built above. Nothing is sent and
		// only a log line is written.
		if (productModelList != null && productModelList.size() > 0) {
			try {
				AbxController.getInstance().trackEvent(new AbxEvent("review_order", 
						AdBrixUtils.buildItemsJson(
								AdBrixUtils.buildProductItemsJson(productModelList),
								AdBrixUtils.encodeValueTypes(attributes, KeyFixType.SUFFIX)), 
						eventTime,
						EventCategory.ABX_COMMERCE));
			} catch (Exception e) {
			}
		}
		else {
			Log.i("Adbrix_QA", "reviewOrder: product list is null or empty >> Invalid parameter");
		}
	}

	/**
	 * Full AttrModel form of reviewOrder. It writes the order id, discount and delivery charge,
	 * then needs a non-empty product list.
	 */
	public static void reviewOrder(String orderID, List<AdBrixRm.CommerceProductModel> productModelList, double discount, double deliveryAmount, AdBrixRm.AttrModel commerceExtraAttributes, long eventTime) {
		if (AbxController.getInstance().isPaused()) {
			return;
		}

		AdBrixRm.AttrModel localCommerceExtraAttributes;
		if(commerceExtraAttributes == null){
			localCommerceExtraAttributes = new AdBrixRm.AttrModel();
		}else{
			localCommerceExtraAttributes = commerceExtraAttributes;
		}

		JSONObject attr = AbxController.getInstance().filterCustomProperties(localCommerceExtraAttributes.toJSONObject(), "reviewOrder", null);
		JSONObject attributes = AdBrixUtils.cloneJSONObject(AbxController.getInstance().getContext(), attr);
		// The fallback object keeps the order puts below from running on null.
		attributes = (attributes != null) ? attributes : new JSONObject();

		try {
			attributes.put("abx:order_id", AdBrixUtils.nullToJsonNull(orderID));
			// org.json refuses NaN and infinite doubles in put. A discount like that throws here,
			// abx:delivery_charge is then never written, the stack trace is printed, and the event
			// is still sent without those keys.
			attributes.put("abx:discount", discount);
			attributes.put("abx:delivery_charge", deliveryAmount);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The order attributes above are built before this check. An empty or null product list
		// throws them away and only logs, so review_order is never sent without products.
		if (productModelList != null && productModelList.size() > 0) {
			try {
				AbxController.getInstance().trackEvent(new AbxEvent("review_order",
						AdBrixUtils.buildItemsJson(
								AdBrixUtils.buildProductItemsJson(productModelList),
								AdBrixUtils.encodeValueTypes(attributes, KeyFixType.SUFFIX)),
						eventTime,
						EventCategory.ABX_COMMERCE));
			} catch (Exception e) {
			}
		}
		else {
			Log.i("Adbrix_QA", "reviewOrder: product list is null or empty >> Invalid parameter");
		}
	}
	
	/**<pre>
	 * This function records the information about products in the order for which a refund has been granted and the amount of the penalty.
	 * 
	 * This commerce event logs the current time as the event time in case of calling this event function without a timestamp(long) parameter.
	 *  e.g. AbxCommerce.refund("1481165226",list,1.0);
	 * 
	 * The event time can be given as a user-defined timestamp.
	 * e.g. AbxCommerce.refund("1481165226",list,1.0,1438701507560L);</pre>
	 * 
	 * @param orderID String
	 * @param productModelList List<AdBrixRm.CommerceProductModel>
	 * @param penaltyAmount double
	 */
	public static void refund(String orderID, List<AdBrixRm.CommerceProductModel> productModelList, double penaltyAmount){
		AbxCommerce.refund(orderID, productModelList, penaltyAmount, (AdBrixRm.AttrModel) null, System.currentTimeMillis());
	}
	
	/**
	 * See to {@link #refund(String, List, double)}
	 * You can insert the specified timestamp.
	 * 
	 * @param orderID String
	 * @param productModelList List<AdBrixRm.CommerceProductModel>
	 * @param penaltyAmount double
	 * @param eventTime (long) Unix Timestamp
	 */
	public static void refund(String orderID, List<AdBrixRm.CommerceProductModel> productModelList, double penaltyAmount, long eventTime){
		AbxCommerce.refund(orderID, productModelList, penaltyAmount, (AdBrixRm.AttrModel) null, eventTime);
	}
	
	/**
	 * See to {@link #refund(String, List, double)}
	 * You can insert attribute data into a commerce event model.
	 * 
	 * @param orderID String
	 * @param productModelList List<AdBrixRm.CommerceProductModel>
	 * @param penaltyAmount double
	 * @param commerceExtraAttributes (deprecated) JSONObject
	 */
	@Deprecated
	public static void refund(String orderID, List<AdBrixRm.CommerceProductModel> productModelList, double penaltyAmount, JSONObject commerceExtraAttributes){
		AbxCommerce.refund(orderID, productModelList, penaltyAmount, commerceExtraAttributes, System.currentTimeMillis());
	}

	public static void refund(String orderID, List<AdBrixRm.CommerceProductModel> productModelList, double penaltyAmount, AdBrixRm.AttrModel commerceExtraAttributes){
		AbxCommerce.refund(orderID, productModelList, penaltyAmount, commerceExtraAttributes, System.currentTimeMillis());
	}
	
	/**
	 * See to {@link #refund(String, List, double)}
	 * You can insert attribute data and the specified timestamp into a commerce event model.
	 * 
	 * @param orderID String
	 * @param productModelList List<AdBrixRm.CommerceProductModel>
	 * @param penaltyAmount double
	 * @param commerceExtraAttributes (deprecated) JSONObject
	 * @param eventTime (long) Unix Timestamp
	 */
	@Deprecated
	public static void refund(String orderID, List<AdBrixRm.CommerceProductModel> productModelList, double penaltyAmount, JSONObject commerceExtraAttributes, long eventTime){
		if(AbxController.getInstance().isGdprForgetMe()) {
			return;
		}

		if(AbxController.getInstance().paused){
			return;
		}

		// A null or empty product list ends the call here, before filtering, so no refund event is
		// sent.
		if (productModelList == null || productModelList.isEmpty()) {
			Log.i("Adbrix_QA", "refund: product list is null or empty >> Invalid parameter");
			return;
		}

		commerceExtraAttributes =  AbxController.getInstance().filterCustomProperties(commerceExtraAttributes, "refund", null);

		JSONObject attributes = AdBrixUtils.cloneJSONObject(AbxController.getInstance().getContext(), commerceExtraAttributes);
		attributes = (attributes != null) ? attributes : new JSONObject();

		try {
			attributes.put("abx:order_id", AdBrixUtils.nullToJsonNull(orderID));
			// org.json refuses NaN and infinite doubles, so such a penalty is left out of the
			// event rather than stopping it.
			attributes.put("abx:penalty_charge", penaltyAmount);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {

			AbxController.getInstance().trackEvent(new AbxEvent("refund", 
					AdBrixUtils.buildItemsJson(
							AdBrixUtils.buildProductItemsJson(productModelList),
							AdBrixUtils.encodeValueTypes(attributes, KeyFixType.SUFFIX)), 
					eventTime,
					EventCategory.ABX_COMMERCE));
		} catch (Exception e) {
		}

	}

	/**
	 * Full AttrModel form of refund. It writes the order id and penalty charge to the attributes.
	 */
	public static void refund(String orderID, List<AdBrixRm.CommerceProductModel> productModelList, double penaltyAmount, AdBrixRm.AttrModel commerceExtraAttributes, long eventTime) {
		if(AbxController.getInstance().isPaused()){
			return;
		}

		// A null or empty product list ends the call before any attributes are built, and no refund
		// event is sent.
		if (productModelList == null || productModelList.isEmpty()) {
			Log.i("Adbrix_QA", "refund: product list is null or empty >> Invalid parameter");
			return;
		}

		AdBrixRm.AttrModel localCommerceExtraAttributes;
		if(commerceExtraAttributes == null){
			localCommerceExtraAttributes = new AdBrixRm.AttrModel();
		}else{
			localCommerceExtraAttributes = commerceExtraAttributes;
		}

		JSONObject attr = AbxController.getInstance().filterCustomProperties(localCommerceExtraAttributes.toJSONObject(), "refund", null);
		JSONObject attributes = AdBrixUtils.cloneJSONObject(AbxController.getInstance().getContext(), attr);
		attributes = (attributes != null) ? attributes : new JSONObject();

		try {
			attributes.put("abx:order_id", AdBrixUtils.nullToJsonNull(orderID));
			// A NaN or infinite penalty makes this put throw. The event is still sent, with
			// abx:order_id but no abx:penalty_charge.
			attributes.put("abx:penalty_charge", penaltyAmount);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {

			AbxController.getInstance().trackEvent(new AbxEvent("refund",
					AdBrixUtils.buildItemsJson(
							AdBrixUtils.buildProductItemsJson(productModelList),
							AdBrixUtils.encodeValueTypes(attributes, KeyFixType.SUFFIX)),
					eventTime,
					EventCategory.ABX_COMMERCE));
		} catch (Exception e) {
		}
	}
	
	/**<pre>
	 * This function records the search term entered by the user in the search window along with the products found.
	 *   
	 * You can also input a list of search results.
	 *   e.g. AbxCommerce.search("apple",list);
	 *   
	 * This commerce event logs the current time as the event time in case of calling this event function without a timestamp(long) parameter.
	 *   
	 * The event time can be given as a user-defined timestamp.
	 * 	 e.g. AbxCommerce.search("apple",list,1438701507560L);</pre>
	 *   
	 * @param keyword String
	 * @param resultProductModelList List<AdBrixRm.CommerceProductModel>
	 */
	public static void search(String keyword, List<AdBrixRm.CommerceProductModel> resultProductModelList){
		AbxCommerce.search(keyword, resultProductModelList, (AdBrixRm.AttrModel) null, System.currentTimeMillis());
	}
	
	/**
	 * See to {@link #search(String, List)}
	 * You can insert the specified timestamp.
	 * 
	 * @param keyword String
	 * @param resultProductModelList List<AdBrixRm.CommerceProductModel>
	 * @param eventTime (long) Unix Timestamp
	 */
	public static void search(String keyword, List<AdBrixRm.CommerceProductModel> resultProductModelList, long eventTime){
		AbxCommerce.search(keyword, resultProductModelList, (AdBrixRm.AttrModel) null, eventTime);
	}
	
	/**
	 * See to {@link #search(String, List)}
	 * You can insert attribute data into a commerce event model.
	 * 
	 * @param keyword String
	 * @param resultProductModelList List<AdBrixRm.CommerceProductModel>
	 * @param commerceExtraAttributes (deprecated) JSONObject
	 */
	@Deprecated
	public static void search(String keyword, List<AdBrixRm.CommerceProductModel> resultProductModelList, JSONObject commerceExtraAttributes){
		AbxCommerce.search(keyword, resultProductModelList, commerceExtraAttributes, System.currentTimeMillis());
	}

	public static void search(String keyword, List<AdBrixRm.CommerceProductModel> resultProductModelList, AdBrixRm.AttrModel commerceExtraAttributes){
		AbxCommerce.search(keyword, resultProductModelList, commerceExtraAttributes, System.currentTimeMillis());
	}
	
	/**
	 * See to {@link #search(String, List)}
	 * You can insert attribute data and the specified timestamp into a commerce event model.
	 * 
	 * @param keyword String
	 * @param resultProductModelList List<AdBrixRm.CommerceProductModel>
	 * @param commerceExtraAttributes (deprecated) JSONObject
	 * @param eventTime (long) Unix Timestamp
	 */
	@Deprecated
	public static void search(String keyword, List<AdBrixRm.CommerceProductModel> resultProductModelList, JSONObject commerceExtraAttributes, long eventTime){
		if(AbxController.getInstance().isGdprForgetMe()) {
			return;
		}

		if(AbxController.getInstance().paused){
			return;
		}

		// A null or empty keyword ends the call here, before filterCustomProperties runs.
		if (AdBrixUtils.isNullOrEmpty(keyword)) {
			Log.i("Adbrix_QA", "search: keyword is null or empty >> Invalid parameter");
			return;
		}

		commerceExtraAttributes =  AbxController.getInstance().filterCustomProperties(commerceExtraAttributes, "search", null);

		JSONObject attributes = AdBrixUtils.cloneJSONObject(AbxController.getInstance().getContext(), commerceExtraAttributes);
		attributes = (attributes != null) ? attributes : new JSONObject();

		try {
			attributes.put("abx:keyword", AdBrixUtils.nullToJsonNull(keyword));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			AbxController.getInstance().trackEvent(new AbxEvent("search", 
					AdBrixUtils.buildItemsJson(
							AdBrixUtils.buildProductItemsJson(resultProductModelList),
							AdBrixUtils.encodeValueTypes(attributes, KeyFixType.SUFFIX)), 
					eventTime,
					EventCategory.ABX_COMMERCE));
		} catch (Exception e) {
		}
	}

	/**
	 * Full AttrModel form of search. The keyword is required, and the result list is optional.
	 */
	public static void search(String keyword, List<AdBrixRm.CommerceProductModel> resultProductModelList, AdBrixRm.AttrModel commerceExtraAttributes, long eventTime) {
		if(AbxController.getInstance().isPaused()){
			return;
		}

		// A null or empty keyword stops the call before any filtering, so a search event always
		// carries abx:keyword.
		if (AdBrixUtils.isNullOrEmpty(keyword)) {
			Log.i("Adbrix_QA", "search: keyword is null or empty >> Invalid parameter");
			return;
		}

		AdBrixRm.AttrModel localCommerceExtraAttributes;
		if(commerceExtraAttributes == null){
			localCommerceExtraAttributes = new AdBrixRm.AttrModel();
		}else{
			localCommerceExtraAttributes = commerceExtraAttributes;
		}

		JSONObject attr = AbxController.getInstance().filterCustomProperties(localCommerceExtraAttributes.toJSONObject(), "search", null);
		JSONObject attributes = AdBrixUtils.cloneJSONObject(AbxController.getInstance().getContext(), attr);
		attributes = (attributes != null) ? attributes : new JSONObject();

		try {
			attributes.put("abx:keyword", AdBrixUtils.nullToJsonNull(keyword));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// There is no check on the result list. A search with no results is still sent.
		try {
			AbxController.getInstance().trackEvent(new AbxEvent("search",
					AdBrixUtils.buildItemsJson(
							AdBrixUtils.buildProductItemsJson(resultProductModelList),
							AdBrixUtils.encodeValueTypes(attributes, KeyFixType.SUFFIX)),
					eventTime,
					EventCategory.ABX_COMMERCE));
		} catch (Exception e) {
		}
	}
	
	/**<pre>
	 * This function records information about a product when a user shares it, together with the sharing channel.
	 * 
	 * Transfer product information through AdBrixRm.CommerceProductModel objects
	 * 
	 *   e.g. AbxCommerce.share(AdBrixRm.CommerceSharingChannel.TWITTER,model);
	 * 
	 * This commerce event logs the current time as the event time in case of calling this event function without a timestamp(long) parameter.
	 * 
	 * The event time can be given as a user-defined timestamp.
	 * 
	 *   e.g. AbxCommerce.share(AdBrixRm.CommerceSharingChannel.TWITTER,model,1438701507560L);</pre>
	 * 
	 * @param sharingChannelName
	 * @param productModel
	 */
	public static void share(AdBrixRm.CommerceSharingChannel sharingChannelName, AdBrixRm.CommerceProductModel productModel){
		AbxCommerce.share(sharingChannelName, productModel, (AdBrixRm.AttrModel) null, System.currentTimeMillis());
	}
	
	/**
	 * See to {@link #share(AdBrixRm.CommerceSharingChannel, AdBrixRm.CommerceProductModel)}
	 * You can insert the specified timestamp.
	 * 
	 * @param sharingChannelName
	 * @param productModel
	 * @param eventTime (long) Unix Timestamp
	 */
	public static void share(AdBrixRm.CommerceSharingChannel sharingChannelName, AdBrixRm.CommerceProductModel productModel, long eventTime){
		AbxCommerce.share(sharingChannelName, productModel, (AdBrixRm.AttrModel) null, eventTime);
	}
	
	/**
	 * See to {@link #share(AdBrixRm.CommerceSharingChannel, AdBrixRm.CommerceProductModel)}
	 * You can insert attribute data into a commerce event model.
	 * 
	 * @param sharingChannelName
	 * @param productModel
	 * @param commerceExtraAttributes (deprecated) JSONObject
	 */
	@Deprecated
	public static void share(AdBrixRm.CommerceSharingChannel sharingChannelName, AdBrixRm.CommerceProductModel productModel, JSONObject commerceExtraAttributes){
		AbxCommerce.share(sharingChannelName, productModel, commerceExtraAttributes, System.currentTimeMillis());
	}

	public static void share(AdBrixRm.CommerceSharingChannel sharingChannelName, AdBrixRm.CommerceProductModel productModel, AdBrixRm.AttrModel commerceExtraAttributes){
		AbxCommerce.share(sharingChannelName, productModel, commerceExtraAttributes, System.currentTimeMillis());
	}
	
	/**
	 * See to {@link #share(AdBrixRm.CommerceSharingChannel, AdBrixRm.CommerceProductModel)}
	 * You can insert attribute data and the specified timestamp into a commerce event model.
	 * 
	 * @param sharingChannelName
	 * @param productModel
	 * @param commerceExtraAttributes (deprecated) JSONObject
	 * @param eventTime (long) Unix Timestamp
	 */
	@Deprecated
	public static void share(AdBrixRm.CommerceSharingChannel sharingChannelName, AdBrixRm.CommerceProductModel productModel, JSONObject commerceExtraAttributes, long eventTime){
		if(AbxController.getInstance().isGdprForgetMe()) {
			return;
		}

		if(AbxController.getInstance().paused){
			return;
		}

		// The channel and the product are both required. Either being null logs and returns, and
		// nothing is sent.
		if (sharingChannelName == null) {
			Log.i("Adbrix_QA", "share: sharingChannel is null or empty >> Invalid parameter");
			return;
		}

		if (productModel == null) {
			Log.i("Adbrix_QA", "share: product is null or empty >> Invalid parameter");
			return;
		}

		commerceExtraAttributes =  AbxController.getInstance().filterCustomProperties(commerceExtraAttributes, "share", null);

		JSONObject attributes = AdBrixUtils.cloneJSONObject(AbxController.getInstance().getContext(), commerceExtraAttributes);
		attributes = (attributes != null) ? attributes : new JSONObject();

		try {
			// The channel goes into abx:sharing_channel as its toString() text.
			attributes.put("abx:sharing_channel", AdBrixUtils.nullToJsonNull(sharingChannelName.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The same one-element wrapping as in the AttrModel overload, so share always carries
		// exactly one item.
		List<AdBrixRm.CommerceProductModel> list = new ArrayList<AdBrixRm.CommerceProductModel>();
		list.add(productModel);

		try {
			AbxController.getInstance().trackEvent(
					new AbxEvent("share", 
							AdBrixUtils.buildItemsJson(
									AdBrixUtils.buildProductItemsJson(list),
									AdBrixUtils.encodeValueTypes(attributes, KeyFixType.SUFFIX)), 
							eventTime, 
							EventCategory.ABX_COMMERCE));

		} catch (Exception e) {
		}
	}

	/**
	 * Full AttrModel form of share. The channel and the product are both required.
	 */
	public static void share(AdBrixRm.CommerceSharingChannel sharingChannelName, AdBrixRm.CommerceProductModel productModel, AdBrixRm.AttrModel commerceExtraAttributes, long eventTime) {
		if(AbxController.getInstance().isPaused()){
			return;
		}

		// Both argument checks run before any attributes are built. The channel check also means
		// toString() below is never called on null.
		if (sharingChannelName == null) {
			Log.i("Adbrix_QA", "share: sharingChannel is null or empty >> Invalid parameter");
			return;
		}

		if (productModel == null) {
			Log.i("Adbrix_QA", "share: product is null or empty >> Invalid parameter");
			return;
		}

		AdBrixRm.AttrModel localCommerceExtraAttributes;
		if(commerceExtraAttributes == null){
			localCommerceExtraAttributes = new AdBrixRm.AttrModel();
		}else{
			localCommerceExtraAttributes = commerceExtraAttributes;
		}

		JSONObject attr = AbxController.getInstance().filterCustomProperties(localCommerceExtraAttributes.toJSONObject(), "share", null);
		JSONObject attributes = AdBrixUtils.cloneJSONObject(AbxController.getInstance().getContext(), attr);
		attributes = (attributes != null) ? attributes : new JSONObject();

		try {
			// The channel is recorded as the text its toString() returns.
			attributes.put("abx:sharing_channel", AdBrixUtils.nullToJsonNull(sharingChannelName.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The single product is wrapped in a one-element list because buildProductItemsJson takes
		// a list.
		List<AdBrixRm.CommerceProductModel> list = new ArrayList<AdBrixRm.CommerceProductModel>();
		list.add(productModel);

		// An exception in building or tracking the event is swallowed, and the event is not sent.
		try {
			AbxController.getInstance().trackEvent(
					new AbxEvent("share",
							AdBrixUtils.buildItemsJson(
									AdBrixUtils.buildProductItemsJson(list),
									AdBrixUtils.encodeValueTypes(attributes, KeyFixType.SUFFIX)),
							eventTime,
							EventCategory.ABX_COMMERCE));

		} catch (Exception e) {
		}
	}
	
	/**<pre>
	 * This function records when a user views a product list.
	 * 
	 *   e.g. AbxCommerce.listView(list);
	 *   
	 * This commerce event logs the current time as the event time in case of calling this event function without a timestamp(long) parameter.
	 * 
	 * The event time can be given as a user-defined timestamp.
	 * 
	 *   e.g. AbxCommerce.listView(list,1438701507560L);</pre>
	 * 
	 * @param list List<AdBrixRm.CommerceProductModel>
	 */
	public static void listView (List<AdBrixRm.CommerceProductModel> list)
	{
		AbxCommerce.listView(list, (AdBrixRm.AttrModel) null, System.currentTimeMillis());
	}
	
	/**
	 * See to {@link #listView(List)}
	 * You can insert the specified timestamp.
	 * 
	 * @param list List<AdBrixRm.CommerceProductModel>
	 * @param eventTime (long) Unix Timestamp
	 */
	public static void listView (List<AdBrixRm.CommerceProductModel> list, long eventTime)
	{
		AbxCommerce.listView(list, (AdBrixRm.AttrModel) null, eventTime);
	}
	
	/**
	 * See to {@link #listView(List)}
	 * You can insert attribute data into a commerce event model.
	 * 
	 * @param list List<AdBrixRm.CommerceProductModel>
	 * @param commerceExtraAttributes (deprecated) JSONObject
	 */
	@Deprecated
	public static void listView (List<AdBrixRm.CommerceProductModel> list, JSONObject commerceExtraAttributes)
	{
		AbxCommerce.listView(list, commerceExtraAttributes, System.currentTimeMillis());
	}

	public static void listView (List<AdBrixRm.CommerceProductModel> list, AdBrixRm.AttrModel commerceExtraAttributes)
	{
		AbxCommerce.listView(list, commerceExtraAttributes, System.currentTimeMillis());
	}
	
	/**
	 * See to {@link #listView(List)}
	 * You can insert attribute data and the specified timestamp into a commerce event model.
	 * 
	 * @param list List<AdBrixRm.CommerceProductModel>
	 * @param commerceExtraAttributes (deprecated) JSONObject
	 * @param eventTime (long) Unix Timestamp
	 */
	@Deprecated
	public static void listView (List<AdBrixRm.CommerceProductModel> 
	list, JSONObject commerceExtraAttributes, long eventTime)
	{
		if(AbxController.getInstance().isGdprForgetMe()) {
			return;
		}

		if(AbxController.getInstance().paused){
			return;
		}

		commerceExtraAttributes =  AbxController.getInstance().filterCustomProperties(commerceExtraAttributes, "listView", null);

		JSONObject attributes = AdBrixUtils.cloneJSONObject(AbxController.getInstance().getContext(), commerceExtraAttributes);
		attributes = (attributes != null) ? attributes : new JSONObject();

		// The list is not validated, so list_view is sent whatever the list holds.
		try {
			AbxController.getInstance().trackEvent(
					new AbxEvent("list_view", 
							AdBrixUtils.buildItemsJson(
									AdBrixUtils.buildProductItemsJson(list), 
									AdBrixUtils.encodeValueTypes(attributes, KeyFixType.SUFFIX)), 
							eventTime, 
							EventCategory.ABX_COMMERCE));

		} catch (Exception e) {
		}
	}

	/**
	 * Full AttrModel form of listView. It has no argument checks.
	 */
	public static void listView (List<AdBrixRm.CommerceProductModel> list, AdBrixRm.AttrModel commerceExtraAttributes, long eventTime)
	{
		if(AbxController.getInstance().isPaused()){
			return;
		}

		AdBrixRm.AttrModel localCommerceExtraAttributes;
		if(commerceExtraAttributes == null){
			localCommerceExtraAttributes = new AdBrixRm.AttrModel();
		}else{
			localCommerceExtraAttributes = commerceExtraAttributes;
		}

		JSONObject attr = AbxController.getInstance().filterCustomProperties(localCommerceExtraAttributes.toJSONObject(), "listView", null);
		JSONObject attributes = AdBrixUtils.cloneJSONObject(AbxController.getInstance().getContext(), attr);
		attributes = (attributes != null) ? attributes : new JSONObject();

		// There is no check on list here. A null or empty list is handed to buildProductItemsJson
		// unchanged, and list_view is sent anyway.
		try {
			AbxController.getInstance().trackEvent(
					new AbxEvent("list_view",
							AdBrixUtils.buildItemsJson(
									AdBrixUtils.buildProductItemsJson(list),
									AdBrixUtils.encodeValueTypes(attributes, KeyFixType.SUFFIX)),
							eventTime,
							EventCategory.ABX_COMMERCE));

		} catch (Exception e) {
		}
	}
	
	/**<pre>
	 * This function records information of products included in a shopping cart when user arrives at their cart page. 
	 *
	 * Transfer product information through a list of AdBrixRm.CommerceProductModel objects
	 * 
	 *   e.g. AbxCommerce.cartView(list);
	 * 
	 * This commerce event logs the current time as the event time in case of calling this event function without a timestamp(long) parameter.
	 * 
	 * The event time can be given as a user-defined timestamp.
	 * 
	 *   e.g. AbxCommerce.cartView(list,1438701507560L);</pre>
	 * 
	 * @param list List<AdBrixRm.CommerceProductModel>
	 */
	public static void cartView (List<AdBrixRm.CommerceProductModel> list)
	{
		AbxCommerce.cartView(list, (AdBrixRm.AttrModel) null, System.currentTimeMillis());
	}
	
	/**
	 * See to {@link #cartView(List)}
	 * You can insert the specified timestamp.
	 * 
	 * @param list List<AdBrixRm.CommerceProductModel>
	 * @param eventTime (long) Unix Timestamp
	 */
	public static void cartView (List<AdBrixRm.CommerceProductModel> list, long eventTime)
	{
		AbxCommerce.cartView(list, (AdBrixRm.AttrModel) null, eventTime);
	}
	
	/**
	 * See to {@link #cartView(List)}
	 * You can insert attribute data into a commerce event model.
	 * 
	 * @param list List<AdBrixRm.CommerceProductModel>
	 * @param commerceExtraAttributes (deprecated) JSONObject
	 */
	@Deprecated
	public static void cartView (List<AdBrixRm.CommerceProductModel> list, JSONObject commerceExtraAttributes)
	{
		AbxCommerce.cartView(list, commerceExtraAttributes, System.currentTimeMillis());
	}

	public static void cartView (List<AdBrixRm.CommerceProductModel> list, AdBrixRm.AttrModel commerceExtraAttributes)
	{
		AbxCommerce.cartView(list, commerceExtraAttributes, System.currentTimeMillis());
	}
	
	/**
	 * See to {@link #cartView(List)}
	 * You can insert attribute data and the specified timestamp into a commerce event model.
	 * 
	 * @param list List<AdBrixRm.CommerceProductModel>
	 * @param commerceExtraAttributes (deprecated) JSONObject
	 * @param eventTime (long) Unix Timestamp
	 */
	@Deprecated
	public static void cartView (List<AdBrixRm.CommerceProductModel> list, JSONObject commerceExtraAttributes, long eventTime)
	{
		if(AbxController.getInstance().isGdprForgetMe()) {
			return;
		}

		if(AbxController.getInstance().paused){
			return;
		}

		commerceExtraAttributes =  AbxController.getInstance().filterCustomProperties(commerceExtraAttributes, "cartView", null);

		JSONObject attributes = AdBrixUtils.cloneJSONObject(AbxController.getInstance().getContext(), commerceExtraAttributes);
		attributes = (attributes != null) ? attributes : new JSONObject();

		// There is no list check. Any list, including null or empty, goes straight to
		// buildProductItemsJson.
		try {
			AbxController.getInstance().trackEvent(
					new AbxEvent("cart_view", 
							AdBrixUtils.buildItemsJson(
									AdBrixUtils.buildProductItemsJson(list), 
									AdBrixUtils.encodeValueTypes(attributes, KeyFixType.SUFFIX)), 
							eventTime, 
							EventCategory.ABX_COMMERCE));

		} catch (Exception e) {
		}
	}

	/**
	 * Full AttrModel form of cartView. It has no argument checks.
	 */
	public static void cartView (List<AdBrixRm.CommerceProductModel> list, AdBrixRm.AttrModel commerceExtraAttributes, long eventTime)
	{
		if(AbxController.getInstance().isPaused()){
			return;
		}

		AdBrixRm.AttrModel localCommerceExtraAttributes;
		if(commerceExtraAttributes == null){
			localCommerceExtraAttributes = new AdBrixRm.AttrModel();
		}else{
			localCommerceExtraAttributes = commerceExtraAttributes;
		}

		JSONObject attr = AbxController.getInstance().filterCustomProperties(localCommerceExtraAttributes.toJSONObject(), "cartView", null);
		JSONObject attributes = AdBrixUtils.cloneJSONObject(AbxController.getInstance().getContext(), attr);
		attributes = (attributes != null) ? attributes : new JSONObject();

		// cart_view is sent without checking the list, which is passed to buildProductItemsJson as
		// given.
		try {
			AbxController.getInstance().trackEvent(
					new AbxEvent("cart_view",
							AdBrixUtils.buildItemsJson(
									AdBrixUtils.buildProductItemsJson(list),
									AdBrixUtils.encodeValueTypes(attributes, KeyFixType.SUFFIX)),
							eventTime,
							EventCategory.ABX_COMMERCE));
		} catch (Exception e) {
		}
	}
	
	/**<pre>
	 * This function records when a user adds payment information to a user account.
	 *   
	 * This commerce event logs the current time as the event time in case of calling this event function without a timestamp(long) parameter.
	 * 
	 *   e.g. AbxCommerce.paymentInfoAdded();</pre>
	 */
	public static void paymentInfoAdded(){
		AbxCommerce.paymentInfoAdded((AdBrixRm.AttrModel) null, System.currentTimeMillis());
	}
	
	/**
	 * See to {@link #paymentInfoAdded()}
	 * You can insert attribute data into a commerce event model.
	 * 
	 * @param commerceExtraAttributes (deprecated) JSONObject
	 */
	@Deprecated
	public static void paymentInfoAdded(JSONObject commerceExtraAttributes){
		if(AbxController.getInstance().isGdprForgetMe()) {
			return;
		}

		if(AbxController.getInstance().paused){
			return;
		}

		// Pause and GDPR are checked here, and checked again by the two-argument overload this
		// calls.
		AbxCommerce.paymentInfoAdded(commerceExtraAttributes, System.currentTimeMillis());
	}

	public static void paymentInfoAdded(AdBrixRm.AttrModel commerceExtraAttributes){
		if(AbxController.getInstance().isPaused()){
			return;
		}

		// isPaused() is checked here and again in the overload this calls.
		AbxCommerce.paymentInfoAdded(commerceExtraAttributes, System.currentTimeMillis());
	}
	
	/**
	 * See to {@link #paymentInfoAdded()}
	 * You can insert attribute data and the specified timestamp into a commerce event model.
	 * 
	 * @param commerceExtraAttributes (deprecated) JSONObject
	 * @param eventTime (long) Unix Timestamp
	 */
	@Deprecated
	public static void paymentInfoAdded(JSONObject commerceExtraAttributes, long eventTime){
		if(AbxController.getInstance().isGdprForgetMe()) {
			return;
		}

		if(AbxController.getInstance().paused){
			return;
		}

		commerceExtraAttributes =  AbxController.getInstance().filterCustomProperties(commerceExtraAttributes, "paymentInfoAdded", null);

		JSONObject attributes = AdBrixUtils.cloneJSONObject(AbxController.getInstance().getContext(), commerceExtraAttributes);
		attributes = AdBrixUtils.encodeValueTypes(attributes, KeyFixType.SUFFIX);

		JSONArray items = null;			

		JSONObject extraData = AdBrixUtils.buildItemsJson(items, attributes);

		AbxController.getInstance().trackEvent(
				new AbxEvent("paymentinfo_added", 
						extraData, 
						eventTime, 
						EventCategory.ABX_COMMERCE));
	}

	/**
	 * Full AttrModel form of paymentInfoAdded. It sends paymentinfo_added with no items.
	 */
	public static void paymentInfoAdded(AdBrixRm.AttrModel commerceExtraAttributes, long eventTime){
		if(AbxController.getInstance().isPaused()){
			return;
		}

		AdBrixRm.AttrModel localCommerceExtraAttributes;
		if(commerceExtraAttributes == null){
			localCommerceExtraAttributes = new AdBrixRm.AttrModel();
		}else{
			localCommerceExtraAttributes = commerceExtraAttributes;
		}

		JSONObject attr = AbxController.getInstance().filterCustomProperties(localCommerceExtraAttributes.toJSONObject(), "paymentInfoAdded", null);
		JSONObject attributes = AdBrixUtils.cloneJSONObject(AbxController.getInstance().getContext(), attr);
		attributes = AdBrixUtils.encodeValueTypes(attributes, KeyFixType.SUFFIX);

		// paymentinfo_added carries no products, so the item list is null.
		JSONArray items = null;

		JSONObject extraData = AdBrixUtils.buildItemsJson(items, attributes);

		AbxController.getInstance().trackEvent(
				new AbxEvent("paymentinfo_added",
						extraData,
						eventTime,
						EventCategory.ABX_COMMERCE));
	}
}
