/*
 * Wraps the doctor-side visit, sign-in and video-call requests made through VisitHelper. Nearly
 * every public method hands its arguments to a VisitHelper call with an HttpObserver whose onNext
 * forwards the response code, desc and data to an optional ICallback. Success in querySignInInfo
 * or signIn stores currentSignInInfo and starts a background heartbeat thread, and a successful
 * signOut stops it and clears the info. The heartbeat needs that stored info, so one of those two
 * calls must succeed first. A concurrent meeting cache keyed by visit id lets startCalling hand
 * the context saved from an earlier call back to the next call for the same visit.
 */
package com.th.supcom.hlwyy.tjh.doctor.controller;

import android.text.TextUtils;
import android.util.Log;

import com.th.supcom.hlwyy.lib.base.BaseController;
import com.th.supcom.hlwyy.lib.commons.CommonUtils;
import com.th.supcom.hlwyy.lib.commons.ICallback;
import com.th.supcom.hlwyy.lib.commons.WidgetUtils;
import com.th.supcom.hlwyy.lib.http.CommonResponse;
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
import com.th.supcom.hlwyy.tjh.doctor.helper.VisitHelper;
import com.th.supcom.hlwyy.tjh.doctor.http.response.VisitPatientsResponseBody;
import com.th.supcom.hlwyy.tjh.doctor.message.payload.PatientAttendMeetingPayload;
import com.th.supcom.hlwyy.tjh.doctor.utils.GenderFormatUtil;
import com.th.supcom.moon.android.trtc.TrtcStarter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class VisitController extends BaseController {
    /** 心跳任务是否在进行 */
    private AtomicBoolean heartBeatingFlag = new AtomicBoolean(false);
    /**
     * Replaced by each new thread that createHeartBeatingThread makes, and set to null by
     * stopHeartBeating only when the thread is still alive.
     */
    private Thread heartBeatingThread;
    /**
     * Milliseconds the heartbeat thread sleeps before each send: 90 * 1000 = 90000 ms, so the
     * first heartbeat goes out about 90 seconds after the thread starts.
     */
    private static final long HEART_BEATING_INTERVAL = 90 * 1000;

    /** 当前签到信息 */
    private SignInInfo currentSignInInfo;

    /**
     * Holds no setup of its own; the heartbeat flag and meeting cache are set up by their field
     * initialisers.
     */
    public VisitController(){
    }

    /**
     * 获取门诊会诊签到信息
     * @param callback
     */
    public void querySignInInfo(ICallback<SignInInfo> callback){
        // Passes null where most other methods pass getOwnActivity(), and VisitHelper receives
        // that value unchanged.
        VisitHelper.isSignIn(null,new HttpObserver<CommonResponse<SignInInfo>>(){
            @Override
            public void onNext(CommonResponse<SignInInfo> response) {
                // 签到状态
                if (response.isSuccess()){
                    // The info is stored before startHeartBeating runs because that method returns
                    // false and starts nothing while currentSignInInfo is null.
                    currentSignInInfo = response.data;
                    startHeartBeating();
                }
                // The callback runs on both success and failure, so callers must check the code
                // themselves.
                if (callback != null){
                    callback.callback(response.code,response.desc,response.data);
                }
            }
        });
    }

    /**
     * 查询我的号源汇总信息
     * @param callback
     */
    public void queryMyTotalRegMasters(ICallback<List<RegTotal>> callback){
        // Pure pass-through: there is no local state or caching, and the result only reaches the
        // caller through the callback.
        VisitHelper.queryMyTotalRegMasters(getOwnActivity(),new HttpObserver<CommonResponse<List<RegTotal>>>(){
            @Override
            public void onNext(CommonResponse<List<RegTotal>> response) {
                if (callback != null) {
                    callback.callback(response.code, response.desc, response.data);
                }
            }
        });
    }

    /**
     * 按就诊方式查询患者列表
     * @param visitWay
     * @param callback
     */
    public void queryPatientList(String visitWay, ICallback<VisitPatientsResponseBody> callback){
        // visitWay is passed as given, with no check here for null or empty.
        VisitHelper.queryPatientList(null, visitWay, new HttpObserver<CommonResponse<VisitPatientsResponseBody>>(){
            @Override
            public void onNext(CommonResponse<VisitPatientsResponseBody> response) {
                if (callback != null) {
                    callback.callback(response.code, response.desc, response.data);
                }
            }
        });
    }

    /**
     * 获取病人当前诊断
     * @param callback
     */
    public void getCurrentDiagnoseList(String outVisitId,ICallback<List<DiagnoseEntity>> callback){
        VisitHelper.getCurrentDiagnoseList(getOwnActivity(), outVisitId, new HttpObserver<CommonResponse<List<DiagnoseEntity>>>(){
            @Override
            public void onNext(CommonResponse<List<DiagnoseEntity>> response) {
                if (callback != null) {
                    callback.callback(response.code, response.desc, response.data);
                }
            }
        });
    }

    /**
     * 叫号
     * @param outVisitId
     * @param callback
     */
    public void callPatient(String outVisitId,ICallback<Void> callback){
        VisitHelper.callPatient(getOwnActivity(), outVisitId, new HttpObserver<CommonResponse<Void>>(){
            @Override
            public void onNext(CommonResponse<Void> response) {
                if (callback != null) {
                    callback.callback(response.code, response.desc, response.data);
                }
            }
        });
    }

    /**
     * 判断是否是号主
     * @param callback
     */
    public void isMaster(ICallback<MasterEntity> callback){
        // Like querySignInInfo, this passes null as VisitHelper's first argument.
        VisitHelper.isMaster(null,new HttpObserver<CommonResponse<MasterEntity>>(){
            @Override
            public void onNext(CommonResponse<MasterEntity> response) {
                if (callback != null) {
                    callback.callback(response.code, response.desc, response.data);
                }
            }
        });
    }

    /**
     * 就诊详情
     * @param outVisitId
     * @param callback
     */
    public void convertVisitDetail(String outVisitId,ICallback<VisitEntity> callback){
        VisitHelper.convertVisitDetail(getOwnActivity(), outVisitId, new HttpObserver<CommonResponse<VisitEntity>>(){
            @Override
            public void onNext(CommonResponse<VisitEntity> response) {
                if (callback != null) {
                    callback.callback(response.code, response.desc, response.data);
                }
            }
        });
    }

    /**
     * 签到
     * @param callback
     */
    public void signIn(ICallback<SignInInfo> callback){
        // Same success handling as querySignInInfo: store the returned info, then start or keep
        // the heartbeat. A repeated sign-in reuses a thread that is still alive.
        VisitHelper.signIn(getOwnActivity(),new HttpObserver<CommonResponse<SignInInfo>>(){
            @Override
            public void onNext(CommonResponse<SignInInfo> response) {
                if (response.isSuccess()){
                    currentSignInInfo = response.data;
                    startHeartBeating();
                }
                if (callback != null) {
                    callback.callback(response.code, response.desc, response.data);
                }
            }
        });
    }

    /**
     * 签退
     * @param callback
     */
    public void signOut(ICallback<String> callback){
        VisitHelper.signOut(getOwnActivity(),new HttpObserver<CommonResponse<Void>>(){
            @Override
            public void onNext(CommonResponse<Void> response) {
                // 签退成功
                if (response.isSuccess()){
                    // The heartbeat is stopped before the info is cleared. Even without the
                    // interrupt, the loop would end at its next check once currentSignInInfo is
                    // null.
                    stopHeartBeating();
                    currentSignInInfo = null;
                }
                if (callback != null) {
                    // The callback's data is always null here because the response carries no body
                    // (Void).
                    callback.callback(response.code, response.desc,null);
                }
            }
        });
    }

    /**
     * 查询指定日期的号源信息
     * @param outpDate
     * @param callback
     */
    public void queryMyRegMaster(String outpDate,ICallback<List<RegMaster>> callback){
        // outpDate is forwarded as a string in whatever format the caller supplies.
        VisitHelper.queryMyRegMaster(getOwnActivity(), outpDate, new HttpObserver<CommonResponse<List<RegMaster>>>(){
            @Override
            public void onNext(CommonResponse<List<RegMaster>> response) {
                if (callback != null) {
                    callback.callback(response.code, response.desc, response.data);
                }
            }
        });
    }

    /**
     * 专长列表
     * @param callback
     */
    public void querySpecialList(ICallback<List<SpecialEntity>> callback){
        VisitHelper.querySpecialList(getOwnActivity(), new HttpObserver<CommonResponse<List<SpecialEntity>>>(){
            @Override
            public void onNext(CommonResponse<List<SpecialEntity>> response) {
                if (callback != null) {
                    callback.callback(response.code, response.desc, response.data);
                }
            }
        });
    }
    /**
     * 会诊费用配置信息
     * @param callback
     */
    public void queryMyFeeTypeList(ICallback<List<DoctorRegCfgEntity>> callback){
        VisitHelper.queryMyFeeTypeList(getOwnActivity(), new HttpObserver<CommonResponse<List<DoctorRegCfgEntity>>>(){
            @Override
            public void onNext(CommonResponse<List<DoctorRegCfgEntity>> response) {
                if (callback != null) {
                    callback.callback(response.code, response.desc, response.data);
                }
            }
        });
    }

    /**
     * 会诊类型列表
     * @param titleCode
     * @param callback
     */
    public void queryOutpTypelList(String titleCode,ICallback<List<OutpTypeEntity>> callback){
        // titleCode is forwarded unchanged to select which consultation types are returned.
        VisitHelper.queryOutpTypelList(getOwnActivity(),titleCode, new HttpObserver<CommonResponse<List<OutpTypeEntity>>>(){
            @Override
            public void onNext(CommonResponse<List<OutpTypeEntity>> response) {
                if (callback != null) {
                    callback.callback(response.code, response.desc, response.data);
                }
            }
        });
    }

    /**
     * 确认会诊
     * @param outVisitId
     * @param callback
     */
    public void confirmVisit(String outVisitId, ICallback<List<Void>> callback){
        VisitHelper.confirmVisit(getOwnActivity(),outVisitId,new HttpObserver<CommonResponse<Void>>(){
            @Override
            public void onNext(CommonResponse<Void> response) {
                if (callback != null) {
                    // The callback is typed List<Void>, but the data passed is always null, so
                    // only code and desc carry information.
                    callback.callback(response.code, response.desc, null);
                }
            }
        });
    }

    /**
     * 取消会诊
     * @param outVisitId
     * @param callback
     */
    public void cancelVisit(String outVisitId, String cancelReasonCode, String cancelReasonDescription, ICallback<List<Void>> callback){
        // The cancel reason code and description go to VisitHelper together with the visit id, and
        // the callback again receives null data.
        VisitHelper.cancelVisit(getOwnActivity(),outVisitId,cancelReasonCode,cancelReasonDescription,new HttpObserver<CommonResponse<Void>>(){
            @Override
            public void onNext(CommonResponse<Void> response) {
                if (callback != null) {
                    callback.callback(response.code, response.desc, null);
                }
            }
        });
    }

    /**
     * Maps String.valueOf of a response's outVisitId to the last MeetingContext the server
     * returned for that visit. An entry is overwritten on each new startCalling response and is
     * never removed here.
     */
    private Map<String, MeetingContext> meetingCache=new ConcurrentHashMap<>();

    public void startCalling(String visitDoctorCode,String visitDoctorName,String outVisitId, String patientName, String callFlag,ICallback<MeetingContext> callback){
        // A null or empty outVisitId skips the cache and passes a null context. Otherwise the
        // context saved by an earlier startCalling for that visit is passed, or null if there is
        // none yet.
        MeetingContext meetingContext=TextUtils.isEmpty(outVisitId)?null:meetingCache.get(outVisitId);
        VisitHelper.startCalling(getOwnActivity(),visitDoctorCode,visitDoctorName,patientName,meetingContext,callFlag,outVisitId, new HttpObserver<CommonResponse<MeetingContext>>(){
            @Override
            public void onNext(CommonResponse<MeetingContext> response) {
                // The key is made with String.valueOf, so a response whose outVisitId prints as
                // "123" is stored under "123", matching the string id used in the lookup above.
                meetingCache.put(String.valueOf(response.data.outVisitId),response.data);
                if (callback!=null){
                    // Unlike the other methods, the callback is posted to the UI thread through
                    // CommonUtils.runInUIThread instead of being called directly in onNext.
                    CommonUtils.runInUIThread(()-> callback.callback(response.code,response.desc,response.data));
                }
            }
        });
    }

    /**
     * Fetches the meeting context for payload.meetingId and reacts in place without a callback: it
     * starts video, shows a dialog, or shows a toast.
     */
    public void startVideo(PatientAttendMeetingPayload payload){
        VisitHelper.getMeetingContext(getOwnActivity(), payload.meetingId, new HttpObserver<CommonResponse<MeetingContext>>() {
            @Override
            public void onNext(CommonResponse<MeetingContext> response) {
                // On code "0", TrtcStarter is launched on the UI thread after a 500 ms delay with
                // the returned app id, meeting, user, signature and patient fields. The last
                // argument is the formatted gender, a "-" and the age: a formatted gender "G" and
                // age 30 give "G-30".
                if (response.code.equals("0")){
                    //成功
                    //启动视频会诊
                    CommonUtils.runInUIThreadDelayed(()->  new TrtcStarter().start(
                            getOwnActivity(),
                            response.data.videoAppId,
                            response.data.meetingId,
                            response.data.userId,
                            response.data.userSig,
                            response.data.hisPatientId,
                            response.data.patientName,
                            GenderFormatUtil.formatGender(getOwnActivity(),response.data.patientGender)+"-" +response.data.patientAge
                    ),500L);
                }else if (response.code.equals("DOCTOR_APP_VIS_119")){
                    //患者离开
                    WidgetUtils.showAlertDialog(getOwnActivity(), "患者已离开视频会议", (dialog, which) -> dialog.dismiss());
                }else {
                    // Any code other than "0" or the patient-left code shows the server's desc as
                    // an error toast.
                    ToastUtils.error(response.desc);
                }
            }
        });
    }

    /**
     * 查询患者参加视频会议状态
     * @param meetingId
     * @param callback
     */
    public void queryPatientAttendStatus(String meetingId,ICallback<Boolean> callback){
        // The boolean result is forwarded as returned and is not interpreted here.
        VisitHelper.queryPatientAttendStatus(null,meetingId,new HttpObserver<CommonResponse<Boolean>>(){
            @Override
            public void onNext(CommonResponse<Boolean> response) {
                if (callback != null) {
                    callback.callback(response.code, response.desc,response.data);
                }
            }
        });
    }

    /**
     * 重新复诊
     * @param outVisitId
     */
    public void reCheckout(String outVisitId,ICallback<String> callback){
        // The string data from the server is passed straight to the callback.
        VisitHelper.reCheckout(getOwnActivity(), outVisitId, new HttpObserver<CommonResponse<String>>(){
            @Override
            public void onNext(CommonResponse<String> response) {
                if(callback != null){
                    callback.callback(response.code, response.desc,response.data);
                }
            }
        });
    }

    /**
     * 用户未响应 到期时点未见人操作
     * @param outVisitId
     * @param forceMissFlag
     * @param callback
     */
    public void miss(String outVisitId, String forceMissFlag,ICallback<Void> callback){
        // forceMissFlag is forwarded unchanged, and the callback always gets null data.
        VisitHelper.miss(getOwnActivity(), outVisitId, forceMissFlag, new HttpObserver<CommonResponse<Void>>(){
            @Override
            public void onNext(CommonResponse<Void> response) {
                if(callback != null){
                    callback.callback(response.code, response.desc,null);
                }
            }
        });
    }

    /**
     * 我的会诊
     * @param patientName
     */
    public void getMyVisitRecord(String patientName, String patientId, Long startDate, Long endDate,
                                 String visitWay, String visitStatus,ICallback<List<VisitEntity>> callback){
        // Every filter, including the Long start and end dates, goes to VisitHelper unchanged;
        // this method adds no defaults.
        VisitHelper.getMyVisitRecord(getOwnActivity(),patientName,patientId,startDate,endDate,visitWay,visitStatus,new HttpObserver<CommonResponse<List<VisitEntity>>>(){
            @Override
            public void onNext(CommonResponse<List<VisitEntity>> response) {
                if(callback!=null){
                    callback.callback(response.code,response.desc,response.data);
                }
            }
        });
    }

    /**
     * 获取患者在首页的二维码小程序
     * @param patientId
     * @param doctorId
     */
    public void getPatientFindMobileSignQrCodePic(String patientId, String doctorId,ICallback<String> callback){
        // The callback receives the server's string data as is.
        VisitHelper.getPatientFindMobileSignQrCodePic(getOwnActivity(), patientId, doctorId, new HttpObserver<CommonResponse<String>>(){
            @Override
            public void onNext(CommonResponse<String> response) {
                if(callback!=null){
                    callback.callback(response.code,response.desc,response.data);
                }
            }
        });
    }

    /**
     * 查询会诊情况统计
     */
    public void queryVisitStatistics(ICallback<VisitStatisticsEntity> callback){
        // Passes null as the first argument, as querySignInInfo and isMaster do.
        VisitHelper.queryVisitStatistics(null, new HttpObserver<CommonResponse<VisitStatisticsEntity>>(){
            @Override
            public void onNext(CommonResponse<VisitStatisticsEntity> response) {
                if(callback!=null){
                    callback.callback(response.code,response.desc,response.data);
                }
            }
        });
    }

    /**
     * 查询指定医生挂号情况汇总
     */
    public void countDoctorVisit(String doctorId, String hospitalCode, String visitStatus, String startDate, String endDate,ICallback<String> callback){
        // The date range arrives here as strings, unlike getMyVisitRecord, which takes Long
        // values.
        VisitHelper.countDoctorVisit(getOwnActivity(),doctorId,hospitalCode,visitStatus,startDate,endDate, new HttpObserver<CommonResponse<String>>() {
            @Override
            public void onNext(CommonResponse<String> response) {
                if(callback!=null){
                    callback.callback(response.code,response.desc,response.data);
                }
            }
        });
    }
    /**
     * 查询未读留言统计
     */
    public void queryUnReadMsg(String doctorId, String hospitalCode,ICallback<String> callback){
        VisitHelper.queryUnReadMsg(getOwnActivity(),doctorId,hospitalCode, new HttpObserver<CommonResponse<String>>() {
            @Override
            public void onNext(CommonResponse<String> response) {
                if(callback!=null){
                    callback.callback(response.code,response.desc,response.data);
                }
            }
        });
    }

    /**
     * 查询医生未读消息数
     * @param callback
     */
    public void getDoctorUnReadMessageCount(ICallback<String> callback){
        // The count comes back as a String and is passed on without being parsed.
        VisitHelper.getDoctorUnReadMessageCount(getOwnActivity(),new HttpObserver<CommonResponse<String>>(){
            @Override
            public void onNext(CommonResponse<String> response) {
                if(callback!=null){
                    callback.callback(response.code,response.desc,response.data);
                }
            }
        });
    }

    /**
     * 查询医院参数
     * @param hospitalCode
     * @param paramKey
     * @param defaultValue
     * @param callback
     */
    public void getHospitalParam(String hospitalCode,String paramKey,String defaultValue,ICallback<SyRuntimeParamEntity> callback){
        // defaultValue is sent along with the request. No fallback is applied locally if the call
        // fails.
        VisitHelper.getHospitalParam(getOwnActivity(),hospitalCode,paramKey,defaultValue, new HttpObserver<CommonResponse<SyRuntimeParamEntity>>() {
            @Override
            public void onNext(CommonResponse<SyRuntimeParamEntity> response) {
                if(callback!=null){
                    callback.callback(response.code,response.desc,response.data);
                }
            }
        });
    }

    /**
     * 医生主动关闭视频会诊候诊页
     * @param outVisitId
     * @param callback
     */
    public void doctorCloseWaitingWindow(String outVisitId,ICallback<Void> callback){
        // Passes null as the first argument and always gives the callback null data.
        VisitHelper.doctorCloseWaitingWindow(null,outVisitId,new HttpObserver<CommonResponse<Void>>(){
            @Override
            public void onNext(CommonResponse<Void> response) {
                if(callback!=null){
                    callback.callback(response.code,response.desc,null);
                }
            }
        });
    }
    /**
     * 返回缓存的签到信息
     * @return
     */
    public SignInInfo getCurrentSignInInfo() {
        // Returns null before any successful sign-in or sign-in query, and again after a
        // successful signOut.
        return currentSignInInfo;
    }

    /**
     * 医生回复留言
     */
    public void replyMsg(String outVisitId, String hospitalCode, String content,String orgName,ICallback<MessageBean> callback){
        // Fixed values "DOCTOR" and "voice" are added between hospitalCode and content, so every
        // reply from here goes out with those two values.
        VisitHelper.replyMsg(getOwnActivity(),outVisitId, hospitalCode,"DOCTOR","voice",content,orgName,new HttpObserver<CommonResponse<MessageBean>>(){
            @Override
            public void onNext(CommonResponse<MessageBean> response) {
                if(callback != null){
                    callback.callback(response.code,response.desc,response.data);
                }
            }
        });
    }

    /**
     * 上传音频文件
     * @param path
     * @param callback
     */
    public void uploadFile(String path,ICallback<List<AudioFileBean>> callback){
        // The local file path goes to VisitHelper, and the list of AudioFileBean from the response
        // is handed to the callback.
        VisitHelper.uploadFile(getOwnActivity(), path ,new HttpObserver<CommonResponse<List<AudioFileBean>>>(){
            @Override
            public void onNext(CommonResponse<List<AudioFileBean>> response) {
                if(callback != null){
                    callback.callback(response.code,response.desc,response.data);
                }
            }
        });
    }

    /**
     * 启动心跳
     * @return
     */
    public boolean startHeartBeating() {
        // Without sign-in info, the method returns false and leaves both the flag and any thread
        // unchanged.
        if (currentSignInInfo == null) {
            return false;
        }

        // The flag is set before the alive check, so a thread that is still running keeps looping
        // even if a stop had just cleared the flag.
        heartBeatingFlag.set(true);

        // When the existing thread is still alive it is reused and the method still reports true,
        // so at most one heartbeat thread is started from here.
        if (heartBeatingThread != null && heartBeatingThread.isAlive()) {
            Log.d("HLWYY-DOCTOR", "心跳任务正在进行中，无需重复启动...");
            return true;
        }

        // A fresh Thread is built each time because a finished Java Thread cannot be started
        // again.
        createHeartBeatingThread();
        heartBeatingThread.start();

        return true;
    }

    /**
     * Clearing the flag ends the loop at its next check. The interrupt wakes a sleeping thread at
     * once instead of after up to 90 seconds. The method always returns true.
     */
    public boolean stopHeartBeating() {
        heartBeatingFlag.set(false);
        // When the thread has already exited, the field keeps its old reference, and the next
        // start replaces it.
        if (heartBeatingFlag != null && heartBeatingThread != null && heartBeatingThread.isAlive()) {
            heartBeatingThread.interrupt();
            // Once the field is null, the interrupted thread fails its identity check on exit and
            // leaves the flag alone.
            heartBeatingThread = null;
        }
        return true;
    }

    private void createHeartBeatingThread() {
        // The lambda reads heartBeatingFlag and currentSignInInfo again on every pass, so a
        // sign-out seen between sleeps ends the loop.
        heartBeatingThread = new Thread(() -> {
            Log.d("HLWYY-DOCTOR", "心跳任务启动：" + Thread.currentThread().hashCode());
            // The loop runs only while both conditions hold. When either fails, the thread
            // finishes without sending.
            while (heartBeatingFlag.get() && currentSignInInfo != null) {
                try {
                    // The sleep comes before the send, so each heartbeat follows a full interval.
                    // An interrupt during the sleep jumps to the InterruptedException handler.
                    Thread.sleep(HEART_BEATING_INTERVAL);
                    // 发送心跳
                    doSendHeartBeating(String.valueOf(currentSignInInfo.getSignId()));
                } catch (InterruptedException ignored) {
                    // An interrupt is treated as a stop request: the break leaves the loop
                    // immediately.
                    Log.d("HLWYY-DOCTOR", "心跳任务被中断" + Thread.currentThread().hashCode());
                    break;
                } catch (Exception ex) {
                    // Any other exception is printed, and the loop continues to the next interval.
                    ex.printStackTrace();
                }
                // This log runs after every pass that was not interrupted, including passes whose
                // send threw an exception.
                Log.d("HLWYY-DOCTOR","发送心跳"+Thread.currentThread().hashCode());
            }
            // Leaves the flag false once the thread exits for any reason, unless a newer thread
            // has replaced it.
            if (heartBeatingThread == Thread.currentThread()) {
                heartBeatingFlag.set(false);
            }
            // Inside the lambda, an unqualified hashCode() is the controller's, not the thread's
            // as in the other log lines.
            Log.d("HLWYY-DOCTOR", "心跳任务停止" + hashCode());
        });
    }

    /**
     * 发送心跳
     * @param signId
     */
    private void doSendHeartBeating(String signId) {
        // Fire-and-forget: passes null as the first argument, logs only on success, and does
        // nothing on failure, so the next attempt is simply the next interval.
        VisitHelper.postHeartBeating(null,signId, new HttpObserver<CommonResponse<String>>() {
            @Override
            public void onNext(CommonResponse<String> response) {
                if (response.isSuccess()) {
                    Log.d("HLWYY-DOCTOR", "心跳发送成功");
                }
            }
        });
    }

    /**
     * The query map is forwarded without change, so its keys and values must match what
     * VisitHelper expects.
     */
    public void getSpecificPatient(Map<String, Object> queryParams,ICallback<PatientResponse> callback){
        VisitHelper.getSpecificPatient(getOwnActivity(),queryParams,new HttpObserver<CommonResponse<PatientResponse>>(){
            @Override
            public void onNext(CommonResponse<PatientResponse> response) {
                if(callback != null){
                    callback.callback(response.code,response.desc,response.data);
                }
            }
        });
    }
}
