/*
 * Provides province and city names for pickers, read from the city.json asset. A lazily created
 * singleton parses the file once into a JSON array. getProvinces then turns that array into
 * Province objects, each holding its City list, and caches the result. The array helpers and
 * getCity index into that cached list, so their positions match the order in the JSON file.
 */
package com.prilaren.library.utils;

import android.content.Context;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description 城市数据
 */
public class CityUtil {

    /**
     * Created on the first getInstance call and kept for the process; later context arguments are
     * ignored.
     */
    private static CityUtil cityUtil;

    private JSONArray mData;
    private List<Province> mProvinces;

    /**
     * The context is used only to open the asset and is not stored. Any read or parse exception is
     * printed and leaves mData unset.
     */
    private CityUtil(Context context) {
        InputStream is = null;

        try {
            is = context.getAssets().open("city.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            is = null;
            String json = new String(buffer, "UTF-8");
            mData = new JSONArray(json);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null)
                try {
                    is.close();
                } catch (Exception e) {
                }
        }
    }

    /**
     * The first caller's context decides where city.json is read from.
     */
    public static CityUtil getInstance(Context context) {
        if (cityUtil == null) {
            cityUtil = new CityUtil(context);
        }
        return cityUtil;
    }

    /**
     * Built once, then the same mutable list is returned on every call. A province whose "city"
     * key is missing ends up with an empty city list rather than null.
     */
    public List<Province> getProvinces() {
        if (mProvinces == null) {
            mProvinces = new ArrayList<>();
            for (int i = 0; i < mData.length(); i++) {
                JSONObject provinceObj = mData.optJSONObject(i);
                Province province = new Province();
                province.setId(provinceObj.optInt("id"));
                province.setProvince(provinceObj.optString("val"));

                List<City> citys = new ArrayList<>();
                JSONArray cityArray = provinceObj.optJSONArray("city");
                JSONObject cityObj;
                City city;
                if (cityArray != null) {
                    for (int j = 0; j < cityArray.length(); j++) {
                        cityObj = cityArray.optJSONObject(j);
                        city = new City();
                        city.setId(cityObj.optInt("id"));
                        city.setCity(cityObj.optString("val"));
                        // A city without a usable id takes its province's id. For example,
                        // {"val":"X"} under a province with id 11 becomes a City with id 11.
                        if (city.getId() == 0) {
                            city.setId(province.getId());
                        }
                        citys.add(city);
                    }
                } else {
                    // Some provinces store "city" as a single object instead of an array; it
                    // becomes a one-element list.
                    cityObj = provinceObj.optJSONObject("city");
                    if (cityObj != null) {
                        city = new City();
                        city.setId(cityObj.optInt("id"));
                        city.setCity(cityObj.optString("val"));
                        if (city.getId() == 0) {
                            city.setId(province.getId());
                        }
                        citys.add(city);
                    }
                }
                province.setCityList(citys);
                mProvinces.add(province);
            }
        }

        return mProvinces;
    }

    public String[] getProvinceArray() {
        // getProvinces is cached, so calling it on every iteration does not re-parse the JSON.
        String[] array = new String[getProvinces().size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = getProvinces().get(i).getProvince();
        }
        return array;
    }

    /**
     * provincePosition must be a valid index into getProvinces(); otherwise List.get throws
     * IndexOutOfBoundsException.
     */
    public String[] getCityArray(int provincePosition) {
        String[] array = new String[getProvinces().get(provincePosition).getCityList().size()];
        List<City> cityList = getProvinces().get(provincePosition).getCityList();
        for (int c = 0; c < array.length; c++) {
            array[c] = cityList.get(c).getCity();
        }
        return array;
    }

    /**
     * Both positions index the cached lists, in province order and then city order.
     */
    public String getCity(int provincePosition, int cityPosition) {
        return getProvinces().get(provincePosition).getCityList().get(cityPosition).getCity();
    }

    public static class Province implements Serializable {

        /**
         * A fixed serialVersionUID keeps serialized instances compatible across rebuilds of this
         * class.
         */
        private static final long serialVersionUID = 6097343762664322607L;

        private int id;

        private String province;

        private List<City> cityList;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public List<City> getCityList() {
            return cityList;
        }

        public void setCityList(List<City> cityList) {
            this.cityList = cityList;
        }
    }

    public static class City implements Serializable {

        /**
         * Same fixed-UID reason as in Province, for cities passed in a serialized form.
         */
        private static final long serialVersionUID = 5822844489314694519L;

        private int id;

        private String city;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }
    }

}
