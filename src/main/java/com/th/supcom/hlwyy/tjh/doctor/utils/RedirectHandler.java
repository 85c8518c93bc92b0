/*
 * Lets a caller opening a page from a redirect request learn whether to open it itself or leave it
 * to this handler. handle records the activity, then branches on the business type. Image-text
 * messages trigger an asynchronous visit lookup that later opens the page itself, and meeting
 * messages are copied into a payload broadcast on RxBus. The activity field is shared mutable
 * state that redirect and getRedirectInfo read, so handle must run first. Since one instance
 * serves every caller, the field always holds the activity from the most recent call.
 */
package com.th.supcom.hlwyy.tjh.doctor.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.th.supcom.hlwyy.lib.base.Controllers;
import com.th.supcom.hlwyy.lib.bus.RxBus;
import com.th.supcom.hlwyy.lib.commons.CommonUtils;
import com.th.supcom.hlwyy.lib.hybrid.controller.TempDataController;
import com.th.supcom.hlwyy.lib.hybrid.controller.WindowController;
import com.th.supcom.hlwyy.tjh.doctor.beans.VisitEntity;
import com.th.supcom.hlwyy.tjh.doctor.controller.VisitController;
import com.th.supcom.hlwyy.tjh.doctor.message.payload.PatientAttendMeetingPayload;
import com.xuexiang.xutil.common.logger.Logger;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class RedirectHandler {
    private static final String TAG = "RedirectHandler";


    /**
     * Holds the activity from the latest handle call. The asynchronous lookup callback opens its
     * page from here, so a newer handle call before the callback fires changes which activity is
     * used.
     */
    private Activity activity;
    private VisitController visitController;
    private TempDataController dataController;


    /**
     * Both controllers are looked up once, when the single instance is built, and are reused for
     * every request.
     */
    private RedirectHandler() {
        visitController = Controllers.get(VisitController.class);
        dataController = Controllers.get(TempDataController.class);
    }

    public static RedirectHandler get() {
        // The holder's static field is initialized when the holder class is first accessed, so the
        // instance and its controller lookups are created on first use.
        return RedirectHandlerHolder.instance;
    }

    // true 交给 autoRedirect 打开 tag 对应的页面，false 已在此自行处理，不再由 autoRedirect 打开
    public boolean handle(Activity activity, String tag, String businessType, Map<String, Serializable> params) {
        // Stored before any branching, because redirect runs later from the lookup callback and
        // needs this activity.
        this.activity = activity;
        // TextUtils.equals accepts null, so a null business type matches none of these branches
        // and ends at the final return true.
        if (TextUtils.equals(businessType, "OPEN_ARRANGE_TEST")) {
            // 特例，开立检查，不需要重定向
            return true;
        }
        if (TextUtils.equals(businessType, "IMG_TXT_MSG")) {

            // 点击图文消息或图文咨询，获取当前患者
            getSpecificPatient(tag, params);
            // False is returned before the lookup finishes. If validation fails, the request
            // errors or no visit matches, no page is opened anywhere.
            return false;
        }
        if (TextUtils.equals(businessType, "PAT_ATTEND_MEETING")) {

            // 点击会诊消息
            PatientAttendMeetingPayload payload = new PatientAttendMeetingPayload();
            // Every field falls back to an empty string when its key is absent. Present values are
            // cast, so they must be Strings.
            payload.hisPatientId = params.get("hisPatientId") == null ? "" : (String) params.get("hisPatientId");
            payload.meetingId = params.get("meetingId") == null ? "" : (String) params.get("meetingId");
            payload.videoAppId = params.get("videoAppId") == null ? "" : (String) params.get("videoAppId");
            payload.userId = params.get("userId") == null ? "" : (String) params.get("userId");
            payload.userSig = params.get("userSig") == null ? "" : (String) params.get("userSig");
            payload.patientName = params.get("patientName") == null ? "" : (String) params.get("patientName");
            payload.patientAge = params.get("patientAge") == null ? "" : (String) params.get("patientAge");
            payload.patientGender = params.get("patientGender") == null ? "" : (String) params.get("patientGender");
            // Only subscribers registered for the "PAT_ATTEND_MEETING" tag receive this payload.
            // Returning false keeps the caller from also opening a page.
            RxBus.get().post("PAT_ATTEND_MEETING", payload);
            return false;
        }
        // Any other business type, null included, is left to the caller to open.
        return true;
    }

    /**
     * Returns null when the intent has no extras, when "hlwRedirectInfo" is not a String, when
     * parsing yields null, or when "tag" or "businessType" is missing. Otherwise it returns the
     * whole parsed map.
     */
    private Map<String, Object> getRedirectInfo() {
        if (activity.getIntent().getExtras() == null) return null;
        Object rawRedirectInfo = activity.getIntent().getExtras().get("hlwRedirectInfo");
        if (!(rawRedirectInfo instanceof String)) return null;
        // The extra is URL-decoded before JSON parsing, so an escaped value such as "%7B" becomes
        // "{".
        Map<String, Object> redirectInfo = CommonUtils.parseDataJson(URLDecoder.decode(String.valueOf(rawRedirectInfo)));
        if (redirectInfo == null) {
            Logger.eTag(TAG, "redirectInfo == null");
            return null;
        }
        if (redirectInfo.get("tag") == null) {
            Logger.eTag(TAG, "redirectInfo.get(\"tag\") == null");
            return null;
        }
        if (redirectInfo.get("businessType") == null) {
            Logger.eTag(TAG, "redirectInfo.get(\"businessType\") == null");
            return null;
        }
        return redirectInfo;
    }

    // 打开一个设置了参数的页面
    private void redirect(String tag, Map<String, Serializable> params) {
        // The page is opened from the activity stored by handle, and that activity's simple class
        // name is passed as the last argument.
        Controllers.get(WindowController.class).open(tag, activity, false, params, activity.getClass().getSimpleName());
    }

    // 获取当前选中患者
    private void getSpecificPatient(String tag, Map<String, Serializable> params) {
        // The lookup needs non-null params with non-empty "regDoctorId" and "outVisitId". A failed
        // check only logs and opens nothing.
        if (params == null) {
            Logger.eTag(TAG, "params == null");
            return;
        }
        String regDoctorId = (String) params.get("regDoctorId");
        if (TextUtils.isEmpty(regDoctorId)) {
            Logger.eTag(TAG, "TextUtils.isEmpty(regDoctorId)");
            return;
        }
        String outVisitId = (String) params.get("outVisitId");
        if (TextUtils.isEmpty(outVisitId)) {
            Logger.eTag(TAG, "TextUtils.isEmpty(outVisitId)");
            return;
        }

        // The query uses fixed filter values. Only "page" is an Integer, and the rest are Strings.
        Map<String, Object> queryParams = new HashMap<>();
        queryParams.put("regDoctorId", regDoctorId);
        queryParams.put("expectDays", "3");
        queryParams.put("visitWay", "2");
        queryParams.put("visitStatus", "103,104");
        queryParams.put("page", 1);
        queryParams.put("pageSize", "999");
        visitController.getSpecificPatient(queryParams, (code, desc, data) -> {
            // Only a "0" code is acted on, and other codes are dropped without logging.
            if (code.equals("0")) {
                if (data == null) {
                    Logger.eTag(TAG, "data == null");
                } else {
                    // The first visit whose outVisitId string equals the requested id wins. Its id
                    // is compared via toString, so a request for "123" matches a visit whose id
                    // prints as 123. It is saved as "selectedVisit" before redirect so the opened
                    // page can read it, and the break ensures a single page opens.
                    for (VisitEntity visit : data.data) {
                        if (TextUtils.equals(visit.outVisitId.toString(), outVisitId)) {
                            dataController.saveData("selectedVisit", visit);
                            redirect(tag, params);
                            break;
                        }
                    }
                }
            }
        });

    }


    public static class RedirectHandlerHolder {
        public static final RedirectHandler instance = new RedirectHandler();
    }
}
