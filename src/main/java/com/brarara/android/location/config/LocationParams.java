/*
 * Holds the settings for one location request: interval, distance, accuracy, number of updates,
 * provider type, timeout, city-code and geocoding flags. Instances are built through the nested
 * Builder, whose values the constructor copies through its static read methods, and three presets
 * cover high, medium and low accuracy. Some fields stay settable after construction. equals and
 * hashCode look only at distance, interval and accuracy.
 */
package com.brarara.android.location.config;

public class LocationParams {
    /**
     * Fallback that getTimeout returns whenever the stored timeout is zero or negative.
     */
    private static int DEFAULT_TIMEOUT = 30000;

    /**
     * The presets set only accuracy, distance and interval, so numUpdate and timeout stay 0;
     * getTimeout turns that 0 into DEFAULT_TIMEOUT.
     */
    public static final LocationParams HIGH_ACCURACY = new Builder().
        setAccuracy(LocationAccuracy.HIGH).
        setDistance(0).
        setInterval(500).build();

    public static final LocationParams MEDIUM_ACCURACY = new Builder().setAccuracy(LocationAccuracy.MEDIUM).
            setDistance(150f).setInterval(2500).build();

    public static final LocationParams LOW_ACCURACY = new Builder().setAccuracy(LocationAccuracy.LOW).
            setDistance(500f).setInterval(5000).build();

    /**
     * 定位类型
     */
    public enum  LocationType {
        BAIDU,
        AMAP,
        GPS
    }

    /**
     * 是否获取citycode
     */
    private boolean cityCode;

    /**
     * 发起定位请求的时间间隔，以毫秒为单位
     */
    private long interval;

    /**
     * 发起定位请求的距离间隔，以米为单位
     */
    private float distance;

    /**
     * 定位精度
     */
    private LocationAccuracy accuracy;

    /**
     * 定位次数
     */
    private long numUpdate;

    /**
     * This default and the one for timeout are always overwritten by the constructor with the
     * Builder's values; the Builder also defaults locationType to BAIDU, but its timeout defaults
     * to 0.
     */
    private LocationType locationType =LocationType.BAIDU;

    private int timeout = DEFAULT_TIMEOUT;

    /**
     * 设置返回地址的类型
     */
    private int gecodingType;


    /**
     * Copies every Builder field; numUpdate widens from the Builder's int to long.
     */
    public LocationParams(Builder builder) {
        this.cityCode = Builder.readCityCode(builder);
        this.interval = Builder.readInterval(builder);
        this.distance = Builder.readDistance(builder);
        this.accuracy = Builder.readAccuracy(builder);
        this.numUpdate = Builder.readNumUpdate(builder);
        this.locationType = Builder.readLocationType(builder);
        this.timeout = Builder.readTimeout(builder);
        this.gecodingType = Builder.readGecodingType(builder);
    }

    public boolean getGetCityCode() {
        return cityCode;
    }

    public void setGetCityCode(boolean cityCode) {
        this.cityCode = cityCode;
    }

    public void setLocationType(LocationType locationType) {
        this.locationType = locationType;
    }

    public long getInterval() {
        return interval;
    }

    public float getDistance() {
        return distance;
    }

    public LocationAccuracy getAccuracy() {
        return accuracy;
    }

    public long getNumUpdate() {
        return numUpdate;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setNumUpdate(long num) {
        numUpdate = num;
    }

    public LocationType getLocationType() {
        return locationType;
    }

    /**
     * Zero or negative means unset: a Builder without setTimeout gives 0 here, and the caller gets
     * DEFAULT_TIMEOUT (30000) instead.
     */
    public int getTimeout() {
        if (timeout <= 0) {
            return DEFAULT_TIMEOUT;
        }
        return timeout;
    }

    public int getGecodingType() {
        return gecodingType;
    }

    /**
     * Mutable and reusable: each build call makes a new LocationParams from the current values.
     * Fields left unset keep Java defaults, so accuracy is null unless setAccuracy is called.
     */
    public static class Builder {
        private boolean cityCode;
        private long interval;
        private float distance;
        private LocationAccuracy accuracy;
        private int numUpdate;
        private LocationType locationType =LocationType.BAIDU;
        private int timeout;
        private int gecodingType;

        public static boolean readCityCode(Builder b) {
            return b.cityCode;
        }

        public static long readInterval(Builder b) {
            return b.interval;
        }

        public static float readDistance(Builder b) {
            return b.distance;
        }

        public static LocationAccuracy readAccuracy(Builder b) {
            return b.accuracy;
        }

        public static int readNumUpdate(Builder b) {
            return b.numUpdate;
        }

        public static LocationType readLocationType(Builder b) {
            return b.locationType;
        }

        public static int readTimeout(Builder b) {
            return b.timeout;
        }

        public static int readGecodingType(Builder b) {
            return b.gecodingType;
        }

        public LocationParams build() {
            return new LocationParams(this);
        }

        public Builder setGetCityCode(boolean cityCode) {
            this.cityCode = cityCode;
            return this;
        }

        public Builder setInterval(long interval) {
            this.interval = interval;
            return this;
        }

        public Builder setDistance(float distance) {
            this.distance = distance;
            return this;
        }

        public Builder setAccuracy(LocationAccuracy accuracy) {
            this.accuracy = accuracy;
            return this;
        }

        public Builder setNumUpdate(int numUpdate) {
            this.numUpdate = numUpdate;
            return this;
        }

        public Builder setLocationType(LocationType locationType) {
            this.locationType = locationType;
            return this;
        }

        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setGecodingType(int gecodingType) {
            this.gecodingType = gecodingType;
            return this;
        }
    }

    /**
     * Only distance, interval and accuracy take part, so two requests that differ in numUpdate,
     * timeout, type or flags compare equal. Float.compare treats 0.0f and -0.0f as different and
     * NaN as equal to itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LocationParams)) return false;

        LocationParams request = (LocationParams) o;

        return Float.compare(request.distance, distance) == 0 &&
                interval == request.interval &&
                accuracy == request.accuracy;
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals. The long interval is folded to int by XOR of
        // its two halves, so 500 gives 500. The distance test uses ==, under which -0.0f also
        // counts as zero and hashes to 0. accuracy must not be null, or this throws
        // NullPointerException.
        int result;
        result = (int) (interval ^ (interval >>> 32));
        result = 31 * result + (distance != +0.0f ? Float.floatToIntBits(distance) : 0);
        result = 31 * result + (accuracy.hashCode());
        return result;
    }
}
