/*
 * Builds explicit intents that launch a camera activity in a separate package. Their extras come
 * from a document's type attributes, or from the agent's attributes when no document is given,
 * plus app options. Each startCamera overload delegates to getIntent. When that activity does not
 * resolve, getIntent returns null and the overload returns false without launching anything. The
 * UI mode mask sent to the camera starts from an agent attribute and gains bits for single-photo
 * and recapture runs. PhotoExtraData.fromJson parses per-photo JSON, and setAttachmentData writes
 * the overlap and previous-photo link onto an attachment's attributes.
 */
package ru.pelraro.android.optimum.core.recognition;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import ru.pelraro.android.optimum.common.VersionInfo;
import ru.pelraro.android.optimum.core.DocumentViewActivity;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.recognition.ui.RecognitionGalleryActivity;
import ru.pelraro.android.optimum.core.util.PendingAttachments;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentAttachment;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.logic.docs.BaseMerchandising;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.recognition.AttachmentAttributeCollection;
import ru.pelraro.android.optimum.logic.recognition.RecognitionHelper;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 *  <p>
 *      RecognitionPanorama interface to optimum camera.
 *      Used in recognition of panorama photo for market
 *  </p>
 */
public class RecognitionPanorama {

    private static final String TAG = "RecognitionPanorama";

    /**
     * Package and class names used to build explicit components for the camera activity and its
     * service.
     */
    public static final String PANORAMA_PACKAGE_NAME = "ru.pelraro.android.panoramcamera";
    public static final String PANORAMA_ACTIVITY_NAME = "ru.pelraro.android.panoramcamera.ui.activity.CameraScreenActivity";
    public static final String ANTIFRAUD_SERVICE_NAME = "ru.pelraro.android.panoramcamera.services.AntifraudService";

    public static final String PANORAM_FOLDER = "/OptimumPanorams/";
    public static final String PANORAM_TRANSMISSION_FILE = "/OptimumPanorams/transmission/p_tran_result.txt";
    public static final String PANORAM_TRANSMISSION_FILE_DATA = "/OptimumPanorams/transmission/p_tran_result_data.txt";

    public static final String UPDATE_FILENAME = "optimumcamera";
    public static final String UPDATE_APK_NAME = UPDATE_FILENAME + ".apk";

    /**
     * Extra names put on the launch intent; the receiving activity sees exactly these strings.
     */
    public static final String EXTRA_TARGET_PATH_EXTRA_NAME = "ru.pelraro.android.STRING_TARGET_PATH_EXTRA_NAME";

    public static final String EXTRA_REPLACE_PREVIOUS_FILENAME = "ru.pelraro.android.STRING_REPLACE_PREVIOUS_FILENAME";
    public static final String EXTRA_UI_MODE_MASK = "ru.pelraro.android.INT_UI_MODE_MASK";
    private static final String EXTRA_PANORAMA_ORDER_GUID = "ru.pelraro.android.STRING_ORDER_GUID";
    public static final String EXTRA_TARGET_PACKAGE_NAME = "ru.pelraro.android.STRING_TARGET_PACKAGE_NAME";
    public static final String EXTRA_TARGET_ACTIVITY_NAME = "ru.pelraro.android.STRING_TARGET_ACTIVITY_NAME";
    public static final String EXTRA_TARGET_APP_VERSION = "ru.pelraro.android.STRING_TARGET_APP_VERSION";
    public static final String EXTRA_USER_ID = "ru.pelraro.android.STRING_USER_ID";
    private static final String EXTRA_PANORAMA_DUPLICATE_RESULT_TO_FILE = "ru.pelraro.android.BOOL_DUPLICATE_RESULT_TO_FILE";
    public static final String EXTRA_PHOTO_ASPECT_MODE = "ru.pelraro.android.INT_PHOTO_ASPECT_MODE";
    public static final String EXTRA_PHOTO_PREFERRED_SIZE = "ru.pelraro.android.INT_PHOTO_PREFERRED_SIZE";
    public static final String EXTRA_COMPOSITING_RESOLUTION = "ru.pelraro.android.FLOAT_COMPOSITING_RESOLUTION";
    public static final String EXTRA_MAX_PHOTOS_LIMIT = "ru.pelraro.android.INT_MAX_PHOTOS_LIMIT";

    public static final String EXTRA_OPEN_TARGET_ACTIVITY_AFTER_ONE_PHOTO = "ru.pelraro.android.BOOL_OPEN_TARGET_ACTIVITY_AFTER_ONE_PHOTO";
    public static final String EXTRA_MINIMAL_FOCUS_DISTANCE = "ru.pelraro.android.DOUBLE_MINIMAL_FOCUS_DISTANCE";

    public static final String EXTRA_RESULT_PATHS =           "ru.pelraro.android.STRINGLIST_PHOTOS_PATHS";
    public static final String EXTRA_RESULT_DATA =            "ru.pelraro.android.STRING_JSON_PHOTOS_DATA";

    /**
     * Passed in getIntent as the value of EXTRA_TARGET_PATH_EXTRA_NAME when the camera is asked to
     * open the gallery after one photo.
     */
    public static final String DATA_PHOTO_PATH = "Filename";

    public static final String ACTION_PHOTO_CAPTURED = "ru.pelraro.android.ACTION_PHOTO_CAPTURED";

    /**
     * Per-photo data filled by Gson; a field missing from the JSON keeps its initializer, so the
     * overlap stays 0 and isSingle false.
     */
    public static class PhotoExtraData {
        private int previousPhotoOverlapPercent = 0;
        private boolean isSingle = false;

        /**
         * Returns null for null input; otherwise Gson builds a List of PhotoExtraData from a JSON
         * array, and malformed JSON raises Gson's parse exception.
         */
        public static List<PhotoExtraData> fromJson(final String json) {
            if (json == null) {
                return null;
            }

            final Type type = TypeToken.getParameterized(List.class, PhotoExtraData.class).getType();
            final Gson gson = new Gson();
            return gson.fromJson(json, type);
        }

        public int getPreviousPhotoOverlapPercent() {
            return previousPhotoOverlapPercent;
        }

        public boolean isSingle() {
            return isSingle;
        }
    }

    /**
     * Identifies a photo being retaken: getIntent passes fileId to PendingAttachments.replace and
     * sends previousPath, when set, as the file to replace.
     */
    public static class RecaptureData {
        private final int fileId;
        private final int sectionId;
        private final String previousPath;

        public RecaptureData(int id, int sectionId, String previous) {
            this.fileId = id;
            this.sectionId = sectionId;
            this.previousPath = previous;
        }

        public int getFileId() {
            return fileId;
        }

        public int getSectionId() {
            return sectionId;
        }

        public String getPreviousPath() {
            return previousPath;
        }
    }

    public static ComponentName getComponentName()
    {
        return new ComponentName(PANORAMA_PACKAGE_NAME,
                PANORAMA_ACTIVITY_NAME);
    }

    public static ComponentName getAntifraudComponent()
    {
        return new ComponentName(PANORAMA_PACKAGE_NAME,
                ANTIFRAUD_SERVICE_NAME);
    }

    /**
     * Returns null when the camera package is not installed, otherwise the parsed versionName of
     * that package.
     */
    public static VersionInfo getVersionInfo(PackageManager pm) {
        VersionInfo versionInfo = null;
        try
        {
            versionInfo = VersionInfo.parseVersionInfo(
                    pm.getPackageInfo(PANORAMA_PACKAGE_NAME, 0).versionName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Camera application is not installed
        }

        return versionInfo;
    }

    /**
     * Returns false and launches nothing when the camera activity is not installed. For a
     * DocumentViewActivity owner the intent is first handed to launchAttachmentCamera and then
     * also started for result with requestCode.
     */
    public static boolean startCamera(
            @NonNull Activity owner,
            @NonNull BaseMerchandising doc,
            RecaptureData recaptureData,
            boolean openTargetActivityAfterOnePhoto,
            int maxPhotos,
            int requestCode)
    {
        final Intent intent = getIntent(
                owner,
                doc.getGuid(),
                doc,
                recaptureData,
                openTargetActivityAfterOnePhoto,
                maxPhotos);

        if (intent == null)
            return false;

        if (owner instanceof DocumentViewActivity) {
            ((DocumentViewActivity)owner).launchAttachmentCamera(intent);
        }

        owner.startActivityForResult(intent, requestCode);

        return true;
    }

    /**
     * Same as the activity overload, but the intent is built with the fragment's activity and the
     * result is delivered to the fragment.
     */
    public static boolean startCamera(
            @NonNull Fragment fragment,
            @NonNull BaseMerchandising doc,
            RecaptureData recaptureData,
            boolean openTargetActivityAfterOnePhoto,
            int maxPhotos,
            int requestCode)
    {
        final Activity owner = fragment.getActivity();

        final Intent intent = getIntent(
                owner,
                doc.getGuid(),
                doc,
                recaptureData,
                openTargetActivityAfterOnePhoto,
                maxPhotos);

        if (intent == null)
            return false;

        fragment.startActivityForResult(intent, requestCode);

        return true;
    }

    /**
     * Starts the camera for a bare order GUID without a document, so attribute values come from
     * the agent and no compositing resolution is sent.
     */
    public static boolean startCamera(
            @NonNull Fragment fragment,
            @NonNull String orderGuid,
            RecaptureData recaptureData,
            boolean openTargetActivityAfterOnePhoto,
            int maxPhotos,
            int requestCode)
    {
        final Activity owner = fragment.getActivity();

        final Intent intent = getIntent(
                owner,
                orderGuid,
                null,
                recaptureData,
                openTargetActivityAfterOnePhoto,
                maxPhotos);

        if (intent == null)
            return false;

        fragment.startActivityForResult(intent, requestCode);

        return true;
    }

    /**
     * Variant for the Activity Result API: the launcher's callback receives the result instead of
     * a request code.
     */
    public static boolean startCamera(
            @NonNull Activity owner,
            @NonNull BaseMerchandising doc,
            RecaptureData recaptureData,
            boolean openTargetActivityAfterOnePhoto,
            int maxPhotos,
            @NonNull ActivityResultLauncher<Intent> launcher)
    {
        final Intent intent = getIntent(
                owner,
                doc.getGuid(),
                doc,
                recaptureData,
                openTargetActivityAfterOnePhoto,
                maxPhotos);

        if (intent == null)
            return false;

        launcher.launch(intent);

        return true;
    }

    /**
     * Builds the launch intent, or returns null when the camera activity does not resolve. The UI
     * mode mask is computed first, and the recapture branch at the end adds its bits to it.
     */
    private static Intent getIntent(
            Activity owner,
            String orderGuid,
            BaseMerchandising doc,
            RecaptureData recaptureData,
            boolean openTargetActivityAfterOnePhoto,
            int maxPhotos)
    {
        final Intent intent = new Intent();
        intent.setComponent(getComponentName());

        // Bails out before any extras are added if the explicit component has no matching
        // installed activity.
        if (!checkInstallApplication(owner, intent))
            return null;

        if (openTargetActivityAfterOnePhoto) {
            // Добавляем параметры возврата после создания первого фото обратно в галерею
            intent.putExtra(EXTRA_OPEN_TARGET_ACTIVITY_AFTER_ONE_PHOTO, true);
            // The camera is told to return to RecognitionGalleryActivity in this app's package and
            // to pass the photo path under the extra named by DATA_PHOTO_PATH.
            intent.putExtra(EXTRA_TARGET_PACKAGE_NAME, owner.getPackageName());
            intent.putExtra(EXTRA_TARGET_ACTIVITY_NAME, RecognitionGalleryActivity.class.getName());
            intent.putExtra(EXTRA_TARGET_PATH_EXTRA_NAME, DATA_PHOTO_PATH);
        }

        // Always set, whatever the caller passes.
        intent.putExtra(EXTRA_PANORAMA_DUPLICATE_RESULT_TO_FILE, true);

        // A null or empty GUID is only logged, and only when a document is available; the extra is
        // still sent with that value.
        if (orderGuid == null || orderGuid.isEmpty()) {
            if (doc != null) {
                Logger.warn(
                        TAG,
                        "Document GUID (ID %d, type %s) is null or empty for panorama",
                        doc.getId().id(),
                        doc.getType());
            }
        }

        intent.putExtra(EXTRA_PANORAMA_ORDER_GUID, orderGuid);

        if (doc != null) {
            intent.putExtra(
                    EXTRA_COMPOSITING_RESOLUTION,
                    RecognitionHelper.getPanoramaQuality(doc));
        }

        // DBName and AgentID joined by a colon, for example "main" and "42" give "main:42"; a
        // missing option becomes an empty part.
        intent.putExtra(EXTRA_USER_ID,
                Options.getInstance().get("DBName", "") + ":"
                        + Options.getInstance().get("AgentID", ""));
        // String.valueOf turns a null VersionInfo into the text "null" rather than failing.
        intent.putExtra(EXTRA_TARGET_APP_VERSION, String.valueOf(VersionInfo.parseFromContext(owner)));

        // The base mask comes from the agent attribute, defaulting to 0; a single-photo run adds
        // bit 0x10, so 0x40 becomes 0x50.
        int antifraudMask = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_PANORAMA_UI_MODE_MASK, 0);

        if (maxPhotos == 1) {
            antifraudMask |= 0x10;
        }

        // These three values come from the document type's attributes, or the agent's when doc is
        // null. Each extra is added only when its attribute exists, and the preferred size only
        // when it is also positive.
        AttributeValue minDistance = getAttributeValue(doc, 16000395);
        if (minDistance != null) {
            intent.putExtra(EXTRA_MINIMAL_FOCUS_DISTANCE, minDistance.getDouble());
        }

        AttributeValue aspectMode = getAttributeValue(doc, 16000220);
        if (aspectMode != null) {
            intent.putExtra(EXTRA_PHOTO_ASPECT_MODE, aspectMode.getInteger());
        }

        AttributeValue preferredSize = getAttributeValue(doc, 16000221);
        if (preferredSize != null && preferredSize.getInteger() > 0) {
            intent.putExtra(EXTRA_PHOTO_PREFERRED_SIZE, preferredSize.getInteger());
        }

        // Zero or a negative maxPhotos sends no limit extra.
        if (maxPhotos > 0) {
            intent.putExtra(EXTRA_MAX_PHOTOS_LIMIT, maxPhotos);
        }

        // A recapture registers fileId with PendingAttachments.replace before the launch and ORs
        // 0x11 into the mask, so a base mask of 0x40 is sent as 0x51.
        if (recaptureData != null) {
            if (recaptureData.previousPath != null) {
                intent.putExtra(EXTRA_REPLACE_PREVIOUS_FILENAME, recaptureData.previousPath);
            }

            PendingAttachments.replace(recaptureData.fileId);

            intent.putExtra(
                    EXTRA_UI_MODE_MASK,
                    antifraudMask | 0x11);

            Logger.info(TAG, "Start Optimum camera for recapture fileId %d: %s", recaptureData.fileId, intent.getExtras());
        }
        else {
            intent.putExtra(
                    EXTRA_UI_MODE_MASK,
                    antifraudMask);

            Logger.info(TAG, "Start Optimum camera: " + intent.getExtras());
        }

        return intent;
    }

    /**
     * Reads the attribute from the document's type when a document is given, otherwise from the
     * agent's attributes; null when it is absent.
     */
    @Nullable
    private static AttributeValue getAttributeValue(Document doc, int id) {
        if (doc != null) {
            return doc.type().getAttributeValue(id);
        } else {
            return Persons.getAgentAttribute(id);
        }
    }

    /**
     * Queries activities matching the explicit component; an empty result means the camera
     * activity cannot be resolved.
     */
    private static boolean checkInstallApplication(Context context, Intent intent)
    {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        return !list.isEmpty();
    }

    /**
     * Returns 1 when bit 0x40 of the agent's UI mode mask is set, else 0; for example 0x50 gives 1
     * and 0x10 gives 0.
     */
    public static int getAntifraudVersion()
    {
        int mask = Persons.getAgentAttributeInteger(
                Attributes.ID.ATTR_PANORAMA_UI_MODE_MASK, 0);

        return ((mask & 0x40) == 0x40) ? 1 : 0;
    }

    /**
     * Does nothing when the attachment or the photo data is null. Attribute 16000398 becomes -1
     * for a single photo. Otherwise it becomes the previous attachment's id from the document when
     * the overlap is 0 or more, and it is left unchanged when the overlap is negative.
     */
    public static void setAttachmentData(@NonNull BaseMerchandising document, DocumentAttachment attachment, PhotoExtraData photoExtraData) {
        if (attachment == null || photoExtraData == null) {
            return;
        }

        final AttachmentAttributeCollection attributes = attachment.attributes();
        int previousPhotoPercent = photoExtraData.getPreviousPhotoOverlapPercent();

        if (photoExtraData.isSingle()) {
            attributes.setValue(new AttributeKey(16000398, attachment.getOwnerDistId()), new AttributeValue(-1));
        }
        else
        if (previousPhotoPercent >= 0) {
            int previousPhotoID = document.getAttachments().getPreviousID(attachment.id());
            attributes.setValue(new AttributeKey(16000398, attachment.getOwnerDistId()), new AttributeValue(previousPhotoID));
        }

        // Attribute 16000400 keeps the overlap only when it is positive: 35 stores 35, while 0 or
        // -1 removes it. Both keys are built with the attachment's owner dist id.
        if (previousPhotoPercent <= 0) {
            attributes.remove(16000400);
        }
        else {
            attributes.setValue(new AttributeKey(16000400, attachment.getOwnerDistId()), new AttributeValue(previousPhotoPercent));
        }
    }

}
