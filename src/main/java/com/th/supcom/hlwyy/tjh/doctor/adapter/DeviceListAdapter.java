package com.th.supcom.hlwyy.tjh.doctor.adapter;

import android.app.Activity;
import android.view.View;

import com.th.supcom.hlwyy.lib.commons.CommonUtils;
import com.th.supcom.hlwyy.syh.doctor.R;
import com.th.supcom.hlwyy.tjh.doctor.DoctorApplication;
import com.th.supcom.hlwyy.tjh.doctor.http.response.DeviceBody;
import com.xuexiang.xui.adapter.recyclerview.BaseRecyclerAdapter;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;
import com.xuexiang.xutil.data.DateUtils;

import java.text.SimpleDateFormat;

/**
 * Lists login devices, showing model, login status, IP address and login time for each. bindData
 * marks the row whose terminal ID equals this device's ID as current and hides its delete button.
 * Every other row gets a delete button that reports its position and device to the
 * OnDeleteListener passed to the constructor.
 */
public class DeviceListAdapter extends BaseRecyclerAdapter<DeviceBody> {

    /**
     * Receives the row position and the device whose delete button was tapped; this adapter
     * removes nothing itself.
     */
    public interface OnDeleteListener{
        void onDelete(int position, DeviceBody device);
    }
    private Activity context;
    private OnDeleteListener deleteListener;
    public DeviceListAdapter(Activity context, OnDeleteListener deleteListener){
        this.context = context;
        this.deleteListener = deleteListener;
    }

    @Override
    protected void bindData(RecyclerViewHolder holder, int position, DeviceBody item) {
        holder.text(R.id.text_device_name,item.getTerminalModel());
        holder.text(R.id.text_device_status,format(item.getLoginStatus()));
        holder.text(R.id.text_login_ip,item.getLoginIp());

        // The login time, in milliseconds, is written as yyyy-MM-dd HH:mm:ss by a formatter
        // created on each bind.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = DateUtils.millis2String(item.getLoginTime(), dateFormat);
        holder.text(R.id.text_login_time,date);
        //终端ID与本机设备ID一致，则为当前设备，不提供删除操作
        if(item.getTerminalId().equals(CommonUtils.getDeviceId(DoctorApplication.getInstance()))){
            holder.visible(R.id.text_current_device,View.VISIBLE);
            holder.visible(R.id.btn_delete_device,View.GONE);
        }else {
            holder.visible(R.id.btn_delete_device,View.VISIBLE);
            holder.visible(R.id.text_current_device,View.GONE);
            // The listener gets the position captured at this bind and the item read again through
            // getItem when the tap happens.
            holder.click(R.id.btn_delete_device,v->deleteListener.onDelete(position,getItem(position)));
        }
    }

    /**
     * Maps the login status to a label: exactly LOGINED gives the logged-in text, and any other
     * value gives the logged-out text. The status must not be null.
     */
    private String format(String status) {
       return (status.equals("LOGINED")) ? "已登录" :"已登出";
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_device;
    }
}
