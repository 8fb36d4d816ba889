package com.igaworks.v2.abxExtensionApi;

import android.util.Log;

import com.igaworks.v2.core.AbxController;
import com.igaworks.v2.core.AdBrixRm;
import com.igaworks.v2.core.eventbus.event.AbxEvent;
import com.igaworks.v2.core.crypto.AdBrixUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * adbrix에서 미리 정해놓은 common event에 대해 쉽게 사용할 수 있도록 Wrapping
 */
public class AbxCommon {
    /**
     * purchase 이벤트를 전송한다.
     *
     * @param orderID           Required : 해당 결제건의 고유한 id
     * @param purchaseList      Required : 결제 정보 목록 : 결제 정보를 생성하기 위해 CommerceProductModel 입력
     * @param discount          Required : 해당 주문건의 할인금액
     * @param delivery_charge   Required : 해당 주문건의 배송비용
     * @param paymentMethodEnum Required : 결제수단
     */
    public static void purchase(String orderID,
                                List<AdBrixRm.CommerceProductModel> purchaseList,
                                double discount, double delivery_charge,
                                AdBrixRm.CommercePaymentMethod paymentMethodEnum) {
        // The cast is required. A bare null would match both the CommonProperties.Purchase
        // overload and the deprecated JSONObject overload, so the call would not compile. The
        // event gets the current time and an order_sales of 0.
        purchase(orderID, purchaseList, discount, delivery_charge, paymentMethodEnum, (AdBrixRm.CommonProperties.Purchase)null);

    }

    /**
     * purchase 이벤트를 전송한다.
     *
     * @param orderID           Required : 해당 결제건의 고유한 id
     * @param purchaseList      Required : 결제 정보 목록 : 결제 정보를 생성하기 위해 CommerceProductModel 입력
     * @param discount          Required : 해당 주문건의 할인금액
     * @param delivery_charge   Required : 해당 주문건의 배송비용
     * @param paymentMethodEnum Required : 결제수단
     * @param timestamp         Required : 해당 액션이 일어난 시간
     */
    public static void purchase(String orderID,
                                List<AdBrixRm.CommerceProductModel> purchaseList,
                                double discount, double delivery_charge,
                                AdBrixRm.CommercePaymentMethod paymentMethodEnum, long timestamp) {
        // The cast picks the CommonProperties.Purchase form over the deprecated JSONObject form,
        // since a bare null would be ambiguous. order_sales is sent as 0.
        purchase(orderID, purchaseList, discount, delivery_charge, paymentMethodEnum, (AdBrixRm.CommonProperties.Purchase)null, timestamp);
    }

    /**
     * purchase 이벤트를 전송한다.
     *
     * @param orderID                Required : 해당 결제건의 고유한 id
     * @param purchaseList           Required : 결제 정보 목록 : 결제 정보를 생성하기 위해 CommerceProductModel 입력
     * @param discount               Required : 해당 주문건의 할인금액
     * @param delivery_charge        Required : 해당 주문건의 배송비용
     * @param paymentMethodEnum      Required : 결제수단
     * @param commerceExtraAttributes Optional : 추가 속성
     */
    public static void purchase(String orderID,
                                List<AdBrixRm.CommerceProductModel> purchaseList,
                                double discount, double delivery_charge,
                                AdBrixRm.CommercePaymentMethod paymentMethodEnum,
                                AdBrixRm.CommonProperties.Purchase commerceExtraAttributes) {
        // 0L widens to the double payout parameter, so this goes to the payout overload and
        // order_sales is sent as 0. The timestamp is the wall-clock time in milliseconds when this
        // call runs.
        purchase(orderID, purchaseList, 0L, discount, delivery_charge, paymentMethodEnum, commerceExtraAttributes, System.currentTimeMillis());
    }

    /**
     * purchase 이벤트를 전송한다.
     *
     * @param orderID                Required : 해당 결제건의 고유한 id
     * @param purchaseList           Required : 결제 정보 목록 : 결제 정보를 생성하기 위해 CommerceProductModel 입력
     * @param discount               Required : 해당 주문건의 할인금액
     * @param delivery_charge        Required : 해당 주문건의 배송비용
     * @param paymentMethodEnum      Required : 결제수단
     * @param commerceExtraAttributes Optional : 추가 속성
     * @param timestamp              Required : 해당 액션이 일어난 시간
     */
    public static void purchase(String orderID,
                                List<AdBrixRm.CommerceProductModel> purchaseList,
                                double discount, double delivery_charge,
                                AdBrixRm.CommercePaymentMethod paymentMethodEnum,
                                AdBrixRm.CommonProperties.Purchase commerceExtraAttributes,
                                long timestamp) {
        // While paused the call returns before any argument check, so invalid arguments are
        // neither logged nor sent.
        if (AbxController.getInstance().isPaused()) {
            return;
        }
        // A null or empty list ends the call with only a log line under the "Adbrix_QA" tag, and no
        // event is queued.
        if (purchaseList == null || purchaseList.isEmpty()) {
            Log.i("Adbrix_QA", "purchase: purchaseList is null or empty >> Invalid parameter");
            return;
        }
        // A default object lets toJSONObject run below, which is what makes the extra attributes
        // optional.
        if (commerceExtraAttributes == null) {
            commerceExtraAttributes = new AdBrixRm.CommonProperties.Purchase();
        }

        JSONObject mExtraProps = AbxController.getInstance().filterCustomProperties(commerceExtraAttributes.toJSONObject(),
                "purchase", null);

        JSONObject mExtraProps_SuffixTyped = AdBrixUtils.cloneJSONObject(AbxController.getInstance().getContext(), mExtraProps);

        // Falls back to an empty object so the abx: keys below always have a target.
        if(mExtraProps_SuffixTyped == null) {
            mExtraProps_SuffixTyped = new JSONObject();
        }

        // These keys are put after the filtered custom properties. A custom property with the same
        // name is replaced by the value given here.
        try {
            mExtraProps_SuffixTyped.put("abx:order_id", AdBrixUtils.nullToJsonNull(orderID));
            mExtraProps_SuffixTyped.put("abx:discount", discount);
            mExtraProps_SuffixTyped.put("abx:delivery_charge", delivery_charge);
            // paymentMethodEnum must not be null. toString runs before nullToJsonNull, and the
            // resulting NullPointerException is not a JSONException, so it leaves this method.
            mExtraProps_SuffixTyped.put("abx:payment_method", AdBrixUtils.nullToJsonNull(paymentMethodEnum.toString()));
            // This overload takes no payout, so order_sales is always 0.
            mExtraProps_SuffixTyped.put("abx:order_sales", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Any failure while building or queuing the event is discarded without a log, so the
        // purchase is dropped silently.
        try {
            // The product list and the typed order properties are merged by buildItemsJson into
            // the one payload of the "purchase" event.
            AbxEvent abxevt = new AbxEvent(
                    "purchase",
                    AdBrixUtils.buildItemsJson(AdBrixUtils.buildPurchaseItemsJson(purchaseList),
                            AdBrixUtils.encodeValueTypes(mExtraProps_SuffixTyped, AdBrixUtils.KeyFixType.SUFFIX)), timestamp, AbxEvent.EventCategory.ABX_COMMON);
            AbxController.getInstance().trackEvent(abxevt);
        } catch (Exception e) {}
    }

    /**
     * purchase 이벤트를 전송한다.
     *
     * @param orderID                Required : 해당 결제건의 고유한 id
     * @param purchaseList           Required : 결제 정보 목록 : 결제 정보를 생성하기 위해 CommerceProductModel 입력
     * @deprecated commerceExtraAttributes는 AdBrixRm.CommonProperties.Purchase로 전달한다.
     */
    @Deprecated
    public static void purchase(String orderID,
                                List<AdBrixRm.CommerceProductModel> purchaseList,
                                double discount, double delivery_charge,
                                AdBrixRm.CommercePaymentMethod paymentMethodEnum,
                                JSONObject commerceExtraAttributes) {
        // Goes to the deprecated JSONObject overload with the current time, and order_sales is
        // sent as 0.
        purchase(orderID, purchaseList, discount, delivery_charge, paymentMethodEnum, commerceExtraAttributes, System.currentTimeMillis());
    }

    /**
     * purchase 이벤트를 전송한다.
     *
     * @param orderID                Required : 해당 결제건의 고유한 id
     * @param purchaseList           Required : 결제 정보 목록 : 결제 정보를 생성하기 위해 CommerceProductModel 입력
     * @deprecated commerceExtraAttributes는 AdBrixRm.CommonProperties.Purchase로 전달한다.
     */
    @Deprecated
    public static void purchase(String orderID,
                                List<AdBrixRm.CommerceProductModel> purchaseList,
                                double discount, double delivery_charge,
                                AdBrixRm.CommercePaymentMethod paymentMethodEnum,
                                JSONObject commerceExtraAttributes, long timestamp) {
        if (AbxController.getInstance().isPaused()) {
            return;
        }
        if (purchaseList == null || purchaseList.isEmpty()) {
            Log.i("Adbrix_QA", "purchase: purchaseList is null or empty >> Invalid parameter");
            return;
        }

        // Unlike the CommonProperties.Purchase overloads, the caller's JSONObject goes to the
        // filter as given, with no default when it is null.
        JSONObject mExtraProps = AbxController.getInstance().filterCustomProperties(commerceExtraAttributes,
                "purchase", null);

        JSONObject mExtraProps_SuffixTyped = AdBrixUtils.cloneJSONObject(AbxController.getInstance().getContext(), mExtraProps);

        if(mExtraProps_SuffixTyped == null) {
            mExtraProps_SuffixTyped = new JSONObject();
        }

        // As in the overload above, these keys override same-named custom properties, and a
        // non-finite double skips the puts after it.
        try {
            mExtraProps_SuffixTyped.put("abx:order_id", AdBrixUtils.nullToJsonNull(orderID));
            mExtraProps_SuffixTyped.put("abx:discount", discount);
            mExtraProps_SuffixTyped.put("abx:delivery_charge", delivery_charge);
            // paymentMethodEnum must not be null, for the same reason as in the overload above.
            mExtraProps_SuffixTyped.put("abx:payment_method", AdBrixUtils.nullToJsonNull(paymentMethodEnum.toString()));
            mExtraProps_SuffixTyped.put("abx:order_sales", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Failures here are also dropped without a log.
        try {
            AbxEvent abxevt = new AbxEvent(
                    "purchase",
                    AdBrixUtils.buildItemsJson(AdBrixUtils.buildPurchaseItemsJson(purchaseList),
                            AdBrixUtils.encodeValueTypes(mExtraProps_SuffixTyped, AdBrixUtils.KeyFixType.SUFFIX)), timestamp, AbxEvent.EventCategory.ABX_COMMON);
            AbxController.getInstance().trackEvent(abxevt);
        } catch (Exception e) {}
    }


    /**
     * purchase 이벤트를 전송한다.
     *
     * @param orderID                Required : 해당 결제건의 고유한 id
     * @param purchaseList           Required : 결제 정보 목록 : 결제 정보를 생성하기 위해 CommerceProductModel 입력
     * @param payout                 Required : 주문 매출
     * @param discount               Required : 해당 주문건의 할인금액
     * @param delivery_charge        Required : 해당 주문건의 배송비용
     * @param paymentMethodEnum      Required : 결제수단
     */
    public static void purchase(String orderID,
                                List<AdBrixRm.CommerceProductModel> purchaseList,
                                double payout,
                                double discount, double delivery_charge,
                                AdBrixRm.CommercePaymentMethod paymentMethodEnum) {
        // No extra attributes are given, and the next overload adds the current time.
        purchase(orderID, purchaseList, payout, discount, delivery_charge, paymentMethodEnum, (AdBrixRm.CommonProperties.Purchase) null);
    }
    /**
     * purchase 이벤트를 전송한다.
     *
     * @param orderID                Required : 해당 결제건의 고유한 id
     * @param purchaseList           Required : 결제 정보 목록 : 결제 정보를 생성하기 위해 CommerceProductModel 입력
     * @param payout                 Required : 주문 매출
     * @param discount               Required : 해당 주문건의 할인금액
     * @param delivery_charge        Required : 해당 주문건의 배송비용
     * @param paymentMethodEnum      Required : 결제수단
     * @param timestamp              Required : 해당 액션이 일어난 시간
     */
    public static void purchase(String orderID,
                                List<AdBrixRm.CommerceProductModel> purchaseList,
                                double payout,
                                double discount, double delivery_charge,
                                AdBrixRm.CommercePaymentMethod paymentMethodEnum,
                                long timestamp) {
        // A bare null is unambiguous here because only one eight-argument overload takes a payout
        // followed by a timestamp.
        purchase(orderID, purchaseList, payout, discount, delivery_charge, paymentMethodEnum, null, timestamp);
    }
    /**
     * purchase 이벤트를 전송한다.
     *
     * @param orderID                Required : 해당 결제건의 고유한 id
     * @param purchaseList           Required : 결제 정보 목록 : 결제 정보를 생성하기 위해 CommerceProductModel 입력
     * @param payout                 Required : 주문 매출
     * @param discount               Required : 해당 주문건의 할인금액
     * @param delivery_charge        Required : 해당 주문건의 배송비용
     * @param paymentMethodEnum      Required : 결제수단
     * @param commerceExtraAttributes Optional : 추가 속성
     */
    public static void purchase(String orderID,
                                List<AdBrixRm.CommerceProductModel> purchaseList,
                                double payout,
                                double discount, double delivery_charge,
                                AdBrixRm.CommercePaymentMethod paymentMethodEnum,
                                AdBrixRm.CommonProperties.Purchase commerceExtraAttributes) {
        purchase(orderID, purchaseList, payout, discount, delivery_charge, paymentMethodEnum, commerceExtraAttributes, System.currentTimeMillis());
    }
    /**
     * purchase 이벤트를 전송한다.
     *
     * @param orderID                Required : 해당 결제건의 고유한 id
     * @param purchaseList           Required : 결제 정보 목록 : 결제 정보를 생성하기 위해 CommerceProductModel 입력
     * @param payout                 Required : 주문 매출
     * @param discount               Required : 해당 주문건의 할인금액
     * @param delivery_charge        Required : 해당 주문건의 배송비용
     * @param paymentMethodEnum      Required : 결제수단
     * @param commerceExtraAttributes Optional : 추가 속성
     * @param timestamp              Required : 해당 액션이 일어난 시간
     */
    public static void purchase(String orderID,
                                List<AdBrixRm.CommerceProductModel> purchaseList,
                                double payout,
                                double discount, double delivery_charge,
                                AdBrixRm.CommercePaymentMethod paymentMethodEnum,
                                AdBrixRm.CommonProperties.Purchase commerceExtraAttributes,
                                long timestamp) {
        if (AbxController.getInstance().isPaused()) {
            return;
        }
        if (purchaseList == null || purchaseList.isEmpty()) {
            Log.i("Adbrix_QA", "purchase: purchaseList is null or empty >> Invalid parameter");
            return;
        }
        if (commerceExtraAttributes == null) {
            commerceExtraAttributes = new AdBrixRm.CommonProperties.Purchase();
        }

        JSONObject mExtraProps = AbxController.getInstance().filterCustomProperties(commerceExtraAttributes.toJSONObject(),
                "purchase", null);

        JSONObject mExtraProps_SuffixTyped = AdBrixUtils.cloneJSONObject(AbxController.getInstance().getContext(), mExtraProps);

        if(mExtraProps_SuffixTyped == null) {
            mExtraProps_SuffixTyped = new JSONObject();
        }

        try {
            mExtraProps_SuffixTyped.put("abx:order_id", AdBrixUtils.nullToJsonNull(orderID));
            mExtraProps_SuffixTyped.put("abx:discount", discount);
            mExtraProps_SuffixTyped.put("abx:delivery_charge", delivery_charge);
            mExtraProps_SuffixTyped.put("abx:payment_method", AdBrixUtils.nullToJsonNull(paymentMethodEnum.toString()));
            // Only the payout overloads take order_sales from the caller, and every other purchase
            // overload sends 0. For example, a payout of 12000.0 is sent as abx:order_sales
            // 12000.0.
            mExtraProps_SuffixTyped.put("abx:order_sales", payout);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // As above, any exception is swallowed and the event is lost without a log.
        try {
            AbxController.getInstance().trackEvent(
                    new AbxEvent(
                            "purchase",
                            AdBrixUtils.buildItemsJson(AdBrixUtils.buildPurchaseItemsJson(purchaseList),
                                    AdBrixUtils.encodeValueTypes(mExtraProps_SuffixTyped, AdBrixUtils.KeyFixType.SUFFIX)), timestamp, AbxEvent.EventCategory.ABX_COMMON));
        } catch (Exception e) {}

    }


    /**
     * sign_up 이벤트를 전송한다.
     *
     * @param signChannel Required : signup 유입경로
     */
    public static void signUp(AdBrixRm.CommonSignUpChannel signChannel){
        signUp(signChannel, null, System.currentTimeMillis());
    }
    /**
     * sign_up 이벤트를 전송한다.
     *
     * @param signChannel Required : signup 유입경로
     * @param timestamp   Optional : 해당 액션이 일어난 시간
     */
    public static void signUp(AdBrixRm.CommonSignUpChannel signChannel, long timestamp){
        signUp(signChannel, null, timestamp);
    }
    /**
     * sign_up 이벤트를 전송한다.
     *
     * @param signChannel Required : signup 유입경로
     * @param extraAttr   Optional : 추가 속성
     */
    public static void signUp(AdBrixRm.CommonSignUpChannel signChannel, AdBrixRm.CommonProperties.SignUp extraAttr){
        signUp(signChannel, extraAttr, System.currentTimeMillis());
    }
    /**
     * sign_up 이벤트를 전송한다.
     *
     * @param signChannel Required : signup 유입경로
     * @param extraAttr   Optional : 추가 속성
     * @param timestamp   Optional : 해당 액션이 일어난 시간
     */
    public static void signUp(AdBrixRm.CommonSignUpChannel signChannel, AdBrixRm.CommonProperties.SignUp extraAttr, long timestamp){
        if (AbxController.getInstance().isPaused()) {
            return;
        }
        // signChannel is the one required argument. A null ends the call after a log line.
        if (signChannel == null) {
            Log.i("Adbrix_QA", "signup: signUpChannel is null or empty >> Invalid parameter");
            return;
        }
        if (extraAttr == null) {
            extraAttr = new AdBrixRm.CommonProperties.SignUp();
        }

        JSONObject mExtraProps = AbxController.getInstance().filterCustomProperties(extraAttr.toJSONObject(),
                "sign_up", null);
        JSONObject mExtraProps_TypedSuffix = AdBrixUtils.cloneJSONObject(AbxController.getInstance().getContext(), mExtraProps);

        if(mExtraProps_TypedSuffix == null) {
            mExtraProps_TypedSuffix = new JSONObject();
        }
        // Only JSONException is caught here. Unlike purchase, an exception of any other type from
        // building or tracking the event reaches the caller.
        try {
            // This is put after the custom properties, so abx:sign_channel wins over a same-named
            // custom key.
            mExtraProps_TypedSuffix.put("abx:sign_channel", AdBrixUtils.nullToJsonNull(signChannel.toString()));

            AbxEvent abxevt = new AbxEvent("sign_up", AdBrixUtils.encodeValueTypes(mExtraProps_TypedSuffix, AdBrixUtils.KeyFixType.SUFFIX), timestamp, AbxEvent.EventCategory.ABX_COMMON);
            AbxController.getInstance().trackEvent(abxevt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * use_credit 이벤트를 전송한다.
     *
     */
    public static void useCredit(){
        useCredit(null, System.currentTimeMillis());
    }
    /**
     * use_credit 이벤트를 전송한다.
     *
     * @param timestamp   Optional : 해당 액션이 일어난 시간
     */
    public static void useCredit(long timestamp){
        useCredit(null, timestamp);
    }
    /**
     * use_credit 이벤트를 전송한다.
     *
     * @param extraAttr   Optional : 추가 속성
     */
    public static void useCredit(AdBrixRm.CommonProperties.UseCredit extraAttr){
        useCredit(extraAttr, System.currentTimeMillis());
    }
    /**
     * use_credit 이벤트를 전송한다.
     *
     * @param extraAttr   Optional : 추가 속성
     * @param timestamp   Optional : 해당 액션이 일어난 시간
     */
    public static void useCredit(AdBrixRm.CommonProperties.UseCredit extraAttr, long timestamp) {
        // use_credit has no required argument, so only the pause state stops it.
        if (AbxController.getInstance().isPaused()) {
            return;
        }
        if (extraAttr == null) {
            extraAttr = new AdBrixRm.CommonProperties.UseCredit();
        }
        JSONObject mExtraProps = AbxController.getInstance().filterCustomProperties(extraAttr.toJSONObject(),
                "use_credit", null);
        JSONObject mExtraProps_TypedSuffix = AdBrixUtils.cloneJSONObject(AbxController.getInstance().getContext(), mExtraProps);

        if(mExtraProps_TypedSuffix == null) {
            mExtraProps_TypedSuffix = new JSONObject();
        }
        try {
            AbxEvent abxevt = new AbxEvent("use_credit", AdBrixUtils.encodeValueTypes(mExtraProps_TypedSuffix, AdBrixUtils.KeyFixType.SUFFIX), timestamp, AbxEvent.EventCategory.ABX_COMMON);
            AbxController.getInstance().trackEvent(abxevt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * app_update 이벤트를 전송한다.
     *
     * @param updateVersion Required : 이전 버전과 현재 버전
     */
    public static void appUpdate(AdBrixRm.CommonProperties.AppUpdate updateVersion){
        appUpdate(updateVersion, System.currentTimeMillis());
    }

    /**
     * app_update 이벤트를 전송한다.
     *
     * @param upDateVersion Required : 이전 버전과 현재 버전
     * @param timestamp   Optional : 해당 액션이 일어난 시간
     */
    public static void appUpdate(AdBrixRm.CommonProperties.AppUpdate upDateVersion, long timestamp){
        if (AbxController.getInstance().isPaused()) {
            return;
        }
        // Both the previous and the current version are required, and there is no default object.
        // A missing one ends the call after a log line.
        if (upDateVersion == null || upDateVersion.getCurr_ver() == null || upDateVersion.getPrev_ver() == null) {
            Log.i("Adbrix_QA", "appUpdate: version parameter is null or empty >> Invalid parameter");
            return;
        }

        // The version object alone is the payload, and no abx: keys are added to it here.
        JSONObject mExtraProps = AbxController.getInstance().filterCustomProperties(upDateVersion.toJSONObject(),
                "app_update", null);
        JSONObject mExtraProps_TypedSuffix = AdBrixUtils.cloneJSONObject(AbxController.getInstance().getContext(), mExtraProps);

        if(mExtraProps_TypedSuffix == null) {
            mExtraProps_TypedSuffix = new JSONObject();
        }
        try {
            AbxEvent abxevt = new AbxEvent("app_update", AdBrixUtils.encodeValueTypes(mExtraProps_TypedSuffix, AdBrixUtils.KeyFixType.SUFFIX), timestamp, AbxEvent.EventCategory.ABX_COMMON);
            AbxController.getInstance().trackEvent(abxevt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * invite 이벤트를 전송한다.
     *
     * @param inviteChannel Required : 추천 채널
     */
    public static void invite(AdBrixRm.CommonInviteChannel inviteChannel){
        invite(inviteChannel, null, System.currentTimeMillis());
    }
    /**
     * invite 이벤트를 전송한다.
     *
     * @param inviteChannel Required : 추천 채널
     * @param timestamp   Optional : 해당 액션이 일어난 시간
     */
    public static void invite(AdBrixRm.CommonInviteChannel inviteChannel, long timestamp){
        invite(inviteChannel, null, timestamp);
    }
    /**
     * invite 이벤트를 전송한다.
     *
     * @param inviteChannel Required : 추천 채널
     * @param extraAttr   Optional : 추가 속성
     */
    public static void invite(AdBrixRm.CommonInviteChannel inviteChannel, AdBrixRm.CommonProperties.Invite extraAttr){
        invite(inviteChannel, extraAttr, System.currentTimeMillis());
    }

    /**
     * invite 이벤트를 전송한다.
     *
     * @param inviteChannel Required : 추천 채널
     * @param extraAttr   Optional : 추가 속성
     * @param timestamp   Optional : 해당 액션이 일어난 시간
     */
    public static void invite(AdBrixRm.CommonInviteChannel inviteChannel, AdBrixRm.CommonProperties.Invite extraAttr, long timestamp){
        if (AbxController.getInstance().isPaused()) {
            return;
        }
        // inviteChannel is required. A null ends the call after a log line.
        if (inviteChannel == null) {
            Log.i("Adbrix_QA", "signup: inviteChannel is null or empty >> Invalid parameter");
            return;
        }
        if (extraAttr == null) {
            extraAttr = new AdBrixRm.CommonProperties.Invite();
        }
        JSONObject mExtraProps = AbxController.getInstance().filterCustomProperties(extraAttr.toJSONObject(),
                "invite", null);
        JSONObject mExtraProps_TypedSuffix = AdBrixUtils.cloneJSONObject(AbxController.getInstance().getContext(), mExtraProps);

        if(mExtraProps_TypedSuffix == null) {
            mExtraProps_TypedSuffix = new JSONObject();
        }
        // As in signUp, only JSONException is caught, and abx:invite_channel overrides a
        // same-named custom key.
        try {
            mExtraProps_TypedSuffix.put("abx:invite_channel", AdBrixUtils.nullToJsonNull(inviteChannel.toString()));
            AbxEvent abxevt = new AbxEvent("invite", AdBrixUtils.encodeValueTypes(mExtraProps_TypedSuffix, AdBrixUtils.KeyFixType.SUFFIX), timestamp, AbxEvent.EventCategory.ABX_COMMON);
            AbxController.getInstance().trackEvent(abxevt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
