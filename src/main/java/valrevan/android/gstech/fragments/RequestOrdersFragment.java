package valrevan.android.gstech.fragments;

import android.content.Context;
import android.content.Intent;

/**
 * The missions tab that shows the proposals the technician has sent. It works as
 * ArchiveOrdersFragment does, with its own kind of orders.
 */
public class RequestOrdersFragment extends ArchiveOrdersFragment {

    public static RequestOrdersFragment newInstance(long userId, Context mContext, Intent mIntent) {
        return newInstance(new RequestOrdersFragment(), userId, mContext, mIntent);
    }

    @Override
    int optype() {
        return 2;
    }
}
