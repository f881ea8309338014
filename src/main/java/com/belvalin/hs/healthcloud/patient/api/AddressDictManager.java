package com.belvalin.hs.healthcloud.patient.api;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.patient.entity.AddressDict;
import com.belvalin.hs.healthcloud.patient.entity.AddressDict.AddressInfo;
import com.belvalin.hs.healthcloud.patient.storage.AddressDao;

import java.util.List;

/**
 * Province/city/county dictionary: lookups read the local copy in the database, loadAreas
 * fetches the dictionary from the server and saveAddressList stores it locally.
 */
public class AddressDictManager {

    private AddressDao addressDao = new AddressDao();

    public AddressInfo getAddress(String code) {
        return addressDao.findByAreaCode(code);
    }

    public List<AddressInfo> getAddressList(String upperCode) {
        return addressDao.findByUpperCode(upperCode);
    }

    /**
     * Requests the whole dictionary: no parent code, not a single-level list.
     */
    public void loadAreas(RequestCallback<AddressDict> callback) {
        UserManager.getInstance().fetchAreas("", "false", callback);
    }

    public void saveAddressList(List<AddressInfo> addressInfos) {
        addressDao.saveAll(addressInfos);
    }
}
