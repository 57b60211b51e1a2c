package ru.pelraro.android.optimum.baseui.activity;

import androidx.fragment.app.Fragment;

/**
 * Класс для взаимодействия между фрагментами, скомпанованными на активности между собой
 */
public class DualFragmentManager {

    public interface IRightFragment {

        /**
         * Устанавливает listener для левой части экрана, когда работаем в двухфрреймовом режиме
         * @param leftFragment Ссылка на левую часть экрана
         */
        void setDualListener(ILeftFragment leftFragment);
    }

    public interface ILeftFragment {

        /**
         * Устанавливает listener для правой части экрана, когда работаем в двухфрреймовом режиме
         * @param rightFragment Ссылка на правую часть экрана
         */
        void setDualListener(IRightFragment rightFragment);
    }

    /**
     * Связывает два фрагмента между собой, что позволяет ихм общаться между собой в дальнейшем
     * @param left - левый фрагмент
     * @param right - правый фрагмент
     */
    public static void connectFragments(Fragment left, Fragment right) {
        // Nothing is connected unless both fragments are present and implement the matching
        // interfaces; otherwise the call is ignored silently.
        if (left == null || right == null) return;

        if ((left instanceof ILeftFragment) && (right instanceof IRightFragment)) {
            final ILeftFragment leftFragment = (ILeftFragment) left;
            final IRightFragment rightFragment = (IRightFragment) right;
            // Links are set both ways so each side can reach the other.
            leftFragment.setDualListener(rightFragment);
            rightFragment.setDualListener(leftFragment);
        }
    }

    /**
     * Отсоединяет первый фрагмент от второго
     * @param left - левый фрагмент
     * @param right - правый фрагмент
     */
    public static void disconnectFragments(Fragment left, Fragment right) {
        // Each side is cleared on its own, so a single null or non-matching fragment does not stop
        // the other from being disconnected.
        if ((left != null) && (left instanceof ILeftFragment)) {
            ((ILeftFragment) left).setDualListener(null);
        }
        if ((right != null) && (right instanceof IRightFragment)) {
            ((IRightFragment) right).setDualListener(null);
        }
    }

}
