// Part of the replacement gateway: a stand-in for the hospital's back end (see stubs/gateway/README.md).
package gateway;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The answers of the gateway: one method per path, all computed from the {@link Store}. */
final class Routes {
    enum Auth { NONE, SIGNATURE, TOKEN, OPTIONAL }

    static final String JSON_TYPE = "application/json;charset=UTF-8";
    static final long TOKEN_MILLIS = 7L * 24 * 3600 * 1000;
    static final long SECRET_LOGIN_MAX_AGE = 5 * 60 * 1000;
    static final long PHONE_CALL_INTERVAL = 3 * 60 * 1000;
    static final Set<String> OPEN_STATUSES = new HashSet<>(Arrays.asList("103", "104", "301"));
    static final Set<String> CLOSED_STATUSES = new HashSet<>(Arrays.asList("105", "205"));

    private final Store s;

    Routes(Store store) {
        this.s = store;
    }

    static Auth authOf(String p) {
        switch (p) {
            case "ys-app/account/login":
            case "ys-app/account/getSmsCodeForLogin":
            case "ys-app/account/verifyLoginSmsCode":
            case "fnd/param/getHospitalParamListByKeys":
            case "uni/client/v2/latestTopic":
                return Auth.NONE;
            case "ys-app/account/refreshToken":
            case "ys-app/account/loginSecretly":
            case "uniMsg/updateToken": // checked in updatePushToken
                return Auth.SIGNATURE;
            case "ys-app/crash/report":
                return Auth.OPTIONAL;
            default:
                if (p.startsWith("uni-storage/download/") || p.startsWith("uni/client/download/")) return Auth.NONE;
                return Auth.TOKEN;
        }
    }

    static ObjectNode ok(Object data) {
        return Store.envelope("0", "成功", data);
    }

    static ObjectNode fail(String code, String desc) {
        return Store.envelope(code, desc, null);
    }

    // ------------------------------------------------------------------ dispatch

    Object api(Gateway.Req r, String p) throws Exception {
        switch (p) {
            // account
            case "ys-app/account/login": return login(r);
            case "ys-app/account/getSmsCodeForLogin": return sendSms(r);
            case "ys-app/account/verifyLoginSmsCode": return verifySms(r);
            case "ys-app/account/loginSecretly": return loginSecretly(r);
            case "ys-app/account/refreshToken": return refreshToken(r);
            case "ys-app/account/loginDevices": return loginDevices(r);
            case "ys-app/account/deleteDevice": return deleteDevice(r);
            case "ys-app/account/secretKey": return secretKey(r);
            case "ys-app/account/logout": return logout(r);
            case "ys-app/account/queryTencentIMInfo": return imInfo(r);
            case "ys-app/account/currentDept": return currentDept(r);
            case "ys-app/account/doctorImageUrl": return ok(doctor(r).path("avatar").asText(null));
            case "uniMsg/updateToken": return updatePushToken(r);
            // schedules
            case "ys-app/regMaster/regMasterQuery": return regMasterQuery(r);
            case "ys-app/regMaster/new": return regMasterNew(r);
            case "ys-app/regMaster/change": return regMasterChange(r, false);
            case "ys-app/regMaster/stop": return regMasterChange(r, true);
            case "ys-app/regMaster/myTotalRegMasters": return myTotalRegMasters(r);
            case "ys-app/regMaster/myRegMasters": return myRegMasters(r);
            case "ys-app/regMaster/deptSpecials": return ok(s.specials);
            case "ys-app/regMaster/myFeeTitles": return ok(s.feeTitles);
            case "ys-app/regMaster/myOutpTypes": return myOutpTypes(r);
            // sign-in
            case "ys-app/outVisit/isSignIn": return isSignIn(r);
            case "ys-app/outVisit/signIn": return signIn(r);
            case "ys-app/outVisit/signOut": return signOut(r);
            case "ys-app/outVisit/refreshSignHearbeat": return heartbeat(r);
            // visits and meetings
            case "ys-app/outVisit/cancelVisit": return cancelVisit(r);
            case "ys-app/outVisit/confirmVisit": return confirmVisit(r);
            case "ys-app/waitingVisit/call": return phoneCall(r);
            case "ys-app/waitingVisit/checkout": return checkout(r);
            case "ys-app/waitingVisit/reCheckout": return reCheckout(r);
            case "ys-app/waitingVisit/miss": return miss(r);
            case "ys-app/waitingVisit/myPatients": return myPatients(r);
            case "ys-app/waitingVisit/sendAttendMeetingMsg": return sendAttendMeetingMsg(r);
            case "ys-app/waitingVisit/doctorCloseWaitingWindow": return closeWaitingWindow(r);
            case "ys-app/cpoe/visit/findVisitById": return findVisitById(r);
            case "ys-app/cpoe/visit/myVisitList": return myVisitList(r);
            case "ys-app/video/startMeeting": return startMeeting(r);
            case "ys-app/video/isAttended": return isAttended(r);
            case "ys-app/icd10/currentVisit": return currentDiagnoses(r);
            case "visitQuery/queryDoctorOutVisitList": return queryDoctorOutVisitList(r);
            case "patient/findMobileSignQrCodePic": return qrCode(r);
            // statistics and messages
            case "visitStatistics/commonVisitStatistics": return statistics(r);
            case "visitStatistics/queryUnReadMsg": return ok(String.valueOf(unread(r, true)));
            case "visitStatistics/queryAllUnReadMsg": return ok(String.valueOf(unread(r, false)));
            case "visitStatistics/countDoctorVisit": return countDoctorVisit(r);
            case "uniMsg/getDoctorUnReadMessageCount": return doctorUnreadCount(r);
            case "visit/commitOutVisitMsg": return commitMsg(r);
            // params
            case "fnd/param/getHospitalParamListByKeys": return paramList(r);
            case "fnd/param/getHospitalParam": return hospitalParam(r);
            // files, versions, crash reports
            case "uni-storage/upload": return upload(r);
            case "uni/client/v2/latestTopic": return latestTopic(r);
            case "ys-app/crash/report": return crashReport(r);
            default:
                if (p.startsWith("uni-storage/download/")) return download(p.substring("uni-storage/download/".length()));
                if (p.startsWith("uni/client/download/")) return clientDownload(p.substring("uni/client/download/".length()));
                return new Gateway.Reply(404, JSON_TYPE, Gateway.JSON.writeValueAsBytes(fail("404", "no such path: " + p)));
        }
    }

    // ------------------------------------------------------------------ account

    private ObjectNode doctor(Gateway.Req r) {
        return s.doctors.get(r.doctorCode());
    }

    private Object login(Gateway.Req r) {
        String code = r.p("doctorCode", "username", "userName", "account");
        String password = r.p("password", "pwd");
        ObjectNode d = code == null ? null : s.doctors.get(code);
        if (d == null || password == null || !d.path("password").asText().equalsIgnoreCase(password)) {
            return fail("HLWYY-DOCTOR-ACC-0001", "工号或密码错误");
        }
        if (d.path("smsCheck").asBoolean()) {
            String key = Store.randomKey(16);
            ObjectNode pending = Store.object();
            pending.put("doctorCode", code);
            pending.put("terminalId", r.terminalId());
            pending.put("terminalModel", terminalModel(r));
            pending.put("created", System.currentTimeMillis());
            s.pendingSms.put(key, pending);
            ObjectNode data = Store.object();
            data.put("token", key);
            data.put("phone", d.path("phone").asText());
            data.put("doctorName", d.path("doctorName").asText());
            data.put("doctorCode", code);
            return Store.envelope("HLWYY-DOCTOR-ACC-2020", "该账号在新设备登录，需要短信验证", data);
        }
        return ok(issueLogin(r, d, r.terminalId(), terminalModel(r)));
    }

    private String terminalModel(Gateway.Req r) {
        String m = r.p("terminalModel", "model");
        if (m == null) m = r.header("S-Terminal-Model");
        if (m == null) m = r.header("S-Terminal-TYPE");
        return m == null ? "unknown" : m;
    }

    private ObjectNode issueLogin(Gateway.Req r, ObjectNode d, String terminalId, String model) {
        long now = System.currentTimeMillis();
        String code = d.get("doctorCode").asText();
        endSessions(code, terminalId); // one session per doctor and terminal
        ObjectNode session = Store.object();
        session.put("token", Store.randomKey(20));
        session.put("doctorCode", code);
        session.put("terminalId", terminalId);
        session.put("terminalType", r.header("S-Terminal-TYPE") == null ? "Android" : r.header("S-Terminal-TYPE"));
        session.put("terminalModel", model);
        session.put("created", now);
        session.put("expires", now + TOKEN_MILLIS);
        session.put("valid", true);
        s.sessions.put(session.get("token").asText(), session);
        ObjectNode device = s.devices.computeIfAbsent(code, k -> new java.util.LinkedHashMap<>())
                .computeIfAbsent(terminalId, k -> Store.object());
        device.put("terminalId", terminalId);
        device.put("terminalModel", model);
        device.put("loginStatus", "LOGINED");
        device.put("loginIp", r.remoteIp());
        device.put("loginTime", now);
        Gateway.log("login " + code + " on terminal " + terminalId);
        return loginBody(d, session);
    }

    private static ObjectNode loginBody(ObjectNode d, ObjectNode session) {
        ObjectNode o = Store.object();
        for (String f : new String[]{"doctorCode", "doctorId", "doctorName", "professional", "profTitle", "phone"}) {
            o.set(f, d.get(f));
        }
        o.put("appId", "HLW_DOCTOR_APP");
        o.set("terminalId", session.get("terminalId"));
        o.set("terminalType", session.get("terminalType"));
        o.set("terminalModel", session.get("terminalModel"));
        o.set("token", session.get("token"));
        o.set("tokenExpiredTime", session.get("expires"));
        o.set("tokenCreatedTime", session.get("created"));
        o.set("deptList", d.has("deptList") ? d.get("deptList") : Store.array());
        return o;
    }

    private Object sendSms(Gateway.Req r) {
        String key = r.p("randomKey", "token", "key");
        ObjectNode pending = key == null ? null : s.pendingSms.get(key);
        if (pending == null) return fail("HLWYY-DOCTOR-ACC-0220", "验证信息已失效，请重新登录");
        String code = String.format("%06d", Store.RANDOM.nextInt(1_000_000));
        pending.put("checkCode", code);
        pending.put("sentAt", System.currentTimeMillis());
        String doctorCode = pending.get("doctorCode").asText();
        s.lastSms.put(doctorCode, code);
        // Unlike a real SMS service, no text message reaches the doctor's phone here. The
        // six-digit code is only written to the gateway log and kept in lastSms, and the
        // /_stub/sms path hands it back to a run so the run can pass it to verifyLoginSmsCode.
        Gateway.log("SMS to " + s.doctors.get(doctorCode).path("phone").asText() + " (doctor " + doctorCode + "): code " + code);
        return ok("验证码已发送");
    }

    private Object verifySms(Gateway.Req r) {
        String key = r.p("randomKey", "token", "key");
        String code = r.p("checkCode", "code", "smsCode");
        ObjectNode pending = key == null ? null : s.pendingSms.get(key);
        if (pending == null) return fail("HLWYY-DOCTOR-ACC-0220", "验证信息已失效，请重新登录");
        if (code == null || !code.equals(pending.path("checkCode").asText(null))
                || System.currentTimeMillis() - pending.path("sentAt").asLong() > 10 * 60 * 1000) {
            return fail("HLWYY-DOCTOR-ACC-0221", "验证码校验未通过");
        }
        s.pendingSms.remove(key);
        ObjectNode d = s.doctors.get(pending.get("doctorCode").asText());
        return ok(issueLogin(r, d, pending.get("terminalId").asText(), pending.get("terminalModel").asText()));
    }

    private Object refreshToken(Gateway.Req r) {
        String token = r.p("token");
        String code = r.p("doctorCode");
        ObjectNode session = s.session(token);
        if (session == null || (code != null && !code.equals(session.get("doctorCode").asText()))) {
            return fail("HLWYY-DOCTOR-ACC-0003", "登录已失效，请重新登录");
        }
        session.put("valid", false);
        ObjectNode d = s.doctors.get(session.get("doctorCode").asText());
        return ok(issueLogin(r, d, session.get("terminalId").asText(), session.get("terminalModel").asText()));
    }

    private Object secretKey(Gateway.Req r) {
        String code = r.doctorCode();
        String terminal = r.session.get("terminalId").asText();
        for (ObjectNode old : s.secrets) {
            if (old.get("doctorCode").asText().equals(code) && old.get("terminalId").asText().equals(terminal)) {
                old.put("valid", false);
            }
        }
        ObjectNode secret = Store.object();
        secret.put("doctorCode", code);
        secret.put("terminalId", terminal);
        secret.put("secretKey", Store.randomKey(16));
        secret.put("valid", true);
        secret.put("created", System.currentTimeMillis());
        s.secrets.add(secret);
        return ok(secret.get("secretKey").asText());
    }

    private Object loginSecretly(Gateway.Req r) {
        String data = r.p("data");
        String terminal = r.terminalId();
        if (data == null || data.isEmpty()) return fail("HLWYY-DOCTOR-ACC-1002", "指纹登录信息有误");
        // decrypt with every key this terminal was given (newest first)
        for (int i = s.secrets.size() - 1; i >= 0; i--) {
            ObjectNode secret = s.secrets.get(i);
            if (!secret.get("terminalId").asText().equals(terminal)) continue;
            JsonNode plain = decrypt(data, secret.get("secretKey").asText());
            if (plain == null) continue;
            if (!secret.path("valid").asBoolean()) return fail("HLWYY-DOCTOR-ACC-0009", "指纹登录已失效，请使用密码登录");
            String code = plain.path("doctorCode").asText();
            long time = plain.path("loginTime").asLong();
            if (!code.equals(secret.get("doctorCode").asText()) || !terminal.equals(plain.path("terminalId").asText())
                    || Math.abs(System.currentTimeMillis() - time) > SECRET_LOGIN_MAX_AGE) {
                return fail("HLWYY-DOCTOR-ACC-1002", "指纹登录信息有误");
            }
            ObjectNode d = s.doctors.get(code);
            return ok(issueLogin(r, d, terminal, terminalModel(r)));
        }
        return fail("HLWYY-DOCTOR-ACC-1002", "指纹登录信息有误");
    }

    static JsonNode decrypt(String data, String seed) {
        try {
            byte[] key = Store.digest("SHA-256", seed.getBytes(StandardCharsets.UTF_8));
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] plain = c.doFinal(Base64.getDecoder().decode(data));
            JsonNode n = Gateway.JSON.readTree(plain);
            return n != null && n.isObject() ? n : null;
        } catch (Exception e) {
            return null;
        }
    }

    private Object loginDevices(Gateway.Req r) {
        ArrayNode list = Store.array();
        s.devices.getOrDefault(r.doctorCode(), Map.of()).values().forEach(list::add);
        return ok(list);
    }

    private Object deleteDevice(Gateway.Req r) {
        String code = r.doctorCode();
        String terminal = r.p("terminalId", "deviceId", "id");
        Map<String, ObjectNode> mine = s.devices.getOrDefault(code, Map.of());
        if (terminal == null || !mine.containsKey(terminal)) return fail("HLWYY-DOCTOR-ACC-0301", "设备不存在");
        if (terminal.equals(r.session.get("terminalId").asText())) {
            return fail("HLWYY-DOCTOR-ACC-0302", "不能移除当前设备");
        }
        mine.remove(terminal);
        endSessions(code, terminal);
        for (ObjectNode secret : s.secrets) {
            if (secret.get("doctorCode").asText().equals(code) && secret.get("terminalId").asText().equals(terminal)) {
                secret.put("valid", false);
            }
        }
        return ok("移除成功");
    }

    private void endSessions(String code, String terminal) {
        for (ObjectNode session : s.sessions.values()) {
            if (session.get("doctorCode").asText().equals(code) && session.get("terminalId").asText().equals(terminal)) {
                session.put("valid", false);
            }
        }
    }

    private Object logout(Gateway.Req r) {
        ObjectNode session = r.session;
        String code = session.get("doctorCode").asText();
        String terminal = session.get("terminalId").asText();
        session.put("valid", false);
        ObjectNode device = s.devices.getOrDefault(code, Map.of()).get(terminal);
        if (device != null && s.sessions.values().stream().noneMatch(x -> x.path("valid").asBoolean()
                && x.get("doctorCode").asText().equals(code) && x.get("terminalId").asText().equals(terminal))) {
            device.put("loginStatus", "LOGOUT");
        }
        // a logout invalidates the fingerprint keys the doctor holds on other devices
        for (ObjectNode secret : s.secrets) {
            if (secret.get("doctorCode").asText().equals(code) && !secret.get("terminalId").asText().equals(terminal)) {
                secret.put("valid", false);
            }
        }
        Gateway.log("logout " + code + " on terminal " + terminal);
        return ok(null);
    }

    private Object imInfo(Gateway.Req r) {
        ObjectNode o = Store.object();
        long now = System.currentTimeMillis();
        o.put("sdkAppID", s.seed.path("video").path("videoAppId").asInt());
        o.put("userId", "doctor_" + r.doctorCode());
        // This userSig is only an MD5 hex digest of the doctor code and the session token. Tencent
        // Cloud IM accepts only a UserSig signed with the application's secret key, so the service
        // would reject this value; it only serves the app under test.
        o.put("userSig", Store.md5("im:" + r.doctorCode() + ":" + r.session.get("token").asText()));
        o.put("createdTime", now);
        o.put("expiredTime", now + TOKEN_MILLIS);
        return ok(o);
    }

    private Object currentDept(Gateway.Req r) {
        JsonNode body = r.body == null ? Store.object() : r.body;
        JsonNode dept = body.has("deptCode") ? body : null;
        if (dept == null) {
            for (Iterator<JsonNode> it = body.elements(); it.hasNext(); ) {
                JsonNode v = it.next();
                if (v.isObject() && v.has("deptCode")) dept = v;
            }
        }
        String deptCode = dept == null ? null : dept.path("deptCode").asText();
        String areaCode = dept == null ? null : dept.path("areaCode").asText(null);
        for (JsonNode d : doctor(r).path("deptList")) {
            if (d.path("deptCode").asText().equals(deptCode) && (areaCode == null || d.path("areaCode").asText().equals(areaCode))) {
                s.currentDept.put(r.doctorCode(), ((ObjectNode) d).deepCopy());
                return ok(null);
            }
        }
        return fail("HLWYY-DOCTOR-ACC-0101", "无该科室权限");
    }

    private Object updatePushToken(Gateway.Req r) throws Exception {
        ObjectNode entry = r.body != null && r.body.isObject() ? ((ObjectNode) r.body).deepCopy() : Store.object();
        // The app unregisters (empty pushToken) right after its logout ended the token: an ended token
        // of this terminal may do that; registering needs a live token.
        ObjectNode session = r.session != null ? r.session : s.sessions.get(String.valueOf(r.header("S-Token")));
        if (session == null || (r.session == null && (!entry.path("pushToken").asText().isEmpty()
                || !session.get("terminalId").asText().equals(r.terminalId())))) {
            return new Gateway.Reply(401, JSON_TYPE, Gateway.JSON.writeValueAsBytes(fail("401", "token missing, invalid, expired or logged out")));
        }
        entry.put("terminalId", r.terminalId());
        entry.put("updateTime", System.currentTimeMillis());
        s.pushTokens.computeIfAbsent(session.get("doctorCode").asText(), k -> new java.util.LinkedHashMap<>()).put(r.terminalId(), entry);
        return ok(null);
    }

    // ------------------------------------------------------------------ schedules

    static final String[] MASTER_FIELDS = {"rareDiseasesType", "outpTypeCode", "outpTypeName", "outpSpecialId",
            "outpSpecialName", "outpDurationCode", "outpDurationName", "outpDate", "atimeFlag", "validFlag",
            "hospitalAreaCode", "hospitalAreaName", "titleCode", "titleName", "regFee", "checkupsFee",
            "registrationAvaiable", "appointmentAvaiable", "appointmentLimits", "registrationLimits", "currentNo",
            "sortNo", "empNo", "empName", "masterId", "merchantNo"};
    static final String[] REG_MASTER_FIELDS = {"masterId", "outpTypeCode", "outpTypeName", "outpSpecialId",
            "outpSpecialName", "outpDurationCode", "outpDurationName", "hospitalAreaCode", "hospitalAreaName",
            "titleCode", "titleName", "empNo", "appointmentAvaiable", "appointmentLimits", "currentNo",
            "checkupsFee", "regFee", "atimeFlag"};

    private ObjectNode masterView(ObjectNode m, String[] fields) {
        int used = (int) s.visits.values().stream().filter(v -> v.path("visitDoctorCode").asText().equals(m.path("empNo").asText())
                && m.path("outpDate").asText().equals(day(v.path("registeringTime").asLong()))).count();
        int limits = m.path("appointmentLimits").asInt();
        ObjectNode o = Store.object();
        for (String f : fields) {
            switch (f) {
                case "currentNo": o.put(f, used); break;
                case "appointmentAvaiable": o.put(f, Math.max(0, limits - used)); break;
                case "registrationAvaiable": o.put(f, Math.max(0, m.path("registrationLimits").asInt(limits) - used)); break;
                case "empName": o.put(f, s.doctors.getOrDefault(m.path("empNo").asText(), Store.object()).path("doctorName").asText()); break;
                default: o.set(f, m.get(f));
            }
        }
        return o;
    }

    static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    private List<ObjectNode> mySchedules(Gateway.Req r) {
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode m : s.schedules) if (m.path("empNo").asText().equals(r.doctorCode())) list.add(m);
        return list;
    }

    private ObjectNode todaySchedule(String doctorCode) {
        String today = LocalDate.now().toString();
        for (ObjectNode m : s.schedules) {
            if (m.path("empNo").asText().equals(doctorCode) && today.equals(m.path("outpDate").asText())
                    && !"0".equals(m.path("validFlag").asText())) return m;
        }
        return null;
    }

    private Object regMasterQuery(Gateway.Req r) {
        ObjectNode m = todaySchedule(r.doctorCode());
        return ok(m == null ? null : masterView(m, MASTER_FIELDS));
    }

    private Object regMasterNew(Gateway.Req r) {
        ObjectNode m = Store.object();
        long id = s.newId();
        m.put("masterId", String.valueOf(id));
        m.put("empNo", r.doctorCode());
        for (String f : new String[]{"outpDate", "outpDurationCode", "outpTypeCode", "outpSpecialId", "titleCode", "atimeFlag"}) {
            m.put(f, r.p(f));
        }
        m.put("appointmentLimits", parseInt(r.p("limits"), 0));
        m.put("registrationLimits", parseInt(r.p("limits"), 0));
        m.put("validFlag", "0".equals(r.p("status")) ? "1" : "0");
        m.put("outpDurationName", s.seed.path("durations").path(m.path("outpDurationCode").asText()).asText(null));
        for (ObjectNode t : s.outpTypes) if (t.path("outpTypeCode").asText().equals(m.path("outpTypeCode").asText())) m.set("outpTypeName", t.get("outpTypeName"));
        for (ObjectNode t : s.specials) if (t.path("outpSpecialId").asText().equals(m.path("outpSpecialId").asText())) m.set("outpSpecialName", t.get("outpSpecialName"));
        for (ObjectNode t : s.feeTitles) if (t.path("titleCode").asText().equals(m.path("titleCode").asText())) m.set("titleName", t.get("titleCodeName"));
        ObjectNode dept = s.currentDept.get(r.doctorCode());
        if (dept != null) {
            m.set("hospitalAreaCode", dept.get("areaCode"));
            m.set("hospitalAreaName", dept.get("areaName"));
        }
        s.schedules.add(m);
        return ok(id);
    }

    private Object regMasterChange(Gateway.Req r, boolean stop) {
        String id = r.p("masterId");
        for (ObjectNode m : mySchedules(r)) {
            if (m.path("masterId").asText().equals(id)) {
                if (stop) {
                    m.put("validFlag", "0");
                } else {
                    if (r.p("outpSpecialId") != null) m.put("outpSpecialId", r.p("outpSpecialId"));
                    if (r.p("limits") != null) m.put("appointmentLimits", parseInt(r.p("limits"), 0));
                }
                return ok(Long.parseLong(id));
            }
        }
        return fail("DOCTOR_APP_REG_001", "号源不存在");
    }

    private Object myTotalRegMasters(Gateway.Req r) {
        String today = LocalDate.now().toString();
        TreeMap<String, ObjectNode> groups = new TreeMap<>();
        for (ObjectNode m : mySchedules(r)) {
            if (m.path("outpDate").asText().compareTo(today) < 0) continue;
            String code = m.path("outpDurationCode").asText();
            ObjectNode g = groups.computeIfAbsent(code, k -> {
                ObjectNode n = Store.object();
                n.put("hasStop", false);
                n.put("outpDurationCode", k);
                n.set("outpDurationName", m.get("outpDurationName"));
                n.put("total", 0);
                return n;
            });
            if ("0".equals(m.path("validFlag").asText())) g.put("hasStop", true);
            else g.put("total", g.get("total").asInt() + 1);
        }
        return ok(new ArrayList<>(groups.values()));
    }

    private Object myRegMasters(Gateway.Req r) {
        String date = r.p("outpDate");
        ArrayNode list = Store.array();
        for (ObjectNode m : mySchedules(r)) {
            if (date == null || date.equals(m.path("outpDate").asText())) list.add(masterView(m, REG_MASTER_FIELDS));
        }
        return ok(list);
    }

    private Object myOutpTypes(Gateway.Req r) {
        String title = r.p("titleCode");
        ArrayNode list = Store.array();
        for (ObjectNode t : s.outpTypes) {
            if (title == null || !t.has("titleCode") || t.get("titleCode").asText().equals(title)) {
                ObjectNode o = Store.object();
                o.set("outpTypeCode", t.get("outpTypeCode"));
                o.set("outpTypeName", t.get("outpTypeName"));
                list.add(o);
            }
        }
        return ok(list);
    }

    // ------------------------------------------------------------------ sign-in

    private ObjectNode openSignIn(String code) {
        for (ObjectNode x : s.signIns) {
            if (x.get("hisDoctorCode").asText().equals(code) && "1".equals(x.path("signStatus").asText())) return x;
        }
        return null;
    }

    static ObjectNode signView(ObjectNode x) {
        ObjectNode o = x.deepCopy();
        o.remove("heartbeats");
        return o;
    }

    private Object isSignIn(Gateway.Req r) {
        ObjectNode x = openSignIn(r.doctorCode());
        return ok(x == null ? null : signView(x));
    }

    private Object signIn(Gateway.Req r) {
        String code = r.doctorCode();
        if (todaySchedule(code) == null) return fail("DOCTOR_APP_VIS_122", "您今天没有排班，无法签到，请先排班");
        ObjectNode x = openSignIn(code);
        if (x == null) {
            long now = System.currentTimeMillis();
            ObjectNode dept = deptOf(r);
            x = Store.object();
            x.put("signId", s.newId());
            x.put("hospitalCode", dept.path("areaCode").asText(s.hospital.path("hospitalCode").asText()));
            x.put("hisDeptCode", dept.path("deptCode").asText(null));
            x.put("hisDoctorCode", code);
            x.put("signInTime", now);
            x.putNull("signOutTime");
            x.put("signStatus", "1");
            x.put("heartbeatTime", now);
            x.put("heartbeatRemark", "签到");
            x.put("heartbeats", 0);
            s.signIns.add(x);
        }
        return ok(signView(x));
    }

    private ObjectNode deptOf(Gateway.Req r) {
        ObjectNode dept = s.currentDept.get(r.doctorCode());
        if (dept == null) {
            JsonNode first = doctor(r).path("deptList").path(0);
            dept = first.isObject() ? (ObjectNode) first : Store.object();
        }
        return dept;
    }

    private Object signOut(Gateway.Req r) {
        ObjectNode x = openSignIn(r.doctorCode());
        if (x == null) return fail("DOCTOR_APP_VIS_123", "当前未签到");
        x.put("signStatus", "0");
        x.put("signOutTime", System.currentTimeMillis());
        return ok(null);
    }

    private Object heartbeat(Gateway.Req r) {
        ObjectNode x = openSignIn(r.doctorCode());
        String id = r.p("signId");
        if (x == null || !x.get("signId").asText().equals(id)) return fail("DOCTOR_APP_VIS_124", "签到记录不存在或已签退");
        long now = System.currentTimeMillis();
        x.put("heartbeatTime", now);
        x.put("heartbeatRemark", "心跳");
        x.put("heartbeats", x.path("heartbeats").asInt() + 1);
        return ok(String.valueOf(now));
    }

    // ------------------------------------------------------------------ visits

    static ObjectNode visitView(ObjectNode v) {
        ObjectNode o = v.deepCopy();
        List<String> internal = new ArrayList<>();
        o.fieldNames().forEachRemaining(n -> { if (n.startsWith("_")) internal.add(n); });
        o.remove(internal);
        return o;
    }

    /** The caller's visit by outVisitId, or null. */
    private ObjectNode myVisit(Gateway.Req r) {
        String id = r.p("outVisitId");
        ObjectNode v = id == null ? null : s.visits.get(parseLong(id, -1));
        return v != null && v.path("visitDoctorCode").asText().equals(r.doctorCode()) ? v : null;
    }

    private static void setStatus(ObjectNode v, String status) {
        v.put("visitStatus", status);
        v.put("statusUpdateTime", System.currentTimeMillis());
    }

    private Object cancelVisit(Gateway.Req r) {
        ObjectNode v = myVisit(r);
        if (v == null) return fail("HLWYY_OUT_VIS_404", "就诊记录不存在");
        if (CLOSED_STATUSES.contains(v.path("visitStatus").asText())) return fail("HLWYY_OUT_VIS_609", "本次就诊已结束，无法取消");
        String reason = r.p("cancelReasonCode");
        if (reason == null || reason.isEmpty()) return fail("HLWYY_OUT_VIS_610", "请选择取消原因");
        setStatus(v, "205");
        v.put("cancelReasonCode", reason);
        v.put("cancelReasonDescription", r.p("cancelReasonDescription"));
        closeMeeting(v);
        return ok(null);
    }

    private Object confirmVisit(Gateway.Req r) {
        ObjectNode v = myVisit(r);
        if (v == null) return fail("HLWYY_OUT_VIS_404", "就诊记录不存在");
        if (CLOSED_STATUSES.contains(v.path("visitStatus").asText())) return fail("HLWYY_OUT_VIS_609", "本次就诊已结束");
        setStatus(v, "105");
        closeMeeting(v);
        return ok(null);
    }

    private Object phoneCall(Gateway.Req r) {
        ObjectNode v = myVisit(r);
        if (v == null) return fail("HLWYY_OUT_VIS_404", "就诊记录不存在");
        long now = System.currentTimeMillis();
        long last = v.path("_lastPhoneCall").asLong(0);
        if (now - last < PHONE_CALL_INTERVAL) {
            return fail("HLWYY_VIS_PHONE_007", "已于" + new SimpleDateFormat("HH:mm:ss").format(new Date(last)) + "电话呼叫过该患者，请稍后再试");
        }
        v.put("_lastPhoneCall", now);
        v.put("_phoneCalls", v.path("_phoneCalls").asInt() + 1);
        return ok(null);
    }

    private ObjectNode openMeeting(ObjectNode v) {
        closeMeeting(v);
        int id = ++s.nextMeetingId;
        ObjectNode m = Store.object();
        m.put("meetingId", id);
        m.put("outVisitId", v.get("outVisitId").asLong());
        m.put("doctorCode", v.path("visitDoctorCode").asText());
        m.put("status", "OPEN");
        m.put("invited", false);
        m.put("patientJoined", false);
        m.put("patientLeft", false);
        m.put("startTime", System.currentTimeMillis());
        s.meetings.put(id, m);
        v.put("meetingId", String.valueOf(id));
        return m;
    }

    private void closeMeeting(ObjectNode v) {
        ObjectNode m = s.meetings.get(parseInt(v.path("meetingId").asText(), -1));
        if (m != null && "OPEN".equals(m.path("status").asText())) {
            m.put("status", "CLOSED");
            m.put("endTime", System.currentTimeMillis());
        }
    }

    private Object checkout(Gateway.Req r) {
        String code = r.doctorCode();
        if (openSignIn(code) == null) return fail("DOCTOR_APP_VIS_120", "请先签到再叫号");
        ObjectNode next = s.visits.values().stream()
                .filter(v -> v.path("visitDoctorCode").asText().equals(code) && "1".equals(v.path("visitWay").asText())
                        && "103".equals(v.path("visitStatus").asText()))
                .min(Comparator.comparingInt(v -> v.path("waitingSortNo").asInt(Integer.MAX_VALUE))).orElse(null);
        if (next == null) return Store.envelope("DOCTOR_APP_VIS_121", "当前没有候诊患者", null);
        setStatus(next, "104");
        next.put("realVisitDoctorCode", code);
        next.put("realVisitDoctorName", doctor(r).path("doctorName").asText());
        openMeeting(next);
        return ok(visitView(next));
    }

    private Object reCheckout(Gateway.Req r) {
        ObjectNode v = myVisit(r);
        if (v == null) return fail("HLWYY_OUT_VIS_404", "就诊记录不存在");
        if (!"1".equals(v.path("visitWay").asText()) || CLOSED_STATUSES.contains(v.path("visitStatus").asText())) {
            return fail("HLWYY_OUT_VIS_609", "该就诊不能重新呼叫");
        }
        setStatus(v, "104");
        return ok(String.valueOf(openMeeting(v).get("meetingId").asInt()));
    }

    private Object miss(Gateway.Req r) {
        ObjectNode v = myVisit(r);
        if (v == null) return fail("HLWYY_OUT_VIS_404", "就诊记录不存在");
        if (CLOSED_STATUSES.contains(v.path("visitStatus").asText())) return fail("HLWYY_OUT_VIS_609", "本次就诊已结束");
        if (!"1".equals(r.p("forceMissFlag"))) {
            return fail("HLWYY_OUT_VIS_608", "患者" + v.path("patientName").asText() + "已过号" + v.path("callMissTimes").asInt()
                    + "次，确定要过号吗？");
        }
        setStatus(v, "301");
        v.put("callMissTimes", v.path("callMissTimes").asInt() + 1);
        closeMeeting(v);
        return ok(null);
    }

    private List<ObjectNode> doctorVisits(String code) {
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode v : s.visits.values()) if (v.path("visitDoctorCode").asText().equals(code)) list.add(v);
        return list;
    }

    static int rank(String status) {
        return "104".equals(status) ? 0 : "103".equals(status) ? 1 : 2;
    }

    static final Map<String, String> PICTURE_STATUS = Map.of("103", "10", "104", "20", "301", "30", "105", "1", "205", "40");

    private Object myPatients(Gateway.Req r) {
        String way = r.p("visitWay");
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode v : doctorVisits(r.doctorCode())) {
            if ((way == null || way.equals(v.path("visitWay").asText())) && OPEN_STATUSES.contains(v.path("visitStatus").asText())) {
                list.add(v);
            }
        }
        list.sort(Comparator.<ObjectNode>comparingInt(v -> rank(v.path("visitStatus").asText()))
                .thenComparingInt(v -> v.path("waitingSortNo").asInt(Integer.MAX_VALUE)));
        int start = parseInt(r.p("start"), 0);
        int limit = parseInt(r.p("limit"), 0);
        ArrayNode rows = Store.array();
        int waiting = 0;
        for (int i = 0; i < list.size(); i++) {
            ObjectNode row = visitView(list.get(i));
            String status = row.path("visitStatus").asText();
            if ("103".equals(status)) row.put("myPosition", ++waiting);
            if ("2".equals(row.path("visitWay").asText())) row.put("visitStatus", PICTURE_STATUS.getOrDefault(status, status));
            if (i >= start && (limit <= 0 || i < start + limit)) rows.add(row);
        }
        ObjectNode o = Store.object();
        o.set("visitList", rows);
        o.put("totalCounts", list.size());
        o.put("watingCounts", waiting);
        return ok(o);
    }

    private Object sendAttendMeetingMsg(Gateway.Req r) {
        ObjectNode v = myVisit(r);
        if (v == null) return fail("HLWYY_OUT_VIS_404", "就诊记录不存在");
        ObjectNode m = s.meetings.get(parseInt(v.path("meetingId").asText(), -1));
        if (m == null || !"OPEN".equals(m.path("status").asText())) return fail("DOCTOR_APP_VIS_117", "视频会议未创建");
        m.put("invited", true);
        m.put("invitedTime", System.currentTimeMillis());
        m.put("invitations", m.path("invitations").asInt() + 1);
        return ok(null);
    }

    private Object closeWaitingWindow(Gateway.Req r) {
        ObjectNode v = myVisit(r);
        if (v == null) return fail("HLWYY_OUT_VIS_404", "就诊记录不存在");
        ObjectNode m = s.meetings.get(parseInt(v.path("meetingId").asText(), -1));
        if (m != null) m.put("waitingWindowClosedTime", System.currentTimeMillis());
        closeMeeting(v);
        return ok(null);
    }

    private Object findVisitById(Gateway.Req r) {
        ObjectNode v = myVisit(r);
        return v == null ? fail("HLWYY_OUT_VIS_404", "就诊记录不存在") : ok(visitView(v));
    }

    private Object myVisitList(Gateway.Req r) {
        String name = r.p("patientName");
        String patientId = r.p("patientId");
        String way = r.p("visitWay");
        String statuses = r.p("visitStatus");
        long from = parseTime(r.p("startDate"), Long.MIN_VALUE);
        long to = parseTime(r.p("endDate"), Long.MAX_VALUE);
        Set<String> wanted = statuses == null || statuses.isEmpty() ? null : new HashSet<>(Arrays.asList(statuses.split(",")));
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode v : doctorVisits(r.doctorCode())) {
            long t = v.path("registeringTime").asLong();
            if (name != null && !name.isEmpty() && !v.path("patientName").asText().contains(name)) continue;
            if (patientId != null && !patientId.isEmpty() && !patientId.equals(v.path("patientId").asText())
                    && !patientId.equals(v.path("hisPatientId").asText())) continue;
            if (way != null && !way.isEmpty() && !way.equals(v.path("visitWay").asText())) continue;
            if (wanted != null && !wanted.contains(v.path("visitStatus").asText())) continue;
            if (t < from || t > to) continue;
            list.add(v);
        }
        list.sort(Comparator.comparingLong((ObjectNode v) -> v.path("registeringTime").asLong()).reversed());
        return ok(page(list, r));
    }

    private static ArrayNode page(List<ObjectNode> list, Gateway.Req r) {
        int page = Math.max(1, parseInt(r.p("page"), 1));
        int size = parseInt(r.p("pageSize"), 0);
        ArrayNode out = Store.array();
        for (int i = 0; i < list.size(); i++) {
            if (size <= 0 || (i >= (page - 1) * size && i < page * size)) out.add(visitView(list.get(i)));
        }
        return out;
    }

    private Object queryDoctorOutVisitList(Gateway.Req r) {
        String code = r.doctorCode();
        String statuses = r.p("visitStatus");
        String way = r.p("visitWay");
        int days = parseInt(r.p("expectDays"), 0);
        long from = days > 0 ? System.currentTimeMillis() - days * 24L * 3600 * 1000 : Long.MIN_VALUE;
        Set<String> wanted = statuses == null || statuses.isEmpty() ? null : new HashSet<>(Arrays.asList(statuses.split(",")));
        String reg = r.p("regDoctorId");
        ObjectNode d = doctor(r);
        if (reg != null && !reg.equals(code) && !reg.equals(d.path("doctorId").asText())) {
            return fail("HLWYY_OUT_VIS_403", "无权查询其他医生的患者");
        }
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode v : doctorVisits(code)) {
            if (way != null && !way.equals(v.path("visitWay").asText())) continue;
            if (wanted != null && !wanted.contains(v.path("visitStatus").asText())) continue;
            if (v.path("registeringTime").asLong() < from) continue;
            list.add(v);
        }
        ObjectNode o = Store.object();
        o.put("total", list.size());
        o.set("data", page(list, r));
        return ok(o);
    }

    private Object qrCode(Gateway.Req r) {
        String who = r.p("doctorId", "patientId");
        return ok(Base64.getEncoder().encodeToString(Store.png("QR " + (who == null ? r.doctorCode() : who), "#222222")));
    }

    // ------------------------------------------------------------------ meetings

    private ObjectNode meeting(Gateway.Req r) {
        ObjectNode m = s.meetings.get(parseInt(r.p("meetingId"), -1));
        return m != null && m.path("doctorCode").asText().equals(r.doctorCode()) ? m : null;
    }

    private Object startMeeting(Gateway.Req r) {
        ObjectNode m = meeting(r);
        if (m == null) return fail("DOCTOR_APP_VIS_118", "视频会议不存在");
        if (m.path("patientLeft").asBoolean() || !"OPEN".equals(m.path("status").asText())) {
            return fail("DOCTOR_APP_VIS_119", "患者已离开");
        }
        long now = System.currentTimeMillis();
        if (!m.has("doctorAttendTime")) m.put("doctorAttendTime", now);
        ObjectNode v = s.visits.get(m.get("outVisitId").asLong());
        ObjectNode d = doctor(r);
        ObjectNode o = Store.object();
        o.put("videoAppId", s.seed.path("video").path("videoAppId").asInt());
        o.put("meetingId", m.get("meetingId").asInt());
        o.put("meetingNo", m.get("meetingId").asInt());
        o.put("status", m.get("status").asText());
        o.put("userId", "doctor_" + r.doctorCode());
        // As with imInfo, this userSig is an MD5 hex digest of the doctor code and meeting id, not
        // a Tencent TRTC UserSig signed with the application's secret key. TRTC would refuse it
        // for entering a room.
        o.put("userSig", Store.md5("trtc:" + r.doctorCode() + ":" + m.get("meetingId").asInt()));
        o.put("outVisitId", v.get("outVisitId").asText());
        o.put("doctorCode", r.doctorCode());
        o.set("doctorName", d.get("doctorName"));
        o.set("patientName", v.get("patientName"));
        o.set("patientGender", v.get("patientGender"));
        o.set("hisPatientId", v.get("hisPatientId"));
        o.set("hisOutVisitId", v.get("hisVisitId"));
        o.set("patientAge", v.get("patientAgeString"));
        o.set("accountMobile", v.get("patientPhone"));
        o.set("doctorAttendTime", m.get("doctorAttendTime"));
        o.set("patientAttendTime", m.get("patientAttendTime"));
        o.set("startTime", m.get("startTime"));
        o.put("meetingType", "VIDEO");
        return ok(o);
    }

    private Object isAttended(Gateway.Req r) {
        ObjectNode m = meeting(r);
        if (m == null) return fail("DOCTOR_APP_VIS_118", "视频会议不存在");
        return ok(m.path("patientJoined").asBoolean() && !m.path("patientLeft").asBoolean());
    }

    static final String[] DIAGNOSE_FIELDS = {"patientDiagId", "patientVisitId", "patientId", "visitId", "patientVisitType",
            "empIdDiag", "empNameDiag", "orgIdInput", "orgNameInput", "diagIcd", "diagName", "diagTypeCode", "diagTypeName",
            "diagClassCode", "diagClassName", "diagDate", "diagAttri", "notes", "diagnoseEmrSoure", "mainDiag", "opt"};

    private Object currentDiagnoses(Gateway.Req r) {
        ObjectNode v = myVisit(r);
        if (v == null) return fail("HLWYY_OUT_VIS_404", "就诊记录不存在");
        ArrayNode list = Store.array();
        for (ObjectNode d : s.diagnoses) {
            if (d.path("outVisitId").asText().equals(v.get("outVisitId").asText())) {
                ObjectNode o = Store.object();
                for (String f : DIAGNOSE_FIELDS) if (d.has(f)) o.set(f, d.get(f));
                list.add(o);
            }
        }
        return ok(list);
    }

    // ------------------------------------------------------------------ statistics and messages

    private Object statistics(Gateway.Req r) {
        LocalDate today = LocalDate.now();
        long dayStart = Store.startOfDay(today);
        long weekStart = Store.startOfDay(today.with(DayOfWeek.MONDAY));
        long monthStart = Store.startOfDay(today.withDayOfMonth(1));
        int visitsToday = 0, visitsWeek = 0, visitsMonth = 0, total = 0, toVisit = 0, visiting = 0;
        for (ObjectNode v : doctorVisits(r.doctorCode())) {
            String st = v.path("visitStatus").asText();
            if ("103".equals(st)) toVisit++;
            if ("104".equals(st)) visiting++;
            if (!"105".equals(st)) continue;
            long t = v.path("statusUpdateTime").asLong(v.path("registeringTime").asLong());
            total++;
            if (t >= dayStart) visitsToday++;
            if (t >= weekStart) visitsWeek++;
            if (t >= monthStart) visitsMonth++;
        }
        ObjectNode m = todaySchedule(r.doctorCode());
        ObjectNode o = Store.object();
        o.put("visitsToday", visitsToday);
        o.put("totalVisit", total);
        o.put("visitsWeek", visitsWeek);
        o.put("visitsMonth", visitsMonth);
        o.put("toVisit", toVisit);
        o.put("visiting", visiting);
        o.put("currentLimitCount", m == null ? 0 : m.path("appointmentLimits").asInt());
        return ok(o);
    }

    private int unread(Gateway.Req r, boolean byHospital) {
        String hospital = byHospital ? r.p("hospitalCode") : null;
        int n = 0;
        for (ObjectNode msg : s.messages) {
            if (!"PATIENT".equals(msg.path("senderFlag").asText()) || msg.path("read").asBoolean()) continue;
            ObjectNode v = s.visits.get(msg.path("outVisitId").asLong());
            if (v == null || !v.path("visitDoctorCode").asText().equals(r.doctorCode())) continue;
            if (hospital != null && !hospital.isEmpty() && !hospital.equals(v.path("hospitalCode").asText())) continue;
            n++;
        }
        return n;
    }

    private Object doctorUnreadCount(Gateway.Req r) {
        int n = 0;
        for (ObjectNode x : s.notices) {
            if (x.path("doctorCode").asText().equals(r.doctorCode()) && !x.path("read").asBoolean()) n++;
        }
        return ok(String.valueOf(n + unread(r, false)));
    }

    private Object countDoctorVisit(Gateway.Req r) {
        String statuses = r.p("visitStatus");
        String way = r.p("visitWay");
        String hospital = r.p("hospitalCode");
        long from = parseTime(r.p("startDate"), Long.MIN_VALUE);
        // the end is given to the second ("yyyy-MM-dd HH:mm:ss"): that whole second is included
        long to = parseTime(r.p("endDate"), Long.MAX_VALUE - 999) + 999;
        Set<String> wanted = statuses == null || statuses.isEmpty() ? null : new HashSet<>(Arrays.asList(statuses.split(",")));
        int n = 0;
        for (ObjectNode v : doctorVisits(r.doctorCode())) {
            long t = v.path("registeringTime").asLong();
            if (way != null && !way.isEmpty() && !way.equals(v.path("visitWay").asText())) continue;
            if (wanted != null && !wanted.contains(v.path("visitStatus").asText())) continue;
            if (hospital != null && !hospital.isEmpty() && !hospital.equals(v.path("hospitalCode").asText())) continue;
            if (t < from || t > to) continue;
            n++;
        }
        return ok(String.valueOf(n));
    }

    private Object commitMsg(Gateway.Req r) {
        ObjectNode v = myVisit(r);
        if (v == null) return fail("HLWYY_OUT_VIS_404", "就诊记录不存在");
        if (CLOSED_STATUSES.contains(v.path("visitStatus").asText())) return fail("VISIT_1707", "本次问诊已结束，无法发送消息");
        long now = System.currentTimeMillis();
        ObjectNode msg = Store.object();
        msg.put("msgId", String.valueOf(s.newId()));
        msg.put("outVisitId", v.get("outVisitId").asText());
        msg.put("senderFlag", r.p("senderFlag") == null ? "DOCTOR" : r.p("senderFlag"));
        msg.put("msgType", r.p("msgType") == null ? "text" : r.p("msgType"));
        msg.put("content", r.p("content"));
        msg.put("sendTime", now);
        s.messages.add(msg);
        for (ObjectNode m : s.messages) {
            if (m.path("outVisitId").asText().equals(msg.get("outVisitId").asText()) && "PATIENT".equals(m.path("senderFlag").asText())) {
                m.put("read", true);
            }
        }
        v.put("replyMsgTime", now);
        v.put("replyMsgId", msg.get("msgId").asText());
        return ok(msg);
    }

    // ------------------------------------------------------------------ params

    private ObjectNode findParam(String hospital, String key) {
        ObjectNode fallback = null;
        for (ObjectNode p : s.params) {
            if (!p.path("paramKey").asText().equals(key)) continue;
            String h = p.path("hospitalCode").asText("");
            if (hospital != null && !hospital.isEmpty() && hospital.equals(h)) return p;
            if (fallback == null || h.isEmpty()) fallback = p;
        }
        return fallback;
    }

    private Object paramList(Gateway.Req r) {
        String hospital = r.p("hospitalCode");
        String keys = r.p("paramKeys");
        ArrayNode list = Store.array();
        if (keys != null) {
            for (String k : keys.split(",")) {
                ObjectNode p = findParam(hospital, k.trim());
                if (p == null) continue;
                ObjectNode o = Store.object();
                o.put("hospitalCode", hospital != null ? hospital : p.path("hospitalCode").asText(""));
                for (String f : new String[]{"paramKey", "defaultValue", "paramValue", "describe"}) o.set(f, p.get(f));
                o.put("isUsable", p.path("isUsable").asInt(1));
                o.put("serverFlag", p.path("serverFlag").asBoolean(false));
                list.add(o);
            }
        }
        return list.size() == 0 ? Store.envelope("FND_PARAM_404", "未找到参数", list) : ok(list);
    }

    private Object hospitalParam(Gateway.Req r) {
        String hospital = r.p("hospitalCode");
        String key = r.p("paramKey");
        ObjectNode p = key == null ? null : findParam(hospital, key);
        ObjectNode o = Store.object();
        if (p == null) {
            o.putNull("pharmId");
            o.put("hospitalCode", hospital);
            o.put("paramKey", key);
            o.put("paramValue", r.p("defaultValue"));
        } else {
            o.set("pharmId", p.get("pharmId"));
            o.put("hospitalCode", hospital != null ? hospital : p.path("hospitalCode").asText(""));
            o.set("paramKey", p.get("paramKey"));
            o.set("paramValue", p.get("paramValue"));
        }
        return ok(o);
    }

    // ------------------------------------------------------------------ files and versions

    private Object upload(Gateway.Req r) {
        String type = r.header("Content-Type");
        List<Multipart.Part> parts = Multipart.parse(r.raw, type);
        ArrayNode out = Store.array();
        for (Multipart.Part part : parts) {
            if (part.filename == null) continue;
            String id = "f" + s.newId();
            String name = part.filename;
            s.files.put(id, new Store.StoredFile(id, name, contentType(name, part.contentType), part.data));
            ObjectNode o = Store.object();
            o.put("id", id);
            o.put("fileName", name);
            o.put("fileLength", (long) part.data.length);
            o.put("md5", Store.hex(Store.digest("MD5", part.data)));
            out.add(o);
        }
        if (out.size() == 0) return fail("UNI_STORAGE_001", "没有收到文件");
        return ok(out);
    }

    static String contentType(String name, String given) {
        String n = name.toLowerCase();
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".amr")) return "audio/amr";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        return given == null || given.startsWith("multipart/") ? "application/octet-stream" : given;
    }

    private Object download(String id) {
        Store.StoredFile f = s.files.get(id);
        if (f == null) {
            // also by file name (e.g. sample.pdf)
            for (Store.StoredFile x : s.files.values()) if (x.name.equals(id)) f = x;
        }
        if (f == null) return new Gateway.Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        return new Gateway.Reply(200, f.type, f.bytes);
    }

    private boolean isWebTopic(Gateway.Req r) {
        String appId = r.p("appId");
        if (appId != null && appId.startsWith("web")) return true;
        if (r.host().startsWith("app-server")) return false;
        return appId == null || !appId.startsWith("android");
    }

    private Object latestTopic(Gateway.Req r) throws Exception {
        boolean web = isWebTopic(r);
        JsonNode ver = s.versions.path(web ? "web" : "app");
        int index = ver.path("versionIndex").asInt();
        String appId = r.p("appId") == null ? (web ? "web" : "app") : r.p("appId");
        String created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(s.versions.path("createTime").asLong(System.currentTimeMillis())));
        byte[] file = web ? webZip() : appPackage(ver);
        String name = web ? "www-" + ver.path("versionNo").asText() + ".zip" : "app-" + ver.path("versionNo").asText() + ".apk";
        ObjectNode attach = Store.object();
        attach.put("attachId", (web ? "web-" : "app-") + index);
        attach.put("versionId", (web ? "web-v" : "app-v") + index);
        attach.put("name", name);
        attach.put("url", "https://" + r.host() + "/hlw_sysc/uni/client/download/" + (web ? "web-" : "app-") + index + (web ? ".zip" : ".apk"));
        attach.put("md5", Store.hex(Store.digest("MD5", file)));
        attach.put("length", (long) file.length);
        ObjectNode version = Store.object();
        version.put("versionId", attach.get("versionId").asText());
        version.put("appId", appId);
        version.set("versionNo", ver.get("versionNo"));
        version.put("versionIndex", index);
        version.set("releaseNote", ver.get("releaseNote"));
        version.put("createTime", created);
        version.set("attaches", Store.array().add(attach));
        ObjectNode topic = Store.object();
        topic.put("appId", appId);
        topic.put("topicId", "topic-" + appId);
        topic.put("topicTitle", web ? "web resources" : "doctor app");
        topic.set("version", version);
        topic.put("versionId", version.get("versionId").asText());
        topic.put("createTime", created);
        topic.put("topicStatus", 1);
        topic.put("required", ver.path("required").asBoolean(false));
        topic.put("topicType", web ? 2 : 1);
        return ok(topic);
    }

    private Object clientDownload(String name) throws Exception {
        if (name.startsWith("web-") && name.endsWith(".zip")) return new Gateway.Reply(200, "application/zip", webZip());
        if (name.startsWith("app-") && name.endsWith(".apk")) {
            return new Gateway.Reply(200, "application/vnd.android.package-archive", appPackage(s.versions.path("app")));
        }
        return new Gateway.Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** The web pages folder zipped with its files at the zip root. */
    byte[] webZip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            if (s.webDir.isDirectory()) addToZip(zip, s.webDir, "");
        }
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws Exception {
        File[] children = dir.listFiles();
        if (children == null) return;
        Arrays.sort(children);
        for (File f : children) {
            if (f.isDirectory()) {
                ZipEntry e = new ZipEntry(prefix + f.getName() + "/");
                e.setTime(f.lastModified());
                zip.putNextEntry(e);
                zip.closeEntry();
                addToZip(zip, f, prefix + f.getName() + "/");
            } else {
                ZipEntry e = new ZipEntry(prefix + f.getName());
                e.setTime(f.lastModified());
                zip.putNextEntry(e);
                zip.write(Store.readFile(f));
                zip.closeEntry();
            }
        }
    }

    /** Stand-in bytes for the app package of a version: the declared size, derived from the version. */
    static byte[] appPackage(JsonNode ver) {
        int size = ver.path("size").asInt(4096);
        byte[] line = ("app package stand-in " + ver.path("versionNo").asText() + " (" + ver.path("versionIndex").asInt() + ")\n")
                .getBytes(StandardCharsets.UTF_8);
        // The array repeats the text line until it reaches ver.size bytes, or 4096 when size is
        // unset. For example, a 30-byte line fills 4096 bytes with 136 whole copies and a 16-byte
        // tail. The result is not a zip archive, so unlike a real APK it cannot be installed, even
        // though it is served with the Android package content type.
        byte[] out = new byte[size];
        for (int i = 0; i < size; i++) out[i] = line[i % line.length];
        return out;
    }

    private Object crashReport(Gateway.Req r) {
        ArrayNode in = r.body != null && r.body.isObject() ? Store.array().add(r.body) : r.bodyArray();
        ArrayNode ids = Store.array();
        for (JsonNode report : in) {
            if (!report.isObject()) continue;
            JsonNode id = report.has("id") ? report.get("id") : report.get("crashId");
            if (id == null || id.isNull() || id.asText().isEmpty()) continue;
            boolean known = s.crashReports.stream().anyMatch(x -> x.path("id").asText().equals(id.asText()));
            if (!known) {
                ObjectNode kept = ((ObjectNode) report).deepCopy();
                kept.put("id", id.asText());
                kept.put("receivedTime", System.currentTimeMillis());
                kept.put("receivedFromDoctor", r.doctorCode());
                kept.put("receivedFromTerminal", r.terminalId());
                s.crashReports.add(kept);
            }
            ids.add(id.asText());
        }
        return ok(ids);
    }

    // ------------------------------------------------------------------ /_stub

    Object stub(Gateway.Req r, String p) throws Exception {
        switch (p) {
            case "reset":
                s.reset();
                return ok("reset");
            case "sms": {
                String code = r.p("doctorCode");
                String sms = s.lastSms.get(code);
                return sms == null ? fail("STUB_404", "no SMS sent to " + code) : ok(sms);
            }
            case "version": {
                setVersion("app", r.p("app"), r.p("appNo"));
                setVersion("web", r.p("web"), r.p("webNo"));
                return ok(s.versions);
            }
            case "state":
                return ok(state(r.p("doctorCode")));
            case "token/expire": {
                int n = 0;
                for (ObjectNode session : s.sessions.values()) {
                    if (session.get("doctorCode").asText().equals(r.p("doctorCode")) && session.path("valid").asBoolean()) {
                        session.put("expires", System.currentTimeMillis() - 1);
                        n++;
                    }
                }
                return ok(n);
            }
            case "patient/queue": return queue(r);
            case "patient/join": return patientMeeting(r, true);
            case "patient/leave": return patientMeeting(r, false);
            case "patient/message": return patientMessage(r);
            default:
                return new Gateway.Reply(404, JSON_TYPE, Gateway.JSON.writeValueAsBytes(fail("404", "no such stub path: " + p)));
        }
    }

    private void setVersion(String which, String index, String no) {
        if (index == null && no == null) return;
        ObjectNode v = (ObjectNode) s.versions.get(which);
        if (index != null) v.put("versionIndex", Integer.parseInt(index));
        v.put("versionNo", no != null ? no : which + "-" + v.path("versionIndex").asInt());
        s.versions.put("createTime", System.currentTimeMillis());
    }

    private ObjectNode state(String code) {
        ObjectNode o = Store.object();
        o.set("versions", s.versions);
        o.set("crashReports", Gateway.JSON.valueToTree(s.crashReports));
        if (code == null) {
            o.set("doctors", Gateway.JSON.valueToTree(s.doctors.keySet()));
            return o;
        }
        ObjectNode d = s.doctors.get(code);
        if (d == null) return o;
        ObjectNode doc = d.deepCopy();
        doc.remove("password");
        o.set("doctor", doc);
        ArrayNode sessions = Store.array();
        for (ObjectNode x : s.sessions.values()) {
            if (!x.get("doctorCode").asText().equals(code)) continue;
            ObjectNode c = x.deepCopy();
            c.put("active", s.session(x.get("token").asText()) != null);
            sessions.add(c);
        }
        o.set("sessions", sessions);
        o.set("devices", Gateway.JSON.valueToTree(s.devices.getOrDefault(code, Map.of()).values()));
        ArrayNode secrets = Store.array();
        for (ObjectNode x : s.secrets) if (x.get("doctorCode").asText().equals(code)) secrets.add(x);
        o.set("secrets", secrets);
        o.set("pushTokens", Gateway.JSON.valueToTree(s.pushTokens.getOrDefault(code, Map.of()).values()));
        o.set("currentDept", s.currentDept.get(code));
        ArrayNode signs = Store.array();
        for (ObjectNode x : s.signIns) if (x.get("hisDoctorCode").asText().equals(code)) signs.add(x);
        o.set("signIns", signs);
        ObjectNode open = openSignIn(code);
        o.set("signIn", open);
        ArrayNode visits = Store.array();
        for (ObjectNode v : doctorVisits(code)) visits.add(v);
        o.set("visits", visits);
        ArrayNode meetings = Store.array();
        for (ObjectNode m : s.meetings.values()) if (m.path("doctorCode").asText().equals(code)) meetings.add(m);
        o.set("meetings", meetings);
        ArrayNode msgs = Store.array();
        for (ObjectNode m : s.messages) {
            ObjectNode v = s.visits.get(m.path("outVisitId").asLong());
            if (v != null && v.path("visitDoctorCode").asText().equals(code)) msgs.add(m);
        }
        o.set("messages", msgs);
        o.put("lastSms", s.lastSms.get(code));
        return o;
    }

    private Object queue(Gateway.Req r) {
        String code = r.p("doctorCode");
        ObjectNode d = code == null ? null : s.doctors.get(code);
        if (d == null) return fail("STUB_404", "no doctor " + code);
        String way = r.p("visitWay") == null ? "1" : r.p("visitWay");
        long now = System.currentTimeMillis();
        long id = s.newId();
        int sort = 0;
        for (ObjectNode v : doctorVisits(code)) sort = Math.max(sort, v.path("waitingSortNo").asInt());
        JsonNode dept = s.currentDept.containsKey(code) ? s.currentDept.get(code) : d.path("deptList").path(0);
        ObjectNode v = Store.object();
        v.put("outVisitId", id);
        v.put("statusId", s.newId());
        v.put("visitStatus", "103");
        v.put("visitWay", way);
        v.put("callMissTimes", 0);
        v.put("waitingSortNo", sort + 1);
        v.put("hisRegSortNo", sort + 1);
        v.put("registeringTime", now);
        v.put("createTime", now);
        v.put("statusUpdateTime", now);
        v.put("visitDoctorCode", code);
        v.set("visitDoctorName", d.get("doctorName"));
        v.set("visitDeptCode", dept.get("deptCode"));
        v.set("visitDeptName", dept.get("deptName"));
        v.set("hospitalCode", dept.get("areaCode"));
        v.set("hospitalAreaCode", dept.get("areaCode"));
        v.set("hospitalAreaName", dept.get("areaName"));
        v.set("hospitalName", s.hospital.get("hospitalName"));
        v.put("patientName", r.p("patientName") == null ? "患者" + id : r.p("patientName"));
        v.put("patientGender", r.p("patientGender") == null ? "1" : r.p("patientGender"));
        v.put("patientAgeString", r.p("patientAge") == null ? "30岁" : r.p("patientAge"));
        v.put("patientId", "9" + id);
        v.put("hisPatientId", "HP" + id);
        v.put("hisVisitId", "HV" + id);
        v.put("outpTypeCode", "1".equals(way) ? "VIDEO" : "PIC");
        v.put("outpTypeName", "1".equals(way) ? "视频问诊" : "图文问诊");
        v.put("clinicDuration", "1".equals(way) ? "全天" : "72小时");
        s.visits.put(id, v);
        return ok(visitView(v));
    }

    private Object patientMeeting(Gateway.Req r, boolean join) {
        ObjectNode m = s.meetings.get(parseInt(r.p("meetingId"), -1));
        if (m == null) return fail("STUB_404", "no meeting " + r.p("meetingId"));
        if (join) {
            if (!"OPEN".equals(m.path("status").asText())) return fail("STUB_409", "meeting closed");
            m.put("patientJoined", true);
            m.put("patientLeft", false);
            m.put("patientAttendTime", System.currentTimeMillis());
        } else {
            m.put("patientLeft", true);
            m.put("patientLeaveTime", System.currentTimeMillis());
        }
        return ok(m);
    }

    private Object patientMessage(Gateway.Req r) {
        ObjectNode v = s.visits.get(parseLong(r.p("outVisitId"), -1));
        if (v == null) return fail("STUB_404", "no visit " + r.p("outVisitId"));
        if (CLOSED_STATUSES.contains(v.path("visitStatus").asText())) return fail("VISIT_1707", "visit closed");
        long now = System.currentTimeMillis();
        ObjectNode msg = Store.object();
        msg.put("msgId", String.valueOf(s.newId()));
        msg.put("outVisitId", v.get("outVisitId").asText());
        msg.put("senderFlag", "PATIENT");
        msg.put("msgType", r.p("msgType") == null ? "text" : r.p("msgType"));
        msg.put("content", r.p("content"));
        msg.put("sendTime", now);
        msg.put("read", false);
        s.messages.add(msg);
        v.put("askMsgTime", now);
        v.put("askMsgId", msg.get("msgId").asText());
        return ok(msg);
    }

    // ------------------------------------------------------------------ small helpers

    static int parseInt(String v, int dflt) {
        try {
            return v == null ? dflt : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static long parseLong(String v, long dflt) {
        try {
            return v == null ? dflt : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** Epoch ms, or "yyyy-MM-dd HH:mm:ss", or "yyyy-MM-dd". */
    static long parseTime(String v, long dflt) {
        if (v == null || v.isEmpty()) return dflt;
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException ignored) {
        }
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(f).parse(v.trim()).getTime();
            } catch (Exception ignored) {
            }
        }
        return dflt;
    }
}
