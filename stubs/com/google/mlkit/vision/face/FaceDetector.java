// Stand-in for ML Kit's face detector: there is no face model here, so it finds no face, unless a
// test has said which faces the next pictures hold (setFacesForTest).
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FaceDetector {
    private static List<Face> facesForTest = Collections.emptyList();
    private final FaceDetectorOptions options;

    FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    public static void setFacesForTest(List<Face> faces) {
        facesForTest = faces == null ? Collections.<Face>emptyList() : new ArrayList<Face>(faces);
    }

    public Task<List<Face>> process(InputImage image) {
        return Tasks.forResult((List<Face>) new ArrayList<Face>(facesForTest));
    }
}
