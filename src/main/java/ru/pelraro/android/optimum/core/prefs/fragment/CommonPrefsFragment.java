/*
 * Builds and runs a general settings screen. It loads preferences from an XML resource and fills
 * some list preferences at runtime: navigators, camera picture sizes and calendars. It removes
 * entries that do not apply to this device or build, and wires click handlers that open dialogs,
 * start background tasks or launch debug activities. Long work owned by the shared
 * ServiceController singleton reports back through the progress-listener callbacks, which drive
 * one ProgressDialog and lock screen orientation while a task runs. A password check runs when the
 * screen first appears and again after the app returns from the background.
 */
package ru.pelraro.android.optimum.core.prefs.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.regex.Pattern;

import ru.pelraro.android.optimum.common.VersionInfo;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.app.AppRunner;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.prefs.CoordinateViewActivity;
import ru.pelraro.android.optimum.core.prefs.DeviceCamera;
import ru.pelraro.android.optimum.core.prefs.LogsViewActivity;
import ru.pelraro.android.optimum.core.prefs.RegistrationKiller;
import ru.pelraro.android.optimum.core.prefs.ServiceController;
import ru.pelraro.android.optimum.core.prefs.SqlViewActivity;
import ru.pelraro.android.optimum.core.prefs.SupportFileCreateTask;
import ru.pelraro.android.optimum.core.security.PasswordValidator;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.util.OrientationActivityLocker;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.calendar.Calendar;
import ru.pelraro.android.optimum.logic.calendar.CalendarProvider;
import ru.pelraro.android.optimum.logic.gps.GPSPropertiesProvider;
import ru.pelraro.android.optimum.logic.navigation.NavigatorsManager;
import ru.pelraro.android.optimum.logic.prefs.DatabaseController;
import ru.pelraro.android.optimum.logic.prefs.SettingsManager;
import ru.pelraro.android.optimum.logic.round.RounderUtils;
import ru.pelraro.android.optimum.logic.util.VolumeKeysManager;
import ru.pelraro.android.optimum.printing.printing.Printers;

/**
 * Registers itself as the ServiceController progress listener from onActivityCreated and onResume,
 * and unregisters in onPause and onDestroy, so task callbacks reach it only while it is in front.
 */
public class CommonPrefsFragment extends BaseSettingsFragment implements
        ServiceController.IProgressListener {
    /**
     * One dialog is reused; a new one is created only when none exists or the previous one is no
     * longer showing.
     */
    private ProgressDialog _progressDialog;
    /**
     * Starts true so the first appearance asks for the password; onPause sets it again only when
     * the whole app goes to the background, and it is cleared before each check so the two
     * lifecycle hooks never ask twice.
     */
    private boolean _requestPassword = true;
    /**
     * Held as a field because this preference is removed from and re-added to the additional
     * category; once removed, this reference is the only way to put it back.
     */
    private ListPreference _photoSizePreference;
    private Pattern _svgPattern = Pattern.compile("<svg[\\w|\\W]*<\\/svg>");

    public CommonPrefsFragment() {
    }

    /**
     * Order matters: the photo-size preference is captured before anything can remove it, and
     * summaries are computed last, after every list has its entries.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_common);
        SettingsManager settingsManager = new SettingsManager(getActivity());
        _photoSizePreference = (ListPreference) findPreference(settingsManager.getPhotoSizeKey());
        prepareProfilePreference();
        prepareNavigationApplicationPreference();
        prepareDebugPreference();
        preparePhotoSizePreference(settingsManager.isOptimumCamera());
        prepareCalendarPreference();
        prepareAboutPreference();
        prepareSupportPreference();
        prepareCameraApplicationPreference();
        // The volume-keys option is dropped when VolumeKeysManager reports no attributes.
        if (!VolumeKeysManager.isHasAttributes()) {
            ((PreferenceCategory) getDevicesCategory()).removePreference(findPreference(getString(R.string.pref_volume_keys)));
        }
        updateSummaryForAll(getPreferenceScreen());
    }

    /**
     * Entry values are position indexes, so the stored value is an index into the navigator names;
     * three navigators give values "0", "1" and "2".
     */
    private void prepareNavigationApplicationPreference() {
        Activity ctx = getActivity();
        SettingsManager settingsManager = new SettingsManager(ctx);
        ListPreference appPref = (ListPreference) findPreference(settingsManager.getNavigationApplicationKey());
        NavigatorsManager navigatorsManager = new NavigatorsManager(ctx);
        String[] navigatorNames = navigatorsManager.getNavigatorsNames();
        appPref.setEntries(navigatorNames);
        int count = navigatorNames.length;
        String[] indexes = new String[count];
        for (int i = 0; i < count; i++) {
            indexes[i] = String.valueOf(i);
        }
        appPref.setEntryValues(indexes);
        // getDefaultIndex must lie within 0..count-1, or the lookup below throws
        // ArrayIndexOutOfBoundsException.
        int defaultIndex = navigatorsManager.getDefaultIndex();
        // The default is the default navigator's index string, matching the entry values.
        appPref.setDefaultValue(indexes[defaultIndex]);
    }

    /**
     * Only the value "0" brings the photo-size list back; any other value removes it from the
     * additional category.
     */
    private void prepareCameraApplicationPreference() {
        final SettingsManager settingsManager = new SettingsManager(getActivity());
        Preference cameraAppPref = findPreference(settingsManager.getCameraApplicationKey());
        cameraAppPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if ("0".equals(newValue)) {
                    getAdditionalCategory().addPreference(_photoSizePreference);
                    // The list is refilled from the camera because it may never have been filled
                    // while it was hidden.
                    preparePhotoSizePreference(true);
                    updatePreferenceSummary(_photoSizePreference);
                } else {
                    getAdditionalCategory().removePreference(_photoSizePreference);
                }
                // Returning true lets the preference save the new value.
                return true;
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Retaining the instance keeps _progressDialog and _requestPassword across configuration
        // changes such as rotation.
        setRetainInstance(true);
        ServiceController controller = ServiceController.getInstance();
        controller.setProgressListener(this);
        // A task still running after recreation gets its progress dialog and message back.
        if (controller.isTaskStarted()) {
            showProgressIfHidden(controller.getTaskProgressMessage());
        }
        // A task that finished during recreation only hides the dialog here; clearing the flag
        // keeps onResume from delivering it a second time with a toast.
        if (controller.isTaskFinished()) {
            hideProgressIfShown();
            controller.clearTaskFinished();
        }

        if (_requestPassword) {
            _requestPassword = false;
            validatePassword();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume so the profile entry matches the current registration.
        prepareProfilePreference();
        ServiceController controller = ServiceController.getInstance();
        controller.setProgressListener(this);
        // A task that finished while the screen was paused had no listener: its finish is
        // delivered now.
        if (controller.isTaskFinished()) {
            onTaskFinished(controller.getTaskResultMessage());
        }
        // On first appearance onActivityCreated has already cleared the flag, so this fires only
        // after onPause set it on a return from the background.
        if (_requestPassword) {
            _requestPassword = false;
            validatePassword();
        }
    }

    /**
     * The check runs only when an account of the settings account type exists; the progress dialog
     * is shown with no message.
     */
    private void validatePassword() {
        Activity ctx = getActivity();
        if (PasswordValidator.hasAccount(ctx, ctx.getString(R.string.account_type_settings))) {
            showProgressIfHidden();
            PasswordValidator.validate(ctx, ctx.getString(R.string.account_type_settings));
        }
    }

    @Override
    public void onPause() {
        // The flag is set only when the whole application goes to the background, so opening
        // another screen of the app does not ask again.
        if (AppRunner.isApplicationInBackground(getActivity())) {
            _requestPassword = true;
        }
        // No dialog is left on a paused activity; onActivityCreated shows it again for a task
        // still running.
        hideProgressIfShown();
        // The listener is detached while paused; onResume attaches it again and delivers the finish
        // of a task that finished meanwhile.
        ServiceController.getInstance().setProgressListener(null);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Cleared again so the singleton keeps no reference to a destroyed fragment.
        ServiceController.getInstance().setProgressListener(null);
        super.onDestroy();
    }

    /**
     * Sets title, summary and icon from the current agent, then installs a click handler; with no
     * agent the summary is empty and the icon is a warning.
     */
    private void prepareProfilePreference() {
        Preference profilePref = findPreference("profile_key");
        final Person agent = Persons.getAgent();
        if (agent != null) {
            profilePref.setTitle(R.string.about_registered_agent);
            profilePref.setSummary(agent.name());
            profilePref.setIcon(R.drawable.pref_profile);
        } else {
            profilePref.setTitle(R.string.about_registered_agent_noreg);
            profilePref.setSummary("");
            profilePref.setIcon(R.drawable.pref_warning);
            profilePref.setOnPreferenceClickListener(null);
        }
        // The handler captures the agent as it was at this call; it is rebuilt from onCreate,
        // onResume and onTaskFinished.
        profilePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (agent != null) {
                    // A registered agent gets an info dialog whose negative button leads to the
                    // deletion confirmation.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getString(R.string.info_registration_title)
                            + "\n\n"
                            + agent.name());
                    builder.setPositiveButton(R.string.btn_ok, null);
                    builder.setNegativeButton(R.string.pref_del_reg,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteRegistration();
                                }
                            });
                    builder.create().show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.info_no_registration);
                    builder.setPositiveButton(R.string.btn_ok, null);
                    builder.create().show();
                }
                // Returning false lets the click also be handled by the default preference
                // handling.
                return false;
            }
        });
    }

    /**
     * A second confirmation stands between the info dialog and deletion; cancel does nothing.
     */
    private void deleteRegistration() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.password_delete_registration_hint);
        builder.setPositiveButton(R.string.btn_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RegistrationKiller killer = new RegistrationKiller(getActivity());
                        // RegistrationKiller runs on the thread-pool executor, so it can run in
                        // parallel with other AsyncTasks rather than queueing behind them.
                        killer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
        builder.setNegativeButton(R.string.btn_cancel, null);
        builder.create().show();
    }

    /**
     * Chooses the summary by preference type; list preferences show the label of the selected
     * entry, for example stored navigator value "1" shows the second navigator name.
     */
    @Override
    protected void updatePreferenceSummary(Preference preference) {
        SettingsManager settingsManager = new SettingsManager(getActivity());
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            listPreference.setSummary(listPreference.getEntry());
        } else if (preference instanceof CheckBoxPreference) {
            // Checkbox changes also apply settings at once: the currency flag is pushed into
            // RounderUtils before the summary is written.
            if (preference.getKey().equals(getString(R.string.pref_key_currency_view))) {
                RounderUtils.setUseDoubleCurrency(settingsManager.isFractionalPartVisibile());
            }
            if (preference.getKey().equals(settingsManager.getRawGPSKey())) {
                // GPS is restarted only when updateRawAndLogSettings returns true.
                if (GPSPropertiesProvider.updateRawAndLogSettings(settingsManager.isRawGPSEnabled())) {
                    Services.getDatabaseManager().restartGPS();
                }
            }
            updateBooleanSummary((CheckBoxPreference) preference);
        } else {
            // Other preferences are matched by key; each key check is independent and only these
            // three keys get a summary here.
            String key = preference.getKey();
            String notSetStr = getString(R.string.not_set);
            if (key.equals(getString(R.string.pref_barcode_scanner_key))) {
                // A null scanner type is shown as the not-set text.
                String barcodeScannerType = settingsManager.getBarcodeScannerType();
                preference.setSummary(barcodeScannerType == null ? notSetStr : barcodeScannerType);
            }
            if (key.equals(getString(R.string.pref_printer_key))) {
                // The stored string must equal a Printers constant name; null or any other string
                // leaves printerType null, which shows the not-set text.
                String printerTypeStr = settingsManager.getPrinterType();
                Printers printerType = null;
                if (printerTypeStr != null) {
                    try {
                        printerType = Printers.valueOf(printerTypeStr);
                    } catch (IllegalArgumentException e) {
                        // unknown printer type is shown as not set
                    }
                }
                preference.setSummary(printerType == null ? notSetStr : printerType.name());
            }
            if (key.equals(getString(R.string.pref_database_key))) {
                // The active database name is formatted into the current-database string.
                DatabaseController.DatabasePrefs activeDatabase = DatabaseController.getActiveDatabase();
                preference.setSummary(getString(R.string.current_database,activeDatabase.getDatabaseName()));
            }
        }
    }

    /**
     * With the built-in camera not chosen the list is removed; otherwise it is filled from the
     * sizes the device camera supports.
     */
    private void preparePhotoSizePreference(boolean isOptimumCamera) {

        if (!isOptimumCamera) {
            getAdditionalCategory().removePreference(_photoSizePreference);
        } else {
            List<Camera.Size> list = null;
            try {
                // The camera is opened only to read its parameters and released straight away; a
                // null camera or a thrown exception leaves the list null.
                Camera camera = DeviceCamera.open();
                if (camera != null) {
                    list = camera.getParameters().getSupportedPictureSizes();
                    //noinspection deprecation
                    camera.release();
                }
            } catch (Exception e) {
                Logger.warn("CommonPrefsFragment", "Couldn't open camera. Photo size pref will be hidden");
            }
            // With no sizes the preference stays visible but disabled.
            if (list == null || list.isEmpty()) {
                _photoSizePreference.setEnabled(false);
            } else {
                int size = list.size();
                String[] entries = new String[size];
                String[] values = new String[size];
                // Entries show "width x height" and values are indexes; a first size of 1920 by
                // 1080 gives entry "1920x1080" with value "0".
                for (int i = 0; i < size; i++) {
                    Camera.Size s = list.get(i);
                    entries[i] = s.width + "x" + s.height;
                    values[i] = String.valueOf(i);
                }
                _photoSizePreference.setEntries(entries);
                _photoSizePreference.setEntryValues(values);

                // A null entry means the stored value matches no index, so the first size is
                // selected.
                if (_photoSizePreference.getEntry() == null && entries.length > 0) {
                    _photoSizePreference.setDefaultValue(entries[0]);
                    _photoSizePreference.setValue(values[0]);
                }
            }
        }
    }

    /**
     * Fills the calendar list from CalendarProvider, storing calendar ids as values and their
     * string forms as labels.
     */
    private void prepareCalendarPreference() {

        List<Calendar> calendars = new CalendarProvider(getActivity()).getCalendars();
        ListPreference calendarPref = (ListPreference) findPreference(new SettingsManager(getActivity()).getActiveCalendarKey());
        // A null result removes the preference from the screen; an empty list keeps it with no
        // entries.
        if (calendars == null) {
            getPreferenceScreen().removePreference(calendarPref);
        } else {

            int count = calendars.size();
            String[] ids = new String[count];
            String[] names = new String[count];
            for (int i = 0; i < count; i++) {
                Calendar calendar = calendars.get(i);
                ids[i] = String.valueOf(calendar.getId());
                names[i] = calendar.toString();
            }
            calendarPref.setEntries(names);
            calendarPref.setEntryValues(ids);

            // When the stored id matches none of the ids, the first calendar is selected.
            if (calendarPref.getEntry() == null && names.length > 0) {
                calendarPref.setDefaultValue(names[0]);
                calendarPref.setValue(ids[0]);
            }

        }
    }

    /**
     * Opens an about dialog with the app version and a library-version list that the version line
     * expands and collapses.
     */
    private void prepareAboutPreference() {
        findPreference(getString(R.string.pref_about_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @SuppressLint("InflateParams")
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View messageView = inflater.inflate(R.layout.dialog_about, null);
                // Both views are final so the click listener below can read and change them.
                final TextView version = ((TextView) messageView.findViewById(R.id.version));
                final TextView libsVersion = ((TextView) messageView.findViewById(R.id.libs_version));
                version.setText(getString(R.string.about_optimum_version_value, VersionInfo.parseFromContext(getActivity())));
                libsVersion.setText(generateLibrariesVersion());
                version.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each click flips the library list between visible and gone and swaps the
                        // arrow icon to match.
                        if (libsVersion.getVisibility() == View.VISIBLE) {
                            version.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_collapsed, 0);
                            libsVersion.setVisibility(View.GONE);
                        } else {
                            version.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expanded, 0);
                            libsVersion.setVisibility(View.VISIBLE);
                        }
                    }
                });
                builder.setView(messageView);
                builder.setPositiveButton(R.string.btn_ok, null);
                builder.create().show();
                // Returning false leaves the click to the default preference handling as well.
                return false;
            }
        });
    }

    /**
     * Produces one "name: version" line per library, in this fixed order, joined by newlines.
     */
    private String generateLibrariesVersion() {
        StringBuilder version = new StringBuilder();
        appendLine(version, "Core Library", "2.9.19");
        appendLine(version, "Printing Library", "3.1.343");
        appendLine(version, "Logic Library", "1.29.11");
        appendLine(version, "GPS Library", "2.0.119");
        appendLine(version, "GPS Core Library", "1.0.18");
        appendLine(version, "Sync Library", "5.4.4");
        appendLine(version, "Database Library", "20.0.6");
        appendLine(version, "Common Library", "2.11.223");
        appendLine(version, "Logging Library", "2.7.82");
        appendLine(version, "Skynet Library", "1.4.1.174");
        return version.toString();
    }

    /**
     * The newline is added only before lines after the first, so the text has no leading or
     * trailing newline; an empty version is written as "snapshot".
     */
    private void appendLine(StringBuilder versions, String libName, String libVersion) {
        if (versions.length() > 0) {
            versions.append("\n");
        }
        versions.append(libName).append(": ").append(libVersion.isEmpty() ? "snapshot" : libVersion);
    }

    /**
     * Each click starts a new SupportFileCreateTask on the thread-pool executor; repeated clicks
     * start repeated tasks.
     */
    private void prepareSupportPreference() {
        findPreference(getString(R.string.pref_support_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SupportFileCreateTask fileCreator = new SupportFileCreateTask(getActivity());
                fileCreator.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return false;
            }
        });
    }

    private void prepareDebugPreference() {
        // The build is debuggable when the FLAG_DEBUGGABLE bit is set in the application flags.
        boolean debuggable = (0 != (getActivity()
                .getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        if (debuggable) {
            findPreference(getString(R.string.pref_debug_put_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Services.getDatabaseManager().copyDatabaseFromSDCard();
                    return false;
                }
            });
            findPreference(getString(R.string.pref_debug_zip_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The dialog is created with a null argument and targets this fragment with
                    // request code 1.
                    SupportZipChooserDialog dialog =
                            SupportZipChooserDialog.getInstance(null);
                    dialog.setTargetFragment(CommonPrefsFragment.this, 1);
                    dialog.show(getFragmentManager(), "SupportZipChooserDialog");
                    return false;
                }
            });
            findPreference(getString(R.string.pref_debug_sql_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startActivity(new Intent(getActivity(), SqlViewActivity.class));
                    return false;
                }
            });
            findPreference(getString(R.string.pref_debug_log_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startActivity(new Intent(getActivity(), LogsViewActivity.class));
                    return false;
                }
            });

            findPreference(getString(R.string.pref_debug_map_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startActivity(new Intent(getActivity(), CoordinateViewActivity.class));
                    return false;
                }
            });

        } else {

            // Non-debuggable builds drop the whole debug category, so none of the debug handlers
            // are installed there.
            Preference pc = getDebugCategory();
            getPreferenceScreen().removePreference(pc);
        }
    }

    /**
     * Orientation is locked so a rotation cannot recreate the activity while the task runs;
     * onTaskFinished unlocks it.
     */
    @Override
    public void onTaskStarted(String taskProgressMessage) {
        OrientationActivityLocker.lockScreenOrientation(getActivity());
        showProgressIfHidden(taskProgressMessage);
    }

    @Override
    public void onTaskFinished(String taskProgressMessage) {
        // Handled here, the finish is not delivered again on resume.
        ServiceController.getInstance().clearTaskFinished();
        // With no activity attached the dialog and toast are skipped, but the profile, summaries
        // and orientation are still processed.
        if (getActivity() != null) {
            hideProgressIfShown();
            // A null or empty result message produces no toast.
            if (taskProgressMessage != null && !taskProgressMessage.isEmpty()) {
                Toaster.showLongToast(getActivity(), taskProgressMessage);
            }
        }
        // The profile and all summaries are rebuilt because a finished task may have changed
        // registration or settings.
        prepareProfilePreference();
        updateSummaryForAll(getPreferenceScreen());
        OrientationActivityLocker.unlockScreenOrientation(getActivity());
    }

    @Override
    public void onTaskProgress(String message) {
        // Progress updates reuse the showing dialog and only change its message.
        showProgressIfHidden(message);
    }

    public void showProgressIfHidden() {
        showProgressIfHidden(null);
    }

    /**
     * Does nothing when detached; a null message leaves the current text unchanged.
     */
    public void showProgressIfHidden(String message) {
        if (getActivity() == null) {
            return;
        }

        // A dialog that was dismissed is replaced with a new one rather than shown again.
        if (_progressDialog == null || !_progressDialog.isShowing()) {
            _progressDialog = new ProgressDialog(getActivity());
            _progressDialog.show();
        }

        if (message != null) {
            _progressDialog.setMessage(message);
        }
    }

    /**
     * Does nothing when detached; the dismissed dialog stays in the field until
     * showProgressIfHidden replaces it.
     */
    public void hideProgressIfShown() {
        if (getActivity() == null) {
            return;
        }

        if (_progressDialog != null && _progressDialog.isShowing()) {
            _progressDialog.dismiss();
        }
    }

    /**
     * These keys must match the category keys in the preference XML; findPreference returns null
     * for a missing key.
     */
    protected Preference getRegistrationCategory() {
        return findPreference("pref_registration_category");
    }

    protected Preference getDebugCategory() {
        return findPreference("pref_debug_category");
    }

    protected Preference getDevicesCategory() {
        return findPreference("pref_devices_category");
    }

    protected Preference getInterfaceCategory() {
        return findPreference("pref_interface_category");
    }

    /**
     * Cast to PreferenceCategory because callers add and remove children through it.
     */
    protected PreferenceCategory getAdditionalCategory() {
        return (PreferenceCategory) findPreference("pref_additional_category");
    }

    protected Preference getSupportCategory() {
        return findPreference("pref_support_category");
    }

    protected Preference getMapCategory() {
        return findPreference("pref_map_category");
    }
}
