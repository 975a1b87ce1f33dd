/*
 * Shared constants that the push classes implement: preference keys, intent extra keys,
 * notification ids, JSON payload keys, stored file names, icon resource names, payload categories
 * and actions.
 */
package com.veldatro.plugins.pushnotification;

public interface KeyConstants
{
    //Shared Pref Keys
    String KEY_PREF_REG_ID = "rg_reg_id";
    String KEY_PREF_PUSH_NOTI_URL = "rg_push_url";
    String KEY_PREF_GAME_ID = "rg_game_id";

    String KEY_PREF_IS_APP_IN_BACKGROUND = "rg_push_isAppInBackground";

    //Bundle Keys
    String KEY_BUNDLE_EXTRA_PUSH_PAYLOAD = "message";
    String KEY_BUNDLE_EXTRA_CATEGORY = "category";
    String KEY_BUNDLE_EXTRA_ACTION = "action";
    String KEY_BUNDLE_EXTRA_IS_LOCAL_NOTI = "isLocalNotification";

    //Notification Ids
    int HIGH_PRIORITY_NOTIFICATION_ID = 1;
    int REMOTE_NOTIFICATION_ID = 2;
    int LOCAL_NOTIFICATION_ID = 3;


    //KEys used in Json Payload
    String KEY_JSON_PUSH_CLICKED = "pushClicked";
    /**
     * Same literal as KEY_BUNDLE_EXTRA_PUSH_PAYLOAD and CATEGORY_MESSAGE, but used as a JSON key
     * rather than an extra key or a category value.
     */
    String KEY_JSON_MESSAGE = "message";
    String KEY_JSON_CATEGORY = "category";
    String KEY_JSON_URL = "url";
    String KEY_JSON_IMAGE_NAME = "imageNameLocal";
    String KEY_JSON_IMAGE_URL = "imageUrl";
    String KEY_JSON_PUSH_DATA = "pushData";
    String KEY_JSON_OPENED_FROM_PUSH = "isOpenedFromPush";
    /**
     * Epoch milliseconds as a numeric string; a positive value delays display, and the key is
     * removed before the payload is scheduled.
     */
    String KEY_JSON_DISPLAY_TIME = "displayTime";
    String KEY_JSON_HIGH_PRIORITY = "highPriority";
    /**
     * When true, the opened notification is recorded in the local file and no server ack is sent.
     */
    String KEY_JSON_IS_LOCAL_NOTI = "isLocalNotification";
    /**
     * Passed to the Unity open callbacks and sent as pid in the server ack.
     */
    String KEY_JSON_PNID = "pnid";

    String KEY_REMOTE_NOTI_COUNT = "rg_notification_count_remote";
    String KEY_LOCAL_NOTI_COUNT = "rg_notification_count_local";

    //Files
    String FILE_NAME_REMOTE_NOTIFICATION = "remote_notification_file.bin";
    /**
     * These files hold serialized PushNotificationData whose isPushMsgClicked is set when a
     * notification is opened.
     */
    String FILE_NAME_LOCAL_NOTIFICATION = "local_notification_file.bin";
    String FILE_NAME_REWARD = "file_.bin";

    //Icon Names
    String ICON_LARGE = "rg_push_large_icon";
    String ICON_SMALL = "rg_push_small_icon";
    String IMAGE_DEFAULT = "rg_push_notification_image";

    //Payload Data Category
    String CATEGORY_URL = "url";
    String CATEGORY_REWARD = "reward";
    String CATEGORY_IMAGE_URL = "image_url";
    String CATEGORY_IMAGE_LOCAL = "image_local";
    String CATEGORY_MESSAGE = "message";
    String CATEGORY_LOCAL_NOTIFICATION = "rg_local_notification";

    //Action
    String ACTION_LAUNCH = "launch";
    String ACTION_LAUNCH_URL = "launch_url";
}
