/*
 * Builds the fixed lists of function tiles for the doctor screens. Each tile is a FunctionBean
 * that pairs an Android string resource ID with drawable resource IDs. Three static factories
 * return three sets: one of seven entries, one of five, and one of four whose entries also carry a
 * disabled icon. Every call builds a new ArrayList, so a caller can reorder or trim its copy
 * without affecting later calls.
 */
package com.th.supcom.hlwyy.tjh.doctor.commons;

import com.th.supcom.hlwyy.syh.doctor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能模块数据 来源
 */
public class FunctionLocalRes {
    /**
     * The returned order follows the add calls. Anything that maps a list position back to a
     * function relies on that order staying the same.
     */
    public static List<FunctionBean> initPicModuleRes() {
        List<FunctionBean> functions = new ArrayList<>();
        functions.add(new FunctionBean(R.string.diagnose, R.drawable.icon_diagnose));
        functions.add(new FunctionBean(R.string.medical_order, R.drawable.icon_medical_order));
        functions.add(new FunctionBean(R.string.record_writing, R.drawable.icon_record_writing));
        functions.add(new FunctionBean(R.string.hospital_notice, R.drawable.icon_hospital_notice));
        functions.add(new FunctionBean(R.string.pic_im, R.drawable.icon_pic_im));
        functions.add(new FunctionBean(R.string.finish_visit_function, R.drawable.icon_pic_finish));
        functions.add(new FunctionBean(R.string.cancel_visit_function, R.drawable.icon_cancel_visit));
        return functions;
    }

    public static List<FunctionBean> initLocalModuleRes() {
        List<FunctionBean> functions = new ArrayList<>();
        functions.add(new FunctionBean(R.string.diagnose, R.drawable.icon_diagnose));
        functions.add(new FunctionBean(R.string.medical_order, R.drawable.icon_medical_order));
        functions.add(new FunctionBean(R.string.record_writing, R.drawable.icon_record_writing));
        functions.add(new FunctionBean(R.string.report_list, R.drawable.icon_report_query));
        functions.add(new FunctionBean(R.string.medical_doc_list, R.drawable.icon_doc_query));
        return functions;
    }

    /**
     * Only this list uses the three-argument constructor, so only its beans have a non-zero
     * disableIcon.
     */
    public static List<FunctionBean> initLocalActionRes() {
        List<FunctionBean> functions = new ArrayList<>();
        functions.add(new FunctionBean(R.string.pass_number_function, R.drawable.icon_pass_visit, R.drawable.icon_pass_visit_disable));
        functions.add(new FunctionBean(R.string.recall_function, R.drawable.icon_reconnect_visit, R.drawable.icon_reconnect_visit_disable));
        functions.add(new FunctionBean(R.string.cancel_visit_function, R.drawable.icon_cancel_visit, R.drawable.icon_cancel_visit_disable));
        functions.add(new FunctionBean(R.string.close_visit_function, R.drawable.icon_finish_visit, R.drawable.icon_finish_visit_disable));
        return functions;
    }

    /**
     * 功能模块实体
     */
    public static class FunctionBean {
        /**
         * Holds a string resource ID rather than text, so it has to be resolved through Android
         * resources before display.
         */
        public int name;
        public int normalIcon;
        /**
         * Left at 0, the int default, when the two-argument constructor is used.
         */
        public int disableIcon;

        public FunctionBean(int name, int normalIcon) {
            this.name = name;
            this.normalIcon = normalIcon;
        }

        public FunctionBean(int name, int normalIcon, int disableIcon) {
            this.name = name;
            this.normalIcon = normalIcon;
            this.disableIcon = disableIcon;
        }
    }
}
