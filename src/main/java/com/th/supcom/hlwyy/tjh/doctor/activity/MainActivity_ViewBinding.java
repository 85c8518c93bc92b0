/*
 * Binds the views of MainActivity's screen and side drawer to its fields by resource id, and
 * clears them again on unbind. Five clickable layouts forward their clicks to the single
 * target.onClick, which must tell them apart by the clicked view's id: the picture and video visit
 * layouts, the picture and video manager layouts, and the visit record layout. These five views
 * are also kept in fields of this class so unbind can remove their listeners. The layout must be
 * set before construction, since each required lookup fails on a missing view or one of another
 * type.
 */
package com.th.supcom.hlwyy.tjh.doctor.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.th.supcom.hlwyy.syh.doctor.R;
import com.xuexiang.xui.widget.imageview.RadiusImageView;

import pl.droidsonroids.gif.GifImageView;

public class MainActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled by unbind. A null value marks the bindings as already
     * cleared, which unbind checks.
     */
    private MainActivity target;

    /**
     * Each of these five holds one clickable layout, only so that unbind can detach its listener
     * later.
     */
    private View layoutPicVisitView;
    private View layoutVideoVisitView;
    private View layoutPicManagerView;
    private View layoutVideoManagerView;
    private View layoutVisitRecordView;

    /**
     * Searches the whole window, starting from the decor view.
     */
    public MainActivity_ViewBinding(MainActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType finds the view and casts it to the given class. If either step
        // fails, it throws with the quoted field name in its message.
        target.layoutDrawer = Utils.findRequiredViewAsType(source, R.id.layout_drawer, "field 'layoutDrawer'", DrawerLayout.class);
        target.bgTop = Utils.findRequiredViewAsType(source, R.id.bg_top, "field 'bgTop'", RelativeLayout.class);
        target.textTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", TextView.class);
        target.imgCatalog = Utils.findRequiredViewAsType(source, R.id.img_catalog, "field 'imgCatalog'", ImageView.class);
        target.imgAvatar = Utils.findRequiredViewAsType(source, R.id.img_avatar, "field 'imgAvatar'", RadiusImageView.class);
        target.textDoctorName = Utils.findRequiredViewAsType(source, R.id.text_doctor_name, "field 'textDoctorName'", TextView.class);
        target.textDoctorTitle = Utils.findRequiredViewAsType(source, R.id.text_doctor_title, "field 'textDoctorTitle'", TextView.class);
        target.layoutDoctorInfo = Utils.findRequiredViewAsType(source, R.id.layout_doctor_info, "field 'layoutDoctorInfo'", LinearLayout.class);
        // The drawer copies of avatar, name, title and info container are separate views from the
        // ones above, so each pair has to be filled on its own.
        target.drawerImgAvatar = Utils.findRequiredViewAsType(source, R.id.drawer_img_avatar, "field 'drawerImgAvatar'", RadiusImageView.class);
        target.drawerDoctorName = Utils.findRequiredViewAsType(source, R.id.drawer_doctor_name, "field 'drawerDoctorName'", TextView.class);
        target.drawerDoctorTitle = Utils.findRequiredViewAsType(source, R.id.drawer_doctor_title, "field 'drawerDoctorTitle'", TextView.class);
        target.drawerDoctorInfo = Utils.findRequiredViewAsType(source, R.id.drawer_doctor_info, "field 'drawerDoctorInfo'", RelativeLayout.class);
        target.textMyMsg = Utils.findRequiredViewAsType(source, R.id.text_my_msg, "field 'textMyMsg'", TextView.class);
        target.textSummary = Utils.findRequiredViewAsType(source, R.id.text_summary, "field 'textSummary'", TextView.class);
        target.textCollection = Utils.findRequiredViewAsType(source, R.id.text_collection, "field 'textCollection'", TextView.class);
        target.textSettings = Utils.findRequiredViewAsType(source, R.id.text_settings, "field 'textSettings'", TextView.class);
        // Bound as a plain View with no cast, so a view of any type with this id is accepted.
        target.leftDrawerContainer = Utils.findRequiredView(source, R.id.left_drawer_container, "field 'leftDrawerContainer'");
        target.layoutSign = Utils.findRequiredViewAsType(source, R.id.layout_sign, "field 'layoutSign'", LinearLayout.class);
        target.textSignStatus = Utils.findRequiredViewAsType(source, R.id.text_sign_status, "field 'textSignStatus'", TextView.class);
        // The sign image must be a GifImageView from the pl.droidsonroids.gif library, or the cast
        // fails.
        target.imgSign = Utils.findRequiredViewAsType(source, R.id.img_sign, "field 'imgSign'", GifImageView.class);
        target.videoPatientAmount = Utils.findRequiredViewAsType(source, R.id.video_patient_amount, "field 'videoPatientAmount'", TextView.class);
        target.videoPatientWaiting = Utils.findRequiredViewAsType(source, R.id.video_patient_waiting, "field 'videoPatientWaiting'", TextView.class);
        target.picPatientAmount = Utils.findRequiredViewAsType(source, R.id.pic_patient_amount, "field 'picPatientAmount'", TextView.class);
        target.picPatientWaiting = Utils.findRequiredViewAsType(source, R.id.pic_patient_waiting, "field 'picPatientWaiting'", TextView.class);
        target.tvMsgUnread = Utils.findRequiredViewAsType(source, R.id.tv_msg_unread, "field 'tvMsgUnread'", TextView.class);

        // Found as a plain View first because it is both a field and a click source. castView then
        // requires a ConstraintLayout.
        View layoutPicVisit = Utils.findRequiredView(source, R.id.layout_pic_visit, "field 'layoutPicVisit' and method 'onClick'");
        target.layoutPicVisit = Utils.castView(layoutPicVisit, R.id.layout_pic_visit, "field 'layoutPicVisit'", ConstraintLayout.class);
        layoutPicVisitView = layoutPicVisit;
        // The debouncing listener ignores further clicks on this or any other debounced view until
        // a re-enable posted to the main thread has run. It then passes the clicked view on to
        // onClick.
        layoutPicVisit.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        // These two views are bound as fields only and get no listener of their own here.
        target.ivPicIcon = Utils.findRequiredViewAsType(source, R.id.iv_pic_icon, "field 'ivPicIcon'", ImageView.class);
        target.tvGoPic = Utils.findRequiredViewAsType(source, R.id.tv_go_pic, "field 'tvGoPic'", TextView.class);

        // Follows the same pattern as the picture visit layout and is also cast to
        // ConstraintLayout.
        View layoutVideoVisit = Utils.findRequiredView(source, R.id.layout_video_visit, "field 'layoutVideoVisit' and method 'onClick'");
        target.layoutVideoVisit = Utils.castView(layoutVideoVisit, R.id.layout_video_visit, "field 'layoutVideoVisit'", ConstraintLayout.class);
        layoutVideoVisitView = layoutVideoVisit;
        layoutVideoVisit.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        // The two manager entries and the visit record are cast to LinearLayout, unlike the two
        // visit layouts. Changing the layout type behind any of these ids breaks its cast.
        View layoutPicManager = Utils.findRequiredView(source, R.id.layout_pic_manager, "field 'layoutPicManager' and method 'onClick'");
        target.layoutPicManager = Utils.castView(layoutPicManager, R.id.layout_pic_manager, "field 'layoutPicManager'", LinearLayout.class);
        layoutPicManagerView = layoutPicManager;
        layoutPicManager.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        View layoutVideoManager = Utils.findRequiredView(source, R.id.layout_video_manager, "field 'layoutVideoManager' and method 'onClick'");
        target.layoutVideoManager = Utils.castView(layoutVideoManager, R.id.layout_video_manager, "field 'layoutVideoManager'", LinearLayout.class);
        layoutVideoManagerView = layoutVideoManager;
        layoutVideoManager.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        View layoutVisitRecord = Utils.findRequiredView(source, R.id.layout_visit_record, "field 'layoutVisitRecord' and method 'onClick'");
        target.layoutVisitRecord = Utils.castView(layoutVisitRecord, R.id.layout_visit_record, "field 'layoutVisitRecord'", LinearLayout.class);
        layoutVisitRecordView = layoutVisitRecord;
        layoutVisitRecord.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        // The week, month and year visit texts and their containers are fields only, with no click
        // handling here.
        target.tvWeekVisit = Utils.findRequiredViewAsType(source, R.id.tv_week_visit, "field 'tvWeekVisit'", TextView.class);
        target.tvMonthVisit = Utils.findRequiredViewAsType(source, R.id.tv_month_visit, "field 'tvMonthVisit'", TextView.class);
        target.tvYearVisit = Utils.findRequiredViewAsType(source, R.id.tv_year_visit, "field 'tvYearVisit'", TextView.class);
        target.layoutWeekVisit = Utils.findRequiredViewAsType(source, R.id.layout_week_visit, "field 'layoutWeekVisit'", LinearLayout.class);
        target.layoutMonthVisit = Utils.findRequiredViewAsType(source, R.id.layout_month_visit, "field 'layoutMonthVisit'", LinearLayout.class);
        target.layoutYearVisit = Utils.findRequiredViewAsType(source, R.id.layout_year_visit, "field 'layoutYearVisit'", LinearLayout.class);
        // Another untyped View lookup, like leftDrawerContainer, so any view type is accepted for
        // this id.
        target.unreadTag = Utils.findRequiredView(source, R.id.unread_tag, "field 'unreadTag'");
        target.layoutNotify = Utils.findRequiredViewAsType(source, R.id.layout_notify, "field 'layoutNotify'", RelativeLayout.class);
    }

    /**
     * Throws if called twice. The target reference is dropped first, then every bound field is
     * nulled, then the five listeners are removed.
     */
    @Override
    public void unbind() {
        MainActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layoutDrawer = null;
        target.bgTop = null;
        target.textTitle = null;
        target.imgCatalog = null;
        target.imgAvatar = null;
        target.textDoctorName = null;
        target.textDoctorTitle = null;
        target.layoutDoctorInfo = null;
        target.drawerImgAvatar = null;
        target.drawerDoctorName = null;
        target.drawerDoctorTitle = null;
        target.drawerDoctorInfo = null;
        target.textMyMsg = null;
        target.textSummary = null;
        target.textCollection = null;
        target.textSettings = null;
        target.leftDrawerContainer = null;
        target.layoutSign = null;
        target.textSignStatus = null;
        target.imgSign = null;
        target.videoPatientAmount = null;
        target.videoPatientWaiting = null;
        target.picPatientAmount = null;
        target.picPatientWaiting = null;
        target.tvMsgUnread = null;
        target.layoutPicVisit = null;
        target.ivPicIcon = null;
        target.tvGoPic = null;
        target.layoutVideoVisit = null;
        target.layoutPicManager = null;
        target.layoutVideoManager = null;
        target.layoutVisitRecord = null;
        target.tvWeekVisit = null;
        target.tvMonthVisit = null;
        target.tvYearVisit = null;
        target.layoutWeekVisit = null;
        target.layoutMonthVisit = null;
        target.layoutYearVisit = null;
        target.unreadTag = null;
        target.layoutNotify = null;

        // Removing the listeners releases the anonymous classes that captured target, so these
        // views no longer keep the activity reachable.
        layoutPicVisitView.setOnClickListener(null);
        layoutPicVisitView = null;
        layoutVideoVisitView.setOnClickListener(null);
        layoutVideoVisitView = null;
        layoutPicManagerView.setOnClickListener(null);
        layoutPicManagerView = null;
        layoutVideoManagerView.setOnClickListener(null);
        layoutVideoManagerView = null;
        layoutVisitRecordView.setOnClickListener(null);
        layoutVisitRecordView = null;
    }
}
