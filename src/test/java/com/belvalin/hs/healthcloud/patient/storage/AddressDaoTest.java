/*
 * Saves a province and two of its districts with AddressDao, then reads them back through fresh
 * instances, by code and by upper code.
 */
package com.belvalin.hs.healthcloud.patient.storage;

import static org.junit.Assert.assertEquals;

import com.belvalin.hs.healthcloud.patient.entity.AddressDict.AddressInfo;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The address dictionary the address screens read is written to SQLite and read back. */
@RunWith(RobolectricTestRunner.class)
public class AddressDaoTest {

    /**
     * Builds one dictionary entry; upper holds the code of the area it belongs to.
     */
    private static AddressInfo area(String code, String name, String upper) {
        AddressInfo info = new AddressInfo();
        info.areaCode = code;
        info.areaName = name;
        info.areaUpperCode = upper;
        return info;
    }

    @Test
    public void savedAreasAreFoundByCodeAndByUpperCode() {
        AddressDao dao = new AddressDao();
        // The table is set up before the first write.
        dao.init();
        // The province's upper code is "0", and both districts point to 310000.
        dao.saveAll(Arrays.asList(area("310000", "上海市", "0"), area("310104", "徐汇区", "310000"),
                area("310105", "长宁区", "310000")));

        // New instances do the reading, so the values come from the stored table, not from the
        // writing instance.
        assertEquals("徐汇区", new AddressDao().findByAreaCode("310104").areaName);
        List<AddressInfo> districts = new AddressDao().findByUpperCode("310000");
        // Only the two districts match 310000, since the province's own upper code is "0".
        assertEquals(2, districts.size());
        assertEquals("310000", districts.get(0).areaUpperCode);
    }
}
