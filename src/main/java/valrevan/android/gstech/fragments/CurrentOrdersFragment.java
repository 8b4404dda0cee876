package valrevan.android.gstech.fragments;

import android.content.Context;
import android.content.Intent;

/**
 * The missions tab that shows the orders assigned to the technician and in progress. It works as
 * ArchiveOrdersFragment does, with its own kind of orders.
 */
public class CurrentOrdersFragment extends ArchiveOrdersFragment {

    public static CurrentOrdersFragment newInstance(long userId, Context mContext, Intent mIntent) {
        return newInstance(new CurrentOrdersFragment(), userId, mContext, mIntent);
    }

    @Override
    int optype() {
        return 1;
    }
}
