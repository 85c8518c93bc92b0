/*
 * Supplies the release settings: a page URL built once from the file URI of the parent of the
 * app's cache directory plus "/www", and a fixed gateway server address.
 */
package com.th.supcom.hlwyy.tjh.doctor.config.release;

import android.net.Uri;

import com.th.supcom.hlwyy.tjh.doctor.DoctorApplication;
import com.th.supcom.hlwyy.tjh.doctor.config.IConfig;

public class ReleaseConfig implements IConfig {


    public String pageUrl;
    @Override
    public String getPageUrl() {
        if(pageUrl == null){
            pageUrl = Uri.fromFile(DoctorApplication.getInstance().getCacheDir().getParentFile()).toString()+"/www";
        }
        return pageUrl;
    }

    @Override
    public String getGatewayServer() {
        return "https://gateway.example/hlw_sysc";
    }
}
