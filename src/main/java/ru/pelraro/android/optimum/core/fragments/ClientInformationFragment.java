/*
 * Lists the client-information attachments: it supplies ClientInformationData as the data source
 * for the AttachmentsListFragment base and turns on comments on the cards.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.data.AttachmentsListData;
import ru.pelraro.android.optimum.core.data.ClientInformationData;

public class ClientInformationFragment extends AttachmentsListFragment {

    public static final String KEY_INFORMATION_CLIENT_ID = "key_promotion_client_id";

    /**
     * The params bundle becomes the fragment arguments, which the base class reads.
     */
    public static Fragment getInstance(Bundle params) {
        ClientInformationFragment fr = new ClientInformationFragment();
        fr.setArguments(params);
        return fr;
    }

    @Override
    protected boolean isShowCardsComment() {
        return true;
    }

    @Override
    protected AttachmentsListData instantiateData() {
        return new ClientInformationData();
    }
}
