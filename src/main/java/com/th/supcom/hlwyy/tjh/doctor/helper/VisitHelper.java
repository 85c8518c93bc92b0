/*
 * Wraps the server's visit, scheduling, video-call, messaging and upload endpoints for an Android
 * doctor client. Most public methods follow one pattern: put the arguments into a HashMap (or pass
 * them directly), get a Retrofit Call from ApiUtils.create(VisitApi.class), and run it with
 * HttpUtils.executeAsync. Each request is wrapped in an HttpTask whose HttpFrameworkObserver
 * subclass hands the response to the caller's observer through onCustomerNext. startCalling is the
 * exception: inside HttpUtils.executeSerially it runs blocking calls through the sync helpers in a
 * fixed order (reCheckout or checkout, then the attend-meeting invite) and builds its own
 * response. No state is kept between calls.
 */
package com.th.supcom.hlwyy.tjh.doctor.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.th.supcom.hlwyy.lib.commons.CommonUtils;
import com.th.supcom.hlwyy.lib.http.ApiUtils;
import com.th.supcom.hlwyy.lib.http.CommonResponse;
import com.th.supcom.hlwyy.lib.http.HttpTask;
import com.th.supcom.hlwyy.lib.http.HttpUtils;
import com.th.supcom.hlwyy.lib.http.callback.HttpFrameworkObserver;
import com.th.supcom.hlwyy.lib.http.callback.HttpObserver;
import com.th.supcom.hlwyy.lib.ui.ToastUtils;
import com.th.supcom.hlwyy.tjh.doctor.beans.AudioFileBean;
import com.th.supcom.hlwyy.tjh.doctor.beans.DiagnoseEntity;
import com.th.supcom.hlwyy.tjh.doctor.beans.DoctorRegCfgEntity;
import com.th.supcom.hlwyy.tjh.doctor.beans.MasterEntity;
import com.th.supcom.hlwyy.tjh.doctor.beans.MeetingContext;
import com.th.supcom.hlwyy.tjh.doctor.beans.MessageBean;
import com.th.supcom.hlwyy.tjh.doctor.beans.OutpTypeEntity;
import com.th.supcom.hlwyy.tjh.doctor.beans.PatientResponse;
import com.th.supcom.hlwyy.tjh.doctor.beans.RegMaster;
import com.th.supcom.hlwyy.tjh.doctor.beans.RegTotal;
import com.th.supcom.hlwyy.tjh.doctor.beans.SignInInfo;
import com.th.supcom.hlwyy.tjh.doctor.beans.SpecialEntity;
import com.th.supcom.hlwyy.tjh.doctor.beans.SyRuntimeParamEntity;
import com.th.supcom.hlwyy.tjh.doctor.beans.VisitEntity;
import com.th.supcom.hlwyy.tjh.doctor.beans.VisitStatisticsEntity;
import com.th.supcom.hlwyy.tjh.doctor.http.api.VisitApi;
import com.th.supcom.hlwyy.tjh.doctor.http.response.VisitPatientsResponseBody;

import io.reactivex.rxjava3.core.Observer;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * Every member is static and there are no fields, so methods can be called in any order from any
 * Activity. Each call builds a fresh VisitApi proxy through ApiUtils.create instead of reusing
 * one.
 */
public class VisitHelper {

    /**
     * 签到状态查询
     */
    public static void isSignIn(Activity context, HttpObserver<CommonResponse<SignInInfo>> customerObserver) {
        // No request parameters are sent; the sign-in state comes entirely from the server.
        Call call = ApiUtils.create(VisitApi.class).isSignIn();
        HttpUtils.executeAsync(context, new HttpTask(call, new HttpFrameworkObserver<CommonResponse<SignInInfo>>(customerObserver) {
            @Override
            public void onNext(CommonResponse<SignInInfo> value) {
                // Six wrappers here call super.onNext before forwarding: sign-in status, patient
                // list, sign-in, schedule check, visit detail and heartbeat. The others only call
                // onCustomerNext, so whatever the base onNext does is skipped for them.
                super.onNext(value);
                onCustomerNext(value);
            }
        }));
    }

    /**
     * 查询医生号源信息
     */
    public static void queryMyTotalRegMasters(Activity context, HttpObserver<CommonResponse<List<RegTotal>>> customerObserver) {
        // The business type is fixed to online_video, the same value isMaster sends as
        // businessType, so callers cannot request totals for another type.
        Call call = ApiUtils.create(VisitApi.class).queryMyTotalRegMasters("online_video");
        HttpUtils.executeAsync(context, new HttpTask(call, new HttpFrameworkObserver<CommonResponse<List<RegTotal>>>(customerObserver) {
            @Override
            public void onNext(CommonResponse<List<RegTotal>> value) {
                // Forwards without calling super.onNext, unlike isSignIn.
                onCustomerNext(value);
            }
        }));
    }

    /**
     * 我的就诊人
     */
    public static void queryPatientList(Activity context, String visitWay, Observer<CommonResponse<VisitPatientsResponseBody>> customerObserver) {
        // Capacity 8 is only a sizing hint for three entries. start and limit are always sent as
        // 0; only visitWay comes from the caller.
        Map<String, Object> map = new HashMap<>(8);
        map.put("start", 0);
        map.put("limit", 0);
        map.put("visitWay", visitWay);
        Call call = ApiUtils.create(VisitApi.class).myPatients(map);
        // The observer parameter here is a plain RxJava Observer rather than an HttpObserver, yet
        // it is handed to the same HttpFrameworkObserver constructor as elsewhere.
        HttpUtils.executeAsync(context, new HttpTask(call, new HttpFrameworkObserver<CommonResponse<VisitPatientsResponseBody>>(customerObserver) {
            @Override
            public void onNext(CommonResponse<VisitPatientsResponseBody> value) {
                super.onNext(value);
                onCustomerNext(value);
            }
        }));
    }

    /**
     * 签到
     */
    public static void signIn(Activity context, HttpObserver<CommonResponse<SignInInfo>> customerObserver) {
        // isForce is always true, so every call asks for a forced sign-in and a caller has no way
        // to send a non-forced one.
        Map<String, Object> map = new HashMap<>(8);
        map.put("isForce", true);
        Call call = ApiUtils.create(VisitApi.class).signIn(map);
        HttpUtils.executeAsync(context, new HttpTask(call, new HttpFrameworkObserver<CommonResponse<SignInInfo>>(customerObserver) {
            @Override
            public void onNext(CommonResponse<SignInInfo> value) {
                super.onNext(value);
                onCustomerNext(value);
            }
        }));
    }

    /**
     * 在排班中
     */
    public static void isMaster(Activity context, HttpObserver<CommonResponse<MasterEntity>> customerObserver) {
        // businessType is fixed to online_video, matching the literal queryMyTotalRegMasters
        // passes, so both calls describe the same kind of schedule.
        Map<String, Object> map = new HashMap<>(8);
        map.put("businessType", "online_video");
        Call call = ApiUtils.create(VisitApi.class).isMaster(map);
        HttpUtils.executeAsync(context, new HttpTask(call, new HttpFrameworkObserver<CommonResponse<MasterEntity>>(customerObserver) {
            @Override
            public void onNext(CommonResponse<MasterEntity> value) {
                super.onNext(value);
                onCustomerNext(value);
            }
        }));
    }

    /**
     * 根据挂号单号查询挂号信息
     */
    public static void convertVisitDetail(Activity context, String outVisitId, HttpObserver<CommonResponse<VisitEntity>> customerObserver) {
        Map<String, Object> map = new HashMap<>(8);
        // The visit id travels under the key outVisitId, the same key used by cancelVisit,
        // confirmVisit, sendAttendMeetingMsg, reCheckout and miss.
        map.put("outVisitId", outVisitId);
        Call call = ApiUtils.create(VisitApi.class).convertVisitDetail(map);
        HttpUtils.executeAsync(context, new HttpTask(call, new HttpFrameworkObserver<CommonResponse<VisitEntity>>(customerObserver) {
            @Override
            public void onNext(CommonResponse<VisitEntity> value) {
                super.onNext(value);
                onCustomerNext(value);
            }
        }));
    }

    /**
     * 发送心跳
     */
    public static void postHeartBeating(Activity context, String signId, HttpObserver<CommonResponse<String>> customerObserver) {
        Map<String, Object> map = new HashMap<>(8);
        // Each call sends exactly one heartbeat. Nothing here schedules a repeat, so keeping a
        // steady rhythm is the caller's job.
        map.put("signId", signId);
        Call call = ApiUtils.create(VisitApi.class).postHeartBeat(map);
        HttpUtils.executeAsync(context, new HttpTask(call, new HttpFrameworkObserver<CommonResponse<String>>(customerObserver) {
            @Override
            public void onNext(CommonResponse<String> value) {
                super.onNext(value);
                onCustomerNext(value);
            }
        }));
    }

    /**
     * 签退
     */
    public static void signOut(Activity context, HttpObserver<CommonResponse<Void>> customerObserver) {
        // The response type is Void, so data is always null and the caller can act only on the
        // status fields of CommonResponse.
        Call call = ApiUtils.create(VisitApi.class).signOut();
        HttpUtils.executeAsync(context, new HttpTask(call, new HttpFrameworkObserver<CommonResponse<Void>>(customerObserver) {
            @Override
            public void onNext(CommonResponse<Void> value) {
                onCustomerNext(value);
            }
        }));
    }

    /**
     * 号源
     */
    public static void queryMyRegMaster(Activity context, String outpDate, HttpObserver<CommonResponse<List<RegMaster>>> customerObserver) {
        // outpDate is passed straight to queryRegMasters as a single argument, not through a map.
        Call call = ApiUtils.create(VisitApi.class).queryRegMasters(outpDate);
        HttpUtils.executeAsync(context, new HttpTask(call, new HttpFrameworkObserver<CommonResponse<List<RegMaster>>>(customerObserver) {
            @Override
            public void onNext(CommonResponse<List<RegMaster>> value) {
                onCustomerNext(value);
            }
        }));
    }

    /**
     * 专长名称
     */
    public static void querySpecialList(Activity context, HttpObserver<CommonResponse<List<SpecialEntity>>> customerObserver) {
        // Takes no filter; the list is whatever queryDeptSpecialList returns for the current
        // session.
        Call call = ApiUtils.create(VisitApi.class).queryDeptSpecialList();
        HttpUtils.executeAsync(context, new HttpTask(call, new HttpFrameworkObserver<CommonResponse<List<SpecialEntity>>>(customerObserver) {
            @Override
            public void onNext(CommonResponse<List<SpecialEntity>> value) {
                onCustomerNext(value);
            }
        }));
    }

    /**
     * 获取我的号别
     */
    public static void queryMyFeeTypeList(Activity context, HttpObserver<CommonResponse<List<DoctorRegCfgEntity>>> customerObserver) {
        // No parameters; the fee types come from the server for the current session.
        Call call = ApiUtils.create(VisitApi.class).queryMyFeeTypeList();
        HttpUtils.executeAsync(context, new HttpTask(call, new HttpFrameworkObserver<CommonResponse<List<DoctorRegCfgEntity>>>(customerObserver) {
            @Override
            public void onNext(CommonResponse<List<DoctorRegCfgEntity>> value) {
                onCustomerNext(value);
            }
        }));
    }

    /**
     * 号别&费用类型(门诊使用)
     */
    public static void queryOutpTypelList(Activity context, String titleCode, HttpObserver<CommonResponse<List<OutpTypeEntity>>> customerObserver) {
        // titleCode is passed directly as the only argument of queryOutpTypelList.
        Call call = ApiUtils.create(VisitApi.class).queryOutpTypelList(titleCode);
        HttpUtils.executeAsync(context, new HttpTask(call, new HttpFrameworkObserver<CommonResponse<List<OutpTypeEntity>>>(customerObserver) {
            @Override
            public void onNext(CommonResponse<List<OutpTypeEntity>> value) {
                onCustomerNext(value);
            }
        }));
    }

    /**
     * 取消预约
     *
     * @param context
     * @param outVisitId                 挂号单号
     * @param cancelReasonCode           取消原因编码
     * @param cancelReasonDescription    取消原因描述
     * @param customerObserver
     */
    public static void cancelVisit(Activity context, String outVisitId, String cancelReasonCode, String cancelReasonDescription, HttpObserver<CommonResponse<Void>> customerObserver) {
        // All three values are put even when null or empty; unlike getMyVisitRecord, no emptiness
        // checks happen here.
        Map<String, Object> map = new HashMap<>(8);
        map.put("outVisitId", outVisitId);
        map.put("cancelReasonCode", cancelReasonCode);
        map.put("cancelReasonDescription", cancelReasonDescription);
        Call call = ApiUtils.create(VisitApi.class).cancelVisit(map);
        HttpUtils.executeAsync(context, new HttpTask(call, new HttpFrameworkObserver<CommonResponse<Void>>(customerObserver) {
            @Override
            public void onNext(CommonResponse<Void> value) {
                onCustomerNext(value);
            }
        }));
    }

    /**
     * 确认就诊
     */
    public static void confirmVisit(Activity context, String outVisitId, HttpObserver<CommonResponse<Void>> customerObserver) {
        // Sends only the visit id; the Void response carries no data back.
        Map<String, Object> map = new HashMap<>(8);
        map.put("outVisitId", outVisitId);
        Call call = ApiUtils.create(VisitApi.class).confirmVisit(map);
        HttpUtils.executeAsync(context, new HttpTask(call, new HttpFrameworkObserver<CommonResponse<Void>>(customerObserver) {
            @Override
            public void onNext(CommonResponse<Void> value) {
                onCustomerNext(value);
            }
        }));
    }

    /**
     * 开始接诊
     */
    public static void checkout(Activity context, String visitDoctorCode, String visitDoctorName, HttpObserver<CommonResponse<VisitEntity>> customerObserver) {
        // Sends the same two keys as syncCheckout. startCalling uses that blocking version instead
        // so it can chain the next step on the result.
        Map<String, Object> map = new HashMap<>(8);
        map.put("visitDoctorCode", visitDoctorCode);
        map.put("visitDoctorName", visitDoctorName);
        Call call = ApiUtils.create(VisitApi.class).checkout(map);
        HttpUtils.executeAsync(context, new HttpTask(call, new HttpFrameworkObserver<CommonResponse<VisitEntity>>(customerObserver) {
            @Override
            public void onNext(CommonResponse<VisitEntity> value) {
                onCustomerNext(value);
            }
        }));
    }

    /**
     * 发起视频请求
     */
    public static void sendAttendMeetingMsg(Activity context, String outVisitId, HttpObserver<CommonResponse<Void>> customerObserver) {
        // Asynchronous counterpart of syncSendAttendMeetingMsg, with the same single outVisitId
        // key.
        Map<String, Object> map = new HashMap<>(8);
        map.put("outVisitId", outVisitId);
        Call call = ApiUtils.create(VisitApi.class).sendAttendMeetingMsg(map);
        HttpUtils.executeAsync(context, new HttpTask(call, new HttpFrameworkObserver<CommonResponse<Void>>(customerObserver) {
            @Override
            public void onNext(CommonResponse<Void> value) {
                onCustomerNext(value);
            }
        }));
    }

    /**
     * 切换会议
     */
    public static void reCheckout(Activity context, String outVisitId, HttpObserver<CommonResponse<String>> customerObserver) {
        // Asynchronous counterpart of syncReCheckout. In the recall path of startCalling, this
        // response's String data is parsed into the meeting id.
        Map<String, Object> map = new HashMap<>(8);
        map.put("outVisitId", outVisitId);
        Call call = ApiUtils.create(VisitApi.class).reCheckout(map);
        HttpUtils.executeAsync(context, new HttpTask(call, new HttpFrameworkObserver<CommonResponse<String>>(customerObserver) {
            @Override
            public void onNext(CommonResponse<String> value) {
                onCustomerNext(value);
            }
        }));
    }

    /**
     * 查询患者是否在会议中
     */
    public static void queryPatientAttendStatus(Activity context, String meetingId, HttpObserver<CommonResponse<Boolean>> customerObserver) {
        // meetingId is passed directly, and the Boolean data is forwarded untouched.
        Call call = ApiUtils.create(VisitApi.class).queryPatientAttendStatus(meetingId);
        HttpUtils.executeAsync(context, new HttpTask(call, new HttpFrameworkObserver<CommonResponse<Boolean>>(customerObserver) {
            @Override
            public void onNext(CommonResponse<Boolean> value) {
                onCustomerNext(value);
            }
        }));
    }

    /**
     * 查询会议信息
     */
    public static void getMeetingContext(Activity context, String meetingId, HttpObserver<CommonResponse<MeetingContext>> customerObserver) {
        // syncGetMeetingContext sends the same request but blocks and returns the response
        // instead.
        Call call = ApiUtils.create(VisitApi.class).getMeetingContext(meetingId);
        HttpUtils.executeAsync(context, new HttpTask(call, new HttpFrameworkObserver<CommonResponse<MeetingContext>>(customerObserver) {
            @Override
            public void onNext(CommonResponse<MeetingContext> value) {
                onCustomerNext(value);
            }
        }));
    }

    /**
     * 修改排班
     */
    public static void change(Activity context, String masterId, String outpSpecialId, String limits, HttpObserver<CommonResponse<Long>> customerObserver) {
        // limits is sent here as a String taken from the caller. create sends
        // regMaster.appointmentLimits under the same key.
        Map<String, Object> map = new HashMap<>(8);
        map.put("masterId", masterId);
        map.put("outpSpecialId", outpSpecialId);
        map.put("limits", limits);
        Call call = ApiUtils.create(VisitApi.class).change(map);
        HttpUtils.executeAsync(context, new HttpTask(call, new HttpFrameworkObserver<CommonResponse<Long>>(customerObserver) {
            @Override
            public void onNext(CommonResponse<Long> value) {
                onCustomerNext(value);
            }
        }));
    }

    /**
     * 停止挂号
     */
    public static void stop(Activity context, String masterId, HttpObserver<CommonResponse<Long>> customerObserver) {
        // Only masterId is sent; the returned Long is forwarded unchanged.
        Map<String, Object> map = new HashMap<>(8);
        map.put("masterId", masterId);
        Call call = ApiUtils.create(VisitApi.class).stop(map);
        HttpUtils.executeAsync(context, new HttpTask(call, new HttpFrameworkObserver<CommonResponse<Long>>(customerObserver) {
            @Override
            public void onNext(CommonResponse<Long> value) {
                onCustomerNext(value);
            }
        }));
    }

    /**
     * 创建排班
     */
    public static void create(Activity context, String outpDate, RegMaster regMaster, HttpObserver<CommonResponse<Long>> customerObserver) {
        // regMaster must be non-null because its fields are read directly. Nine entries go into
        // the map: outpDate from the argument, seven fields copied from regMaster
        // (appointmentLimits renamed to limits), and status always the string "0".
        Map<String, Object> map = new HashMap<>(8);
        map.put("outpDate", outpDate);
        map.put("outpDurationCode", regMaster.outpDurationCode);
        map.put("outpTypeCode", regMaster.outpTypeCode);
        map.put("outpSpecialId", regMaster.outpSpecialId);
        map.put("titleCode", regMaster.titleCode);
        map.put("limits", regMaster.appointmentLimits);
        map.put("empNo", regMaster.empNo);
        map.put("atimeFlag", regMaster.atimeFlag);
        map.put("status", "0");
        Call call = ApiUtils.create(VisitApi.class).create(map);
        HttpUtils.executeAsync(context, new HttpTask(call, new HttpFrameworkObserver<CommonResponse<Long>>(customerObserver) {
            @Override
            public void onNext(CommonResponse<Long> value) {
                onCustomerNext(value);
            }
        }));
    }

    /**
     * 爽约
     */
    public static void miss(Activity context, String outVisitId, String forceMissFlag, HttpObserver<CommonResponse<Void>> customerObserver) {
        // forceMissFlag is forwarded exactly as given, with no check or default.
        Map<String, Object> map = new HashMap<>(8);
        map.put("outVisitId", outVisitId);
        map.put("forceMissFlag", forceMissFlag);
        Call call = ApiUtils.create(VisitApi.class).miss(map);
        HttpUtils.executeAsync(context, new HttpTask(call, new HttpFrameworkObserver<CommonResponse<Void>>(customerObserver) {
            @Override
            public void onNext(CommonResponse<Void> value) {
                onCustomerNext(value);
            }
        }));
    }

    /**
     * 叫号
     */
    public static void startCalling(Activity context, String doctorCode, String doctorName, String patientname, MeetingContext meetingContext, String callFlag, String outVisitId, HttpObserver<CommonResponse<MeetingContext>> customerObserver) {
        // The lambda runs its steps one after another with blocking calls, so each step can use
        // the previous result. On any failure it shows an error toast, completes the emitter and
        // returns, and customerObserver then receives nothing. Only full success ends with
        // customerObserver.onNext.
        HttpUtils.executeSerially(context, emitter -> {
            // 医生叫号
            String invitedOutVisitId = outVisitId;
            // This id is null when no meeting context is given. It is used only when callFlag is
            // neither recall nor call.
            String contextOutVisitId = meetingContext == null ? null : String.valueOf(meetingContext.outVisitId);

            // A null or empty name becomes an empty string. Only the recall path uses it; the call
            // path takes the name from the checkout response.
            String patientName = !TextUtils.isEmpty(patientname) ? patientname : "";
            // callContext collects the result for customerObserver. For a flag other than recall
            // or call, it keeps whatever MeetingContext's constructor sets.
            MeetingContext callContext = new MeetingContext();
            // 重新申请视屏
            if (callFlag.equals("recall")) {
                // An IOException from this blocking call is not caught here, so it leaves the
                // lambda.
                CommonResponse<String> response = syncReCheckout(invitedOutVisitId);
                // Treats an unsuccessful response and a successful one without data the same way:
                // toast, complete the emitter, stop before any invite.
                if (!response.isSuccess() || response.data == null) {
                    ToastUtils.error("\u89c6\u9891\u4f1a\u8bae\u7533\u8bf7\u5931\u8d25");
                    emitter.onComplete();
                    return;
                }
                callContext.outVisitId = invitedOutVisitId;
                callContext.patientName = patientName;
                try {
                    // If parsing fails, the code shows a toast and ends the chain before the
                    // invite is sent.
                    callContext.meetingId = Integer.parseInt(response.data);
                } catch (Exception ex) {
                    ToastUtils.error("\u7c7b\u578b\u8f6c\u6362\u9519\u8bef");
                    emitter.onComplete();
                    return;
                }
            } else {
                // 非重新申请时使用会议信息中的挂号单号
                invitedOutVisitId = contextOutVisitId;
            }
            // A fresh call runs checkout with the doctor's code and name, and the returned visit
            // supplies the visit id, meeting id and patient details.
            if (callFlag.equals("call")) {
                // 正常申请视频
                emitter.onNext("\u89c6\u9891\u4f1a\u8bae\u7533\u8bf7...");
                CommonResponse<VisitEntity> response = syncCheckout(doctorCode, doctorName);
                if (!response.isSuccess() || response.data == null) {
                    ToastUtils.error("\u89c6\u9891\u4f1a\u8bae\u7533\u8bf7\u5931\u8d25");
                    emitter.onComplete();
                    return;
                }

                // From here on the invite targets the visit that checkout returned, not the
                // outVisitId argument.
                invitedOutVisitId = String.valueOf(response.data.outVisitId);
                callContext.outVisitId = response.data.outVisitId + "";
                // meetingId arrives as a string. A non-numeric value makes parseInt throw
                // NumberFormatException, which this branch does not catch.
                callContext.meetingId = Integer.parseInt(response.data.meetingId);
                callContext.patientName = response.data.patientName;
                callContext.patientAge = response.data.patientAgeString;
                callContext.patientGender = response.data.patientGender;
            }
            // 建立连接
            emitter.onNext("\u5efa\u7acb\u60a3\u8005\u8fde\u63a5...");
            // All paths that reach here send the invite to invitedOutVisitId: the given id for
            // recall, checkout's visit for call, otherwise meetingContext's visit (null with no
            // context). Example: recall with outVisitId 123 and reCheckout data "45" invites visit
            // 123 and returns meetingId 45.
            CommonResponse<Void> inviteResponse = syncSendAttendMeetingMsg(invitedOutVisitId);
            // Only isSuccess is checked because a Void response has no data to inspect.
            if (!inviteResponse.isSuccess()) {
                ToastUtils.error("\u60a3\u8005\u8fde\u63a5\u5efa\u7acb\u5931\u8d25");
                emitter.onComplete();
                return;
            }
            // This response is built locally rather than received: code "0", a fixed description,
            // and callContext as data.
            CommonResponse<MeetingContext> commonResponse = new CommonResponse<>();
            commonResponse.code = "0";
            commonResponse.desc = "\u53eb\u53f7\u6210\u529f";
            commonResponse.data = callContext;
            // customerObserver.onNext is called directly, outside any HttpFrameworkObserver. No
            // onComplete or onError reaches customerObserver on any path.
            customerObserver.onNext(commonResponse);
            emitter.onComplete();
        });

    }

    /**
     * Blocking twin of checkout with the same keys. The response comes back from HttpUtils.execute
     * and any IOException passes up to startCalling.
     */
    private static CommonResponse<VisitEntity> syncCheckout(String doctorCode, String doctorName) throws IOException {
        Map<String, Object> map = new HashMap<>(8);
        map.put("visitDoctorCode", doctorCode);
        map.put("visitDoctorName", doctorName);
        Call call = ApiUtils.create(VisitApi.class).checkout(map);
        return HttpUtils.execute(call);
    }

    /**
     * Blocking twin of reCheckout. Its String data must parse as an int for the recall path of
     * startCalling to succeed.
     */
    private static CommonResponse<String> syncReCheckout(String outVisitId) throws IOException {
        Map<String, Object> map = new HashMap<>(8);
        map.put("outVisitId", outVisitId);
        Call call = ApiUtils.create(VisitApi.class).reCheckout(map);
        return HttpUtils.execute(call);
    }

    /**
     * Blocking twin of sendAttendMeetingMsg; the IOException is left to the caller.
     */
    public static CommonResponse<Void> syncSendAttendMeetingMsg(String outVisitId) throws IOException {
        Map<String, Object> map = new HashMap<>(8);
        map.put("outVisitId", outVisitId);
        Call call = ApiUtils.create(VisitApi.class).sendAttendMeetingMsg(map);
        return HttpUtils.execute(call);
    }

    /**
     * Blocking twin of getMeetingContext; it returns the raw response and leaves the IOException
     * to the caller.
     */
    public static CommonResponse<MeetingContext> syncGetMeetingContext(String meetingId) throws IOException {
        Call call = ApiUtils.create(VisitApi.class).getMeetingContext(meetingId);
        return HttpUtils.execute(call);
    }

    /**
     * 查询当前挂号信息的诊断
     */
    public static void getCurrentDiagnoseList(Activity context, String outVisitId, HttpObserver<CommonResponse<List<DiagnoseEntity>>> customerObserver) {

        // outVisitId is passed directly as the call's argument, not through a map.
        Call call = ApiUtils.create(VisitApi.class).getCurrentDiagnoseList(outVisitId);
        HttpUtils.executeAsync(context, new HttpTask(call, new HttpFrameworkObserver<CommonResponse<List<DiagnoseEntity>>>(customerObserver) {
            @Override
            public void onNext(CommonResponse<List<DiagnoseEntity>> value) {
                onCustomerNext(value);
            }
        }));
    }


    /**
     * 医生叫号接口
     *
     * @param outVisitId     挂号id
     */
    public static void callPatient(Activity context, String outVisitId, HttpObserver<CommonResponse<Void>> customerObserver) {

        // A single asynchronous request with no meeting setup, unlike startCalling, which chains
        // checkout or reCheckout with an invite.
        Call call = ApiUtils.create(VisitApi.class).callPatient(outVisitId);
        HttpUtils.executeAsync(context, new HttpTask(call, new HttpFrameworkObserver<CommonResponse<Void>>(customerObserver) {
            @Override
            public void onNext(CommonResponse<Void> value) {
                onCustomerNext(value);
            }
        }));
    }

    /**
     * 查询我的挂号记录
     *
     * @param context          activity
     * @param patientName      患者姓名，可为空
     * @param patientId        患者id，可为空
     * @param startDate        接诊开始时间
     * @param endDate          接诊结束时间
     * @param visitWay         就诊方式，可为空
     * @param visitStatus      就诊状态，可为空
     * @param customerObserver
     */
    public static void getMyVisitRecord(Activity context, String patientName, String patientId, Long startDate, Long endDate, String visitWay, String visitStatus, HttpObserver<CommonResponse<List<VisitEntity>>> customerObserver) {
        // Optional filters are added only when non-empty, so null or "" drops the key entirely.
        // startDate and endDate are always put, even when null.
        Map<String, Object> map = new HashMap<>(8);
        if (!TextUtils.isEmpty(patientName)) {
            map.put("patientName", patientName);
        }
        if (!TextUtils.isEmpty(patientId)) {
            map.put("patientId", patientId);
        }
        map.put("startDate", startDate);
        map.put("endDate", endDate);
        if (!TextUtils.isEmpty(visitWay)) {
            map.put("visitWay", visitWay);
        }
        if (!TextUtils.isEmpty(visitStatus)) {
            map.put("visitStatus", visitStatus);
        }
        // Asks for one page of at most 999 records, so records past the 999th are never fetched by
        // this method.
        map.put("page", 1);
        map.put("pageSize", 999);
        Call call = ApiUtils.create(VisitApi.class).myVisitList(map);
        HttpUtils.executeAsync(context, new HttpTask(call, new HttpFrameworkObserver<CommonResponse<List<VisitEntity>>>(customerObserver) {
            @Override
            public void onNext(CommonResponse<List<VisitEntity>> value) {
                onCustomerNext(value);
            }
        }));
    }

    /**
     * 获取二维码的base64编码图片
     *
     * @param context          activity
     * @param customerObserver
     */
    public static void getPatientFindMobileSignQrCodePic(Activity context, String patientId, String doctorId, HttpObserver<CommonResponse<String>> customerObserver) {
        // Each id is omitted when null or empty, so with neither given the request goes out with
        // an empty map.
        Map<String, Object> map = new HashMap<>(8);
        if (!TextUtils.isEmpty(patientId)) {
            map.put("patientId", patientId);
        }
        if (!TextUtils.isEmpty(doctorId)) {
            map.put("doctorId", doctorId);
        }
        Call call = ApiUtils.create(VisitApi.class).getQRCodeBase64(map);
        HttpUtils.executeAsync(context, new HttpTask(call, new HttpFrameworkObserver<CommonResponse<String>>(customerObserver) {
            @Override
            public void onNext(CommonResponse<String> value) {
                onCustomerNext(value);
            }
        }));
    }

    /**
     * 获取视诊统计信息
     *
     * @param context          activity
     * @param customerObserver
     */
    public static void queryVisitStatistics(Activity context, HttpObserver<CommonResponse<VisitStatisticsEntity>> customerObserver) {
        // No parameters; the statistics entity is forwarded exactly as received.
        Call call = ApiUtils.create(VisitApi.class).queryVisitStatistics();
        HttpUtils.executeAsync(context, new HttpTask(call, new HttpFrameworkObserver<CommonResponse<VisitStatisticsEntity>>(customerObserver) {
            @Override
            public void onNext(CommonResponse<VisitStatisticsEntity> value) {
                onCustomerNext(value);
            }
        }));
    }

    /**
     * 获取医生的挂号信息总数
     *
     * @param context          activity
     * @param customerObserver
     */
    public static void countDoctorVisit(Activity context, String doctorId, String hospitalCode, String visitStatus, String startDate, String endDate, HttpObserver<CommonResponse<String>> customerObserver) {
        // visitWay is fixed to "2" here, while queryPatientList and getMyVisitRecord take it from
        // the caller. The other five values are put even when null.
        Map<String, Object> map = new HashMap<>(8);
        map.put("doctorId", doctorId);
        map.put("hospitalCode", hospitalCode);
        map.put("visitStatus", visitStatus);
        map.put("visitWay", "2");
        map.put("startDate", startDate);
        map.put("endDate", endDate);
        Call call = ApiUtils.create(VisitApi.class).countDoctorVisit(map);
        HttpUtils.executeAsync(context, new HttpTask(call, new HttpFrameworkObserver<CommonResponse<String>>(customerObserver) {
            @Override
            public void onNext(CommonResponse<String> value) {
                onCustomerNext(value);
            }
        }));
    }

    /**
     * 获取患者发送的未读消息的数量
     *
     * @param context          activity
     * @param customerObserver
     */
    public static void queryUnReadMsg(Activity context, String doctorId, String hospitalCode, HttpObserver<CommonResponse<String>> customerObserver) {
        // sendFlg is always PATIENT, so only messages flagged as sent by patients are asked for.
        Map<String, Object> map = new HashMap<>(8);
        map.put("doctorId", doctorId);
        map.put("hospitalCode", hospitalCode);
        map.put("sendFlg", "PATIENT");
        Call call = ApiUtils.create(VisitApi.class).queryUnReadMsg(map);
        HttpUtils.executeAsync(context, new HttpTask(call, new HttpFrameworkObserver<CommonResponse<String>>(customerObserver) {
            @Override
            public void onNext(CommonResponse<String> value) {
                onCustomerNext(value);
            }
        }));
    }

    /**
     * 查询医生所有未读消息
     *
     * @param context
     * @param doctorId
     * @param hospitalCode
     * @param customerObserver
     */
    public static void queryAllUnReadMsg(Activity context, String doctorId, String hospitalCode, HttpObserver<CommonResponse<String>> customerObserver) {
        // Same parameters as queryUnReadMsg, including sendFlg PATIENT; only the endpoint differs.
        Map<String, Object> map = new HashMap<>(8);
        map.put("doctorId", doctorId);
        map.put("hospitalCode", hospitalCode);
        map.put("sendFlg", "PATIENT");
        Call call = ApiUtils.create(VisitApi.class).queryAllUnReadMsg(map);
        HttpUtils.executeAsync(context, new HttpTask(call, new HttpFrameworkObserver<CommonResponse<String>>(customerObserver) {
            @Override
            public void onNext(CommonResponse<String> value) {
                onCustomerNext(value);
            }
        }));
    }

    /**
     * 获取当前用户的消息数
     */
    public static void getDoctorUnReadMessageCount(Activity context, HttpObserver<CommonResponse<String>> customerObserver) {
        // No parameters are sent; the count comes back as a String in data.
        Call call = ApiUtils.create(VisitApi.class).getDoctorUnReadMessageCount();
        HttpUtils.executeAsync(context, new HttpTask(call, new HttpFrameworkObserver<CommonResponse<String>>(customerObserver) {
            @Override
            public void onNext(CommonResponse<String> value) {
                onCustomerNext(value);
            }
        }));
    }

    /**
     * 获取运行参数值
     */
    public static void getHospitalParam(Activity context, String hospitalCode, String paramKey, String defaultValue, HttpObserver<CommonResponse<SyRuntimeParamEntity>> customerObserver) {
        // defaultValue is only sent to the server alongside paramKey. This method never
        // substitutes it when the response lacks a value.
        Map<String, Object> map = new HashMap<>(8);
        map.put("hospitalCode", hospitalCode);
        map.put("paramKey", paramKey);
        map.put("defaultValue", defaultValue);
        Call call = ApiUtils.create(VisitApi.class).getHospitalParam(map);
        HttpUtils.executeAsync(context, new HttpTask(call, new HttpFrameworkObserver<CommonResponse<SyRuntimeParamEntity>>(customerObserver) {
            @Override
            public void onNext(CommonResponse<SyRuntimeParamEntity> value) {
                onCustomerNext(value);
            }
        }));
    }

    /**
     * 关闭候诊窗口
     */
    public static void doctorCloseWaitingWindow(Activity context, String outVisitId, HttpObserver<CommonResponse<Void>> customerObserver) {
        // outVisitId is passed directly as the call's argument, and the Void response carries no
        // data.
        Call call = ApiUtils.create(VisitApi.class).doctorCloseWaitingWindow(outVisitId);
        HttpUtils.executeAsync(context, new HttpTask(call, new HttpFrameworkObserver<CommonResponse<Void>>(customerObserver) {
            @Override
            public void onNext(CommonResponse<Void> value) {
                onCustomerNext(value);
            }
        }));
    }

    /**
     * 回复消息
     */
    public static void replyMsg(Activity context, String outVisitId, String hospitalCode, String senderFlag, String msgType, String content, String orgName, HttpObserver<CommonResponse<MessageBean>> customerObserver) {
        // All six values are sent as given. senderFlag comes from the caller here, unlike the
        // fixed sendFlg of the unread-message queries.
        Map<String, Object> map = new HashMap<>(8);
        map.put("hospitalCode", hospitalCode);
        map.put("outVisitId", outVisitId);
        map.put("senderFlag", senderFlag);
        map.put("msgType", msgType);
        map.put("content", content);
        map.put("orgName", orgName);
        Call call = ApiUtils.create(VisitApi.class).msgReply(map);
        HttpUtils.executeAsync(context, new HttpTask(call, new HttpFrameworkObserver<CommonResponse<MessageBean>>(customerObserver) {
            @Override
            public void onNext(CommonResponse<MessageBean> value) {
                onCustomerNext(value);
            }
        }));
    }

    /**
     * 文件上传接口
     */
    public static void uploadFile(Activity context, String path, HttpObserver<CommonResponse<List<AudioFileBean>>> customerObserver) {
        // The upload is a form multipart with two parts: keyNamePairs, holding the URL-encoded
        // JSON of a map from voice to the file name, and the file itself under the part name
        // voice. For a file named a.amr, the map is {voice=a.amr}.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        File file = new File(path);
        // The file is not opened or checked here; a missing path only fails once the body is
        // written. The part's media type is multipart/form-data, not an audio type.
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        try {
            Map<String, String> map = new HashMap<>(4);
            map.put("voice", file.getName());
            builder.addFormDataPart("keyNamePairs", URLEncoder.encode(CommonUtils.toJson(map), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        builder.addFormDataPart("voice", file.getName(), fileBody);
        // Only the parts list reaches VisitApi.uploadFile; the built MultipartBody itself is not
        // passed on.
        List<MultipartBody.Part> parts = builder.build().parts();
        Map<String, String> headers = new HashMap<>(2);
        // The headers mark the upload as a voice message, and key repeats the part name voice used
        // for the file.
        headers.put("bizType", "VOICE_MSG");
        headers.put("key", "voice");
        Call call = ApiUtils.create(VisitApi.class).uploadFile(parts, headers);
        HttpUtils.executeAsync(context, new HttpTask(call, new HttpFrameworkObserver<CommonResponse<List<AudioFileBean>>>(customerObserver) {
            @Override
            public void onNext(CommonResponse<List<AudioFileBean>> value) {
                onCustomerNext(value);
            }
        }));
    }

    /**
     * 根据查询条件获取用户档案信息
     *
     * @param context 上下文
     */
    public static void getSpecificPatient(Activity context, Map<String, Object> queryParams, HttpObserver<CommonResponse<PatientResponse>> customerObserver) {
        // queryParams goes to the API unchanged, so the caller decides every key and value.
        Call call = ApiUtils.create(VisitApi.class).getSpecificPatient(queryParams);
        HttpUtils.executeAsync(context, new HttpTask(call, new HttpFrameworkObserver<CommonResponse<PatientResponse>>(customerObserver) {
            @Override
            public void onNext(CommonResponse<PatientResponse> value) {
                onCustomerNext(value);
            }
        }));
    }
}
