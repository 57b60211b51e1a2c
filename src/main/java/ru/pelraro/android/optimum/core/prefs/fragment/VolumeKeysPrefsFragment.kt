/*
 * Settings screen for the up and down volume-key actions. When the activity is created it fills
 * two list preferences from VolumeKeysManager, and it writes each later change back to the
 * manager. Summaries show the label of the chosen entry.
 */
package ru.pelraro.android.optimum.core.prefs.fragment

import android.content.SharedPreferences
import android.os.Bundle

import androidx.preference.ListPreference
import androidx.preference.Preference

import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.logic.util.VolumeKeysManager

class VolumeKeysPrefsFragment: BasePrinterSettingsFragment() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) =
        addPreferencesFromResource(R.xml.pref_volume_keys)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The preferences are filled before summaries are computed, so updateSummaryForAll sees
        // the values just set.
        initPreferences()
        updateSummaryForAll(preferenceScreen)
        super.onActivityCreated(savedInstanceState)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        // A missing value is passed on as an empty string; keys other than the two volume keys
        // only reach super.
        val newValue = sharedPreferences.getString(key, null) ?: ""
        when (key) {
            keyUp -> VolumeKeysManager.setActionForUp(newValue)
            keyDown -> VolumeKeysManager.setActionForDown(newValue)
        }

        super.onSharedPreferenceChanged(sharedPreferences, key)
    }

    override fun updatePreferenceSummary(pref: Preference) {
        // Other preference types keep their existing summary.
        if (pref is ListPreference) {
            pref.summary = pref.entry
        }
    }

    /**
     * Inside with, actionsForUp, valueForUp and the title getters resolve on VolumeKeysManager.
     * Both keys must be ListPreference entries in pref_volume_keys, because the casts throw on a
     * missing or different preference. A manager value of null falls back to the not_set string.
     */
    private fun initPreferences() = with(VolumeKeysManager) {
        val notSet = getString(R.string.not_set)

        initTypeListPreference(keyUp, actionsForUp)
        (findPreference<Preference>(keyUp) as ListPreference).run {
            title = getActionForUpTitle()
            dialogTitle = title
            value = valueForUp?.text ?: notSet
        }

        initTypeListPreference(keyDown, actionsForDown)
        (findPreference<Preference>(keyDown) as ListPreference).run {
            title = getActionForDownTitle()
            dialogTitle = title
            value = valueForDown?.text ?: notSet
        }
    }

    /**
     * Lazy, so the resource is read on first use, once the fragment has a context.
     */
    private val keyUp by lazy { getString(R.string.pref_volume_key_up_key) }
    private val keyDown by lazy { getString(R.string.pref_volume_key_down_key) }
}
