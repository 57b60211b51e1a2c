/*
 * Immutable login and password pair that can travel inside an Android Parcel. Both strings are
 * required, equality and hashing use both, and the parcel holds them as two strings that CREATOR
 * reads back in the same order.
 */
package ru.pelraro.optimum.auth;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * Данные аутентификации пользователя.
 */
public final class Credentials implements Parcelable {
    private final String userLogin;

    private final String userPassword;

    /**
     * Creates a new credentials.
     *
     * @param login    the login of the user
     * @param password the password of the user
     */
    public Credentials(String login, String password) {
        // Rejecting nulls here lets hashCode, equals and the non-null accessors skip null checks.
        // A parcel that yields a null string also fails here.
        if (login == null) {
            throw new NullPointerException("login == null");
        }
        if (password == null) {
            throw new NullPointerException("password == null");
        }

        this.userLogin = login;
        this.userPassword = password;
    }

    @NonNull
    public String login() {
        return userLogin;
    }

    @NonNull
    public String password() {
        return userPassword;
    }

    @Override
    public int hashCode() {
        // The 17/37 combination of both string hashes gives equal credentials equal hashes, as
        // equals requires.
        int result = 17;
        result = 37 * result + userLogin.hashCode();
        result = 37 * result + userPassword.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Also false for null, since instanceof rejects it.
        if (!(o instanceof Credentials)) {
            return false;
        }

        Credentials other = (Credentials) o;
        return userLogin.equals(other.userLogin) && userPassword.equals(other.userPassword);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Login first, then password. readCredentials reads in exactly this order, so the two must
        // change together.
        out.writeString(userLogin);
        out.writeString(userPassword);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Credentials> CREATOR = new Creator<Credentials>() {
        @Override
        public Credentials createFromParcel(Parcel in) {
            return readCredentials(in);
        }

        @Override
        public Credentials[] newArray(int size) {
            return newCredentialsArray(size);
        }

        public Credentials[] newCredentialsArray(int size) {
            return new Credentials[size];
        }

        public Credentials readCredentials(Parcel in) {
            final String login = in.readString();
            final String password = in.readString();
            return new Credentials(login, password);
        }
    };

}
