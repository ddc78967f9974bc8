/*
 * Picks one location implementation, ChinaLocationService or NationalLocationService, when the
 * singleton is built and forwards almost every call to it. The choice reads sysConfig, which
 * BaseService's constructor has already filled. getCityId does not use that choice: it picks an
 * implementation per call from its argument. getDisplayCityName picks which of a city's names to
 * show from the language that SystemService reports.
 */
package com.brarara.service.service;

import com.brarara.android.location.config.LocationParams;
import com.brarara.service.entity.City;

import io.reactivex.Observable;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Forwards location calls to one delegate chosen at construction from sysConfig.edition.
 */
public class LocationService extends BaseService {

    /**
     * Fixed for the life of the singleton; a later change to edition does not swap it.
     */
    private BaseLocationService delegate;

    public LocationService() {
        // Comparing from the literal avoids a null dereference: a null edition selects the
        // national implementation.
        if ("zh".equals(sysConfig.edition)) {
            delegate = new ChinaLocationService();
        } else {
            delegate = new NationalLocationService();
        }
    }

    public static final class LocationServiceHolder {
        public static final LocationService instance = new LocationService();

        private LocationServiceHolder() {
        }
    }

    public static synchronized LocationService getInstance() {
        return LocationServiceHolder.instance;
    }

    public String calculateDualDistance(double lat, double lon) {
        return delegate.calculateDualDistance(lat, lon);
    }

    public List<City> getCities() {
        return delegate.getCities();
    }

    public City getCity(Long gid) {
        return delegate.getCity(gid);
    }

    /**
     * Only cityid 1 uses the China geocoder; any other value, including 0 or -1, uses the national
     * one. A fresh instance is built on each call, separate from the delegate.
     */
    public Observable<Long> getCityId(double latitude, double longitude, int cityid) {
        if (cityid == 1) {
            return new ChinaLocationService().geoCoderReverse(latitude, longitude);
        }else {
            return new NationalLocationService().geoCoderReverse(latitude, longitude);
        }
    }

    public String getCountry() {
        return delegate.getCountry();
    }

    public City getDefaultCity() {
        return delegate.getDefaultCity();
    }

    /**
     * city must not be null. Example: language "zh_CN" gives getName(); "en" gives getEname(), or
     * getName() if that is null; "km" on the Cambodia edition gives the localized name of the
     * national city whose name matches getEname().
     */
    public String getDisplayCityName(City city) {
        String language = SystemService.getInstance().getLanguage();
        String cityName = "";
        // A null or empty language is treated like Chinese and shows the default name.
        if (StringUtils.isEmpty(language)) {
            return city.getName();
        }
        if (language.contains("zh")) {
            return city.getName();
        } else if (language.contains("km") && SystemService.getInstance().isCambodiaEdition()) {
            if (city.getEname() != null && NationalLocationService.getInstance().getCityByCityName(city.getEname()) != null) {
                cityName = NationalLocationService.getInstance().getCityByCityName(city.getEname()).getLocalizedName();
            }
            // An empty or missing localized name falls back to the English name.
            if ("".equals(cityName) || cityName == null) {
                cityName = city.getEname();
            }
        } else {
            cityName = city.getEname();
        }
        // Final fallback for every branch that ended with a null English name.
        if (cityName == null) {
            cityName = city.getName();
        }
        return cityName;
    }

    public String getDistrict() {
        return delegate.getDistrict();
    }

    public City getGPSCity(String url) {
        return delegate.getGPSCity(url);
    }

    public City getGpsCity() {
        return delegate.getGpsCity();
    }

    public Observable<BaseLocationService.LocationInfo> getLastKnownGPSLocation() {
        return delegate.getLastKnownGPSLocation();
    }

    public Observable<BaseLocationService.LocationInfo> getLastKnownLocation() {
        return delegate.getLastKnownLocation();
    }

    public double[] getLocation() {
        return delegate.getLocation();
    }

    public Observable<BaseLocationService.LocationInfo> getLocationUpdates(LocationParams params) {
        return delegate.getLocationUpdates(params);
    }

    public String getProvince() {
        return delegate.getProvince();
    }

    public City getSelectedCity() {
        return delegate.getSelectedCity();
    }

    public String getStreet() {
        return delegate.getStreet();
    }

    public Observable<BaseLocationService.LocationInfo> getUpdatedGPSLocation(LocationParams locationParams) {
        return delegate.getUpdatedGPSLocation(locationParams);
    }

    public boolean initCities() {
        return delegate.initCities();
    }

    public boolean isSelect() {
        return delegate.isSelect();
    }

    public void setGPSCity(long id) {
        delegate.setGPSCity(id);
    }

    /**
     * Forwards to updateGPSCityInfo; the delegate method is named differently.
     */
    public void setLocation(BaseLocationService.LocationInfo locationInfo) {
        delegate.updateGPSCityInfo(locationInfo);
    }

    public void setSelectedCity(long id) {
        delegate.setSelectedCity(id);
    }

    public void updateCity() {
        delegate.updateCity();
    }

    /**
     * Overload that passes the parent ids through to the delegate's filtered city lookup.
     */
    public List<City> getCities(Long[] parents) {
        return delegate.getCities(parents);
    }
}
