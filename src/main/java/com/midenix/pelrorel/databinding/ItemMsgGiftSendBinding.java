/*
 * Binds the item_msg_gift_send row layout to typed fields for ten id'd views, including three
 * status views named read, sending and fail. Every factory ends in the constructor, either through
 * DataBindingUtil or through bind, which first checks the root's tag. The constructor fills each
 * field from its slot in the mapBindings array. No variables exist, so invalidateAll sets bit 0,
 * executeBindings only clears it, and hasPendingBindings reports it.
 */
package com.midenix.pelrorel.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midenix.pelrorel.R;

public class ItemMsgGiftSendBinding extends ViewDataBinding {

    /**
     * Null because no other bound layouts are included.
     */
    private static final IncludedLayouts includedLayouts = null;

    /**
     * View id to slot index. Slot 0 is the root, so the ids run from 1 to 10, and this count must
     * match the size passed to mapBindings.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.chat_list_item_time, 1);
        sViewsWithIds.put(R.id.chat_list_item_image, 2);
        sViewsWithIds.put(R.id.main_layout, 3);
        sViewsWithIds.put(R.id.chat_img, 4);
        sViewsWithIds.put(R.id.chat_name, 5);
        sViewsWithIds.put(R.id.chat_price, 6);
        sViewsWithIds.put(R.id.chat_list_item_msg_status_layout, 7);
        sViewsWithIds.put(R.id.chat_list_item_status_read, 8);
        sViewsWithIds.put(R.id.chat_list_item_status_sending, 9);
        sViewsWithIds.put(R.id.chat_list_item_status_fail, 10);
    }

    public final ImageView chatImg;
    public final ImageView chatListItemImage;
    public final RelativeLayout chatListItemMsgStatusLayout;
    public final ImageView chatListItemStatusFail;
    public final TextView chatListItemStatusRead;
    public final ImageView chatListItemStatusSending;
    public final TextView chatListItemTime;
    public final TextView chatName;
    public final TextView chatPrice;
    public final RelativeLayout mainLayout;
    /**
     * Private root; callers reach it through getRoot().
     */
    private final RelativeLayout rootLayout;

    /**
     * A nonzero value means a rebind is pending; only bit 0 is used.
     */
    private long dirtyFlags = -1;

    public ItemMsgGiftSendBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 11 slots = root + 10 ids. For example, chat_list_item_status_fail maps to 10 and becomes
        // chatListItemStatusFail, and main_layout maps to 3 and becomes mainLayout.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, includedLayouts, sViewsWithIds);
        this.chatImg = (ImageView) bindings[4];
        this.chatListItemImage = (ImageView) bindings[2];
        this.chatListItemMsgStatusLayout = (RelativeLayout) bindings[7];
        this.chatListItemStatusFail = (ImageView) bindings[10];
        this.chatListItemStatusRead = (TextView) bindings[8];
        this.chatListItemStatusSending = (ImageView) bindings[9];
        this.chatListItemTime = (TextView) bindings[1];
        this.chatName = (TextView) bindings[5];
        this.chatPrice = (TextView) bindings[6];
        this.mainLayout = (RelativeLayout) bindings[3];
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the layout tag that mapBindings relied on, then tags the root with this binding.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Sets the dirty bit and queues the first binding pass.
        invalidateAll();
    }

    /**
     * Writes the flag under the same lock that executeBindings and hasPendingBindings use.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * True from construction or invalidateAll until executeBindings has run.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always false, since the layout has no variables to set.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
            return false;
    }

    /**
     * No observables are registered, so this never asks for a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Only resets the flag, because the layout has no bound expressions.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }

    public static ItemMsgGiftSendBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ItemMsgGiftSendBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout id and returns its binding, which is cast to this
        // class.
        return (ItemMsgGiftSendBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.item_msg_gift_send, root, attachToRoot, bindingComponent);
    }
    public static ItemMsgGiftSendBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ItemMsgGiftSendBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // A parentless inflate followed by the bind tag check.
        return bind(inflater.inflate(R.layout.item_msg_gift_send, null, false), bindingComponent);
    }
    public static ItemMsgGiftSendBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ItemMsgGiftSendBinding bind(View view, DataBindingComponent bindingComponent) {
        // Rejects any view that is not the root of this layout, and the error message shows the
        // tag actually found.
        if (!"layout/item_msg_gift_send_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemMsgGiftSendBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
