/*
 * Delivers a MapEntity together with its list of LocationEntity items in one success call, or an
 * error string on failure, so map and locations always arrive together.
 */
package com.branovan.airfaceclient.presenter;

import com.branovan.airfaceclient.bean.LocationEntity;
import com.branovan.airfaceclient.bean.MapEntity;

import java.util.List;

public interface GetMapPresenter {
    void getMapSuccess(MapEntity map, List<LocationEntity> locationEntities);
    void getMapFail(String error);
}
