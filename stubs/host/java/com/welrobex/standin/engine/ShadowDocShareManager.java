/*
 * Stand-in for the native side of com.rensabex.doc.DocShareManager (the document-sharing engine of a meeting): a
 * Robolectric shadow. The document server takes a client that is in a meeting and says so with event 5 (param2 0),
 * as DocConnectManager waits for. Other native methods answer 0, false or null.
 */
package com.welrobex.standin.engine;

import com.rensabex.doc.DocShareManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(DocShareManager.class)
public class ShadowDocShareManager {
    @RealObject
    private DocShareManager self;

    @Implementation
    protected int Create() {
        return 1;
    }

    /** Takes the conference client's handle, as ConnectionClient hands it on. */
    @Implementation
    protected int Login(int confHandle, int docHandle, int meetingId, int groupId, int flags) {
        if (ShadowConfManager.roomOf(confHandle) == null) return MeetingServer.NOT_CONNECTED;
        self.callback(5, 0, 0, 0, 0);
        return 0;
    }
}
