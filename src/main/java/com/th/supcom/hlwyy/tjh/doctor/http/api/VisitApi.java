package com.th.supcom.hlwyy.tjh.doctor.http.api;

import com.th.supcom.hlwyy.lib.http.CommonResponse;
import com.th.supcom.hlwyy.lib.http.annotation.HttpApiConfig;
import com.th.supcom.hlwyy.lib.http.interceptor.CommonResponseInterceptor;
import com.th.supcom.hlwyy.lib.http.interceptor.GetRequestInterceptor;
import com.th.supcom.hlwyy.lib.http.interceptor.LoggingInterceptor;
import com.th.supcom.hlwyy.lib.http.interceptor.RequestSignInterceptor;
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
import com.th.supcom.hlwyy.tjh.doctor.http.response.VisitPatientsResponseBody;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 就诊人相关接口
 */
@HttpApiConfig(interceptors = {
        RequestSignInterceptor.class,
        LoggingInterceptor.class,
        GetRequestInterceptor.class,
        CommonResponseInterceptor.class
})
public interface VisitApi {

    /**
     * 查询号源
     */
    @GET("ys-app/regMaster/regMasterQuery")
    Call<CommonResponse<MasterEntity>> isMaster(@QueryMap Map<String, Object> queryMap);

    /**
     * 建立号源
     */
    @POST("ys-app/regMaster/new")
    Call<CommonResponse<Long>> create(@Body Map<String, Object> bodyMap);

    /**
     * 修改号源
     */
    @POST("ys-app/regMaster/change")
    Call<CommonResponse<Long>> change(@Body Map<String, Object> bodyMap);

    /**
     * 停止号源
     */
    @POST("ys-app/regMaster/stop")
    Call<CommonResponse<Long>> stop(@Body Map<String, Object> bodyMap);

    /**
     * 获取日期挂号信息
     */
    @GET("ys-app/regMaster/myTotalRegMasters")
    Call<CommonResponse<List<RegTotal>>> queryMyTotalRegMasters(@Query("businessType") String businessType);

    /**
     * 查询号源信息
     */
    @GET("ys-app/regMaster/myRegMasters")
    Call<CommonResponse<List<RegMaster>>> queryRegMasters(@Query("outpDate") String outpDate);

    /**
     * 查询科室专科列表
     */
    @GET("ys-app/regMaster/deptSpecials")
    Call<CommonResponse<List<SpecialEntity>>> queryDeptSpecialList();

    /**
     * 查询医生挂号费用配置列表
     */
    @GET("ys-app/regMaster/myFeeTitles")
    Call<CommonResponse<List<DoctorRegCfgEntity>>> queryMyFeeTypeList();

    /**
     * 医生当前可接诊的特定就诊类型列表
     *
     * @param titleCode 号源类型代号
     */
    @GET("ys-app/regMaster/myOutpTypes")
    Call<CommonResponse<List<OutpTypeEntity>>> queryOutpTypelList(@Query("titleCode") String titleCode);

    /**
     * 获取远程会诊上下文
     */
    @GET("ys-app/video/startMeeting")
    Call<CommonResponse<MeetingContext>> getMeetingContext(@Query("meetingId") String meetingId);

    /**
     * 查询患者是否已加入会诊
     */
    @GET("ys-app/video/isAttended")
    Call<CommonResponse<Boolean>> queryPatientAttendStatus(@Query("meetingId") String meetingId);

    /**
     * 取消就诊
     */
    @POST("ys-app/outVisit/cancelVisit")
    Call<CommonResponse<Void>> cancelVisit(@Body Map<String, Object> bodyMap);

    /**
     * 确认就诊
     */
    @POST("ys-app/outVisit/confirmVisit")
    Call<CommonResponse<Void>> confirmVisit(@Body Map<String, Object> bodyMap);

    /**
     * 叫号
     */
    @GET("ys-app/waitingVisit/call")
    Call<CommonResponse<Void>> callPatient(@Query("outVisitId") String outVisitId);

    /**
     * 医生关闭候诊窗口
     */
    @GET("ys-app/waitingVisit/doctorCloseWaitingWindow")
    Call<CommonResponse<Void>> doctorCloseWaitingWindow(@Query("outVisitId") String outVisitId);

    /**
     * 签出
     */
    @POST("ys-app/waitingVisit/checkout")
    Call<CommonResponse<VisitEntity>> checkout(@Body Map<String, Object> bodyMap);

    /**
     * 重新签出
     */
    @POST("ys-app/waitingVisit/reCheckout")
    Call<CommonResponse<String>> reCheckout(@Body Map<String, Object> bodyMap);

    /**
     * 查询就诊信息
     */
    @GET("ys-app/cpoe/visit/findVisitById")
    Call<CommonResponse<VisitEntity>> convertVisitDetail(@QueryMap Map<String, Object> queryMap);

    /**
     * 过号
     */
    @POST("ys-app/waitingVisit/miss")
    Call<CommonResponse<Void>> miss(@Body Map<String, Object> bodyMap);

    /**
     * 查询就诊列表
     */
    @GET("ys-app/waitingVisit/myPatients")
    Call<CommonResponse<VisitPatientsResponseBody>> myPatients(@QueryMap Map<String, Object> queryMap);

    /**
     * 查询候诊列表
     */
    @GET("ys-app/cpoe/visit/myVisitList")
    Call<CommonResponse<List<VisitEntity>>> myVisitList(@QueryMap Map<String, Object> queryMap);

    /**
     * 发送参加会诊消息
     */
    @POST("ys-app/waitingVisit/sendAttendMeetingMsg")
    Call<CommonResponse<Void>> sendAttendMeetingMsg(@Body Map<String, Object> bodyMap);

    /**
     * 获取医生签到状态
     */
    @GET("ys-app/outVisit/isSignIn")
    Call<CommonResponse<SignInInfo>> isSignIn();

    /**
     * 签到
     */
    @POST("ys-app/outVisit/signIn")
    Call<CommonResponse<SignInInfo>> signIn(@Body Map<String, Object> bodyMap);

    /**
     * 签退
     */
    @POST("ys-app/outVisit/signOut")
    Call<CommonResponse<Void>> signOut();

    /**
     * 获取医生扫码二维码
     */
    @GET("patient/findMobileSignQrCodePic")
    Call<CommonResponse<String>> getQRCodeBase64(@QueryMap Map<String, Object> queryMap);

    /**
     * 医生保持签到心跳
     */
    @POST("ys-app/outVisit/refreshSignHearbeat")
    Call<CommonResponse<String>> postHeartBeat(@Body Map<String, Object> bodyMap);

    /**
     * 查询医生主页面数据统计
     */
    @GET("visitStatistics/commonVisitStatistics")
    Call<CommonResponse<VisitStatisticsEntity>> queryVisitStatistics();

    /**
     * 查询未读消息条数
     */
    @GET("visitStatistics/queryUnReadMsg")
    Call<CommonResponse<String>> queryUnReadMsg(@QueryMap Map<String, Object> queryMap);

    /**
     * 查询全部未读消息条数
     */
    @GET("visitStatistics/queryAllUnReadMsg")
    Call<CommonResponse<String>> queryAllUnReadMsg(@QueryMap Map<String, Object> queryMap);

    /**
     * 回复就诊消息
     */
    @POST("visit/commitOutVisitMsg")
    Call<CommonResponse<MessageBean>> msgReply(@Body Map<String, Object> bodyMap);

    /**
     * 查询医生端平台未读消息数
     */
    @GET("uniMsg/getDoctorUnReadMessageCount")
    Call<CommonResponse<String>> getDoctorUnReadMessageCount();

    /**
     * 上传文件
     */
    @Multipart
    @POST("uni-storage/upload")
    Call<CommonResponse<List<AudioFileBean>>> uploadFile(@Part List<MultipartBody.Part> partList, @QueryMap Map<String, String> queryMap);

    /**
     * 获取医院参数
     */
    @GET("fnd/param/getHospitalParam")
    Call<CommonResponse<SyRuntimeParamEntity>> getHospitalParam(@QueryMap Map<String, Object> queryMap);

    /**
     * 查询指定患者
     */
    @GET("visitQuery/queryDoctorOutVisitList")
    Call<CommonResponse<PatientResponse>> getSpecificPatient(@QueryMap Map<String, Object> queryMap);

    /**
     * 获取当前诊中患者诊断列表
     */
    @GET("ys-app/icd10/currentVisit")
    Call<CommonResponse<List<DiagnoseEntity>>> getCurrentDiagnoseList(@Query("outVisitId") String outVisitId);

    /**
     * 查询医生就诊量
     */
    @GET("visitStatistics/countDoctorVisit")
    Call<CommonResponse<String>> countDoctorVisit(@QueryMap Map<String, Object> queryMap);
}
