/*
 * A UserModel built from the resources' deleted-user string, a white "#FFFFFFFF" colour, and null,
 * empty, zero or false for every other constructor argument.
 */
package us.elrotro.conferenceapp2.module.networking;

import android.content.Context;

import us.elrotro.conferenceappdemo.R;

public class AnonymousUserModel extends UserModel {
    public AnonymousUserModel(Context context) {
        super(null, context.getString(R.string.networking_user_deleted), null, null,
                null, null, null, "", "#FFFFFFFF", null, null, null,
                null, null, null, null, null, 0,
                0, 0, 0, false, false, "");
    }
}
