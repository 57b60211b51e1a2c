/*
 * Holds the additional-info items for one client, filled by init from the client id in the given
 * bundle.
 */
package ru.pelraro.android.optimum.core.data

import android.os.Bundle

import ru.pelraro.android.optimum.core.fragments.ClientAdditionalInfoFragment.Companion.KEY_CLIENT_ID
import ru.pelraro.android.optimum.core.loaders.InitableImpl
import ru.pelraro.android.optimum.logic.ClientAdditionalInfo

class ClientAdditionalInfoData : InitableImpl() {

    lateinit var items: List<ClientAdditionalInfo.Item>

    override fun init(param: Bundle?) {
        // A null bundle gives a null id, which is passed on to getInfo as is.
        val clientId = param?.getInt(KEY_CLIENT_ID)
        items = ClientAdditionalInfo.getInfo(clientId)
    }
}
