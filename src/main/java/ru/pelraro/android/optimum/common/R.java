package ru.pelraro.android.optimum.common;

public final class R {
    private R() {
    }
}
