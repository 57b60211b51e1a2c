/*
 * Stand-in for the recognition engine. The engine itself (on-device image recognition with the
 * synchronized models) is outside code that no registry serves. Here its steps check the
 * synchronized engine data and the images and write the engine's result buffers, which the
 * client's own readers (OSERealogram, OSEReport) then parse: recognize finds no items on an image;
 * report carries the faces (with their duplicate marks and the faces of the defined areas) and
 * price tags of the given realograms over, joins no panoramas and matches no planogram face.
 */
package com.syrodex.optimum.skynet.retail;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.syrodex.optimum.skynet.retail.internal.AppContext;
import com.syrodex.optimum.skynet.retail.internal.model.AppLog;
import com.syrodex.optimum.skynet.retail.internal.model.Device;
import com.syrodex.optimum.skynet.retail.internal.model.OSEModel;
import com.syrodex.optimum.skynet.retail.internal.model.Session;
import com.syrodex.optimum.skynet.retail.internal.model.base.CachedQueryModel;
import com.syrodex.optimum.skynet.retail.internal.tasks.AuthSyncTask;
import com.syrodex.optimum.skynet.retail.internal.tasks.CallbackTask;
import com.syrodex.optimum.skynet.retail.internal.tasks.SyncStatus;
import com.syrodex.optimum.skynet.retail.internal.tasks.Task;
import com.syrodex.optimum.skynet.retail.internal.tasks.TaskRunner;
import com.syrodex.optimum.skynet.retail.model.in.OSEDefinedAreaSKU;
import com.syrodex.optimum.skynet.retail.model.in.OSEImagePanoramaOrder;
import com.syrodex.optimum.skynet.retail.model.in.OSEPlanogram;
import com.syrodex.optimum.skynet.retail.model.in.OSESKU;
import com.syrodex.optimum.skynet.retail.model.in.OSEVisitAttribute;
import com.syrodex.optimum.skynet.retail.model.out.OSEFace;
import com.syrodex.optimum.skynet.retail.model.out.OSEPriceTag;
import com.syrodex.optimum.skynet.retail.model.out.OSERealogram;
import com.syrodex.optimum.skynet.retail.model.out.OSEReport;


import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entry point of the recognition client: engine init and release, update (device registration and
 * synchronization of the engine data through the platform), visits, recognition and reports.
 * Work runs on the task runner's thread; listeners are called on the main thread.
 */
public final class OSERecognition {

    /**
     * Made on first use by getRunner and shared by every call, so all work goes through this one
     * runner.
     */
    private static TaskRunner runner;
    /**
     * Visits made by makeVisit, keyed by GUID; nothing in this class removes them, and recognize
     * only reads their attributes for its log line.
     */
    private static final Map<String, OSEVisit> visits = new ConcurrentHashMap<>();

    private OSERecognition() {
    }

    /**
     * Synchronized so that two threads calling at once still share one runner instead of each
     * making its own.
     */
    private static synchronized TaskRunner getRunner() {
        if (runner == null) {
            runner = new TaskRunner();
        }
        return runner;
    }

    /**
     * Must be set before any other call; also starts the client's log.
     */
    public static void setApplicationContext(Context context) {
        AppContext.setContext(context);
        // Skipped when AppLog already reports itself enabled, so setting the context again does
        // not initialize the log a second time.
        if (!AppLog.isEnabled()) {
            AppLog.init(context);
        }
    }

    public static Context getApplicationContext() {
        return AppContext.getContext();
    }

    /**
     * True from a successful init, which opens the session, until release closes it; recognize and
     * report answer EngineError while it is false.
     */
    public static boolean isInitialized() {
        return Session.getCurrent() != null;
    }

    /**
     * RequiredSync when the engine data was never synchronized or is due again.
     */
    public static void init(OSEIEngineListener listener) {
        // CallbackTask is given the listener and initEngine, whose returned error, null on
        // success, is the result of this call.
        getRunner().enqueue(new CallbackTask(listener, OSERecognition::initEngine));
    }

    public static void release(OSEIEngineListener listener) {
        // releaseEngine closes the session, clears CachedQueryModel's cache and returns null.
        getRunner().enqueue(new CallbackTask(listener, OSERecognition::releaseEngine));
    }

    /**
     * Registers the device if needed and synchronizes the engine data; an initialized engine whose
     * data changed is initialized again.
     */
    public static void update(String apiKey, String host, int port, String deviceName, int timeoutSeconds,
                              final OSEIEngineListener listener) {
        // The sync itself runs as AuthSyncTask does it; the override of then only decides what
        // follows the status.
        getRunner().enqueue(new AuthSyncTask(host, port, apiKey, deviceName, timeoutSeconds) {
            @SuppressWarnings("unchecked")
            @Override
            public <E> Task<E> then(SyncStatus status) {
                // Keeps AuthSyncTask's own handling of the status before the next step is chosen.
                super.then(status);
                // Changed data leads to a reinit only while an engine is open; otherwise
                // NeedReinitEngine goes on to toError, whose default case gives null, so update
                // reports success.
                if (status == SyncStatus.NeedReinitEngine && isInitialized()) {
                    // The returned task runs releaseEngine and then initEngine, each wrapped with
                    // the same listener; this branch does not call the listener itself.
                    return (Task<E>) new CallbackTask(listener, OSERecognition::releaseEngine,
                            new CallbackTask(listener, OSERecognition::initEngine));
                }
                // Every other outcome ends the chain here, with the mapped error given to the
                // listener and null returned as the next task.
                listener.done(toError(status));
                return null;
            }
        });
    }

    /**
     * Maps a sync status onto the public errors; null and any status without a case below give
     * null, which listeners read as success.
     */
    private static OSEError toError(SyncStatus status) {
        if (status == null) {
            return null;
        }
        switch (status) {
            case Network:
                return OSEError.NetworkError;
            case DeviceIsBanned:
                return OSEError.DeviceIsBanned;
            case WrongAPIKey:
                return OSEError.WrongAPIKey;
            case NeedUpdate:
                return OSEError.NeedUpdate;
            case SyncError:
                return OSEError.SyncError;
            case DataError:
                return OSEError.DataError;
            default:
                return null;
        }
    }

    /**
     * The checks run in order: sync due, then models and the SKU other, then each model's data;
     * the session opens only when all pass, so isInitialized stays false after any error.
     */
    private static OSEError initEngine() {
        try {
            // Checked before any model is loaded, so due data gives RequiredSync even when models
            // are stored.
            if (Device.isSyncDue()) {
                AppLog.info("Engine data must be synchronized");
                return OSEError.RequiredSync;
            }
            List<OSEModel> models = OSEModel.loadModels();
            // The SKU other is required because getSKUsById files it under id 0, the id that faces
            // with an unknown SKU are written with.
            if (models.isEmpty() || OSESKU.getSKUOther() == null) {
                AppLog.error("No models or no SKU other");
                return OSEError.DataError;
            }
            for (OSEModel model : models) {
                // A single model with empty data fails the whole init with EngineError, unlike the
                // DataError for having no models at all.
                if (model.getModelDataLength() == 0) {
                    AppLog.error("Model " + model.getID() + " has no data");
                    return OSEError.EngineError;
                }
            }
            Session.open();
            AppLog.info("Engine initialized with " + models.size() + " models");
            return null;
        } catch (RuntimeException e) {
            AppLog.error("Engine init failed", e);
            return OSEError.EngineError;
        }
    }

    /**
     * The session is closed first, so isInitialized turns false, and then CachedQueryModel's cache
     * is cleared.
     */
    private static OSEError releaseEngine() {
        Session.close();
        CachedQueryModel.clear();
        return null;
    }

    public static String makeVisit() {
        return makeVisit(new HashMap<>());
    }

    /**
     * A new visit with the given attributes; its GUID is passed to recognize and report.
     */
    public static String makeVisit(Map<OSEVisitAttribute, String> attributes) {
        // A random UUID serves as the GUID and the payment type starts as UNDEFINED; the
        // attributes map is stored as passed.
        OSEVisit visit = new OSEVisit(UUID.randomUUID().toString(), OSEVisit.PaymentType.UNDEFINED, attributes);
        visits.put(visit.getGUID(), visit);
        return visit.getGUID();
    }

    public static void recognize(List<String> images, OSEIRecognitionListener listener) {
        recognize(images, null, listener, null);
    }

    /**
     * One realogram per image, in image order.
     *
     * @param parameters JSON recognition parameters, may be null
     */
    public static void recognize(final List<String> images, final String visitGuid,
                                 final OSEIRecognitionListener listener, final String parameters) {
        getRunner().enqueue(new Task<OSEError>() {
            // Starts as an empty list and is replaced only on success, so then passes an empty
            // list along with any error.
            private List<OSERealogram> realograms = new ArrayList<>();

            @Override
            public OSEError execute(Handler handler) {
                // Checked when the task runs, not when it is queued.
                if (!isInitialized()) {
                    return OSEError.EngineError;
                }
                try {
                    // Attributes are logged only for a GUID that makeVisit registered; a null or
                    // unknown GUID logs the GUID alone.
                    AppLog.info("Recognize " + images.size() + " images, visit " + visitGuid
                            + (visitGuid != null && visits.containsKey(visitGuid) ? " " + visits.get(visitGuid).getAttributes() : "")
                            + ", parameters " + parameters);
                    // Only the image paths reach recognizeImages; visitGuid and parameters are
                    // used in the log line alone.
                    realograms = recognizeImages(images);
                    return null;
                } catch (Exception e) {
                    AppLog.error("Recognize failed", e);
                    return OSEError.EngineError;
                }
            }

            @Override
            public <E> Task<E> then(OSEError error) {
                // Called with the list whatever the error, so a listener has to look at the error
                // first.
                listener.done(error, realograms);
                return null;
            }
        });
    }

    public static void report(List<String> paths, List<OSERealogram> realograms, List<OSEPlanogram> planograms,
                              OSEIReportListener listener) {
        // Uses the builder's defaults: no image orders, duplicate checking on and no visit GUID;
        // null lists become empty lists in the setters.
        new ReportBuilder(paths).setRealograms(realograms).setPlanograms(planograms).report(listener);
    }

    public static void saveLogTo(File file) {
        AppLog.saveLogTo(file);
    }

    /**
     * A report over the images in paths and their realograms (same order).
     */
    public static final class ReportBuilder {
        /**
         * Only its size is read, for the log line.
         */
        private final List<String> paths;
        private List<OSEImagePanoramaOrder> imageOrders = Collections.emptyList();
        private List<OSERealogram> realograms = Collections.emptyList();
        private List<OSEPlanogram> planograms = Collections.emptyList();
        private boolean checkDuplicates = true;
        private String visitGUID;

        public ReportBuilder(List<String> paths) {
            this.paths = paths;
        }

        public ReportBuilder setImageOrders(List<OSEImagePanoramaOrder> imageOrders) {
            // A null argument becomes an empty list, so the size calls in the log line and the
            // loops in createReport never meet null.
            this.imageOrders = imageOrders != null ? imageOrders : Collections.emptyList();
            return this;
        }

        public ReportBuilder setRealograms(List<OSERealogram> realograms) {
            this.realograms = realograms != null ? realograms : Collections.emptyList();
            return this;
        }

        public ReportBuilder setPlanograms(List<OSEPlanogram> planograms) {
            this.planograms = planograms != null ? planograms : Collections.emptyList();
            return this;
        }

        public ReportBuilder setCheckDuplicates(boolean checkDuplicates) {
            this.checkDuplicates = checkDuplicates;
            return this;
        }

        public ReportBuilder setVisitGUID(String visitGUID) {
            this.visitGUID = visitGUID;
            return this;
        }

        public void report(final OSEIReportListener listener) {
            // The task reads the builder's fields when it runs, so changing the builder after
            // report can still change a report that is waiting in the queue.
            getRunner().enqueue(new Task<OSEError>() {
                // Stays null unless createReport succeeds.
                private OSEReport report;

                @Override
                public OSEError execute(Handler handler) {
                    if (!isInitialized()) {
                        return OSEError.EngineError;
                    }
                    try {
                        AppLog.info("Report over " + paths.size() + " images, " + imageOrders.size()
                                + " image orders, " + planograms.size() + " planograms, check duplicates "
                                + checkDuplicates + ", visit " + visitGUID);
                        // Only realograms and planograms reach the report; image orders, the
                        // duplicate flag and the visit GUID go to the log line alone.
                        report = createReport(realograms, planograms);
                        return null;
                    } catch (Exception e) {
                        AppLog.error("Report failed", e);
                        return OSEError.EngineError;
                    }
                }

                @Override
                public <E> Task<E> then(OSEError error) {
                    listener.done(error, report);
                    return null;
                }
            });
        }
    }

    /**
     * SKUs by id; the SKU other also stands under 0, the id unknown SKUs fall back to.
     */
    private static Map<Integer, OSESKU> getSKUsById() {
        Map<Integer, OSESKU> skus = new HashMap<>();
        for (OSESKU sku : OSESKU.getAll()) {
            skus.put(sku.getID(), sku);
        }
        // Put after the loop, so a SKU whose own id is 0 is replaced by the SKU other under that
        // key; if getSKUOther is null, key 0 maps to null, a case in which initEngine opens no
        // session.
        skus.put(0, OSESKU.getSKUOther());
        return skus;
    }

    /**
     * Per image: no price tags, no faces, and the status Success when the image can be decoded,
     * else Incorrect.
     */
    @SuppressWarnings("unchecked")
    private static List<OSERealogram> recognizeImages(List<String> images) throws Exception {
        // Builds the buffer OSERealogram.create parses: an int image count, then for each image a
        // zero price-tag count, a zero face count and a status code, all ints in
        // DataOutputStream's big-endian order.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(images.size());
        for (String image : images) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the bounds are decoded, so no pixels are loaded; for a file that cannot be
            // decoded the width and height are not positive and the check below fails.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(image, options);
            // A missing path or a directory counts as unreadable whatever the decode left in
            // options.
            boolean readable = new File(image).isFile() && options.outWidth > 0 && options.outHeight > 0;
            out.writeInt(0);
            out.writeInt(0);
            // 0 for a readable image and 1 otherwise, matching the Success and Incorrect of the
            // method's comment.
            out.writeInt(readable ? 0 : 1);
        }
        // Flushed so that the byte array taken below holds every value written.
        out.flush();
        // Found with getDeclaredMethod and made accessible, then invoked with a null receiver,
        // which works only for a static method; its arguments are the buffer and the SKU map.
        Method create = OSERealogram.class.getDeclaredMethod("create", ByteBuffer.class, Map.class);
        create.setAccessible(true);
        // An exception thrown inside create arrives wrapped in InvocationTargetException, which
        // recognize turns into EngineError.
        return (List<OSERealogram>) create.invoke(null, ByteBuffer.wrap(bytes.toByteArray()), getSKUsById());
    }

    /**
     * Writes the buffer OSEReport.create parses: the realogram count and each realogram's tags and
     * faces, a zero panorama count, then for each planogram an empty result record; the same SKU
     * map is used for writing and for parsing.
     */
    private static OSEReport createReport(List<OSERealogram> realograms, List<OSEPlanogram> planograms) throws Exception {
        Map<Integer, OSESKU> skus = getSKUsById();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        out.writeInt(realograms.size());
        for (OSERealogram realogram : realograms) {
            writeRealogramReport(out, realogram, skus);
        }
        // panoramas
        out.writeInt(0);
        // One record per planogram keeps this count aligned with the planograms list passed to
        // create.
        out.writeInt(planograms.size());
        for (int i = 0; i < planograms.size(); i++) {
            // no realogram report, no planogram faces, no pairs, compliance, closing byte
            out.writeInt(-1);
            out.writeInt(0);
            out.writeInt(0);
            out.writeFloat(0.0f);
            out.writeByte(0);
        }
        out.flush();

        // The planograms and realograms lists are passed in the order in which their records were
        // written.
        Method create = OSEReport.class.getDeclaredMethod("create", ByteBuffer.class, List.class, Map.class, List.class);
        create.setAccessible(true);
        return (OSEReport) create.invoke(null, ByteBuffer.wrap(bytes.toByteArray()), planograms, skus, realograms);
    }

    /**
     * Faces are placed on shelf 0, numbered from left to right; faces of defined areas follow the
     * realogram's own.
     */
    private static void writeRealogramReport(DataOutputStream out, OSERealogram realogram, Map<Integer, OSESKU> skus)
            throws IOException {
        // A null list is written as a zero count.
        List<OSEPriceTag> priceTags = realogram.getPriceTags() != null ? realogram.getPriceTags() : Collections.emptyList();
        // A new list, so the faces of the defined areas are added here and not to the list that
        // getFaces returned.
        List<OSEFace> faces = new ArrayList<>();
        if (realogram.getFaces() != null) {
            faces.addAll(realogram.getFaces());
        }
        for (OSEDefinedAreaSKU area : realogram.getDefinedAreaSKUs()) {
            OSEFace face = area.GenerateFace();
            // An area for which GenerateFace gives null adds no face.
            if (face != null) {
                faces.add(face);
            }
        }

        // Each price tag takes seven floats and a zero byte; the faces below refer to a tag by its
        // position in this same list.
        out.writeInt(priceTags.size());
        for (OSEPriceTag priceTag : priceTags) {
            out.writeFloat(priceTag.getConfidence());
            out.writeFloat(priceTag.getX());
            out.writeFloat(priceTag.getY());
            out.writeFloat(priceTag.getWidth());
            out.writeFloat(priceTag.getHeight());
            out.writeFloat(priceTag.getPrice());
            out.writeFloat(priceTag.getFaceConfidence());
            out.writeByte(0);
        }

        out.writeInt(faces.size());
        for (OSEFace face : faces) {
            out.writeFloat(face.getConfidence());
            out.writeFloat(face.getX());
            out.writeFloat(face.getY());
            out.writeFloat(face.getWidth());
            out.writeFloat(face.getHeight());
            OSESKU sku = face.getSKU();
            // A face without a SKU, or with one missing from the map, is written with 0, which
            // getSKUsById maps to the SKU other; e.g. a SKU id 57 absent from the map is written
            // as 0.
            out.writeInt(sku != null && skus.containsKey(sku.getID()) ? sku.getID() : 0);
            // indexOf also gives -1 when the face's tag is not in this realogram's list, the same
            // value as for a face with no tag.
            out.writeInt(face.getPriceTag() != null ? priceTags.indexOf(face.getPriceTag()) : -1);
            // Counts the faces strictly to the left, defined-area faces included, so faces at x
            // 10, 30 and 30 get 0, 1 and 1: equal x values share an index, and a face never counts
            // itself.
            int shelfXIndex = 0;
            for (OSEFace other : faces) {
                if (other.getX() < face.getX()) {
                    shelfXIndex++;
                }
            }
            // Shelf 0 comes first, then the x index, then a zero int.
            out.writeInt(0);
            out.writeInt(shelfXIndex);
            out.writeInt(0);
            // The duplicate mark is carried over as one byte, 1 for a duplicate.
            out.writeByte(face.isDuplicate() ? 1 : 0);
        }
    }
}
