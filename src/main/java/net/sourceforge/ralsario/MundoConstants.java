/*
 * Shared string keys and integer codes kept in one place, so every class that reads or writes a
 * value uses the same literal; only constants are declared here, with no behaviour.
 */
package net.sourceforge.ralsario;

public class MundoConstants {
    public static final String MAX_NUM = "maxNum";
    public static final String URLS = "urls";
    public static final String PRE_IMAGES = "pre_images";
    public static final String POSITION_IMAGES = "position_images";
    public static final String SELECTED_PHOTO_LIMIT = "selectedPhotoLimit";
    public static final String PHOTO_BLUR_THRESHOLD = "photoBlurThreshold";
    public static final String ASSIGNMENT_ID = "assignmentId";
    public static final String SELECTED_PHOTO_FOLDER_PATH = "selectedPhotoFolderPath";
    public static final String SELECTED_PHOTO_FOLDER = "selectedPhotoFolder";
    public static final String SELECT_FROM_SAVE_PATH = "selectFromSavePath";
    public static final String SHOW_ALBUM_IMAGE_FLAG = "showAlbumImageFlag";
    public static final String IMAGE_GALLERY = "imageGallery";
    public static final String SELECTED_VIDEO_FOLDER_PATH = "selectedVideoFolderPath";
    public static final String SELECTED_AUDIO_FOLDER_PATH = "selectedAudioFolderPath";
    public static final String MEDIA_TYPE = "mediaType";
    public static final String IS_ORDER = "isOrder";
    public static final String IS_PUZZLE = "isPuzzle";
    public static final String PUZZLE_ORDER = "puzzleOrder";
    public static final String ONLINE_URL = "onlineUrl";
    /**
     * Two distinct media-kind codes; code comparing against them should use these constants rather
     * than the raw 7 and 8.
     */
    public static final int MEDIA_TYPE_IMAGE = 7;
    public static final int MEDIA_TYPE_VIDEO = 8;
    /**
     * Request codes for picking image, video and audio; each value is distinct, so a result can be
     * matched to the request that started it.
     */
    public static final int REQUEST_PICK_IMAGE = 1000;
    public static final int REQUEST_PICK_VIDEO = 1001;
    public static final int REQUEST_PICK_AUDIO = 1003;
}
