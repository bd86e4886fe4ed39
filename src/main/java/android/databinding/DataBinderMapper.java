package android.databinding;

import android.view.View;

import com.midenix.pelrorel.BR;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.databinding.ActivityChatNewBinding;
import com.midenix.pelrorel.databinding.ItemMsgGiftRecvBinding;
import com.midenix.pelrorel.databinding.ItemMsgGiftSendBinding;

/**
 * Stand-in for the class the data binding compiler generates: maps the app's three binding
 * layouts (plain layouts whose root carries the tag "layout/&lt;name&gt;_0") to their checked-in
 * binding classes. Data binding 1.3.1 uses exactly these members.
 */
public class DataBinderMapper {
    public static final int TARGET_MIN_SDK = 19;

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        Object tag = view.getTag();
        if (layoutId == R.layout.activity_chat_new) {
            if ("layout/activity_chat_new_0".equals(tag)) {
                return new ActivityChatNewBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_chat_new is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.item_msg_gift_recv) {
            if ("layout/item_msg_gift_recv_0".equals(tag)) {
                return new ItemMsgGiftRecvBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for item_msg_gift_recv is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.item_msg_gift_send) {
            if ("layout/item_msg_gift_send_0".equals(tag)) {
                return new ItemMsgGiftSendBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for item_msg_gift_send is invalid. Received: " + tag);
        }
        return null;
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // only a layout with a <merge> root has several root views; none of the app's has
        return null;
    }

    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/activity_chat_new_0":
                return R.layout.activity_chat_new;
            case "layout/item_msg_gift_recv_0":
                return R.layout.item_msg_gift_recv;
            case "layout/item_msg_gift_send_0":
                return R.layout.item_msg_gift_send;
            default:
                return 0;
        }
    }

    public String convertBrIdToString(int id) {
        switch (id) {
            case BR._all:
                return "_all";
            default:
                return null;
        }
    }
}
