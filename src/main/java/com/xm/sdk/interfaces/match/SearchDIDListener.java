package com.xm.sdk.interfaces.match;

import com.xm.sdk.bean.DevSearchInfo;

/**
 * What a LAN search (SearchDID) reports to the app.
 */
public interface SearchDIDListener {
    /** A camera answered the search; each is reported once per search. */
    void onSearchNewDevice(DevSearchInfo info);

    /** The search's time is up and it has stopped. */
    void onSearchTimeOut();
}
