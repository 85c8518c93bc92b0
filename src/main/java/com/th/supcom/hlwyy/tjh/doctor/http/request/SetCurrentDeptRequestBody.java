/*
 * Request body that sends the login token with the department and area to make current.
 */
package com.th.supcom.hlwyy.tjh.doctor.http.request;

/**
 * 设置当前科室请求体
 */
public class SetCurrentDeptRequestBody {
    public String token;
    public String deptCode;
    public String deptName;
    public String areaCode;
    public String areaName;
}
