package ru.pelraro.android.optimum.core.recognition;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckedTextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

import ru.pelraro.android.optimum.RegistrationSteps;
import ru.pelraro.android.optimum.common.VersionInfo;
import ru.pelraro.android.optimum.common.network.NetworkAddress;
import ru.pelraro.android.optimum.common.options.OptionValue;
import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.core.app.PersistentFacadeManager;
import ru.pelraro.android.optimum.core.DocumentViewActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.app.StaticSettings;
import ru.pelraro.android.optimum.core.fragments.runner.DocumentRunner;
import ru.pelraro.android.optimum.core.fragments.MerchandisingAttachmentsFragment;
import ru.pelraro.android.optimum.core.fragments.RecognitionDocumentsFragment;
import ru.pelraro.android.optimum.core.recognition.history.RecognitionHistory;
import ru.pelraro.android.optimum.core.recognition.history.actions.MoveBox;
import ru.pelraro.android.optimum.core.recognition.ui.RealogramPageData;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.util.CameraService;
import ru.pelraro.android.optimum.logic.IAttachmentNameFormat;
import ru.pelraro.android.optimum.database.DbMaintainer;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentAttachment;
import ru.pelraro.android.optimum.logic.DocumentNumberManager;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentSessionID;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.prefs.PathManager;
import ru.pelraro.android.optimum.logic.recognition.RealogramPoint;
import ru.pelraro.android.optimum.logic.recognition.Recognition;
import ru.pelraro.android.optimum.logic.recognition.mappers.RealogramPriceTagPoint;
import ru.pelraro.android.optimum.sync.SynchronizationConfig;
import ru.pelraro.android.optimum.sync.SynchronizationService;
import ru.pelraro.android.optimum.sync.SynchronizationServiceTest;
import ru.pelraro.android.optimum.sync.SynchronizationServiceTest.Checker;
import ru.pelraro.android.optimum.sync.SynchronizationServiceTest.Ids;
import ru.pelraro.android.optimum.sync.SynchronizationServiceTest.MapOptions;
import ru.pelraro.android.optimum.sync.SynchronizationServiceTest.Paths;
import ru.pelraro.android.optimum.sync.process.SyncProcess;
import stubs.icserver.InspectorCloudServer;
import stubs.syncserver.ServerData;
import stubs.syncserver.SyncServer;

/**
 * A merchandising event recognised: the agent's data (recognition licence, the
 * recognition document type and its child type, the service's address and key) comes through
 * the program's sync from the sync server stand-in; a recognition document made for a client
 * gets a photo (a test file) and goes through the program's recognition run
 * (RecognitionCoreHelper -> RecognitionProcessFragmentIC -> InspectorCloud client ->
 * RecognitionInspectorCloudParser) against the recognition stand-in on 127.0.0.1; the child
 * merchandising document then holds the facings the stand-in answered for the shelf's products.
 * On the document screen, Save refuses with the constraint's text until the child type
 * is marked in the header tab's list of the types the recognition makes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecognitionReportTest {
    static final int RECOGNITION_TYPE = 16000100, CHILD_TYPE = 16000003, FACINGS = 16000201;

    InspectorCloudServer recognition;
    SyncServer server;
    int port;
    SQLiteDatabase db, gpsDb;
    Application app;
    final HashMap<String, OptionValue> options = new HashMap<>();
    final List<Intent> completed = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // On the device Retrofit hands the service's answers to the main thread (it picks its
        // platform once, by the VM's name); the recognition run's steps update its progress dialog
        // from there. Off Dalvik they would come on OkHttp's threads.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, getClass().getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        recognition = new InspectorCloudServer("app-key").display(7, 301, 302);
        int recognitionPort = recognition.start(0);
        System.setProperty("javax.net.ssl.trustStore", recognition.trustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", recognition.trustStorePassword());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        // The sync data names the recognition service's address; it is this machine's stand-in.
        Path data = Files.createTempFile("syncserver-data", ".txt");
        Files.write(data, new String(Files.readAllBytes(SyncServer.defaultDataFile()), StandardCharsets.UTF_8)
                .replace("{recognition}", "127.0.0.1:" + recognitionPort).getBytes(StandardCharsets.UTF_8));
        server = new SyncServer(ServerData.load(data));
        port = server.start(0);

        app = RuntimeEnvironment.getApplication();
        ru.pelraro.android.optimum.core.log.LoggerManager.init(app.getFilesDir().getPath());
        db = new DbMaintainer(app, "optimum.db").getWritableDatabase();
        gpsDb = new ru.pelraro.android.optimum.database.GPSDatabaseMaintainer(app, "2.0.119").getWritableDatabase();
        SynchronizationService.init(new SynchronizationService.IIntegration() {
            public SQLiteDatabase getDb() { return db; }
            public SQLiteDatabase getDbGPS() { return gpsDb; }
        });
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { completed.add(i); }
        }, new IntentFilter(SynchronizationService.INTENT_SYNC_COMPLETED));
    }

    @After
    public void tearDown() {
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
        server.stop();
        recognition.stop();
    }

    SynchronizationConfig config(boolean full, String password) {
        final File dir = app.getFilesDir();
        ArrayList<NetworkAddress> addrs = new ArrayList<>();
        addrs.add(new NetworkAddress("127.0.0.1", port));
        return new SynchronizationConfig.Builder(1, full)
            .setType(SyncProcess.Type.Default)
            .setPassword(password)
            .setNetworkAddresses(addrs)
            .setNetworkTimeout(20)
            .setProtectedModeCode("")
            .setOptionsManager(new MapOptions(options))
            .setVersionInfo(VersionInfo.parseVersionInfo("9.3.3.4"))
            .setDocumentAvailableChecker(new Checker())
            .setAttributeIdsProvider(new Ids())
            .setPathProvider(new Paths(dir.getPath()))
            .build();
    }
    Intent runSync(SynchronizationConfig cfg) throws Exception {
        return SynchronizationServiceTest.runSync(cfg, completed);
    }

    int childOf(Document.ID parent) {
        Cursor c = db.rawQuery("SELECT orID FROM DS_Orders WHERE OrdType = ? AND MasterFID = ?",
                new String[] { String.valueOf(CHILD_TYPE), String.valueOf(parent.agentId()) });
        int id = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return id;
    }

    /** The agent registers with the recognition licence and the program's start loads its data. */
    void registerAndLoad() throws Exception {
        registerAndLoad(501, "anna-pass", "105001;8292001;");
    }

    void registerAndLoad(int agent, String password, String licences) throws Exception {
        // The agent registers with the recognition licence; its data arrives through sync.
        options.put("AgentID", new OptionValue(-1));
        runSync(config(true, ""));
        options.put("AgentID", new OptionValue(agent));
        options.put("DBName", new OptionValue("DemoTrade"));
        options.put("Licence Type", new OptionValue(licences));
        Intent r = runSync(config(true, password));
        assertTrue(r.getBooleanExtra(SynchronizationService.KEY_SUCCESS, false));

        // What the program's start does with the loaded database.
        PathManager.init(app.getFilesDir().getPath(), "optimum.db", "gps.db", "sync.db");
        PersistentFacade.getInstance().OnDatabaseLoaded(db);
        PersistentFacadeManager.init();
        ru.pelraro.android.optimum.logic.actionlog.ActionLog.init(app);
        Options.getInstance().set("AgentID", agent);
        Options.getInstance().set("Licence Type", options.get("Licence Type").getText());
        StaticSettings.getInstance().OnDatabaseLoaded(db);
    }

    /** A recognition document for the shop. */
    Recognition recognitionDocument() {
        Person client = PersistentFacade.getInstance().get(Person.class, 1001);
        return (Recognition) Documents.createDocument(DocumentType.get(RECOGNITION_TYPE), client);
    }

    @Test
    public void photoOfRecognitionDocumentFillsChildWithRecognisedFacings() throws Exception {
        registerAndLoad();
        Recognition doc = recognisedDocument();
        // The child merchandising document holds the stand-in's answer: one facing (one photo)
        // of each product of the display, found by its SKU code; none for a product off it.
        int child = childOf(doc.getId());
        assertTrue("no child document", child != 0);
        Merchandising facings = (Merchandising) Documents.createDocument(new Document.ID(child, doc.getId().agentId()));
        assertEquals(1, facings.getItems().getFirstValue(FACINGS, new ObjId(1, 2001)).getInteger());
        assertEquals(1, facings.getItems().getFirstValue(FACINGS, new ObjId(1, 2002)).getInteger());
        assertNull(facings.getItems().getFirstValue(FACINGS, new ObjId(1, 2003)));
    }

    /**
     * On the supervisor's device her recognition's child lists its facings per product on
     * its read-only screen, and the team's documents keep their rows beside her new documents.
     */
    @Test
    public void supervisorsRecognitionChildListsFacingsAndTeamDocumentsKeepTheirRows() throws Exception {
        registerAndLoad(601, "vera-pass", "164001;102001;8292001;");
        Recognition doc = recognisedDocument();
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "ru.pelraro.android.optimum.com.squareup.picasso");
        ru.pelraro.android.optimum.logic.common.LogicService.init(new ru.pelraro.android.optimum.logic.common.LogicService.IIntegration() {
            public void reopenDatabase() { }
            public Context getContext() { return app; }
        });
        DocumentViewActivity report = open(new Document.ID(childOf(doc.getId()), 601), true);
        ((androidx.viewpager.widget.ViewPager) report.findViewById(R.id.viewPager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder texts = new StringBuilder();
        collect(report.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.toString().contains("[1][][Apple Juice][1][][Orange Juice][][][Still Water]"));
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM DS_Orders o JOIN DS_Orders_Items i ON i.orID = o.orID AND i.MasterFID = o.MasterFID"
                + " WHERE o.orNumber IN (?, ?)", new String[] { "I-50006", "A-50007" });
        assertTrue(c.moveToFirst());
        assertEquals("Boris's and Anna's invoices keep their products", 2, c.getInt(0));
        c.close();
    }

    /** A recognition document for the shop with a shelf photo, saved and run through the program's recognition. */
    Recognition recognisedDocument() throws Exception {
        Recognition doc = recognitionDocument();
        FragmentActivity activity = recognise(doc);

        // The photo went up, a visit and a recognize request for the showcase's display
        // followed, and the report was fetched.
        assertEquals(Arrays.asList("POST /api/v1.5/uploads/", "POST /api/v1.5/visits/",
                "POST /api/v1.5/recognize/", "GET /api/v1.5/reports/103"), recognition.requests());
        assertEquals(80, recognition.images().values().iterator().next().width);
        // The run ends showing the program's result dialog: success, no error text.
        androidx.fragment.app.Fragment result = activity.getSupportFragmentManager().findFragmentByTag("OneButtonDialogFragment");
        assertNotNull(result);
        assertEquals(ru.pelraro.android.optimum.core.R.string.recognition_successful, result.getArguments().getInt("message_resid"));
        assertNull(result.getArguments().getString("message"));
        return doc;
    }

    /**
     * An upload answer without the image's id: the run reports the photo as not sent, once,
     * and ends (no photo to recognise) instead of sending it again and again.
     */
    @Test
    public void uploadAnswerWithoutImageIdIsReportedAndTheRunEnds() throws Exception {
        registerAndLoad();
        recognition.uploadAnswer("{\"detail\":\"Queued.\"}");
        FragmentActivity activity = recognise(recognitionDocument());
        assertEquals(Arrays.asList("POST /api/v1.5/uploads/", "POST /api/v1.5/visits/"), recognition.requests());
        String message = activity.getSupportFragmentManager().findFragmentByTag("OneButtonDialogFragment").getArguments().getString("message");
        assertTrue(message, message.contains(app.getString(ru.pelraro.android.optimum.core.R.string.recognition_error_photo)));
    }

    /** The document with a shelf photo, saved and run through the program's recognition up to its result dialog. */
    FragmentActivity recognise(Recognition doc) throws Exception {
        // A recognition document for the shop: its only showcase is chosen on creation; the
        // shelf photo is attached and the child type is marked to be made from the recognition.
        doc.getContentAttributes().setValue(new ObjAttributeKey(16000047, new ObjId(9, CHILD_TYPE)), new AttributeValue(true));
        assertEquals(16000501, doc.getAttributes().getFirstValue(16000014).id());
        File photo = new File(PathManager.getFullPath("photos/shelf.jpg"));
        photo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(80, 40, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        doc.addAttachment(photo.getPath());
        doc.setState(2);
        Documents.updateDocument(doc, new DocumentSessionID(DocumentNumberManager.getInstance().generateNewSessionId(doc), 1, 1));

        // The program's recognition run over the document.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ArrayList<Document.ID> ids = new ArrayList<>();
        ids.add(doc.getId());
        RecognitionCoreHelper.startProcessDocsTask(activity, android.R.id.content, ids, null, new Bundle());
        // Network answers come on the client's threads; the run's steps go on the main looper.
        long end = System.currentTimeMillis() + 40000;
        while (System.currentTimeMillis() < end
                && activity.getSupportFragmentManager().findFragmentByTag("OneButtonDialogFragment") == null) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        return activity;
    }

    /** Quotes in a document attribute's text stay inside their string of the Skynet recognition's parameters. */
    @Test
    public void skynetParametersKeepQuotedTextInsideItsJsonString() throws Exception {
        registerAndLoad();
        Recognition doc = recognitionDocument();
        doc.getAttributes().setValue(new AttributeKey(16000900), new AttributeValue("Shelf \"Juices\", row 2"));
        String json = new SkynetParameters(doc, new DocumentAttachment(), null, null, "{\"comment\": \"%DocAttr16000900%\"}").build();
        assertEquals("Shelf \"Juices\", row 2", new org.json.JSONObject(json).getString("comment"));
    }

    /**
     * A pin resized without its centre moving (a side dragged by less than two pixels a step)
     * keeps its price tag under its key, when the resize is done and when it is undone.
     */
    @Test
    public void resizeOfAPinThatKeepsItsCentreKeepsItsPriceTag() {
        RealogramPoint pin = new RealogramPoint(100, 60, 40, 40);
        RealogramPriceTagPoint tag = new RealogramPriceTagPoint(100, 120, 10, 20, 0, 100, 60);
        HashMap<Point, RealogramPriceTagPoint> tags = new HashMap<>();
        tags.put(new Point(100, 60), tag);
        RealogramPageData page = new RealogramPageData() {
            @Override public HashMap<Point, RealogramPriceTagPoint> getPriceTagPointsForEditing() { return tags; }
            @Override public RealogramPriceTagPoint getSelectedPriceTag() { return tag; }
            @Override public RealogramPoint getSelectedPin() { return pin; }
        };
        RecognitionHistory history = new RecognitionHistory();
        MoveBox resize = new MoveBox(page);
        resize.beforeChange();
        pin.setSize(41, 40);
        resize.afterChange();
        history.Add(resize);
        assertSame(tag, tags.get(new Point(100, 60)));
        history.Undo();
        assertSame(tag, tags.get(new Point(100, 60)));
    }

    @Test
    public void cameraPhotoOnDocumentScreenIsSentAndChildScreenShowsFacings() throws Exception {
        registerAndLoad();
        // screens the manifest does not declare can't be started, as on a device
        shadowOf(app).checkActivities(true);
        // What the program's application also sets up for its screens: the logic's context and
        // the manifest's providers (the image loader's among them).
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "ru.pelraro.android.optimum.com.squareup.picasso");
        ru.pelraro.android.optimum.logic.common.LogicService.init(new ru.pelraro.android.optimum.logic.common.LogicService.IIntegration() {
            public void reopenDatabase() { }
            public Context getContext() { return app; }
        });
        Recognition doc = recognitionDocument();
        Documents.updateDocument(doc, new DocumentSessionID(DocumentNumberManager.getInstance().generateNewSessionId(doc), 1, 1));

        // The document screen as DocumentRunnerFragment opens a saved document (DOCUMENT_VIEW).
        DocumentViewActivity screen = open(doc.getId(), false);
        // The editor tab's rows (the types the recognition makes) show each amount apart from its name.
        androidx.viewpager.widget.ViewPager pages = screen.findViewById(R.id.viewPager);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        waitFor(() -> screen.findViewById(R.id.container_editor).findViewById(R.id.productName) != null);
        android.graphics.Rect title = onScreen(screen.findViewById(R.id.container_editor).findViewById(R.id.productName)),
                amount = onScreen(screen.findViewById(R.id.container_editor).findViewById(R.id.amountEditor));
        assertTrue(title + " " + amount, !title.isEmpty() && !amount.isEmpty() && !android.graphics.Rect.intersects(title, amount));
        // The attachments tab's camera item starts the program's camera screen for a result.
        screen.gotoAttachments();
        MerchandisingAttachmentsFragment attachments = null;
        for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof MerchandisingAttachmentsFragment)
                attachments = (MerchandisingAttachmentsFragment) f;
        assertNotNull("attachments tab", attachments);
        final MerchandisingAttachmentsFragment tab = attachments;
        waitFor(() -> !tab.isLoading());
        shadowOf(screen).clickMenuItem(ru.pelraro.android.optimum.core.R.id.start_camera);
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("camera started", camera);
        assertEquals(CameraService.getCameraActivityClass(screen).getName(), camera.intent.getComponent().getClassName());

        // The camera is a device: its answer is a taken photo (a test file) under the name the
        // program's format gives, returned as the camera screen returns it.
        Bundle taken = camera.intent.getBundleExtra("KEY_BUNDLE");
        String name = ((IAttachmentNameFormat) taken.getSerializable("attachment_name_formatter")).getName();
        new File(name).getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(80, 40, BufferedImage.TYPE_INT_RGB), "jpg", new File(name));
        taken.putString("Filename", name);
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("KEY_BUNDLE", taken));

        // The photo is attached to the screen's document.
        Recognition shown = (Recognition) Services.getSessionManager().getSession().getCurrentDocument();
        assertEquals(1, shown.getAttachments().size());
        assertTrue(shown.getAttachments().getAt(0).getFullFileName().endsWith(new File(name).getName()));
        // The program sends it up at once (in the background, as the document has a documents tree).
        waitFor(() -> recognition.requests().contains("POST /api/v1.5/uploads/") && !recognition.images().isEmpty());
        assertEquals(80, recognition.images().values().iterator().next().width);
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("ProcessingFragment") == null);

        // Save with no type marked to be made: the program refuses and says why.
        assertTrue(screen.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.view.Menu.FIRST + 700)));
        assertEquals(screen.getString(R.string.error_recognition_constraint) + "\n "
                + screen.getString(R.string.error_recognition_constraint_documents), ShadowToast.getTextOfLatestToast());
        // The header tab lists the types the recognition makes: its child type is marked there.
        androidx.fragment.app.Fragment types = screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RecognitionDocumentsFragment).findFirst().orElse(null);
        assertNotNull("types to make listed", types);
        collect(types.getView(), new StringBuilder());
        CheckedTextView type = RegistrationSteps.find(types.getView(), CheckedTextView.class);
        assertEquals("Shelf facings", type.getText().toString());
        type.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        collect(types.getView(), new StringBuilder());
        assertTrue(RegistrationSteps.find(types.getView(), CheckedTextView.class).isChecked());

        // Save on the document screen recognises the document first: visit, recognize, report.
        assertTrue(screen.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.view.Menu.FIRST + 700)));
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("OneButtonDialogFragment") != null);
        androidx.fragment.app.Fragment result = screen.getSupportFragmentManager().findFragmentByTag("OneButtonDialogFragment");
        assertNull(result.getArguments().getString("message"));
        assertEquals(Arrays.asList("POST /api/v1.5/uploads/", "POST /api/v1.5/visits/",
                "POST /api/v1.5/recognize/", "GET /api/v1.5/reports/103"), recognition.requests());
        // Its answer closes the run, and the document screen with it.
        ((android.app.AlertDialog) ((androidx.fragment.app.DialogFragment) result).getDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);
        // The report: the child merchandising document's screen (read-only) lists the facings
        // the stand-in found, one for each product of the display, none for the others.
        int child = childOf(doc.getId());
        assertTrue("no child document", child != 0);
        DocumentViewActivity report = open(new Document.ID(child, doc.getId().agentId()), true);
        // each tab is opened, the content tab with its catalog's sort choices in the menu
        androidx.viewpager.widget.ViewPager tabs = report.findViewById(R.id.viewPager);
        for (int t = tabs.getAdapter().getCount() - 1; t >= 0; t--) {
            tabs.setCurrentItem(t);
            shadowOf(Looper.getMainLooper()).idle();
        }
        StringBuilder texts = new StringBuilder();
        collect(report.getWindow().getDecorView(), texts);
        String shownTexts = texts.toString();
        assertTrue(shownTexts, shownTexts.contains("[Facings]"));
        assertTrue(shownTexts, shownTexts.contains("[1][][Apple Juice]"));
        assertTrue(shownTexts, shownTexts.contains("[1][][Orange Juice]"));
        assertTrue(shownTexts, shownTexts.contains("[][][Still Water]"));
    }

    /**
     * The attachments tab's camera item starts the panorama camera application when the device
     * has it; a photo it reports by broadcast from its folder is attached, a file named from
     * another folder is not.
     */
    @Test
    public void panoramaCameraBroadcastAttachesOnlyPhotosOfItsFolder() throws Exception {
        registerAndLoad();
        shadowOf(app).checkActivities(true);
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "ru.pelraro.android.optimum.com.squareup.picasso");
        ru.pelraro.android.optimum.logic.common.LogicService.init(new ru.pelraro.android.optimum.logic.common.LogicService.IIntegration() {
            public void reopenDatabase() { }
            public Context getContext() { return app; }
        });
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(RecognitionPanorama.getComponentName());
        Recognition doc = recognitionDocument();
        Documents.updateDocument(doc, new DocumentSessionID(DocumentNumberManager.getInstance().generateNewSessionId(doc), 1, 1));
        DocumentViewActivity screen = open(doc.getId(), false);
        screen.gotoAttachments();
        shadowOf(Looper.getMainLooper()).idle();
        MerchandisingAttachmentsFragment tab = (MerchandisingAttachmentsFragment) screen.getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof MerchandisingAttachmentsFragment).findFirst().get();
        waitFor(() -> !tab.isLoading());
        shadowOf(screen).clickMenuItem(ru.pelraro.android.optimum.core.R.id.start_camera);
        assertEquals(RecognitionPanorama.getComponentName(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent());

        File elsewhere = new File(app.getFilesDir(), "shelf.jpg"),
                taken = new File(PathManager.getExternalStorageDirectory(), "OptimumPanorams/shelf.jpg");
        for (File photo : new File[] { elsewhere, taken }) {
            photo.getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(80, 40, BufferedImage.TYPE_INT_RGB), "jpg", photo);
            app.sendBroadcast(new Intent(RecognitionPanorama.ACTION_PHOTO_CAPTURED).putExtra("Filename", photo.getPath()));
            shadowOf(Looper.getMainLooper()).idle();
        }
        Recognition shown = (Recognition) Services.getSessionManager().getSession().getCurrentDocument();
        assertEquals(1, shown.getAttachments().size());
        assertTrue(shown.getAttachments().getAt(0).getFullFileName(),
                shown.getAttachments().getAt(0).getFullFileName().endsWith("OptimumPanorams/shelf.jpg"));
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("ProcessingFragment") == null);
    }

    static android.graphics.Rect onScreen(android.view.View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new android.graphics.Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 40000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
    }

    static void collect(android.view.View view, StringBuilder out) {
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            group.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
            group.layout(0, 0, 1080, 4000);
            for (int i = 0; i < group.getChildCount(); i++)
                collect(group.getChildAt(i), out);
        } else if (view instanceof android.widget.TextView && view.getVisibility() == android.view.View.VISIBLE) {
            out.append('[').append(((android.widget.TextView) view).getText()).append(']');
        }
    }

    /** Starts the document screen with the intent DocumentRunnerFragment builds for a saved document. */
    DocumentViewActivity open(Document.ID id, boolean readOnly) {
        Bundle initial = new Bundle();
        initial.putInt(DocumentRunner.KEY_DOCUMENT_ID, id.id());
        initial.putInt(DocumentRunner.KEY_MASTERFID, id.agentId());
        initial.putBoolean(DocumentRunner.KEY_READONLY, readOnly);
        Bundle arguments = new Bundle();
        arguments.putBundle("key_initial_bundle", initial);
        Intent intent = new Intent("cdc.intent.action.DOCUMENT_VIEW").setPackage(app.getPackageName()).putExtra("KEY_BUNDLE", arguments);
        android.content.pm.ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("manifest answers DOCUMENT_VIEW", target);
        intent.setClassName(app, target.activityInfo.name);
        Class<? extends DocumentViewActivity> type;
        try {
            type = Class.forName(target.activityInfo.name).asSubclass(DocumentViewActivity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        DocumentViewActivity screen = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }
}
