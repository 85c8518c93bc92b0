/*
 * A total count alongside a VisitEntity list; nothing ties total to data.size().
 */
package com.th.supcom.hlwyy.tjh.doctor.beans;

import java.util.List;

public class PatientResponse {
    public int total;
    public List<VisitEntity> data;
}
