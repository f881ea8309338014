/*
 * Checks the department page: tapping the hospital name opens the introduction for hos_org_code
 * h100 and shows its fields. Without a hospital extra, the page closes before asking for
 * departments.
 */
package com.belvalin.hs.healthcloud.patient.module.home.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.belvalin.hs.healthcloud.patient.R;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The department page of a hospital: its introduction and the check on its input. */
public class DepartmentSelectTest extends RegisterScreens {

    @Test
    public void hospitalNameOpensTheIntroduction() {
        DepartmentSelectActivity departments = launch(DepartmentSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DepartmentSelectActivity.class)
                        .putExtra("hos_org_code", "h100").putExtra("hos_org_name", "第一人民医院"));
        click(departments, R.id.hospital_of_department);

        HospitalDescActivity desc = follow();
        assertTrue(awaitRequest("/reservation/hospital/detail").getPath().endsWith("id=h100"));
        // The introduction's list must reach four rows before its texts are read.
        waitUntil("the introduction", () -> rows(desc, R.id.recycle_view) == 4);
        // showAllRows lays the list out at 720×8000, so every row is bound and its texts can be
        // collected.
        showAllRows(desc.getWindow().getDecorView(), R.id.recycle_view);
        List<String> texts = texts(desc);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(
                "第一人民医院", "三级甲等", "武进路85号", "医院简介", "预约挂号须知", "交通指南")));
    }

    @Test
    public void missingHospitalClosesThePage() {
        DepartmentSelectActivity departments = launch(DepartmentSelectActivity.class);
        assertEquals("该医院不存在", latestToast());
        assertTrue(departments.isFinishing());
        // The page finishes before any department list request is made.
        assertNull(backend.last("/reservation/department/list"));
    }
}
