// Stand-in for ML Kit's face detector options.
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {
    public static final int PERFORMANCE_MODE_FAST = 1;
    public static final int PERFORMANCE_MODE_ACCURATE = 2;
    public static final int LANDMARK_MODE_NONE = 1;
    public static final int LANDMARK_MODE_ALL = 2;
    public static final int CLASSIFICATION_MODE_NONE = 1;
    public static final int CLASSIFICATION_MODE_ALL = 2;

    private int performanceMode = PERFORMANCE_MODE_FAST;
    private int landmarkMode = LANDMARK_MODE_NONE;
    private int classificationMode = CLASSIFICATION_MODE_NONE;
    private float minFaceSize = 0.1f;
    private boolean trackingEnabled;

    public static class Builder {
        private final FaceDetectorOptions options = new FaceDetectorOptions();

        public Builder setPerformanceMode(int mode) {
            options.performanceMode = mode;
            return this;
        }

        public Builder setLandmarkMode(int mode) {
            options.landmarkMode = mode;
            return this;
        }

        public Builder setClassificationMode(int mode) {
            options.classificationMode = mode;
            return this;
        }

        public Builder setMinFaceSize(float size) {
            options.minFaceSize = size;
            return this;
        }

        public Builder enableTracking() {
            options.trackingEnabled = true;
            return this;
        }

        /**
         * Returns the builder's own object, so setters called later still change it; ML Kit's
         * build() makes a new options object.
         */
        public FaceDetectorOptions build() {
            return options;
        }
    }
}
