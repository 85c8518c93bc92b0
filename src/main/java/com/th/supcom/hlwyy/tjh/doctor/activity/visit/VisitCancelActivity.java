/*
 * Shows a patient's visit and a list of cancel reasons, then asks the server to cancel the visit
 * with the chosen reason. onCreate reads the VisitEntity extra. initView fills the header, loads
 * the reasons into a CancelReasonListAdapter and wires item and confirm clicks. Picking the reason
 * coded "099" opens a text dialog, and the entry is kept in inputReason. Confirm checks the
 * selection and sends either that text or the reason's own desc through cancelVisit. A successful
 * reply closes the screen with RESULT_OK.
 */
package com.th.supcom.hlwyy.tjh.doctor.activity.visit;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.th.supcom.hlwyy.lib.base.BaseTitleActivity;
import com.th.supcom.hlwyy.lib.base.Controllers;
import com.th.supcom.hlwyy.lib.commons.WidgetUtils;
import com.th.supcom.hlwyy.lib.ui.ToastUtils;
import com.th.supcom.hlwyy.syh.doctor.R;
import com.th.supcom.hlwyy.tjh.doctor.adapter.CancelReasonListAdapter;
import com.th.supcom.hlwyy.tjh.doctor.beans.VisitEntity;
import com.th.supcom.hlwyy.tjh.doctor.commons.VisitCancelReason;
import com.th.supcom.hlwyy.tjh.doctor.controller.VisitController;
import com.th.supcom.hlwyy.tjh.doctor.utils.GenderFormatUtil;
import com.xuexiang.xui.widget.dialog.materialdialog.DialogAction;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;

public class VisitCancelActivity extends BaseTitleActivity {

    @BindView(R.id.img_patient_avatar)
    ImageView imgPatientAvatar;
    @BindView(R.id.text_patient_info)
    TextView textPatientInfo;
    @BindView(R.id.text_patient_cardno)
    TextView textPatientCardno;
    @BindView(R.id.layout_patient_info)
    LinearLayout layoutPatientInfo;
    @BindView(R.id.recycler_reason)
    RecyclerView recyclerReason;
    @BindView(R.id.layout_reason_info)
    LinearLayout layoutReasonInfo;
    @BindView(R.id.btn_confirm)
    TextView btnConfirm;


    private VisitEntity visitInfo;
    /**
     * Fetched from Controllers once per activity instance; every cancel request goes through it.
     */
    private VisitController visitController = Controllers.get(VisitController.class);
    CancelReasonListAdapter reasonListAdapter;
    /**
     * Free text typed for the "099" reason. The dialog callback and the confirm check share it,
     * and it is reset when another reason is picked.
     */
    String inputReason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_cancel);
        ButterKnife.bind(this);
        // initView reads visitInfo's fields directly, so the launching intent must carry a
        // "visitInfo" extra.
        if (getIntent().hasExtra("visitInfo")){
            visitInfo = (VisitEntity) getIntent().getSerializableExtra("visitInfo");
        }
        initView();
    }

    private void initView(){
        setTitle(getResources().getString(R.string.cancel_visit_function));
        textPatientInfo.setText(visitInfo.patientName +"-"+formatGender(visitInfo.patientGender)+"-"+visitInfo.patientAgeString);
        textPatientCardno.setText(getResources().getString(R.string.number_format, visitInfo.hisPatientId));

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerReason.setLayoutManager(manager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(this,R.drawable.item_divider_nopadding);
        itemDecoration.setDrawable(drawable);
        recyclerReason.addItemDecoration(itemDecoration);
        reasonListAdapter = new CancelReasonListAdapter();
        recyclerReason.setAdapter(reasonListAdapter);
        reasonListAdapter.refresh(VisitCancelReason.initVisitCancelReason());

        reasonListAdapter.setOnItemClickListener(( itemView, item, position) -> {
            reasonListAdapter.selectReason(item);
            recyclerReason.scrollToPosition(3);
            if (item.code.equals("099")) {
                WidgetUtils.showSimpleInputDialog(this, "取消原因", "", "", "", false, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick( MaterialDialog dialog, DialogAction which) {
                        // Only the positive button stores the trimmed text; other ways of closing
                        // the dialog keep the earlier inputReason.
                        if (which == DialogAction.POSITIVE) {
                            inputReason = dialog.getInputEditText().getText().toString().trim();
                            reasonListAdapter.setOtherReason(inputReason);
                        }
                    }
                });
            } else {
                // Picking another reason drops the text typed for "099", so that text cannot be
                // sent with a different code.
                if (!TextUtils.isEmpty(inputReason)) {
                    inputReason = "";
                    reasonListAdapter.setOtherReason("");
                }
            }
        });

        btnConfirm.setOnClickListener(v -> {
            if (reasonListAdapter.getSelectedReason() == null) {
                ToastUtils.warning(getResources().getString(R.string.tip_unselect_reason));
                return;
            }
            // For "099" the typed text is sent as the description, and an empty or all-blank entry
            // blocks the request; other reasons send their own desc.
            if (reasonListAdapter.getSelectedReason().code.equals("099")) {
                if (TextUtils.isEmpty(inputReason)) {
                    ToastUtils.warning(getResources().getString(R.string.tip_write_reason));
                    return;
                } else {
                    cancelVisit("" + visitInfo.outVisitId, reasonListAdapter.getSelectedReason().code, inputReason);
                }

            } else {
                cancelVisit("" + visitInfo.outVisitId, reasonListAdapter.getSelectedReason().code, reasonListAdapter.getSelectedReason().desc);
            }

        });
    }


    /**
     * Delegates to GenderFormatUtil with this activity as context.
     */
    private String formatGender(String gender) {

        return GenderFormatUtil.formatGender(this, gender);
    }

    /**
     * Passes the visit id, reason code and description to the controller. The callback treats code
     * "0" as success and shows desc otherwise.
     */
    private void cancelVisit(String outvisitId, String reasonCode, String reasonDesc){
        visitController.cancelVisit(outvisitId, reasonCode, reasonDesc, (code, desc, data) -> {
            if (code.equals("0")){
                setResult(RESULT_OK);
                finish();
            }else {
                ToastUtils.error(desc);
            }
        });
    }

}
