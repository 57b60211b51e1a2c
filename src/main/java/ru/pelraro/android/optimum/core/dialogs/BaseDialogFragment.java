package ru.pelraro.android.optimum.core.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.pelraro.android.optimum.core.log.Logger;

/**
 * Fragment для диалога. 
 * Базовая функциональность - сохранение при повороте экрана
 * кода запроса, с которым вызвана целевая activity.
 * 
 */
public class BaseDialogFragment extends DialogFragment {
    /** Тег для логирования */
    private final static String TAG = "BaseDialogFragment";
    /** Ключ для параметра - код запроса */
    private final static String KEY_TARGET_ACTIVITY_REQUEST_CODE = "key_target_activity_request_code";
    /** Код запроса, с которым выдзвана целевая Activity */
    private int _targetActivityRequestCode = -1;

    /**
     * Callback для обработки результата диалога
     */
    public interface DialogFragmentCallback{
        void onResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Установка параметра - код запроса, с которым выдзвана целевая Activity
     */
    public void setTargetActivityRequestCode(int requestCode) {
        _targetActivityRequestCode = requestCode;
    }
    /**
     * Получение параметра - код запроса, с которым выдзвана целевая Activity
     */
    public int getTargetActivityRequestCode() {
        return _targetActivityRequestCode;
    }
    
    /**
     * Обработка события - создание фрагмента
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the request code after recreation; -1 means none was set.
        if(savedInstanceState != null){
            _targetActivityRequestCode = savedInstanceState.getInt(
                    KEY_TARGET_ACTIVITY_REQUEST_CODE, -1);
        }
    }
    
    /**
     *  Сохранение состояния фрагмента. 
     * Для корректной обработки поворота экрана.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the request code survives a screen rotation.
        outState.putInt(KEY_TARGET_ACTIVITY_REQUEST_CODE, _targetActivityRequestCode);
    }

    /**
     * При ошибке IllegalStateException
     * просто не отображаем новый фрагмент и логируем сообщение
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        // super.show can throw IllegalStateException, for example after state was saved; the
        // dialog is then skipped and only a warning is logged.
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            Logger.warn(TAG, "Failed to show dialog with tag - %s, message - %s", tag, e.getMessage());
        }
    }

    /**
     * При ошибке IllegalStateException
     * просто не отображаем новый фрагмент и логируем сообщение
     */
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        try {
            return super.show(transaction, tag);
        } catch (IllegalStateException e) {
            Logger.warn(TAG, "Failed to show dialog with tag - %s, message - %s", tag, e.getMessage());
            // -1 tells the caller no transaction was committed.
            return -1;
        }
    }

    /*
     * Для сохраняемого фрагмента сбрасываем сообщение о закрытии диалога,
     * чтобы оно не обрабатывалось при уничтожении представления
     */
    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // For a retained fragment, clearing the dismiss message keeps the view teardown on
        // rotation from being handled as a real dismissal.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

}
